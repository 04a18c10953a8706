/*
 * Shows a paged list of questions from a remote service, with pull-down refresh, pull-up loading,
 * a publish button and a jump-to-top button. onViewCreated builds the empty-state layout and calls
 * initList, which creates one list shared with QuestionAdapter and starts the first loadQuestions.
 * Each response is decrypted, saved to a file cache under an MD5 key and parsed by showQuestions
 * into that shared list; when a request fails, the cached copy for the same key is shown instead.
 * The page counter is shared state: a pull-down resets it and replaces the list, a pull-up
 * advances it and appends. Error code 10 asks TokenHelper for a new token, and its callback
 * reloads through this fragment's listener methods.
 */
package com.renvevik.android.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renvevik.android.AppContext;
import com.renvevik.android.R;
import com.renvevik.android.activity.LoginActivity;
import com.renvevik.android.activity.MainActivity;
import com.renvevik.android.activity.PublishQuestionActivity;
import com.renvevik.android.activity.QuestionDetailActivity;
import com.renvevik.android.helper.TokenHelper;
import com.renvevik.android.emojicon.EmojiconTextView;
import com.renvevik.android.entry.AllQuestionBase;
import com.renvevik.android.entry.LocalMedia;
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
import java.lang.reflect.Type;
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

@ContentView(R.layout.fragment_question)
public class QuestionFragment extends BaseFragment implements TokenHelper.TokenListener {
    private static final String TAG = "QuestionFragment";
    /**
     * This code is used when publishing requires a login first; a non-logout result carrying data
     * then opens the publish screen in onActivityResult.
     */
    public static final int REQUEST_CODE_LOGIN = 90;
    public static final int REQUEST_CODE_PERMISSION = 100;
    /**
     * The shared TokenHelper instance. onCreate registers this fragment as its listener, so a
     * successful token refresh calls back into onTokenCallback.
     */
    public TokenHelper sessionManager;//会话管理类
    private ImageOptions picOptions;
    private ImageOptions coverOptions;
    @ViewInject(R.id.question_listview)
    private PullToRefreshListView listView;
    @ViewInject(R.id.to_top)
    private ImageView toTopButton;//返回顶部
    private EmptyLayout emptyLayout;
    private List<CustomQuestion> questions;
    private QuestionAdapter questionAdapter;
    /**
     * Prefix for thumbnail paths. It is taken from the first successful response and kept after
     * that, because showQuestions fills it only while it is empty.
     */
    private String questionImageBase;//问答图片
    /**
     * Prefix for relative avatar paths. Like the image prefix, it is set once from the first
     * successful response.
     */
    private String userPhotoBase;

    /**
     * Page number sent as "page". A pull-down resets it to 0, a pull-up adds 1, and a failed
     * pull-up with no cached response subtracts 1 again.
     */
    private int page = 0;
    /**
     * Sent as "rows", so each request asks for at most 20 questions.
     */
    private int pageSize = 20;

    /**
     * Retry from the error view reloads the current page without clearing, so fetched rows are
     * appended to what is already listed.
     */
    private View.OnClickListener retryListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            loadQuestions(false);
        }
    };
    /**
     * A Handler built with no looper binds to the thread that creates the fragment. Each message
     * only redraws the question list.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            questionAdapter.notifyDataSetChanged();
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionManager = TokenHelper.getInstance();
        // Registering here, before any load, ensures that a token refresh started by showQuestions
        // can report back and trigger a reload.
        sessionManager.setOnTokenListener(this);
    }

    @Event(R.id.publish_question)
    private void onPublishClick(View view) {
        // An empty stored user name counts as not logged in. The user then goes to the login
        // screen first and does not open the publish screen directly.
        String userName = PreferenceUtils.getPreference(getActivity(), LoginActivity.KEY_USER_NAME, "").toString();
        if (TextUtils.isEmpty(userName)) {
            startLoginForResult(QuestionFragment.REQUEST_CODE_LOGIN);
        } else {
            openPublishQuestion();
        }
    }

    @Event(R.id.to_top)
    private void onBackToTopClick(View view) {
        // The pull-to-refresh widget wraps a ListView, so the selection is set on the inner list.
        listView.getRefreshableView().setSelection(0);
    }


    /**
     * 去登陆页
     *
     * @param requestCode
     */
    public void startLoginForResult(int requestCode) {
        Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
        startActivityForResult(loginIntent, requestCode);
    }

    private void openPublishQuestion() {
        // The app directory is created before the publish screen opens. The launch goes ahead
        // whether or not mkdirs succeeds.
        File appDir = new File(StorageUtils.getAppDirPath());
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        Intent intent = new Intent(getActivity(), PublishQuestionActivity.class);
        intent.putExtra(PublishQuestionActivity.EXTRA_ALL_QUESTION, true);
        // Request code 7 is matched in onActivityResult, which puts the returned question at the
        // top of the list.
        startActivityForResult(intent, 7);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
                break;
        }
    }

    private void initList() {
        // This list instance is handed to the adapter and never replaced. showQuestions and
        // onActivityResult change it in place and then notify the adapter.
        questions = new ArrayList<>();
        questionAdapter = new QuestionAdapter(questions);
        listView.setAdapter(questionAdapter);//给ListView设置适配器

        // Center-crop scaling for both the placeholder and the loaded image.
        coverOptions = new ImageOptions.Builder()
                .setPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .build();

        // Images are stretched to fill the view, and a default head drawable is shown if loading
        // fails.
        picOptions = new ImageOptions.Builder()
                .setPlaceholderScaleType(ImageView.ScaleType.MATRIX)
                .setFailureDrawableId(R.drawable.aliwx_head_default)
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .build();

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The header's "last updated" text becomes the current date and time in
                // abbreviated form, set when the pull starts.
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                //重置页码
                page = 0;
                // A pull-down is the only path that passes true, so only it clears the list before
                // adding page 0.
                loadQuestions(true);
                Log.d(TAG, "onPullDownToRefresh: 下拉");

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.d(TAG, "onPullUpToRefresh: 上拉");
                // The page is advanced before the request. onError steps it back if the request
                // fails and nothing is cached.
                page++;
                loadQuestions(false);
            }
        });
        // The first load starts at page 0 without clearing, which is harmless because the list is
        // still empty.
        loadQuestions(false);
    }

    @Override
    public void onTokenCallback(int requestCode) {
        // Runs after the token refresh started by error code 10. It repeats the current page,
        // appending the results.
        loadQuestions(false);
    }

    @Override
    public void onTokenFailed(int requestCode) {

    }

    @Override
    public void onTokenCleared() {

    }

    private List<LocalMedia> parseLocalMedia(String pics) {
        // The image field is a "|"-separated list; empty pieces, such as from a trailing
        // separator, are dropped.
        String[] paths = TextUtils.isEmpty(pics) ? new String[0] : pics.split("\\|");
        List<LocalMedia> mediaList = new ArrayList<LocalMedia>();
        for (String path : paths) {
            if (!path.equals("")) {
                mediaList.add(new LocalMedia(path));
            }
        }
        return mediaList;
    }

    private void loadQuestions(final boolean clearFirst) {
        // The loading view is shown for every load, including pull-down and pull-up.
        emptyLayout.showLoading();
        String url = "https://www.qa-service.example/applicationuser/v3/loadStudentQuestionList";
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("page", page + "");
        params.addBodyParameter("rows", pageSize + "");
        // The session id from AppContext is sent as a JSESSIONID cookie.
        params.addHeader("Cookie", "JSESSIONID=" + AppContext.sessionId);
        params.addHeader("Content-Type", "application/json;charset=UTF-8");

        // The MD5 of params.toString() names both the file written on success and the file read on
        // failure, so the two always use the same key.
        final String cacheKey = MD5.md5(params.toString());
        final String cacheDir = FileUtil.getCacheDir("json").getAbsolutePath();
        Log.d(TAG, "loadBook: url=" + params.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                handleResponse(result);
            }

            public void handleResponse(String resultString) {
                try {
                    // The response is decrypted before it is saved, so the cache holds plain JSON
                    // and onError can parse it without decrypting.
                    resultString = BookUtils.decryptJson(resultString);
                    Log.d(TAG, "onSuccess: +" + resultString);
                    FileCache.save(cacheDir, cacheKey, resultString);
                    showQuestions(resultString, clearFirst);
                } catch (Exception e) {
                    e.printStackTrace();
                    // An exception from decrypting, saving or parsing leaves the list unchanged
                    // and shows the error view.
                    emptyLayout.showError();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // When the request fails, the last saved response for the same key is shown
                // instead; only with no cache is the error view shown, and a pull-up asks its
                // page again next time.
                String resultString = FileCache.read(cacheDir + File.separator + cacheKey);

                if (TextUtils.isEmpty(resultString)) {
                    emptyLayout.showError();
                    listView.onRefreshComplete();
                    if (!clearFirst && page > 0) {
                        page--;
                    }
                } else {
                    showQuestions(resultString, clearFirst);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Whatever the outcome, a pull-down or pull-up ends here.
                listView.onRefreshComplete();
            }
        });
    }

    private void showQuestions(String resultString, boolean clearFirst) {
        // Parses the JSON into AllQuestionBase and acts on its error code. Code 0 updates the
        // list, 10 refreshes the token, 1 shows a toast, and any other code does nothing here;
        // onFinished still ends the refresh.
        Gson gson = new Gson();
        Type type = new TypeToken<AllQuestionBase>() {
        }.getType();
        AllQuestionBase base = gson.fromJson(resultString, type);
        // Code 0 means the response carries data.
        if (base.getErrorCode() == 0) {
            if (TextUtils.isEmpty(questionImageBase))
                questionImageBase = base.getqImageBase();
            if (TextUtils.isEmpty(this.userPhotoBase))
                this.userPhotoBase = base.getUserPhotoBase();

            List<CustomQuestion> list = base.getqList();
            // An empty question list shows the empty view on any page and leaves the listed
            // questions in place.
            if (list.size() == 0) {
                emptyLayout.showEmpty();
                listView.onRefreshComplete();
            } else {
                // For example, a pull-down that returns 20 items replaces the list with those 20.
                // A following pull-up on page 1 that returns 20 more brings the list to 40.
                if (clearFirst) {
                    questions.clear();
                }
                questions.addAll(list);
                questionAdapter.notifyDataSetChanged();
                listView.onRefreshComplete();
            }

        } else if (base.getErrorCode() == 10) {
            // Request code 0 is passed on to the token helper. Its success callback reloads the
            // current page.
            sessionManager.refreshToken(0, getActivity());
        } else if (base.getErrorCode() == 1) {
            // Code 1 carries a message from the server, which is shown as a long toast.
            Toast.makeText(getActivity(), base.getErrorInfo(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that come back with no Intent are ignored for every request code.
        if (data != null) {
            // Codes 220 and the login request treat RESULT_LOGOUT as a cancelled outcome and do
            // nothing in that case.
            if (requestCode == 220 && resultCode != LoginActivity.RESULT_LOGOUT) {
                loadQuestions(false);
            } else if (requestCode == 7) {
                // The published question comes back as a Serializable extra and is put at index 0,
                // so it appears first.
                CustomQuestion question = (CustomQuestion) data.getSerializableExtra(PublishQuestionActivity.EXTRA_SUBMIT_QUESTION);
                questions.add(0, question);
                questionAdapter.notifyDataSetChanged();
                // A second redraw is scheduled one second later through the handler.
                handler.sendEmptyMessageDelayed(0, 1000);
            } else if (requestCode == REQUEST_CODE_LOGIN && resultCode != LoginActivity.RESULT_LOGOUT) {
                // The user is now logged in, so the publish screen opens, as it would have on the
                // original button press.
                openPublishQuestion();
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The empty layout must exist before initList runs, because initList calls loadQuestions,
        // which calls showLoading on it immediately.
        emptyLayout = new EmptyLayout(getActivity(), listView);
        emptyLayout.setErrorButtonClickListener(retryListener);
        initList();
        setupLoadingLabels();
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // A fling hides the jump-to-top button. The next onScroll shows it again once the
                // list is far enough down.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    toTopButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The button shows once the first visible row is at index 6 or more. For example,
                // index 5 keeps it hidden and index 6 shows it.
                if (firstVisibleItem >= 6) {
                    toTopButton.setVisibility(View.VISIBLE);
                } else {
                    toTopButton.setVisibility(View.GONE);
                }
            }
        });
    }


    /*下拉刷新，上拉加载 数据 提示  */
    private void setupLoadingLabels() {
        // The proxy with (true, false) sets the pull-down header labels. The one with (false,
        // true) below sets the pull-up footer labels.
        ILoadingLayout startLabels = listView
                .getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉加载");
        startLabels.setRefreshingLabel("正在刷新...");
        startLabels.setReleaseLabel("松开加载");

        ILoadingLayout endLabels = listView
                .getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载");
        endLabels.setRefreshingLabel("正在刷新...");
        endLabels.setReleaseLabel("松开加载");
    }

    /**
     * 话题适配器
     */
    class QuestionAdapter extends BaseAdapter {
        /**
         * The same list object as the fragment's questions field, so changes made there show up
         * after notifyDataSetChanged.
         */
        private List<CustomQuestion> questions;

        public QuestionAdapter(List<CustomQuestion> questions) {
            this.questions = questions;
        }

        @Override
        public int getCount() {
            return questions.size();
        }

        @Override
        public Object getItem(int position) {
            return questions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            QuestionViewHolder holder;
            // A new row is inflated only when there is no view to recycle. Its child views are
            // stored in a holder kept as the view's tag, so recycled rows skip findViewById.
            if (convertView == null) {
                holder = new QuestionViewHolder();
                convertView = getActivity().getLayoutInflater().inflate(R.layout.question_list_item, null);
                holder.avatarView = (CircleView) convertView.findViewById(R.id.img_icon);
                holder.userNameView = (TextView) convertView.findViewById(R.id.user_name);
                holder.replyCountView = (TextView) convertView.findViewById(R.id.reply_count);
                holder.statusView = (TextView) convertView.findViewById(R.id.status_text);
                holder.contentView = (EmojiconTextView) convertView.findViewById(R.id.content_text);
                holder.titleView = (TextView) convertView.findViewById(R.id.question_title);
                holder.scoreView = (TextView) convertView.findViewById(R.id.offer_score);
                holder.subjectView = (TextView) convertView.findViewById(R.id.subject);
                holder.gradeView = (TextView) convertView.findViewById(R.id.grade);
                holder.picGridView = (MenuGridView) convertView.findViewById(R.id.question_pic_grid);

                convertView.setTag(holder);
            } else {
                holder = (QuestionViewHolder) convertView.getTag();
            }

            final CustomQuestion question = questions.get(position);
            //头像地址 = 接口返回的前缀 + 相对路径
            String userPhoto = userPhotoBase + question.getUSER_PHOTO();

            if (question.getUSER_PHOTO() != null && question.getUSER_PHOTO().startsWith("http")) {
                //已是完整地址
                userPhoto = question.getUSER_PHOTO();
            }

            Glide.with(parent.getContext()).load(userPhoto).centerCrop().into(holder.avatarView);
            holder.userNameView.setText(question.getUSER_NAME());
            // Question content is stored in an encoded form and converted to text by BinaryUtils
            // before the emoji-aware view shows it.
            holder.contentView.setText(BinaryUtils.binaryToString(question.getQ_CONTENT()));

            //点击头像
            holder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserProfileNavigator.openUserProfile(question.getUSER_ID() + "", getActivity());
                }
            });

            //用户名
            holder.userNameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserProfileNavigator.openUserProfile(question.getUSER_ID() + "", getActivity());
                }
            });

            holder.titleView.setText(question.getQ_TITLE());
            final int id = question.getID();
            // Status 1 shows as closed in gray and status 2 as accepted in red. Any other status
            // sets empty text and does not change the text color.
            int status = question.getQ_STATUS();
            String statusText = "";
            switch (status) {
                case 1: //关闭
                    statusText = "关闭";
                    holder.statusView.setTextColor(getResources().getColor(R.color.gray333_text_color));
                    break;
                case 2://已采纳
                    holder.statusView.setTextColor(Color.RED);
                    statusText = "已采纳";
                    break;
                default:
                    break;
            }

            holder.statusView.setText(statusText);
            holder.gradeView.setText(question.getGRADE_NAME());
            holder.subjectView.setText(question.getSUBJECT_NAME());
            // The counts are joined to fixed suffixes, for example a score of 5 shows as "5积分" and
            // 3 replies as "3个回复".
            holder.scoreView.setText(question.getQ_SCORE() + "积分");
            holder.replyCountView.setText(question.getREPLY_COUNT() + "个回复");

            // The small-image field is split into paths. A new grid adapter is built on every
            // bind, so the grid always matches this row's images.
            List<LocalMedia> picList = parseLocalMedia(question.getIMAGES_SMALL());
            if (!picList.isEmpty()) {
                PicGridAdapter adapter = new PicGridAdapter(picList);
                // The grid gets one column per image, so 1 to 3 images fill a single row; more
                // go three to a row.
                holder.picGridView.setNumColumns(Math.min(picList.size(), 3));
                holder.picGridView.setAdapter(adapter);
                holder.picGridView.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
            } else {
                // Rows without images hide the grid, so a recycled row does not keep the previous
                // row's pictures.
                holder.picGridView.setVisibility(View.GONE);
            }

            // Tapping the row opens the detail screen for this question's id.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), QuestionDetailActivity.class);
                    intent.putExtra(QuestionDetailActivity.EXTRA_QUESTION_ID, id);
                    startActivity(intent);
                }
            });
            // Tapping any thumbnail opens the same detail screen as tapping the row, whichever
            // image was tapped.
            holder.picGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    Intent intent = new Intent(getActivity(), QuestionDetailActivity.class);
                    intent.putExtra(QuestionDetailActivity.EXTRA_QUESTION_ID, id);
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }

    class QuestionViewHolder {
        private CircleView avatarView;
        private TextView userNameView;
        private TextView replyCountView;
        private TextView statusView;
        private EmojiconTextView contentView;
        private TextView titleView;
        private TextView gradeView;
        private TextView scoreView;
        private TextView subjectView;
        private MenuGridView picGridView;
    }

    /**
     * 九宫格
     */
    class PicGridAdapter extends BaseAdapter {
        private List<LocalMedia> mediaList;
        /**
         * The cell size is fixed once in the constructor from the image count and applied to every
         * cell in getView.
         */
        private int itemWidth;
        private int itemHeight;

        public PicGridAdapter(List<LocalMedia> mediaList) {
            this.mediaList = mediaList;
            // Cell widths are shares of the screen width: one image is 94% wide and half as tall,
            // for example 1080 px gives 1015 by 507; two are 45.8% square; three or more are 29.6%
            // square.
            switch (mediaList.size()) {
                case 0:
                    break;
                case 1:
                    itemWidth = (int) (MainActivity.screenWidth * 0.94);
                    itemHeight = itemWidth / 2;
                    break;
                case 2:
                    itemWidth = (int) (MainActivity.screenWidth * 0.458);
                    itemHeight = itemWidth;
                    break;
                default:
                    itemWidth = (int) (MainActivity.screenWidth * 0.296);
                    itemHeight = itemWidth;
                    break;
            }
        }

        @Override
        public int getCount() {
            return mediaList.size();
        }

        @Override
        public Object getItem(int position) {
            return mediaList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("ResourceAsColor")
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PicViewHolder holder;
            if (convertView == null) {
                holder = new PicViewHolder();
                convertView = getActivity().getLayoutInflater().inflate(R.layout.question_pic_grid_item, null);
                holder.picView = (ImageView) convertView.findViewById(R.id.pic_imageview);
                convertView.setTag(holder);

            } else {
                holder = (PicViewHolder) convertView.getTag();
            }

            // New layout params are set on each bind, so recycled cells also take this adapter's
            // cell size.
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            param.width = itemWidth;
            param.height = itemHeight;
            holder.picView.setLayoutParams(param);
            LocalMedia media = mediaList.get(position);
            // The thumbnail URL is the image prefix from the first successful response followed by
            // the stored path. A placeholder is shown while the image loads.
            String url = questionImageBase + media.getPath();
            Glide.with(parent.getContext()).load(url).placeholder(R.drawable.default_img_bg).centerCrop().into(holder.picView);
            return convertView;
        }
    }

    class PicViewHolder {
        private ImageView picView;
    }
}
