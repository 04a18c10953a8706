/*
 * Shows one post and its paged comments in a pull-to-refresh list, and lets the signed-in user add
 * a comment with up to three pictures. onCreate calls loadShowDetail; parseShowDetail puts the
 * ShowInfo at index 0 of showItems, stores the image base URLs and then calls loadComments, whose
 * parseComments appends ShowComment rows after it. Submitting runs onSubmitClick, then
 * uploadNextPic once per picture (the uploader's progress callback starts the next one), then
 * submitComment, which posts the text and the joined remote paths and inserts the new comment at
 * index 1. When the server answers error code 10, mHelper refreshes the token with a tag, and
 * onTokenCallback reruns the request that matches that tag.
 */
package com.renvevik.android.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.YWChannel;
import com.alibaba.mobileim.conversation.YWCustomMessageBody;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renvevik.android.AppContext;
import com.renvevik.android.R;
import com.renvevik.android.emojicon.EmojiconTextView;
import com.renvevik.android.entry.AddShowCommentBase;
import com.renvevik.android.entry.ErrorCode;
import com.renvevik.android.entry.LocalMedia;
import com.renvevik.android.entry.ShowBase;
import com.renvevik.android.entry.ShowComment;
import com.renvevik.android.entry.ShowCommentBase;
import com.renvevik.android.entry.ShowInfo;
import com.renvevik.android.helper.TokenHelper;
import com.renvevik.android.ui.ImageUploader;
import com.renvevik.android.ui.UploadTask;
import com.renvevik.android.utils.BookUtils;
import com.renvevik.android.utils.FileCache;
import com.renvevik.android.utils.FilePathUtil;
import com.renvevik.android.utils.FileUtils2;
import com.renvevik.android.utils.StorageUtils;
import com.renvevik.android.utils.PreferenceUtils;
import com.renvevik.android.utils.BinaryUtils;
import com.renvevik.android.utils.TimeUtils;
import com.renvevik.android.utils.UserProfileNavigator;
import com.renvevik.android.widget.CircleView;
import com.renvevik.android.widget.LoadingView;
import com.renvevik.android.widget.MenuGridView;
import com.taobao.openimui.entity.CustomAnswer;
import com.taobao.openimui.sample.LoginSampleHelper;
import com.taobao.openimui.sample.SendChoiceActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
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
 * 秀一秀详情界面
 */
@ContentView(R.layout.question_detail)
public class ShowDetailActivity<T> extends BaseActivity implements TokenHelper.TokenListener {
    private static final String TAG = "ShowDetailActivity";
    /**
     * Token tags go to mHelper.refreshToken and come back in onTokenCallback, which uses them to
     * choose the request to rerun, so each value must stay distinct from the others.
     */
    public static final int TOKEN_LOAD_SHOW = 0;
    public static final int TOKEN_LOAD_COMMENTS = 10;
    public static final int TOKEN_CONFIRM_ANSWER = 1;
    public static final int TOKEN_FAVORITE = 103;
    /**
     * Request code checked in onActivityResult; that branch reads the answer from the
     * EXTRA_SUBMIT_ANSWER extra.
     */
    public static final int REQUEST_SUBMIT_ANSWER = 2;
    public static final int TOKEN_SUBMIT_COMMENT = 5;
    public static final String EXTRA_QUESTION_ID = "questionId";
    public static final String EXTRA_SHOW_ID = "show_id";
    public static final String EXTRA_QUESTION_KEY = "question_id";
    public static final String EXTRA_AT_USER_ID = "at_user_id";
    public static final String EXTRA_AT_USER_NAME = "at_user_name";
    public static final String EXTRA_SUBMIT_ANSWER = "submit_answer";
    /**
     * Request code whose result carries the picture paths removed in the preview screen, under
     * PhotoPrewActivity.EXTRA_PIC_PATHS.
     */
    public static final int REQUEST_REMOVE_PICS = 6;
    /**
     * Set only by parseShowDetail; splitImages puts it in front of every relative picture path, so
     * the detail must be parsed before any row with pictures is drawn.
     */
    private String imageBaseUrl;
    private int showId; // 秀一秀ID
    /**
     * Stays 0 when no user id is stored in preferences.
     */
    private int currentUserId; // 当前登录用户ID
    /**
     * Only ever set to true, when the logged-in user is the post's author.
     */
    private boolean isOwner;// 判断是否是自己发的
    private int showStatus; // 秀一秀状态
    @ViewInject(R.id.edit_content)
    private EditText commentEdit; // 提交评论编辑框
    @ViewInject(R.id.btn_reply_submit)
    private TextView submitButton;
    @ViewInject(R.id.reply_pic_grid)
    private MenuGridView picGrid;
    @ViewInject(R.id.progress_text)
    private TextView progressText;
    @ViewInject(R.id.bottom_reply)
    private TextView bottomReplyButton;
    @ViewInject(R.id.progress_layout)
    private View progressLayout;
    @ViewInject(R.id.progress)
    private ProgressBar progressBar;
    private int picThumbSize;
    /**
     * The last entry is an empty-path LocalMedia that stands for the add tile, so the real
     * pictures are at indices 0 to size()-2 and counts use size()-1.
     */
    private List<LocalMedia> selectedPics; // 选择的图片
    private PicGridAdapter picAdapter; // 九宫格预览
    private int atUserId; // 提交评论中@用户id
    private String atUserName; // 提交评论中的@用户名
    /**
     * Set when a comment request starts and cleared by its callbacks; onSubmitClick skips the
     * upload chain while it is true.
     */
    private boolean submitting; // 评论状态
    /**
     * Taken from the header row each time it is bound, so favoriteShow updates whichever header
     * views were bound last.
     */
    private TextView favCountView; // 收藏数量
    private ImageView favIconView; // 收藏按钮
    private int favCount; // 收藏次数
    /**
     * Index into selectedPics of the picture being uploaded. The progress callback advances it,
     * and onSubmitClick resets it to 0.
     */
    private int uploadIndex; // 上传图片在集合中的位置
    private String pendingPicPath; // 添加图片返回的值
    private Map<String, String> requestParams;
    /**
     * The ID from the detail response; it is used as showid and in the signatures of the submit
     * and adopt requests.
     */
    private int currentShowId; // 返回的秀一秀ID
    /**
     * Kept so that a token refresh can retry confirmAdoptAnswer with the same answer.
     */
    private int adoptAnswerId; // 采纳答案ID
    /**
     * Mixed list: index 0 holds the ShowInfo header and later indices hold ShowComment rows.
     * ShowListAdapter picks the view type from the position alone.
     */
    private List<T> showItems; // 秀一秀，评论列表——ListView数据集合
    private ShowInfo showInfo; // 秀一秀详情
    private int pendingTag;
    public ImageUploader imageUploader;
    /**
     * Created once in onCreate and passed to every upload call.
     */
    public UploadTask uploadSession;
    @ViewInject(R.id.top_quesiton_title)
    private TextView titleView;
    @ViewInject(R.id.resend)
    private TextView resendView;
    @ViewInject(R.id.bottom_view)
    private View bottomView;
    @ViewInject(R.id.answer_layout)
    private View answerLayout;
    @ViewInject(R.id.answer_list)
    private PullToRefreshListView answerList;
    /**
     * Zero-based page index sent as "page". Pull-down resets it to 0 and pull-up increments it;
     * each request asks for pageSize rows.
     */
    private int page = 0;
    private int pageSize = 8;
    @ViewInject(R.id.loading_layout)
    private LoadingView loadingView;
    @ViewInject(R.id.to_top)
    private ImageView toTopButton;
    private ShowListAdapter showAdapter;
    private ImageOptions cropImageOptions;
    private ImageOptions fitImageOptions;
    /**
     * Base URL put in front of avatar paths that do not already start with "http".
     */
    private String userPhotoBase;
    /**
     * Remote paths generated for the pictures, in upload order. submitComment joins them, and they
     * are cleared only when a submit succeeds or a new upload chain begins.
     */
    private List<String> uploadedPaths = new ArrayList<>();
    private int selectedAnswerIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity so that completed token refreshes come back through
        // onTokenCallback.
        mHelper.setOnTokenListener(this);
        showItems = new ArrayList<>();
        requestParams = new HashMap<>();
        // The user id is stored as a string preference; when it is empty, currentUserId keeps its
        // default of 0.
        String uidValue = String.valueOf(PreferenceUtils.getPreference(x.app(), AppContext.USER_ID_KEY, ""));
        if (!TextUtils.isEmpty(uidValue)) {
            currentUserId = Integer.valueOf(uidValue);
        }
        answerList.setFocusable(false);
        cropImageOptions = new ImageOptions.Builder()
                //加载中或错误图片的ScaleType
                .setPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .build();
        fitImageOptions = new ImageOptions.Builder()
                //加载中或错误图片的ScaleType
                .setPlaceholderScaleType(ImageView.ScaleType.MATRIX)
                .setFailureDrawableId(R.drawable.aliwx_head_default)
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .build();
        resendView.setVisibility(View.GONE);
        // Falls back to -1 when the intent has no show id, and that value is then sent as is.
        showId = getIntent().getIntExtra(EXTRA_SHOW_ID, -1);
        loadingView.setVisibility(View.VISIBLE);
        // With no network, the loading view shows state 2 and no request is made; the reload
        // listener set below calls loadShowDetail later.
        if (YWChannel.getInstance().getNetWorkState().isNetWorkNull()) {
            loadingView.showLoading(2);
        } else {
            loadingView.showLoading(0);
            loadShowDetail();
        }
        // Thumbnail edge is 20% of the screen width, truncated; for example 1080 px gives 216 px.
        picThumbSize = (int) (MainActivity.screenWidth * 0.2);
        selectedPics = new ArrayList<>();
        // Seeds the trailing add-tile placeholder, so the grid opens with only the add button.
        selectedPics.add(new LocalMedia(""));
        picAdapter = new PicGridAdapter();
        picGrid.setAdapter(picAdapter);
        loadingView.setOnReloadLinstener(new LoadingView.OnReloadLinstener() {
            @Override
            public void onReload() {
                loadShowDetail();
            }
        });
        // Shows the back-to-top button once the first visible item index is 6 or more. A fling
        // hides it, and the next onScroll sets it again from the position.
        answerList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_FLING) {
                    toTopButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem >= 6) {
                    toTopButton.setVisibility(View.VISIBLE);
                } else {
                    toTopButton.setVisibility(View.GONE);
                }
            }
        });
        imageUploader = new ImageUploader();
        uploadSession = imageUploader.createTask(getApplicationContext());
        // Drives the upload chain; a picture counts as done only when progress reaches 100, and
        // there is no separate success callback.
        imageUploader.setUploadListener(new ImageUploader.UploadListener() {
            @Override
            public void onProgress(int progress) {
                int currentNum = uploadIndex + 1;
                // The total leaves out the placeholder. With three pictures, size() is 4, so while
                // the second picture uploads the label reads 2/3.
                int totalNum = selectedPics.size() - 1;
                progressText.setText("正在上传图片(" + currentNum + "/" + totalNum + ")" + progress + "%");
                if (progress == 100) {
                    hideProgress();
                    uploadIndex++;
                    Log.d(TAG, "onSuccess: currentIndex=" + uploadIndex);
                    // Starts the next picture while real pictures remain; after the last one,
                    // submitComment sends the comment with the collected uploadedPaths.
                    if (uploadIndex < selectedPics.size() - 1) {
                        uploadNextPic();
                    } else {
                        submitComment();
                        for (int i = 0; i < uploadedPaths.size(); i++) {
                            Log.d(TAG, "onProgress: " + uploadedPaths.get(i));
                        }
                    }

                }
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFailure() {
                hideProgress();
                showToast(getString(R.string.upload_failed));
            }
        });
        // Pull-down restarts at page 0 with isRefresh true, so loadComments clears the list and
        // re-adds the header after a successful reply. Pull-up requests the next page and appends
        // it.
        answerList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(ShowDetailActivity.this, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                page = 0; // 重置page
                loadComments(true);
                Log.d(TAG, "onPullDownToRefresh: 下拉");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.d(TAG, "onPullUpToRefresh: 上拉");
                page++; // page累加
                loadComments(false);
            }

        });
        // The adapter keeps a reference to showItems itself, so changes to that list appear after
        // notifyDataSetChanged.
        showAdapter = new ShowListAdapter(showItems);
        answerList.setAdapter(showAdapter);
        bottomReplyButton.setText("我要评论");
    }

    private void showProgress() {
        progressLayout.setVisibility(View.VISIBLE);
        // Clears the old progress label so the bar never shows the previous picture's percentage.
        progressText.setText("");
    }

    private void hideProgress() {
        progressLayout.setVisibility(View.GONE);
        progressText.setText("");
    }

    @Event(R.id.btn_reply_submit)
    private void onSubmitClick(View view) {
        // Continues when the trimmed text is non-empty or selectedPics has at least one entry;
        // submitComment checks again and returns early when there is nothing to send.
        if (!TextUtils.isEmpty(commentEdit.getText().toString().trim()) || selectedPics.size() >= 1) {
            // Only runs the upload chain when real pictures exist (size above 1) and no submission
            // is in flight; otherwise submitComment is called straight away.
            if (selectedPics.size() > 1 && !submitting) {
                // A new upload starts from none, so an earlier failed try adds nothing.
                uploadIndex = 0;
                uploadedPaths.clear();
                uploadNextPic();
            } else {
                submitComment();
            }
            // 隐藏键盘
            hideKeyboard();
        }
    }

    private void uploadNextPic() {
        // Returns without starting anything when the index is past the end; the chain itself stops
        // before the placeholder at the check in onProgress.
        if (selectedPics.isEmpty() || selectedPics.size() <= uploadIndex) {
            return;
        }
        String imgPath = selectedPics.get(uploadIndex).getPath();
        // Takes the file name after the last slash; a path with no slash keeps the whole string.
        String fileName = imgPath.substring(imgPath.lastIndexOf("/") + 1);
        // Remote path is FileUtils2.buildPath("questions/") followed by the user id (or a random
        // UUID if none is stored), an underscore, the current millis and the file name. For
        // example, user 42 at 1700000000000 uploading /sdcard/a.jpg gets "42_1700000000000a.jpg"
        // after that prefix.
        String uploadPath = FileUtils2.buildPath("questions/") + String.valueOf(PreferenceUtils.getPreference(x.app(), AppContext.USER_ID_KEY, UUID.randomUUID().toString())) + "_" + System.currentTimeMillis() + fileName;
        // Recorded before the upload starts, so uploadedPaths keeps the same order as
        // selectedPics; a failed upload leaves its path in the list.
        uploadedPaths.add(uploadPath);
        // The upload runs asynchronously, and its listener's onProgress drives the next step.
        imageUploader.upload(uploadSession, uploadPath, imgPath);
        showProgress();
    }

    @Event(R.id.btn_back)
    private void onBackClick(View view) {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every back key is consumed and sent to handleBackPress; other keys return false without
        // calling super.
        boolean isHandled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPress();
            isHandled = true;
        }
        return isHandled;
    }

    private void handleBackPress() {
        // The first back press closes an open comment panel, and the next one finishes the
        // activity.
        if (answerLayout.getVisibility() == View.VISIBLE) {
            answerLayout.setVisibility(View.GONE);
        } else {
            finish();
        }
    }

    @Event(R.id.share_question)
    private void onShareQuestionClick(View view) {
        if (showInfo != null) {
            String uid = String.valueOf(PreferenceUtils.getPreference(x.app(), AppContext.USER_ID_KEY, ""));
            String token = String.valueOf(PreferenceUtils.getPreference(x.app(), AppContext.TOKEN_KEY, ""));
            // Sharing needs the IM kit and a stored user id and token; without them, login is
            // opened with request code 888 instead.
            if (LoginSampleHelper.getInstance() != null && LoginSampleHelper.getInstance().getIMKit() != null && !TextUtils.isEmpty(uid) && !TextUtils.isEmpty(token)) {
                YWCustomMessageBody body = new YWCustomMessageBody();
                // Builds a JSON card with the message type and the show ID. A JSONException is
                // ignored and the body is sent with whatever fields were set.
                JSONObject customObj = new JSONObject();
                try {
                    customObj.put("customizeMessageType", "card_show");
                    customObj.put("showId", showInfo.getID());
                } catch (JSONException e) {
                }
                body.setContent(customObj.toString());
                body.setSummary("[秀一秀]");
                // The custom message is passed to SendChoiceActivity as the SEND_MESSAGE extra.
                YWMessage message = YWMessageChannel.createCustomMessage(body);
                Intent intent = new Intent(this, SendChoiceActivity.class);
                intent.putExtra(SendChoiceActivity.SEND_MESSAGE, message);
                startActivity(intent);
            } else {
                startActivityForResult(new Intent(this, LoginActivity.class), 888);
            }
        }
    }

    @Event(R.id.to_top)
    private void onScrollTopClick(View view) {
        answerList.setSelection(0);
    }

    @Event(R.id.write_answer)
    private void onSelectPicClick(View view) {
        // Clears any @-target, so a comment started from this button carries no atUserid.
        atUserId = 0;
        requestPicPermission();
    }

    /**
     * 判断权限
     */
    private void requestPicPermission() {
        // Asks for camera and external storage together; a denial does nothing and the panel stays
        // closed.
        ArrayList<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.CAMERA);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        requestPermission(permissions, true, new BaseActivity.PermissionCallback() {
            @Override
            public void onGranted() {
                // Creates the app directory if it is missing before opening the comment panel.
                File file = new File(StorageUtils.getAppDirPath());
                if (!file.exists()) {//判断文件目录是否存在
                    file.mkdirs();
                }
                showCommentBox();
            }

            @Override
            public void onDenied() {

            }
        });
    }

    private void showCommentBox() {
        // Login is judged by a stored user name; without one, login opens with request code 345,
        // and onActivityResult then reopens the panel.
        boolean isLogin = !TextUtils.isEmpty(PreferenceUtils.getPreference(x.app(), LoginActivity.KEY_USER_NAME, "").toString());
        if (!isLogin) {
            gotoLogin(this, 345);
        } else {
            answerLayout.setVisibility(View.VISIBLE);
            commentEdit.setHint("请输入您的评论");
        }
    }

    @Event(R.id.submit_content)
    private void onCloseCommentClick(View view) {
        answerLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with no intent is ignored completely, whatever its request or result code.
        if (data == null) {
            return;
        }
        // Branches are tested in order and mostly by request code; the crop branch tests
        // resultCode 69, so REQUEST_REMOVE_PICS and code 68 are reached only when the result code
        // is not 69.
        if (requestCode == REQUEST_SUBMIT_ANSWER) {
            CustomAnswer answer = (CustomAnswer) data.getSerializableExtra(EXTRA_SUBMIT_ANSWER);
            // Inserts the returned answer at index 0, ahead of the header row.
            showItems.add(0, (T) answer);
            showAdapter.notifyDataSetChanged();
        } else if (requestCode == 345 && resultCode != LoginActivity.RESULT_LOGOUT) {
            answerLayout.setVisibility(View.VISIBLE);
        } else if (requestCode == 30) {
            pendingPicPath = FilePathUtil.getPath(this, data.getData());
            if (pendingPicPath != null) {
                picAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == 3) {
            // Code 3 is the selector started from the add tile; its pictures are appended to the
            // current selection.
            addPictures((ArrayList<LocalMedia>) data.getSerializableExtra("outputList"), false);
        } else if (resultCode == 69) {
            pendingPicPath = data.getStringExtra("crop_img_uri");
        } else if (requestCode == REQUEST_REMOVE_PICS) {
            // Each removal builds a new LocalMedia from the path, so whether a picture is matched
            // depends on how LocalMedia compares instances.
            ArrayList<CharSequence> removedList = data.getCharSequenceArrayListExtra(PhotoPrewActivity.EXTRA_PIC_PATHS);
            for (CharSequence picPath : removedList) {
                selectedPics.remove(new LocalMedia(picPath.toString()));
            }
            picAdapter.notifyDataSetChanged();
        } else if (requestCode == 68) {
            // Code 68 replaces the whole selection instead of appending.
            addPictures((List<LocalMedia>) data.getSerializableExtra("outputList"), true);
        }
    }

    /**
     * Keeps the placeholder last. Appending [b, c] to [a, ""] drops the placeholder, giving [a, b,
     * c], then re-adds it to give [a, b, c, ""]. With isClear the old list is emptied first; pics
     * must not be null.
     */
    private void addPictures(List<LocalMedia> pics, boolean isClear) {
        if (isClear) {
            selectedPics.clear();
        } else {
            selectedPics.remove(selectedPics.size() - 1);
        }
        selectedPics.addAll(pics);
        selectedPics.add(new LocalMedia(""));
        picAdapter.notifyDataSetChanged();
    }

    private void loadShowDetail() {
        RequestParams params = new RequestParams("http://www.eduapp.example/applicationuser/v3/loadStudentShowDetail");
        params.addBodyParameter("showid", showId + "");
        // The cache key is the MD5 of the request description, so each show id has its own cached
        // copy.
        final String cacheKey = MD5.md5(params.toString());
        final String cacheDir = FileUtil.getCacheDir("json").getAbsolutePath();
        Log.d(TAG, "loadData: url=" + params.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                try {
                    // The reply is decrypted, cached and then parsed; any exception along the way
                    // switches the loading view to state 1.
                    String json = BookUtils.decryptJson(result);
                    Log.d(TAG, "onSuccess: +" + json);
                    FileCache.save(cacheDir, cacheKey, json);
                    parseShowDetail(json);
                } catch (Exception e) {
                    loadingView.showLoading(1);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On a network error the cached JSON for this show is parsed if it exists;
                // otherwise the screen stays as it was.
                String cachedJson = FileCache.read(cacheDir + File.separator + cacheKey);
                if (!TextUtils.isEmpty(cachedJson)) {
                    parseShowDetail(cachedJson);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void loadComments(final boolean isRefresh) {
        RequestParams params = new RequestParams("http://www.eduapp.example/applicationuser/v3/loadStudentShowComments");
        params.addBodyParameter("showid", showId + "");
        params.addBodyParameter("page", page + "");
        params.addBodyParameter("rows", pageSize + "");
        // The key includes page and rows, so each page is cached separately.
        final String cacheKey = MD5.md5(params.toString());
        final String cacheDir = FileUtil.getCacheDir("json").getAbsolutePath();
        Log.d(TAG, "loadData: url=" + params.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                try {
                    String json = BookUtils.decryptJson(result);
                    Log.d(TAG, "onSuccess: +" + json);
                    FileCache.save(cacheDir, cacheKey, json);
                    // The list is cleared only after a successful reply, so a failed pull-down
                    // keeps the old rows; the header is re-added from the stored showInfo.
                    if (isRefresh) {
                        showItems.clear();
                        showItems.add((T) showInfo);
                    }
                    parseComments(json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The cached fallback goes through parseComments, which only appends and does not
                // clear.
                String cachedJson = FileCache.read(cacheDir + File.separator + cacheKey);
                if (!TextUtils.isEmpty(cachedJson)) {
                    parseComments(cachedJson);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void favoriteShow() {
        RequestParams params = new RequestParams("https://www.eduapp.example/applicationuser/v3/studentFav");
        params.addBodyParameter("showid", showId + "");
        String cTime = System.currentTimeMillis() + "";
        // The signature is the MD5 of "cTime|currentShowId". The session travels as a JSESSIONID
        // cookie.
        String sign = MD5.md5(cTime + "|" + currentShowId);
        params.addBodyParameter("cTime", cTime);
        params.addBodyParameter("sign", sign);
        params.addHeader("Cookie", "JSESSIONID=" + AppContext.sessionId);
        params.addHeader("Content-Type", "application/json;charset=UTF-8");
        Log.d(TAG, "loadData: url=" + params.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                try {
                    String json = BookUtils.decryptJson(result);
                    Log.d(TAG, "onSuccess: +" + json);
                    ErrorCode error = new Gson().fromJson(json, new TypeToken<ErrorCode>() {
                    }.getType());
                    // Code 0 bumps the local count and fills the icon in the captured header
                    // views; code 10 refreshes the token and retries through TOKEN_FAVORITE; other
                    // codes are ignored.
                    switch (error.getErrorCode()) {
                        case 0:
                            favCount++;
                            favIconView.setImageResource(R.mipmap.fav_click);
                            favCountView.setText(favCount + "");
                            break;
                        case 10:
                            mHelper.refreshToken(TOKEN_FAVORITE, ShowDetailActivity.this);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void confirmAdoptAnswer(int answerId) {
        // Saved before the request so that a token retry can reuse it.
        adoptAnswerId = answerId;
        String cTime = System.currentTimeMillis() + "";
        // Signs "showId|answerId|cTime"; for example, show 12 and answer 34 give the MD5 of
        // "12|34|" followed by the millis string.
        String sign = MD5.md5(currentShowId + "|" + answerId + "|" + cTime);
        RequestParams params = new RequestParams("https://www.eduapp.example/applicationuser/v3/confirmStudentIdealAnswer");
        params.addBodyParameter("showid", "" + currentShowId);
        params.addBodyParameter("aid", answerId + "");
        params.addBodyParameter("cTime", cTime);
        params.addBodyParameter("sign", sign);
        params.addHeader("Cookie", "JSESSIONID=" + AppContext.sessionId);
        params.addHeader("Content-Type", "application/json;charset=UTF-8");
        Log.d(TAG, "loadBook: url=" + params.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                try {
                    String json = BookUtils.decryptJson(result);
                    Log.d(TAG, "onSuccess: +" + json);
                    ErrorCode error = new Gson().fromJson(json, new TypeToken<ErrorCode>() {
                    }.getType());
                    // Success only redraws the list; no local field records the adopted answer.
                    switch (error.getErrorCode()) {
                        case 0:
                            showAdapter.notifyDataSetChanged();
                            break;
                        case 10:
                            mHelper.refreshToken(TOKEN_CONFIRM_ANSWER, ShowDetailActivity.this);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 将竖线所分割的图片路径字符串加载到对象集合中
     *
     * @param imagesJson 图片路径字符串
     * @param isNative   是否为本地路径，否则拼接图片地址前缀
     */
    private List<LocalMedia> splitImages(String imagesJson, boolean isNative) {
        List<LocalMedia> pics = new ArrayList<>();
        if (imagesJson != null) {
            // split takes a regex, so the pipe is escaped. Empty parts are skipped, so
            // "a.jpg||b.jpg|" gives two entries, each prefixed with imageBaseUrl unless isNative
            // is set; null input gives an empty list.
            String[] picArray = imagesJson.split("\\|");
            for (String path : picArray) {
                if (!path.equals("")) {
                    if (!isNative) {
                        path = imageBaseUrl + path;
                    }
                    pics.add(new LocalMedia(path));
                }
            }
        }
        return pics;
    }

    private void parseShowDetail(String json) {
        ShowBase detail = new Gson().fromJson(json, new TypeToken<ShowBase>() {
        }.getType());
        // Code 0 makes the header the only item, stores the ids and base URLs, sizes the list and
        // loads the comments; codes 1 and 2 show loading state 2; code 10 refreshes the token;
        // other codes change nothing.
        switch (detail.getErrorCode()) {
            case 0:
                final ShowInfo show = detail.getModel();
                showInfo = show;
                showItems.clear();
                showItems.add((T) show);
                showAdapter.notifyDataSetChanged();
                currentShowId = show.getID();
                titleView.setText("秀一秀详情");
                userPhotoBase = detail.getUserphotoBase();
                imageBaseUrl = detail.getImageBase();
                showStatus = show.getSHOW_STATUS();
                bottomView.setVisibility(View.VISIBLE);
                // Once the bottom bar is visible, the list is laid out between the top and bottom
                // bars.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.BELOW, R.id.top_view);
                if (currentUserId == show.getUSER_ID()) {
                    isOwner = true;
                }
                params.addRule(RelativeLayout.ABOVE, R.id.bottom_view);
                answerList.setLayoutParams(params);
                loadingView.setVisibility(View.GONE);
                // Loads whatever page is current and appends it after the new header.
                loadComments(false);
                break;
            case 1:
            case 2:
                loadingView.showLoading(2);
                break;
            case 10:
                mHelper.refreshToken(TOKEN_LOAD_SHOW, this);
                break;
        }
    }

    private void parseComments(String json) {
        ShowCommentBase commentBase = new Gson().fromJson(json, new TypeToken<ShowCommentBase>() {
        }.getType());
        // Code 0 appends the page and ends the pull indicator; code 10 retries through
        // TOKEN_LOAD_COMMENTS; other codes leave the indicator as it is.
        switch (commentBase.getErrorCode()) {
            case 0:
                final List<ShowComment> comments = commentBase.getCommentList();
                // The unchecked cast works because T is erased, so ShowComment objects go into the
                // same list as the ShowInfo header.
                showItems.addAll((Collection<? extends T>) comments);
                showAdapter.notifyDataSetChanged();
                answerList.onRefreshComplete();
                break;
            case 10:
                mHelper.refreshToken(TOKEN_LOAD_COMMENTS, this);
                break;
        }
    }

    @Override
    public void onTokenCallback(int tokenTag) {
        Log.d(TAG, "onSuccess: type=" + tokenTag);
        // Reruns the request named by the tag; unknown tags are ignored. Comments are retried as
        // an append for the current page, and adoption uses the saved adoptAnswerId.
        switch (tokenTag) {
            case TOKEN_LOAD_SHOW:
                loadShowDetail();
                break;
            case TOKEN_LOAD_COMMENTS:
                loadComments(false);
                break;
            case TOKEN_CONFIRM_ANSWER:
                confirmAdoptAnswer(adoptAnswerId);
                break;
            case TOKEN_SUBMIT_COMMENT:
                submitComment();
                break;
            case TOKEN_FAVORITE:
                favoriteShow();
                break;
        }
    }

    @Override
    public void onTokenFailed(int type) {

    }

    @Override
    public void onTokenCleared() {

    }

    /**
     * View holder with one image view, shared by both picture grid adapters.
     */
    class PicHolder {
        private ImageView picView;
    }

    class PreviewGridAdapter extends BaseAdapter {
        private List<LocalMedia> pics;
        private int itemWidth; // 宽度
        private int itemHeight; // 高度

        public PreviewGridAdapter(List<LocalMedia> pics, boolean autoDetect) {
            this.pics = pics;
            // Sizes from the picture count. On a 1080 px screen one picture is 1015×507, two are
            // 494×494 and three or more are 319×319.
            switch (pics.size()) {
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
            return pics.size();
        }

        @Override
        public Object getItem(int position) {
            return pics.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("ResourceAsColor")
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            PicHolder holder;
            if (convertView == null) {
                holder = new PicHolder();
                convertView = getLayoutInflater().inflate(R.layout.question_pic_grid_item, null);
                holder.picView = (ImageView) convertView.findViewById(R.id.pic_imageview);
                convertView.setTag(holder);
            } else {
                holder = (PicHolder) convertView.getTag();
            }
            final LocalMedia image = pics.get(position);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.width = itemWidth;
            params.height = itemHeight;
            holder.picView.setLayoutParams(params);
            Glide.with(parent.getContext()).load(image.getPath()).placeholder(R.drawable.default_img_bg).centerCrop().into(holder.picView);
            holder.picView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ShowDetailActivity.this, ImagePreviewActivity.class);
                    // The casts hold for lists made by splitImages, which returns an ArrayList;
                    // the same list is sent as both preview and selection, in preview-only mode.
                    intent.putExtra("previewList", (ArrayList<LocalMedia>) pics);
                    intent.putExtra("previewSelectList", (ArrayList<LocalMedia>) pics);
                    intent.putExtra("position", position);
                    intent.putExtra("only_preview", true);
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }

    /**
     * Grid over selectedPics, where the last cell is the add tile and the cells before it are
     * thumbnails.
     */
    class PicGridAdapter extends BaseAdapter {

        public PicGridAdapter() {
        }

        @Override
        public int getCount() {
            return selectedPics.size();
        }

        @Override
        public Object getItem(int position) {
            return selectedPics.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("ResourceAsColor")
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            PicHolder holder;
            if (convertView == null) {
                holder = new PicHolder();
                convertView = getLayoutInflater().inflate(R.layout.question_pic_grid_item, null);
                holder.picView = (ImageView) convertView.findViewById(R.id.pic_imageview);
                convertView.setTag(holder);
            } else {
                holder = (PicHolder) convertView.getTag();
            }
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.width = picThumbSize;
            params.height = picThumbSize;
            holder.picView.setLayoutParams(params);
            // The placeholder cell gets a transparent drawable over the add-picture selector
            // background instead of an image.
            if (position == selectedPics.size() - 1) {
                holder.picView.setImageDrawable(new ColorDrawable(0));
                holder.picView.setBackgroundResource(R.drawable.add_pic_selector);
                Log.d(TAG, "getView: last=" + position);
            } else {
                Log.d(TAG, "getView: pos=" + position);
                Glide.with(parent.getContext()).load(selectedPics.get(position).getPath()).placeholder(R.drawable.default_img_bg).centerCrop().override(picThumbSize, picThumbSize).into(holder.picView);
            }
            holder.picView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a real picture previews a copy of the selection without the
                    // placeholder, opened at that position.
                    if (position < selectedPics.size() - 1) {
                        List<LocalMedia> pics = new ArrayList<LocalMedia>();
                        pics.addAll(selectedPics);
                        pics.remove(selectedPics.size() - 1);
                        ImagePreviewActivity.startPreview(ShowDetailActivity.this, pics, pics, 3, position);
                    } else {
                        // Four entries means three real pictures plus the placeholder, which is
                        // the cap.
                        if (selectedPics.size() >= 4) {
                            showToast("最多可上传3张图片");
                        } else {
                            Intent intent = new Intent(ShowDetailActivity.this, ImageSelectorActivity.class);
                            // Passes the number already chosen (placeholder excluded); the result
                            // comes back with request code 3 and goes to addPictures as an append.
                            intent.putExtra("extra_already_num", selectedPics.size() - 1);
                            startActivityForResult(intent, 3);
                        }
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Two view types chosen by position: 0 is the post header and any later position is a comment,
     * so recycled views always match their holder type.
     */
    class ShowListAdapter<T> extends BaseAdapter {
        private static final int VIEW_TYPE_SHOW = 0;
        private static final int VIEW_TYPE_COMMENT = 1;
        private List<T> items;
        private boolean highlighted;
        private int highlightIndex = -1;

        public ShowListAdapter(List<T> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        public void setHighlighted(boolean highlighted) {
            this.highlighted = highlighted;
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        public void setHighlightIndex(int highlightIndex) {
            this.highlightIndex = highlightIndex;
        }

        @Override
        public int getItemViewType(int position) {
            return position > 0 ? VIEW_TYPE_COMMENT : VIEW_TYPE_SHOW;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ShowHolder holder = null;
            CommentHolder commentHolder = null;
            // getViewTypeCount returns 2, so a recycled convertView always carries the holder for
            // the same type.
            int viewType = getItemViewType(position);
            if (convertView == null) {
                if (viewType == VIEW_TYPE_SHOW) {
                    holder = new ShowHolder();
                    convertView = getLayoutInflater().inflate(R.layout.show_detail_item, null);
                    holder.avatarView = (CircleView) convertView.findViewById(R.id.img_icon);
                    holder.userNameView = (TextView) convertView.findViewById(R.id.user_name);
                    holder.timeView = (TextView) convertView.findViewById(R.id.time_txt);
                    holder.contentView = (EmojiconTextView) convertView.findViewById(R.id.content_text);
                    holder.offerScoreView = (TextView) convertView.findViewById(R.id.offer_score);
                    holder.favTextView = (TextView) convertView.findViewById(R.id.fav_text);
                    holder.favIconView = (ImageView) convertView.findViewById(R.id.fav_icon);
                    holder.typeNameView = (TextView) convertView.findViewById(R.id.type_name);
                    holder.picGrid = (MenuGridView) convertView.findViewById(R.id.question_pic_grid);
                    convertView.setTag(holder);
                } else {
                    commentHolder = new CommentHolder();
                    convertView = getLayoutInflater().inflate(R.layout.adopt_item, null);
                    commentHolder.replyIconView = (ImageView) convertView.findViewById(R.id.reply_icon);
                    commentHolder.avatarView = (CircleView) convertView.findViewById(R.id.img_icon);
                    commentHolder.userNameView = (TextView) convertView.findViewById(R.id.user_name);
                    commentHolder.adoptLabel = (TextView) convertView.findViewById(R.id.adopt);
                    commentHolder.contentView = (EmojiconTextView) convertView.findViewById(R.id.content_text);
                    commentHolder.replyDateView = (TextView) convertView.findViewById(R.id.reply_date);
                    commentHolder.picGrid = (MenuGridView) convertView.findViewById(R.id.answer_pic_grid);
                    commentHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress);
                    convertView.setTag(commentHolder);
                }
            } else {
                if (viewType == VIEW_TYPE_SHOW) {
                    holder = (ShowHolder) convertView.getTag();
                } else {
                    commentHolder = (CommentHolder) convertView.getTag();
                }
            }
            if (viewType == VIEW_TYPE_SHOW) {
                final ShowInfo show = (ShowInfo) items.get(position);
                // Post text is stored binary-encoded and decoded here, the reverse of the
                // stringToBinary call in submitComment.
                String content = BinaryUtils.binaryToString(show.getSHOW_CONTENT());
                holder.contentView.setText(content);
                String url = userPhotoBase + show.getUSER_PHOTO();
                // An avatar value that already starts with "http" is used as is; any other value
                // is put after userPhotoBase.
                String userPhoto = show.getUSER_PHOTO() != null && show.getUSER_PHOTO().startsWith("http") ? show.getUSER_PHOTO() : url;
                Glide.with(parent.getContext()).load(userPhoto).placeholder(R.drawable.default_img_bg).centerCrop().into(holder.avatarView);
                holder.userNameView.setText(show.getUSER_NAME());
                holder.userNameView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserProfileNavigator.openUserProfile(show.getUSER_ID() + "", ShowDetailActivity.this);
                    }
                });
                holder.avatarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserProfileNavigator.openUserProfile(show.getUSER_ID() + "", ShowDetailActivity.this);
                    }
                });
                holder.typeNameView.setText(show.getSHOW_TYPE_NAME());
                holder.favTextView.setText(show.getFAV_COUNT() + "");
                holder.offerScoreView.setText(show.getCOMMENT_COUNT() + "");
                holder.timeView.setText(TimeUtils.getTimeAgo(show.getCREATE_TIME()));
                List<LocalMedia> pics = splitImages(show.getIMAGES(), false);
                if (!pics.isEmpty()) {
                    PreviewGridAdapter adapter = new PreviewGridAdapter(pics, false);
                    // Columns equal the picture count up to 3: one picture gives 1 column, two
                    // give 2 and five give 3.
                    holder.picGrid.setNumColumns(Math.min(pics.size(), 3));
                    holder.picGrid.setAdapter(adapter);
                    holder.picGrid.setVisibility(View.VISIBLE);
                } else {
                    holder.picGrid.setVisibility(View.GONE);
                }
                // Each header bind reloads favCount from the ShowInfo and records this row's views
                // for favoriteShow.
                favCount = show.getFAV_COUNT();
                favCountView = holder.favTextView;
                favIconView = holder.favIconView;
                int canFav = show.getCAN_FAV();
                // CAN_FAV 0 shows the outline icon and makes it clickable; any other value shows
                // the filled icon without setting a listener.
                if (canFav == 0) {
                    holder.favIconView.setImageResource(R.mipmap.fav_nor);
                    holder.favIconView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            favoriteShow();
                        }
                    });
                } else {
                    holder.favIconView.setImageResource(R.mipmap.fav_click);
                }
            } else {
                Log.d(TAG, "getView: type=" + viewType);
                final ShowComment comment = (ShowComment) items.get(position);
                commentHolder.avatarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserProfileNavigator.openUserProfile(comment.getUSER_ID() + "", ShowDetailActivity.this);
                    }
                });
                commentHolder.userNameView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserProfileNavigator.openUserProfile(comment.getUSER_ID() + "", ShowDetailActivity.this);
                    }
                });
                // The user's own comments show the name in red; others show it in grey.
                if (comment.getIS_MYSELF() == 1) {
                    commentHolder.userNameView.setTextColor(Color.RED);
                } else {
                    commentHolder.userNameView.setTextColor(Color.parseColor("#666666"));
                }
                commentHolder.userNameView.setText(comment.getUSER_NAME());
                // Link movement lets ClickSpan ranges in the text react to taps.
                commentHolder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
                String content = BinaryUtils.binaryToString(comment.getCOMMENT_CONTENT());
                commentHolder.contentView.setText(content);
                commentHolder.replyDateView.setText(TimeUtils.getTimeAgo(comment.getCREATE_TIME()));
                String url = userPhotoBase + comment.getUSER_PHOTO();
                String userPhoto = comment.getUSER_PHOTO() != null && comment.getUSER_PHOTO().startsWith("http") ? comment.getUSER_PHOTO() : url;
                Glide.with(parent.getContext()).load(userPhoto).centerCrop().into(commentHolder.avatarView);
                List<LocalMedia> pics = splitImages(comment.getIMAGES(), false);
                // Unlike the header, the grid adapter is set even when the comment has no
                // pictures.
                PreviewGridAdapter adapter = new PreviewGridAdapter(pics, false);
                commentHolder.picGrid.setNumColumns(Math.min(pics.size(), 3));
                commentHolder.picGrid.setAdapter(adapter);
            }
            return convertView;
        }
    }

    /**
     * Forwards span clicks to the wrapped listener. updateDrawState is left empty, so the span
     * adds no underline or link colour of its own.
     */
    class ClickSpan extends ClickableSpan implements View.OnClickListener {
        private final View.OnClickListener clickListener;

        public ClickSpan(View.OnClickListener listener) {
            clickListener = listener;
        }

        @Override
        public void onClick(View widget) {
            Log.d(TAG, "ClickableSpan: ");
            clickListener.onClick(widget);
        }

        @Override
        public void updateDrawState(TextPaint ds) {

        }
    }

    /**
     * 秀一秀头部布局
     */
    class ShowHolder {
        private CircleView avatarView;
        private TextView userNameView;
        private TextView timeView;
        private EmojiconTextView contentView;
        private TextView offerScoreView;
        private TextView typeNameView;
        private TextView favTextView;
        private ImageView favIconView;
        private MenuGridView picGrid;
    }

    /**
     * 评论列表项布局
     */
    class CommentHolder {
        private TextView userNameView;
        private TextView adoptLabel;
        private EmojiconTextView contentView;
        private TextView replyDateView;
        private ImageView replyIconView;
        private CircleView avatarView;
        private MenuGridView picGrid;
        private ProgressBar progressBar;
    }

    /**
     * Colours red and makes clickable the first userName.length()+1 characters; a four-character
     * name covers 0 to 5. The text must be at least that long, or setSpan throws
     * IndexOutOfBoundsException.
     */
    private SpannableString makeClickableSpan(String text, String userName, final int userId) {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserProfileNavigator.openUserProfile(userId + "", ShowDetailActivity.this);
            }
        };
        SpannableString spanText = new SpannableString(text);
        int endIndex = userName.length() + 1;
        spanText.setSpan(new ForegroundColorSpan(Color.RED), 0, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanText.setSpan(new ClickSpan(listener), 0, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanText;
    }

    /**
     * Confirming calls confirmAdoptAnswer with the given answer; cancelling or tapping outside
     * only closes the dialog.
     */
    private void showAdoptDialog(final int answerId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("您要采纳这个答案吗？");
        builder.setPositiveButton("采纳", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                confirmAdoptAnswer(answerId); // 采纳
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(true);
        builder.show();
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
    }

    private void submitComment() {
        String content = commentEdit.getText().toString().trim();
        // Returns without changing any state when there is no trimmed text and no uploaded path.
        if (TextUtils.isEmpty(content) && uploadedPaths.isEmpty()) {
            return;
        }
        submitting = true;
        progressBar.setVisibility(View.VISIBLE);
        String cTime = System.currentTimeMillis() + "";
        // Signs "channel|cTime|currentShowId", using the channel string from resources for both
        // the signature and channelid.
        String sign = MD5.md5(getResources().getString(R.string.suny_channel) + "|" + cTime + "|" + currentShowId);
        RequestParams params = new RequestParams("https://www.eduapp.example/applicationuser/v3/submitStudentShowComment");
        params.addBodyParameter("channelid", getResources().getString(R.string.suny_channel));
        params.addBodyParameter("showid", currentShowId + "");
        // The trimmed text is used for the emptiness check, but the untrimmed text is what gets
        // encoded and sent.
        params.addBodyParameter("comment_text", BinaryUtils.stringToBinary(commentEdit.getText().toString()));
        StringBuilder pics = new StringBuilder();
        if (!uploadedPaths.isEmpty()) {
            for (int i = 0; i < uploadedPaths.size(); i++) {
                // Removes "questions/" from each path and joins the results with "|"; two paths
                // give "p1|p2", and no pictures give an empty images value.
                pics.append(uploadedPaths.get(i).replace("questions/", ""));
                if (i != uploadedPaths.size() - 1) {
                    pics.append("|");
                }
            }
        }
        params.addBodyParameter("images", pics.toString());
        // atUserid is sent only when an @-target is set, meaning the value is nonzero.
        if (atUserId != 0) {
            params.addBodyParameter("atUserid", atUserId + "");
        }
        params.addBodyParameter("cTime", cTime);
        params.addBodyParameter("sign", sign);
        params.addHeader("Cookie", "JSESSIONID=" + AppContext.sessionId);
        params.addHeader("Content-Type", "application/json;charset=UTF-8");
        Log.d(TAG, "loadData: url=" + params.toString());
        // The button stays disabled until a callback enables it again, which blocks double taps
        // while the request runs.
        submitButton.setEnabled(false);
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                submitButton.setEnabled(true);
                progressLayout.setVisibility(View.GONE);
                try {
                    String json = BookUtils.decryptJson(result);
                    Log.d(TAG, "onSuccess: +" + json);
                    AddShowCommentBase dataObject = new Gson().fromJson(json, new TypeToken<AddShowCommentBase>() {
                    }.getType());
                    // Code 0 inserts the new comment right after the header, scrolls to it and
                    // resets the panel and the picture selection; codes 1, 2, 3 and 9 show the
                    // server's message; code 10 refreshes the token and calls submitComment again.
                    switch (dataObject.getErrorCode()) {
                        case 0:
                            final ShowComment newComment = dataObject.getModel();
                            // The pictures are kept till the comment is in, so a renewed session
                            // sends them again.
                            uploadedPaths.clear();
                            // Marked as the user's own, so the row draws the name in red.
                            newComment.setIS_MYSELF(1);
                            showItems.add(1, (T) newComment);
                            showAdapter.notifyDataSetChanged();
                            answerList.setSelection(0);
                            answerList.smoothScrollTo(1);
                            answerLayout.setVisibility(View.GONE);
                            commentEdit.setText("");
                            selectedPics.clear();
                            selectedPics.add(new LocalMedia(""));
                            picAdapter.notifyDataSetChanged();
                            submitting = false;
                            Log.d(TAG, "readAnswerJson: first=" + showItems.get(0));
                            break;
                        case 1:
                        case 2:
                        case 3:
                        case 9:
                            showToast(dataObject.getErrorInfo());
                            break;
                        case 10:
                            mHelper.refreshToken(TOKEN_SUBMIT_COMMENT, ShowDetailActivity.this);
                            break;
                    }
                } catch (Exception e) {
                    // A reply that cannot be decrypted or parsed is treated as a failed
                    // submission.
                    submitting = false;
                    progressLayout.setVisibility(View.GONE);
                    e.printStackTrace();
                    showToast("提交答案失败！");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                submitButton.setEnabled(true);
                progressLayout.setVisibility(View.GONE);
                submitting = false;
                showToast("提交答案失败！");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                submitButton.setEnabled(true);
                progressLayout.setVisibility(View.GONE);
                submitting = false;
            }

            @Override
            public void onFinished() {
                // onFinished clears the flags again after success, error or cancel, so submitting
                // and the button are reset at the end of every request.
                submitButton.setEnabled(true);
                progressLayout.setVisibility(View.GONE);
                submitting = false;
            }
        });
    }
}
