/*
 * Shows a paged, pull-to-refresh list of questions fetched from a server, and lets the user open a
 * question or, after logging in, publish one. loadQuestions posts the page number and page size,
 * decrypts the reply, caches it on disk under a key built from the request, and passes it to
 * showQuestions. showQuestions fills the questions list shared with QuestionListAdapter; when the
 * request fails, the cached reply for the same key is shown instead. Pull-down resets to page 0
 * and replaces the list, while pull-up moves to the next page and appends. Each row binds an
 * avatar, text and a picture grid drawn by PicGridAdapter, using image base paths taken from the
 * first successful reply.
 */
package com.renvevik.android.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renvevik.android.AppContext;
import com.renvevik.android.R;
import com.renvevik.android.emojicon.EmojiconTextView;
import com.renvevik.android.entry.AllQuestionBase;
import com.renvevik.android.entry.LocalMedia;
import com.renvevik.android.helper.TokenHelper;
import com.renvevik.android.utils.BinaryUtils;
import com.renvevik.android.utils.BookUtils;
import com.renvevik.android.utils.FileCache;
import com.renvevik.android.utils.PreferenceUtils;
import com.renvevik.android.utils.StorageUtils;
import com.renvevik.android.utils.UserProfileNavigator;
import com.renvevik.android.widget.CircleView;
import com.renvevik.android.widget.EmptyLayout;
import com.renvevik.android.widget.MenuGridView;
import com.taobao.openimui.entity.CustomQuestion;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.common.util.FileUtil;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_all_question)
public class AllQuestionActivity extends BaseActivity implements TokenHelper.TokenListener {
    private static final String TAG = "AllQuestionActivity";
    /**
     * Request code for the login screen opened before publishing; when it returns with anything
     * but a logout, onActivityResult calls publishQuestion again.
     */
    public final static int REQUEST_CODE_LOGIN = 0x5a;

    @ViewInject(R.id.title)
    private TextView titleView;

    @ViewInject(R.id.question_listview)
    private PullToRefreshListView questionListView;
    @ViewInject(R.id.to_top)
    private ImageView toTopButton;
    /**
     * Built once in initList over the same list object as questions, so it never needs replacing.
     */
    private QuestionListAdapter questionAdapter;

    private EmptyLayout emptyLayout;
    private ImageOptions pictureOptions;
    private ImageOptions avatarOptions;

    /**
     * The only store of loaded rows; changes show once notifyDataSetChanged is called on
     * questionAdapter.
     */
    private List<CustomQuestion> questions;

    /**
     * Zero-based page sent with each request; pull-down sets it to 0, pull-up adds one, and an
     * empty appended page takes it back by one.
     */
    private int page = 0;
    /**
     * Rows asked for per request, sent as the rows body parameter.
     */
    private int pageSize = 20;
    /**
     * Prefixes for avatar and question picture paths; each is set from the first successful reply
     * that arrives while it is empty, then kept.
     */
    private String userPhotoBase;
    private String qImageBase;

    /**
     * The retry button on the error view reloads the current page without clearing rows already
     * shown.
     */
    private View.OnClickListener errorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            loadQuestions(false);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered so that a new token, asked for in showQuestions on error code 10, leads back
        // to onTokenCallback and a reload.
        mHelper.setOnTokenListener(this);
        // The empty view must exist before initList, because initList starts the first load and
        // loadQuestions calls emptyLayout.showLoading at once.
        emptyLayout = new EmptyLayout(this, questionListView);
        emptyLayout.setErrorButtonClickListener(errorClickListener);
        initList();
        initLoadingLabels();
        questionListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // A fling hides the to-top button; onScroll sets it again from the first visible
                // row.
                if (scrollState == SCROLL_STATE_FLING) {
                    toTopButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The to-top button shows once six or more rows are scrolled past.
                if (firstVisibleItem >= 6) {
                    toTopButton.setVisibility(View.VISIBLE);
                } else {
                    toTopButton.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Sets the hint texts separately for the pull-down header (start proxy) and the pull-up footer
     * (end proxy).
     */
    private void initLoadingLabels() {
        ILoadingLayout startLabels = questionListView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉加载");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在刷新...");// 刷新时
        startLabels.setReleaseLabel("松开加载");// 下来达到一定距离时，显示的提示

        ILoadingLayout endLabels = questionListView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在刷新...");// 刷新时
        endLabels.setReleaseLabel("松开加载");// 上拉达到一定距离时，显示的提示

    }

    @Event(R.id.back)
    private void onBackClick(View v) {
        finish();
    }

    @Event(R.id.publish_question)
    private void onPublishClick(View v) {
        // An empty stored token means the user is not logged in; the login screen reports back
        // through onActivityResult with REQUEST_CODE_LOGIN.
        String token = PreferenceUtils.getPreference(x.app(), AppContext.TOKEN_KEY, "").toString();
        if (TextUtils.isEmpty(token)) {
            gotoLogin(this, REQUEST_CODE_LOGIN);
        } else {
            publishQuestion();
        }

    }

    @Event(R.id.to_top)
    private void onToTopClick(View v) {
        // Jumps the inner ListView straight to its first row.
        questionListView.getRefreshableView().setSelection(0);
    }

    /**
     * Asks for camera and storage permissions first; the publish screen opens only from onGranted.
     */
    private void publishQuestion() {
        ArrayList<String> perms = new ArrayList<>();
        perms.add(Manifest.permission.CAMERA);
        perms.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        requestPermission(perms, true, new PermissionCallback() {
            @Override
            public void onGranted() {
                // Makes sure the app directory exists before the publish screen runs, creating
                // missing parent folders too.
                File dir = new File(StorageUtils.getAppDirPath());
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                Intent intent = new Intent(AllQuestionActivity.this, PublishQuestionActivity.class);
                intent.putExtra(PublishQuestionActivity.EXTRA_ALL_QUESTION, true);
                // Request code 7 is matched in onActivityResult, which puts the published question
                // at the top of the list.
                startActivityForResult(intent, 7);
            }

            @Override
            public void onDenied() {

            }
        });
    }

    /**
     * The list and adapter are set up before the first load so showQuestions has a list to fill;
     * the last call loads page 0.
     */
    private void initList() {
        questions = new ArrayList<>();
        questionAdapter = new QuestionListAdapter(questions);
        questionListView.setAdapter(questionAdapter);
        pictureOptions = new ImageOptions.Builder()
                .setPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .build();

        // Avatars fall back to the default head drawable when an image fails to load.
        avatarOptions = new ImageOptions.Builder()
                .setPlaceholderScaleType(ImageView.ScaleType.MATRIX)
                .setFailureDrawableId(R.drawable.aliwx_head_default)
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .build();

        questionListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 下拉刷新操作
                String label = DateUtils.formatDateTime(AllQuestionActivity.this, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // 显示最后更新的时间
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Back to the first page; true makes showQuestions clear the old rows before
                // adding the new ones.
                page = 0;
                loadQuestions(true);
                Log.d(TAG, "onPullDownToRefresh: 下拉");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 上拉加载更多
                Log.d(TAG, "onPullUpToRefresh: 上拉");
                // Next page, with refresh false so its rows are appended after those already
                // shown.
                page++;
                loadQuestions(false);
            }

        });
        loadQuestions(false);
    }

    @Override
    public void onTokenCallback(int requestCode) {
        // Runs after a new token arrives; reloads the current page and appends, as refresh is
        // false.
        loadQuestions(false);
    }

    @Override
    public void onTokenFailed(int requestCode) {

    }

    @Override
    public void onTokenCleared() {

    }

    /**
     * Feeds the picture grid of one row; a new one is built for each bound row, with the tile size
     * fixed in the constructor from the picture count.
     */
    class PicGridAdapter extends BaseAdapter {
        private List<LocalMedia> pics;
        private int itemWidth;
        private int itemHeight;

        public PicGridAdapter(List<LocalMedia> pics) {
            this.pics = pics;
            // Sizes tiles by how many pictures there are: with a 1000px screen, one picture is
            // 940x470, two are 458 square, three or more are 296 square.
            switch (pics.size()) {
                case 1:
                    itemWidth = (int) (0.94 * MainActivity.screenWidth);
                    itemHeight = itemWidth / 2;
                    break;
                case 2:
                    itemWidth = (int) (0.458 * MainActivity.screenWidth);
                    itemHeight = itemWidth;
                    break;
                default:
                    itemWidth = (int) (0.296 * MainActivity.screenWidth);
                    itemHeight = itemWidth;
                    break;
            }
        }

        @Override
        public int getCount() {
            return pics.size();
        }

        @Override
        public Object getItem(int i) {
            return pics.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @SuppressLint("ResourceAsColor")
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            PicViewHolder viewHolder;
            // Only a new cell is inflated and has its image view looked up; a recycled cell reuses
            // the holder kept in its tag.
            if (view == null) {
                viewHolder = new PicViewHolder();
                view = getLayoutInflater().inflate(R.layout.question_pic_grid_item, null);
                viewHolder.picView = view.findViewById(R.id.pic_imageview);
                view.setTag(viewHolder);
            } else {
                viewHolder = (PicViewHolder) view.getTag();
            }
            // Fresh layout params on every bind, so a recycled cell takes this grid's tile size.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.width = itemWidth;
            params.height = itemHeight;
            viewHolder.picView.setLayoutParams(params);
            LocalMedia localMedia = pics.get(i);
            String url = localMedia.getPath();
            // Picture paths are relative, so each is prefixed with qImageBase from the server
            // reply.
            x.image().bind(viewHolder.picView, qImageBase + url, pictureOptions, null);
            return view;
        }
    }

    private List<LocalMedia> parseQuestionPics(String images) {
        // Picture paths are separated by '|'; empty pieces from leading, trailing or doubled bars
        // are dropped. A null images string gives no pictures.
        String[] url = TextUtils.isEmpty(images) ? new String[0] : images.split("\\|");
        List<LocalMedia> result = new ArrayList<LocalMedia>();
        // For example "|a.jpg||b.jpg" splits into "", "a.jpg", "", "b.jpg", and the loop keeps two
        // pictures.
        for (String u : url) {
            if (!u.equals("")) {
                LocalMedia localMedia = new LocalMedia(u);
                result.add(localMedia);
            }
        }
        return result;
    }

    /**
     * Holds the image view of one grid cell and is stored in the cell's tag.
     */
    class PicViewHolder {
        private ImageView picView;
    }


    /**
     * Posts the current page and page size with the session cookie; refresh is passed on to
     * showQuestions and decides whether the list is replaced or appended to.
     */
    private void loadQuestions(final boolean refresh) {

        // The loading state is shown on every call, pull-to-refresh included.
        emptyLayout.showLoading();

        RequestParams params = new RequestParams("https://www.questions.example/applicationuser/v3/loadStudentQuestionList");

        params.addBodyParameter("page", "" + page);
        params.addBodyParameter("rows", "" + pageSize);
        params.addHeader("Cookie", "JSESSIONID=" + AppContext.sessionId);
        params.addHeader("Content-Type", "application/json;charset=UTF-8");

        // The cache file name is the MD5 of the request's string form, so a later request that
        // prints the same reads back the same entry.
        final String key = MD5.md5(params.toString());
        final String path = FileUtil.getCacheDir("json").getAbsolutePath();
        Log.d(TAG, "loadBook: url=" + params.toString());

        x.http().post(params, new Callback.CommonCallback<String>() {
            // Decrypts the reply, saves the decrypted JSON as the cache entry, then shows it; any
            // exception here, parsing included, is only printed and the list stays as it was.
            public void handleSuccess(String resultJson) {
                try {
                    String res = BookUtils.decryptJson(resultJson);
                    Log.d(TAG, "onSuccess: +" + res);
                    FileCache.save(path, key, res);
                    showQuestions(res, refresh);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(String result) {
                handleSuccess(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

                // 请求失败时使用缓存
                String cache = FileCache.read(path + File.separator + key);
                if (TextUtils.isEmpty(cache)) {
                    emptyLayout.showError();
                    questionListView.onRefreshComplete();
                } else {
                    showQuestions(cache, refresh);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            // Runs after success or error and ends the pull-to-refresh indicator in either case.
            @Override
            public void onFinished() {
                questionListView.onRefreshComplete();
            }
        });

    }

    /**
     * Parses a reply from either the network or the cache and acts on its error code.
     */
    private void showQuestions(String resultJson, final boolean refresh) {
        Gson gson = new Gson();
        AllQuestionBase base = gson.fromJson(resultJson, new TypeToken<AllQuestionBase>() {
        }.getType());
        // Error code 0 is success, 10 asks for a new token and 1 carries a message to show; other
        // codes do nothing. onFinished ends the spinner.
        if (base.getErrorCode() == 0) {
            // Base paths are taken only while still empty, so the first successful reply fixes
            // them for later rows.
            if (TextUtils.isEmpty(qImageBase)) {
                qImageBase = base.getqImageBase();
            }
            if (TextUtils.isEmpty(userPhotoBase)) {
                userPhotoBase = base.getUserPhotoBase();
            }

            List<CustomQuestion> list = base.getqList();
            // An empty page shows the empty view (seen only while no rows are loaded); a pull-up
            // past the end asks that page again next time.
            if (list.size() == 0) {
                if (!refresh && page > 0) {
                    page--;
                }
                emptyLayout.showEmpty();
                questionListView.onRefreshComplete();
                return;
            }
            // A pull-down replaces the rows; other loads append, so rows from earlier pages stay.
            if (refresh) {
                questions.clear();
            }
            questions.addAll(list);

            questionAdapter.notifyDataSetChanged();
            questionListView.onRefreshComplete();
        } else if (base.getErrorCode() == 10) {
            // Once a new token is obtained, onTokenCallback reloads the current page.
            mHelper.refreshToken(0, this);
        } else if (base.getErrorCode() == 1) {
            // Shows the server's own message text as a toast.
            showToast(base.getErrorInfo());
        }
    }

    /**
     * Binds each loaded question to a list row and reads the activity's questions list directly.
     */
    class QuestionListAdapter extends BaseAdapter {
        private List<CustomQuestion> questions;

        public QuestionListAdapter(List<CustomQuestion> questions) {
            this.questions = questions;
        }

        @Override
        public int getCount() {
            return questions.size();
        }

        @Override
        public Object getItem(int i) {
            return questions.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            QuestionViewHolder viewHolder;
            if (view == null) {
                // Child views are looked up only when a row is first inflated; recycled rows take
                // them from the holder in the tag.
                viewHolder = new QuestionViewHolder();
                view = getLayoutInflater().inflate(R.layout.question_list_item, null);
                viewHolder.avatar = view.findViewById(R.id.img_icon);
                viewHolder.userName = view.findViewById(R.id.user_name);
                viewHolder.replyCount = view.findViewById(R.id.reply_count);
                viewHolder.statusText = view.findViewById(R.id.status_text);
                viewHolder.contentText = view.findViewById(R.id.content_text);
                viewHolder.titleText = view.findViewById(R.id.question_title);
                viewHolder.scoreText = view.findViewById(R.id.offer_score);
                viewHolder.subjectText = view.findViewById(R.id.subject);
                viewHolder.gradeText = view.findViewById(R.id.grade);
                viewHolder.picGrid = view.findViewById(R.id.question_pic_grid);
                view.setTag(viewHolder);
            } else {
                viewHolder = (QuestionViewHolder) view.getTag();
            }
            final CustomQuestion question = questions.get(i);
            String defaultUrl = userPhotoBase + question.getUSER_PHOTO();
            String avatarUrl;
            // A photo value starting with http is used as is; otherwise it is a path under
            // userPhotoBase, so "p/1.jpg" becomes userPhotoBase followed by "p/1.jpg".
            if (question.getUSER_PHOTO() != null && question.getUSER_PHOTO().startsWith("http")) {
                avatarUrl = question.getUSER_PHOTO();
            } else {
                avatarUrl = defaultUrl;
            }
            x.image().bind(viewHolder.avatar, avatarUrl, avatarOptions, null);
            viewHolder.userName.setText(question.getUSER_NAME());
            // The content is passed through BinaryUtils.binaryToString before it is displayed.
            viewHolder.contentText.setText(BinaryUtils.binaryToString(question.getQ_CONTENT()));
            // Listeners are set again on every bind because rows are recycled and must point at
            // this row's user.
            viewHolder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserProfileNavigator.openUserProfile("" + (question.getUSER_ID()), AllQuestionActivity.this);
                }
            });
            viewHolder.userName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserProfileNavigator.openUserProfile("" + (question.getUSER_ID()), AllQuestionActivity.this);
                }
            });
            viewHolder.titleText.setText(question.getQ_TITLE());
            int status = question.getQ_STATUS();
            final int id = question.getID();
            String statusLabel = "";
            // Only status 1 and 2 get a label and colour; any other value gets an empty label, so
            // a colour left over from a recycled row shows nothing.
            switch (status) {
                case 1:
                    statusLabel = "关闭";
                    viewHolder.statusText.setTextColor(getResources().getColor(R.color.gray333_text_color));
                    break;
                case 2:
                    viewHolder.statusText.setTextColor(Color.RED);
                    statusLabel = "已采纳";
                    break;
                default:
                    break;
            }
            viewHolder.statusText.setText(statusLabel);
            viewHolder.gradeText.setText(question.getGRADE_NAME());
            viewHolder.subjectText.setText(question.getSUBJECT_NAME());
            viewHolder.scoreText.setText(question.getQ_SCORE() + "积分");
            viewHolder.replyCount.setText(question.getREPLY_COUNT() + "个回复");
            List<LocalMedia> pics = parseQuestionPics(question.getIMAGES_SMALL());
            if (!pics.isEmpty()) {
                PicGridAdapter picGridAdapter = new PicGridAdapter(pics);
                // One column per picture up to three: 2 pictures give 2 columns, and 5 give 3
                // columns that wrap to a second line.
                viewHolder.picGrid.setNumColumns(Math.min(pics.size(), 3));
                viewHolder.picGrid.setAdapter(picGridAdapter);
                viewHolder.picGrid.setVisibility(View.VISIBLE);
            } else {
                // Hidden when there are no pictures, so a recycled row does not keep the previous
                // grid.
                viewHolder.picGrid.setVisibility(View.GONE);
            }
            // Tapping the row or any of its pictures opens the detail screen for this question's
            // id.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AllQuestionActivity.this, QuestionDetailActivity.class);
                    intent.putExtra(QuestionDetailActivity.EXTRA_QUESTION_ID, id);
                    startActivity(intent);
                }
            });
            viewHolder.picGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    Intent intent = new Intent(AllQuestionActivity.this, QuestionDetailActivity.class);
                    intent.putExtra(QuestionDetailActivity.EXTRA_QUESTION_ID, id);
                    startActivity(intent);
                }
            });
            return view;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (null == data) {
            return;
        }
        if (requestCode == 220) {
            // A logout result (RESULT_LOGOUT) means no reload or retry is wanted; any other code with data counts
            // as success.
            if (resultCode != LoginActivity.RESULT_LOGOUT) {
                loadQuestions(false);
            }
        } else if (requestCode == 7) {
            // The published question comes back as a serializable extra and is shown first,
            // without reloading from the server.
            CustomQuestion question = (CustomQuestion) data.getSerializableExtra(PublishQuestionActivity.EXTRA_SUBMIT_QUESTION);
            questions.add(0, question);
            questionAdapter.notifyDataSetChanged();
        } else if (requestCode == REQUEST_CODE_LOGIN) {
            // After a login that is not a logout, publishing goes on from where the click left
            // off.
            if (resultCode != LoginActivity.RESULT_LOGOUT) {
                publishQuestion();
            }

        }
    }

    /**
     * Caches the views of one question row and is stored in the row's tag.
     */
    class QuestionViewHolder {
        private MenuGridView picGrid;
        private EmojiconTextView contentText;
        private TextView titleText;
        private TextView userName;
        private CircleView avatar;
        private TextView scoreText;
        private TextView gradeText;
        private TextView subjectText;
        private TextView statusText;
        private TextView replyCount;
    }
}
