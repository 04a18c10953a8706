/*
 * Shows a paged, pull-to-refresh list of questions loaded by HTTP POST from a URL given to
 * newInstance. onCreateView reads that URL and registers the fragment with the shared TokenHelper,
 * and onActivityCreated builds the empty/error layout and calls initList, which starts the first
 * load. loadQuestions sends page and rows, decrypts the reply, caches it under an MD5 key of the
 * request and hands it to handleResponse. On a network error the cached copy of the same request
 * is replayed instead. handleResponse merges rows into the list that QuestionAdapter shares, and
 * error code 10 triggers a token refresh whose callback reloads the page. QuestionAdapter binds
 * each row, and PicGridAdapter sizes its thumbnails by picture count.
 */
package com.renvevik.android.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renvevik.android.AppContext;
import com.renvevik.android.R;
import com.renvevik.android.activity.MainActivity;
import com.renvevik.android.activity.MyQuestionActivity;
import com.renvevik.android.activity.PublishQuestionActivity;
import com.renvevik.android.activity.QuestionDetailActivity;
import com.renvevik.android.helper.TokenHelper;
import com.renvevik.android.entry.AllQuestionBase;
import com.renvevik.android.entry.LocalMedia;
import com.renvevik.android.utils.BinaryUtils;
import com.renvevik.android.utils.BookUtils;
import com.renvevik.android.utils.FileCache;
import com.renvevik.android.utils.PreferenceUtils;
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

/**
 * 提问区
 */
@ContentView(R.layout.fragment_my_question)
public class MyQuestionFragment extends BaseFragment implements TokenHelper.TokenListener {
    /**
     * Bundle key written by newInstance and read back in onCreateView to get the request URL.
     */
    public static final String REQUEST_URL_KEY = "request_url";

    public static final String MY_QUESTION_TAG = "myQuestion";
    private static final String LOG_TAG = "MyQuestionFragment";
    @ViewInject(R.id.publish)
    public View publishButton;
    /**
     * Obtained from TokenHelper.getInstance() in onCreateView; the fragment registers itself as
     * its listener there and again whenever a response asks for a new token.
     */
    public TokenHelper tokenManager;
    @ViewInject(R.id.question_listview)
    private PullToRefreshListView questionListView;

    private QuestionAdapter questionAdapter;
    private ImageOptions imageOptions;
    private ImageOptions fallbackImageOptions;

    private EmptyLayout emptyLayout;

    /**
     * The same list object is handed to QuestionAdapter, so adding, clearing and then calling
     * notifyDataSetChanged updates the rows; assigning a new list here would leave the adapter
     * showing the old one.
     */
    private List<CustomQuestion> questions;
    /**
     * Filled from the first successful response only, since handleResponse sets it just while it
     * is still empty; avatars that are not absolute http paths are appended to it.
     */
    private String userPhotoBaseUrl;
    private String imageBaseUrl;
    private int pageCount;
    /**
     * Zero-based page sent as the "page" body parameter; pull-down resets it to 0 and pull-up adds
     * one before requesting, so after two pull-ups page 2 is requested.
     */
    private int pageIndex = 0;

    /**
     * Sent as "rows", the number of questions asked for per page.
     */
    private int pageSize = 20;
    private String requestUrl;
    @ViewInject(R.id.to_top)
    private ImageView toTopButton;

    /**
     * Retry from the error view reloads the current pageIndex without clearing rows that are
     * already shown.
     */
    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadQuestions(false);
        }
    };

    /**
     * Use this factory to create the fragment: onCreateView calls getArguments().getString, and
     * getArguments() returns null when no arguments were set.
     */
    public static MyQuestionFragment newInstance(String requestUrl) {
        MyQuestionFragment myQuestionFragment = new MyQuestionFragment();
        Bundle args = new Bundle();
        args.putString(REQUEST_URL_KEY, requestUrl);
        myQuestionFragment.setArguments(args);
        return myQuestionFragment;

    }

    @Event(R.id.publish)
    private void onPublishClick(View view) {
        // An empty stored user id means nobody is logged in, so the host is asked to show login
        // with request code 90. The cast requires the host activity to be a MyQuestionActivity.
        Object userId = PreferenceUtils.getPreference(x.app(), AppContext.USER_ID_KEY, "");
        if (TextUtils.isEmpty(userId.toString())) {
            MyQuestionActivity activity = (MyQuestionActivity) getActivity();
            activity.gotoLogin(activity, 90);
            return;
        } else {
            openPublishQuestion();
            return;
        }
    }

    /**
     * 跳转到发布提问页面
     */
    private void openPublishQuestion() {
        Intent i = new Intent(getActivity(), PublishQuestionActivity.class);
        i.putExtra(PublishQuestionActivity.EXTRA_ALL_QUESTION, true);
        // Started from the host activity with request code 7, so the result goes to that
        // activity's onActivityResult, not to this fragment's.
        getActivity().startActivityForResult(i, 7);
    }

    @Event(R.id.to_top)
    private void onToTopClick(View view) {
        // getRefreshableView returns the ListView inside the pull-to-refresh wrapper; selecting
        // position 0 jumps to the first row.
        questionListView.getRefreshableView().setSelection(0);
    }

    /**
     * Inserts at index 0 of the list shared with the adapter. questions is only created in
     * initList, so this must not run before onActivityCreated.
     */
    public void addQuestionToTop(CustomQuestion question) {
        questions.add(0, question);
        questionAdapter.notifyDataSetChanged();
    }

    /**
     * Creates the shared list and adapter, builds the image options (the fallback one shows a
     * default head on failure), wires pull-down and pull-up, and then starts the first load.
     */
    private void initList() {
        questions = new ArrayList<>();
        questionAdapter = new QuestionAdapter(questions);

        questionListView.setAdapter(questionAdapter);

        imageOptions = new ImageOptions.Builder()
                .setPlaceholderScaleType(ImageView.ScaleType.MATRIX)
                .setImageScaleType(ImageView.ScaleType.FIT_XY).build();
        //头像加载失败后默认显示的图片
        fallbackImageOptions = new ImageOptions.Builder()
                .setPlaceholderScaleType(ImageView.ScaleType.MATRIX)
                .setFailureDrawableId(R.drawable.aliwx_head_default)
                .setImageScaleType(ImageView.ScaleType.FIT_XY).build();
        questionListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                // Sets the header's last-updated label to the current date and time in abbreviated
                // form.
                String label = DateUtils.formatDateTime(getActivity(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // pageIndex must be reset before the request is built so page 0 is sent; passing
                // true clears old rows only once a non-empty page arrives.
                pageIndex = 0;
                loadQuestions(true);
                Log.d(LOG_TAG, "onPullDownToRefresh: 下拉");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                Log.d(LOG_TAG, "onPullUpToRefresh: 上拉");
                // The index is advanced before loading, so the request asks for the next page and
                // its rows are appended (refresh false).
                pageIndex = pageIndex + 1;
                loadQuestions(false);
            }
        });

        // The first load passes false; the list is still empty, so appending and replacing give
        // the same result.
        loadQuestions(false);
    }

    @Override
    public void onTokenCallback(int tokenType) {
        //token申请结束后,重新加载问题列表: the first page replaces the rows shown
        loadQuestions(pageIndex == 0);
    }

    @Override
    public void onTokenFailed(int tokenType) {

    }

    @Override
    public void onTokenCleared() {

    }


    /**
     * Splits a '|'-separated path string (escaped because split takes a regex). Empty pieces are
     * skipped, so "a.jpg||b.jpg" gives two LocalMedia, and a null or empty string gives an empty
     * list.
     */
    private List<LocalMedia> splitImages(String pathString) {

        String[] paths = TextUtils.isEmpty(pathString) ? new String[0] : pathString.split("\\|");
        List<LocalMedia> pictures = new ArrayList<>();
        for (String path : paths) {
            if (!path.equals("")) {
                pictures.add(new LocalMedia(path));
            }
        }
        return pictures;
    }

    /**
     * The refresh flag travels unchanged to handleResponse, whether the data comes from the
     * network or from the cache, and decides whether existing rows are replaced or kept.
     */
    public void loadQuestions(final boolean refresh) {
        if (emptyLayout != null) {
            emptyLayout.showLoading();
        }
        final RequestParams requestParams = new RequestParams(requestUrl);
        requestParams.addBodyParameter("page", "" + pageIndex);
        requestParams.addBodyParameter("rows", "" + pageSize);
        // The session id from AppContext is sent as the JSESSIONID cookie with each page request.
        requestParams.addHeader("Cookie", "JSESSIONID=" + AppContext.sessionId);
        requestParams.addHeader("Content-Type", "application/json;charset=UTF-8");
        // The key is the MD5 of the whole request string, so each URL and page combination gets
        // its own cache entry; page 0 and page 1 never share one.
        final String cacheKey = MD5.md5(requestParams.toString());
        final String cacheDir = FileUtil.getCacheDir("json").getAbsolutePath();

        Log.d(LOG_TAG, "loadBook: url=" + requestParams.toString());

        // onSuccess decrypts and parses, onError falls back to the cache, and onFinished closes
        // the pull indicator in both cases.
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                parseResponse(result);
            }

            public void parseResponse(String result) {
                // A decrypt, cache or parse failure is printed; onFinished ends the spinner.
                try {
                    String decodedResult = BookUtils.decryptJson(result);
                    Log.d(LOG_TAG, "onSuccess: +" + decodedResult);

                    // The decrypted text is saved before it is parsed, so this response is the one
                    // replayed by onError when a later identical request fails.
                    FileCache.save(cacheDir, cacheKey, decodedResult);
                    handleResponse(decodedResult, refresh);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                // Looks up the cached text for this same request key; when nothing is cached the
                // error view (with its retry button) is shown instead.
                String cachedJson = FileCache.read(cacheDir + File.separator + cacheKey);
                if (TextUtils.isEmpty(cachedJson)) {
                    emptyLayout.showError();
                    questionListView.onRefreshComplete();
                } else {
                    // Cached text goes through the same parsing path, so rows merge exactly as if
                    // the request had succeeded.
                    handleResponse(cachedJson, refresh);
                }
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                // Whatever the outcome, a pull-down or pull-up ends here.
                questionListView.onRefreshComplete();
            }
        });


    }

    /**
     * Parses one page. Error code 0 merges the list, 10 asks TokenHelper for a token
     * (onTokenCallback then reloads), and 1 or any other code shows the error view.
     */
    private void handleResponse(String responseStr, boolean refresh) {
        Gson gson = new Gson();
        // Deserialises the decrypted JSON into AllQuestionBase, from which the error code, base
        // URLs and question list are read.
        AllQuestionBase allQuestionBase = gson.fromJson(responseStr, new TypeToken<AllQuestionBase>() {
        }.getType());
        int errorCode = allQuestionBase.getErrorCode();
        if (errorCode == 0) {
            if (TextUtils.isEmpty(imageBaseUrl)) {
                imageBaseUrl = allQuestionBase.getqImageBase();
            }
            if (TextUtils.isEmpty(userPhotoBaseUrl)) {
                userPhotoBaseUrl = allQuestionBase.getUserPhotoBase();
            }
            List<CustomQuestion> questionList = allQuestionBase.getqList();
            // An empty page shows the empty layout; rows already in the list are not removed.
            if (questionList.size() == 0) {
                emptyLayout.showEmpty();
                questionListView.onRefreshComplete();

            } else {
                // Rows are cleared only on a refresh and only when new rows arrived, so a
                // pull-down that returns a non-empty page replaces the list, while a pull-up
                // appends.
                if (refresh) {
                    questions.clear();
                }
                questions.addAll(questionList);
                questionAdapter.notifyDataSetChanged();
                questionListView.onRefreshComplete();
            }
        } else if (errorCode == 10) {
            // The page that asks hears the renewal (the other page of the screen may have set the
            // listener last).
            tokenManager.setOnTokenListener(this);
            tokenManager.refreshToken(0, getActivity());
        } else {
            emptyLayout.showError();
        }
    }


    /**
     * Reads the request URL and registers the token listener before the base class inflates the
     * content view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        tokenManager = TokenHelper.getInstance();
        requestUrl = getArguments().getString(REQUEST_URL_KEY);
        tokenManager.setOnTokenListener(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * questionListView is available here, so emptyLayout can wrap it. It is created before
     * initList because handleResponse and onError call emptyLayout without a null check.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        emptyLayout = new EmptyLayout(getActivity(), questionListView);
        emptyLayout.setErrorButtonClickListener(retryClickListener);
        initList();
        initRefreshLabels();

        //列表滚动时显示或隐藏回到顶部按钮
        questionListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A fling hides the top button; onScroll sets its visibility again on each scroll
                // callback.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING)
                    toTopButton.setVisibility(View.GONE);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The button shows once the first visible row index is 6 or more: at index 5 it
                // stays hidden, at 6 it appears.
                if (firstVisibleItem >= 6) {
                    toTopButton.setVisibility(View.VISIBLE);
                } else
                    toTopButton.setVisibility(View.GONE);
            }
        });

        // When the request URL contains this path segment the publish button is hidden.
        if (requestUrl.contains("loadMyAnsweredQuestionList")) {
            publishButton.setVisibility(View.GONE);
        }
    }

    private void initRefreshLabels() {
        // getLoadingLayoutProxy(true, false) addresses the pull-down header only; the (false,
        // true) call below addresses the pull-up footer.
        ILoadingLayout startLabels = questionListView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉加载");
        startLabels.setRefreshingLabel("正在刷新...");
        startLabels.setReleaseLabel("松开加载");

        ILoadingLayout endLabels = questionListView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载");
        endLabels.setRefreshingLabel("正在刷新...");
        endLabels.setReleaseLabel("松开加载");

    }

    /**
     * Holds a reference to the fragment's question list rather than a copy, so the fragment's add,
     * clear and notify calls drive what it shows.
     */
    class QuestionAdapter extends BaseAdapter {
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
            QuestionViewHolder holder = null;
            // Inflates and looks up child views only for a new row; recycled rows reuse the holder
            // stored in the view tag.
            if (convertView == null) {
                holder = new QuestionViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.question_list_item, null);
                holder.avatarView = (CircleView) convertView.findViewById(R.id.img_icon);
                holder.userNameText = (TextView) convertView.findViewById(R.id.user_name);
                holder.replyCountText = (TextView) convertView.findViewById(R.id.reply_count);
                holder.statusText = (TextView) convertView.findViewById(R.id.status_text);
                holder.contentText = (TextView) convertView.findViewById(R.id.content_text);
                holder.titleText = (TextView) convertView.findViewById(R.id.question_title);
                holder.scoreText = (TextView) convertView.findViewById(R.id.offer_score);
                holder.subjectText = (TextView) convertView.findViewById(R.id.subject);
                holder.gradeText = (TextView) convertView.findViewById(R.id.grade);
                holder.picGrid = (MenuGridView) convertView.findViewById(R.id.question_pic_grid);
                convertView.setTag(holder);
            } else {
                holder = (QuestionViewHolder) convertView.getTag();
            }

            final CustomQuestion question = questions.get(position);
            //加载头像
            String avatarUrl = userPhotoBaseUrl + question.getUSER_PHOTO();
            if (question.getUSER_PHOTO() != null && question.getUSER_PHOTO().startsWith("http")) {
                avatarUrl = question.getUSER_PHOTO();
            }
            Glide.with(parent.getContext())
                    .load(avatarUrl)
                    .centerCrop().into(holder.avatarView);

            //显示用户名
            holder.userNameText.setText(question.getUSER_NAME());

            holder.contentText.setText(BinaryUtils.binaryToString(question.getQ_CONTENT()));

            holder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The numeric user id is turned into a string by prefixing "" before opening
                    // the profile.
                    UserProfileNavigator.openUserProfile("" + question.getUSER_ID(), getActivity());
                }
            });

            holder.userNameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //打开用户主页
                    UserProfileNavigator.openUserProfile("" + question.getUSER_ID(), getActivity());
                }
            });
            holder.titleText.setText(question.getQ_TITLE());

            //确定状态
            final int questionId = question.getID();
            int status = question.getQ_STATUS();
            String statusStr = "";
            // Only status 1 and 2 set text and color; any other value shows empty text, and the
            // text color is not set for it, so a recycled row keeps the color it had before.
            switch (status) {
                case 1:
                    statusStr = "关闭";
                    holder.statusText.setTextColor(getResources().getColor(R.color.gray333_text_color));
                    break;
                case 2:
                    holder.statusText.setTextColor(Color.RED);
                    statusStr = "已采纳";
                    break;
            }
            holder.statusText.setText(statusStr);
            holder.gradeText.setText(question.getGRADE_NAME());
            holder.subjectText.setText(question.getSUBJECT_NAME());
            holder.scoreText.setText(question.getQ_SCORE() + "积分");
            holder.replyCountText.setText(question.getREPLY_COUNT() + "个回复");
            //显示图片
            List<LocalMedia> pictures = splitImages(question.getIMAGES_SMALL());
            if (!pictures.isEmpty()) {
                // A new PicGridAdapter is made for every bind, so cell sizes always match this
                // question's picture count.
                PicGridAdapter adapter = new PicGridAdapter(pictures);
                holder.picGrid.setNumColumns(Math.min(pictures.size(), 3));
                holder.picGrid.setAdapter(adapter);
                holder.picGrid.setVisibility(View.VISIBLE);
            } else {
                holder.picGrid.setVisibility(View.GONE);
            }

            // Listeners are set again on each bind so that a recycled row opens the detail page
            // for the question it now shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), QuestionDetailActivity.class);
                    intent.putExtra(QuestionDetailActivity.EXTRA_QUESTION_ID, questionId);
                    startActivity(intent);
                }
            });

            // Tapping any thumbnail opens the same detail page as tapping the row.
            holder.picGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(getActivity(), QuestionDetailActivity.class);
                    intent.putExtra(QuestionDetailActivity.EXTRA_QUESTION_ID, questionId);
                    startActivity(intent);
                }
            });

            return convertView;
        }
    }

    /**
     * Caches the child views of one row so getView finds them without calling findViewById on
     * every bind.
     */
    class QuestionViewHolder {
        private CircleView avatarView;
        private TextView userNameText;
        private TextView replyCountText;
        private TextView statusText;
        private TextView contentText;
        private TextView titleText;
        private TextView scoreText;
        private TextView gradeText;
        private TextView subjectText;
        private MenuGridView picGrid;
    }

    class PicViewHolder {
        private ImageView imageView;
    }

    /**
     * Feeds the thumbnail grid of one question; each cell uses the size chosen in the constructor.
     */
    class PicGridAdapter extends BaseAdapter {

        private List<LocalMedia> pictures;
        private int itemWidth;
        private int itemHeight;

        /**
         * Cell size depends on how many pictures there are. With screenWidth 1080: 1 picture gives
         * 1015x507, 2 give 494x494, and 3 or more give 319x319.
         */
        public PicGridAdapter(List<LocalMedia> pictures) {
            this.pictures = pictures;
            int size = pictures.size();
            switch (size) {
                case 1:
                    // Sizes are fractions of MainActivity.screenWidth: one picture gets a wide
                    // cell half as tall, and two or more get square cells.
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
            return pictures.size();
        }

        @Override
        public Object getItem(int position) {
            return pictures.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;     //把position转换为长整型 将位置转换为long类型的id
        }

        @SuppressLint("ResourceAsColor")
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PicViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new PicViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.question_pic_grid_item, null);
                //获取控件对象
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.pic_imageview);
                //将这个类保存下来
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (PicViewHolder) convertView.getTag();
            }

            // The constructor's fixed size is applied on every bind, so a recycled cell takes this
            // grid's size rather than the one it had before.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.width = itemWidth;
            params.height = itemHeight;
            viewHolder.imageView.setLayoutParams(params);

            LocalMedia picture = pictures.get(position);
            // The thumbnail URL is imageBaseUrl, taken from the first successful response,
            // followed by the picture's path.
            Glide.with(parent.getContext())
                    .load(imageBaseUrl + picture.getPath())
                    .placeholder(R.drawable.default_img_bg)
                    .centerCrop()
                    .into(viewHolder.imageView);


            return convertView;
        }
    }
}
