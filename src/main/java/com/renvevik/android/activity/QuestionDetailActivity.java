/*
 * Shows one question with its answers in a pull-to-refresh list, lets a signed-in user reply with
 * text and up to three pictures, and lets the asker adopt an answer. Each load is a POST whose
 * reply is decrypted, saved to a file named by an MD5 of the request, and read back from that file
 * when the request fails. The shared items list holds the question at index 0 and answers after
 * it. Pictures upload one by one through a listener chain that ends in submitAnswer, and error
 * code 10 makes the token helper rerun the request named by a TYPE_ code.
 */
package com.renvevik.android.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.SpannableString;
import android.text.Spanned;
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
import com.renvevik.android.helper.TokenHelper;
import com.renvevik.android.emojicon.EmojiconTextView;
import com.renvevik.android.entry.CustomAnserBase;
import com.renvevik.android.entry.ErrorCode;
import com.renvevik.android.entry.LocalMedia;
import com.renvevik.android.entry.ReplyAnswer;
import com.renvevik.android.ui.ImageUploader;
import com.renvevik.android.ui.UploadTask;
import com.renvevik.android.utils.BinaryUtils;
import com.renvevik.android.utils.BookUtils;
import com.renvevik.android.utils.FileCache;
import com.renvevik.android.utils.FileUtils2;
import com.renvevik.android.utils.FilePathUtil;
import com.renvevik.android.utils.PreferenceUtils;
import com.renvevik.android.utils.StorageUtils;
import com.renvevik.android.utils.TimeUtils;
import com.renvevik.android.utils.UserProfileNavigator;
import com.renvevik.android.widget.CircleView;
import com.renvevik.android.widget.LoadingView;
import com.renvevik.android.widget.MenuGridView;
import com.taobao.openimui.entity.CustomAnswer;
import com.taobao.openimui.entity.CustomQuestion;
import com.taobao.openimui.entity.QuestionBase;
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
 * T is the element type of items, which mixes one CustomQuestion with CustomAnswer rows; every
 * insert casts to T, and the adapter casts each row back by its position.
 */
@ContentView(R.layout.question_detail)
public class QuestionDetailActivity<T> extends BaseActivity implements TokenHelper.TokenListener {

    private static final String TAG = "QuestionDetailActivity";
    public static final String EXTRA_QUESTION_ID = "questionId";
    public static final String KEY_QUESTION_ID = "question_id";
    public static final String EXTRA_AT_USER_ID = "at_user_id";
    public static final String EXTRA_AT_USER_NAME = "at_user_name";
    public static final String EXTRA_SUBMIT_ANSWER = "submit_answer";
    /**
     * These codes go to mHelper.refreshToken and come back in onTokenCallback to pick the request
     * to rerun: 0 reloads the question, 1 re-adopts, 10 reloads the answer page, 5 resubmits.
     */
    public static final int TYPE_INIT = 0;
    public static final int TYPE_ADOPT = 1;
    public static final int TYPE_REPLY = 2;
    public static final int TYPE_RETRY = 10;
    public static final int TYPE_SUBMIT = 5;
    /**
     * Request code for the reply-picture preview; its result lists the paths the user deleted
     * there.
     */
    public static final int REQUEST_PIC = 6;

    /**
     * Read from the intent with a default of 0, and sent as qid by both load requests.
     */
    private int questionId;
    /**
     * Parsed from the stored user id, and left at 0 when none is stored; it is compared with the
     * question's USER_ID to decide ownership.
     */
    private int myUserId;
    /**
     * Set in handleQuestionResponse when the signed-in user asked the question; only then does an
     * answer row offer the adopt button.
     */
    private boolean isOwnQuestion;
    /**
     * 0 means no answer has been adopted yet; any other value hides the reply bar, the adopt
     * buttons and the reply icons.
     */
    private int questionStatus;

    @ViewInject(R.id.edit_content)
    private EditText editContent;

    @ViewInject(R.id.btn_reply_submit)
    private TextView submitButton;

    @ViewInject(R.id.reply_pic_grid)
    private MenuGridView picGrid;
    @ViewInject(R.id.progress_text)
    private TextView progressText;
    @ViewInject(R.id.progress_layout)
    private View progressLayout;
    @ViewInject(R.id.progress)
    private ProgressBar progressBar;
    /**
     * Side length of each reply thumbnail: 20% of the screen width, so a 1080-pixel screen gives
     * 216.
     */
    private int picSize;
    /**
     * The chosen pictures followed by one LocalMedia("") entry that draws the add button; size
     * minus one is the count of real pictures, and the code depends on that last entry always
     * being there.
     */
    private List<LocalMedia> selectedPics;
    private ReplyPicAdapter picAdapter;
    /**
     * User the reply is addressed to; 0 means nobody, and in that case submitAnswer leaves out the
     * atUserid field.
     */
    private int atUserId;
    /**
     * True from the start of submitAnswer until its request ends; while it is true, onSubmitClick
     * skips the upload chain.
     */
    private boolean submitting;
    /**
     * Zero-based page sent with each answer request; a pull-down resets it to 0 and a pull-up adds
     * one.
     */
    private int page = 0;
    private int pageSize = 8;
    /**
     * Index in selectedPics of the picture now uploading; the progress listener moves it on after
     * each finished upload.
     */
    private int currentIndex;
    /**
     * Remote paths in the order their uploads started; submitAnswer joins them into the images
     * field.
     */
    private List<String> uploadedPaths = new ArrayList<>();
    private String imagePath;
    private Map<String, String> extraParams;
    /**
     * Question ID from the loaded detail, used in the adopt and submit requests and their
     * signatures; it stays 0 until the detail loads.
     */
    private int currentQuestionId;
    /**
     * Kept so a token refresh can rerun adoptAnswer for the same answer.
     */
    private int selectedAnswerId;
    /**
     * The same list object is handed to answerAdapter, so a change here shows on screen after
     * notifyDataSetChanged.
     */
    private List<T> items;

    @ViewInject(R.id.top_quesiton_title)
    private TextView titleText;

    @ViewInject(R.id.resend)
    private TextView resendButton;

    @ViewInject(R.id.bottom_view)
    private View bottomView;

    @ViewInject(R.id.answer_layout)
    private View answerLayout;

    @ViewInject(R.id.answer_list)
    private PullToRefreshListView answerListView;

    @ViewInject(R.id.loading_layout)
    private LoadingView loadingView;

    @ViewInject(R.id.to_top)
    private ImageView toTopButton;

    private QuestionAnswerAdapter answerAdapter;
    private ImageOptions thumbOptions;

    private CustomQuestion question;
    private ImageOptions avatarOptions;
    /**
     * Prefix for avatar paths; the adapter uses it unless the stored photo already starts with
     * "http".
     */
    private String photoBaseUrl;

    public ImageUploader imageUploader;
    public UploadTask uploadTask;
    /**
     * Prefix that parseImageList puts in front of each image name of a question or answer.
     */
    private String imageBaseUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity so the token helper can report back through onTokenCallback and
        // rerun the request that failed with code 10.
        mHelper.setOnTokenListener(this);
        items = new ArrayList<>();
        extraParams = new HashMap<>();
        // String.valueOf turns whatever the preference holds into text, and the empty default
        // leaves myUserId at 0 when no user is signed in.
        String myUserIdStr = String.valueOf(PreferenceUtils.getPreference(x.app(), AppContext.USER_ID_KEY, ""));
        if (!TextUtils.isEmpty(myUserIdStr)) {
            myUserId = Integer.valueOf(myUserIdStr);
        }
        answerListView.setFocusable(false);
        thumbOptions = new ImageOptions.Builder().setPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP).setImageScaleType(ImageView.ScaleType.CENTER_CROP).build();
        avatarOptions = new ImageOptions.Builder().setPlaceholderScaleType(ImageView.ScaleType.MATRIX).setFailureDrawableId(R.drawable.aliwx_head_default).setImageScaleType(ImageView.ScaleType.FIT_XY).build();
        questionId = getIntent().getIntExtra(EXTRA_QUESTION_ID, 0);

        // With no network the loading view goes straight to state 2 and nothing is requested; its
        // reload listener below starts the request again.
        loadingView.setVisibility(View.VISIBLE);
        if (YWChannel.getInstance().getNetWorkState().isNetWorkNull()) {
            loadingView.showLoading(2);
        } else {
            loadingView.showLoading(0);
            loadQuestionDetail(questionId);
        }
        picSize = (int) (MainActivity.screenWidth * 0.2);
        selectedPics = new ArrayList<>();
        // The add-button entry goes in first, so a fresh list counts zero real pictures.
        selectedPics.add(new LocalMedia(""));
        picAdapter = new ReplyPicAdapter();
        picGrid.setAdapter(picAdapter);

        loadingView.setOnReloadLinstener(new LoadingView.OnReloadLinstener() {
            @Override
            public void onReload() {
                loadQuestionDetail(questionId);
            }
        });

        // The to-top button shows once the first visible row index reaches 6, and is hidden
        // whenever a fling starts.
        answerListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                if (scrollState == SCROLL_STATE_FLING) {
                    toTopButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem >= 6) {
                    toTopButton.setVisibility(View.VISIBLE);
                } else {
                    toTopButton.setVisibility(View.GONE);
                }
            }
        });


        //生成上传对象
        imageUploader = new ImageUploader();
        uploadTask = imageUploader.createTask(getApplicationContext());

        imageUploader.setUploadListener(new ImageUploader.UploadListener() {
            @Override
            public void onProgress(int progress) {
                // current is 1-based and total leaves out the add-button entry: with three
                // pictures selectedPics has four entries, so the first upload shows "(1/3)".
                int current = currentIndex + 1;
                int total = selectedPics.size() - 1;
                progressText.setText("正在上传图片(" + current + "/" + total + ")" + progress + "%");
                // The chain moves on only at 100%: with two pictures the size is 3, so after the
                // first upload currentIndex 1 < 2 starts the next, and after the second 2 < 2
                // fails and the answer is submitted.
                if (progress == 100) {
                    hideProgress();
                    currentIndex++;
                    Log.d(TAG, "onSuccess: currentIndex=" + currentIndex);
                    //-1的原因是最后一个为添加的按钮
                    if (currentIndex < selectedPics.size() - 1) {
                        uploadNextImage();
                    } else {
                        submitAnswer();
                        for (int j = 0; j < uploadedPaths.size(); j++) {
                            Log.d(TAG, "onProgress: " + uploadedPaths.get(j));
                        }
                    }
                }
            }

            @Override
            public void onStart() {

            }

            // A failed upload only hides the progress bar; the chain stops and nothing is
            // submitted, so the user must tap submit again.
            @Override
            public void onFailure() {
                hideProgress();
            }
        });


        // A pull-down reloads page 0 and rebuilds the list; a pull-up asks for the next page and
        // appends it.
        answerListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            //下拉刷新
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(QuestionDetailActivity.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // 显示最后更新的时间
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Resetting the page before loadAnswers(true) is what makes the refresh load the
                // first page again rather than the last one pulled up.
                page = 0;
                loadAnswers(true);
                Log.d(TAG, "onPullDownToRefresh: 下拉");
            }

            //上拉加载
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.d(TAG, "onPullUpToRefresh: 上拉");
                page++;
                loadAnswers(false);
            }
        });

        // Created after the listeners, over the same items list that the load callbacks fill.
        answerAdapter = new QuestionAnswerAdapter<>(items);
        answerListView.setAdapter(answerAdapter);

    }

    private void showProgress() {
        progressLayout.setVisibility(View.VISIBLE);
        // The text is cleared so a new upload does not show the last figure before its first
        // progress report.
        progressText.setText("");
    }

    private void hideProgress() {
        progressLayout.setVisibility(View.GONE);
        progressText.setText("");
    }

    @Event(R.id.btn_reply_submit)
    private void onSubmitClick(View view) {
        String content = editContent.getText().toString().trim();
        // Nothing is sent unless there is text or at least one real picture; trimmed whitespace
        // alone counts as empty.
        if (!TextUtils.isEmpty(content) || selectedPics.size() > 1) {
            // With pictures, the answer is submitted only after the last upload ends; text alone,
            // or a send already under way, goes straight to submitAnswer.
            if (selectedPics.size() > 1 && !submitting) {
                // A new upload starts from none, so an earlier failed try adds nothing.
                currentIndex = 0;
                uploadedPaths.clear();
                uploadNextImage();
            } else {
                submitAnswer();
            }
            // The keyboard is hidden on every accepted tap, whichever path was taken.
            hideKeyboard();
        }
    }

    private void uploadNextImage() {
        // The path is cut after its last "/", so "/a/b/c.jpg" gives "c.jpg", and a path with no
        // slash is used whole.
        if (selectedPics.isEmpty()) return;
        if (selectedPics.size() > currentIndex) {
            String fileName, basePath;
            String pic = selectedPics.get(currentIndex).getPath();
            int beginIndex = pic.lastIndexOf("/");
            fileName = pic.substring(beginIndex + 1);
            basePath = FileUtils2.buildPath("questions/");
            // The remote name is base path + stored user id (or a random UUID when none is stored)
            // + "_" + current milliseconds + file name, so two uploads of the same file get
            // different names.
            String cloudPath = basePath + PreferenceUtils.getPreference(x.app(), AppContext.USER_ID_KEY, UUID.randomUUID().toString()) + "_" + System.currentTimeMillis() + fileName;
            // Added before the upload starts, so the order in uploadedPaths matches the order of
            // the pictures.
            uploadedPaths.add(cloudPath);//所有图片的远程路径
            imageUploader.upload(uploadTask, cloudPath, pic);
            showProgress();
        }
    }

    @Event(R.id.back_button)
    private void onBackClick(View view) {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the reply panel if it is open and otherwise finishes; every other
        // key returns false without reaching the superclass.
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPress();
            handled = true;
        }
        return handled;
    }

    private void handleBackPress() {
        if (answerLayout.getVisibility() == View.VISIBLE) {
            answerLayout.setVisibility(View.GONE);
        } else {
            finish();
        }
    }

    @Event(R.id.to_chat)
    private void onSendCardClick(View view) {
        // Does nothing until the question detail has loaded.
        if (question != null) {
            String userId = String.valueOf(PreferenceUtils.getPreference(x.app(), AppContext.USER_ID_KEY, ""));
            String userName = String.valueOf(PreferenceUtils.getPreference(x.app(), LoginActivity.KEY_USER_NAME, ""));
            // A card is built only when the IM kit exists and a user id and name are stored;
            // otherwise the login screen opens with request code 888.
            if (LoginSampleHelper.getInstance() != null && LoginSampleHelper.getInstance().getIMKit() != null && !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(userName)) {
                final YWCustomMessageBody body = new YWCustomMessageBody();
                final JSONObject object = new JSONObject();
                // If a put throws, the card carries only the fields added before it.
                try {
                    object.put("customizeMessageType", "card_question");
                    object.put("questId", question.getID());
                    object.put("questScore", question.getQ_SCORE());
                    object.put("questTitle", question.getQ_TITLE());
                    object.put("questContent", question.getQ_CONTENT());
                    object.put("questUrl", question.getIMAGES_LARGE());
                    object.put("questGrade", question.getGRADE_NAME());
                    object.put("questSubject", question.getSUBJECT_NAME());

                } catch (JSONException e) {

                }
                // The JSON text becomes the custom message body, and the summary is what a
                // conversation list shows for it.
                body.setContent(object.toString());
                body.setSummary("[问答]");
                final YWMessage message = YWMessageChannel.createCustomMessage(body);

                // The message travels in the intent to SendChoiceActivity, which picks where to
                // send it.
                final Intent intent = new Intent(this, SendChoiceActivity.class);
                intent.putExtra(SendChoiceActivity.SEND_MESSAGE, message);
                startActivity(intent);
            } else {
                startActivityForResult(new Intent(this, LoginActivity.class), 888);
            }
        }
    }

    @Event(R.id.to_top)
    private void onScrollToTopClick(View view) {
        answerListView.setSelection(0);
    }

    @Event(R.id.add_pic)
    private void onAddPicClick(View view) {
        // A reply started from the add button is addressed to nobody, unlike one started from an
        // answer's reply icon.
        atUserId = 0;
        requestCameraPermission();
    }

    private void requestCameraPermission() {
        ArrayList<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.CAMERA);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Both camera and storage access must be granted; on denial nothing happens.
        requestPermission(permissions, true, new PermissionCallback() {
            @Override
            public void onGranted() {
                // The app directory is created before the panel opens so later picture work has a
                // place to write.
                File file = new File(StorageUtils.getAppDirPath());
                if (!file.exists()) {
                    file.mkdirs();
                }
                showReplyPanel();
            }

            @Override
            public void onDenied() {

            }
        });
    }

    private void showReplyPanel() {
        String userName = PreferenceUtils.getPreference(x.app(), LoginActivity.KEY_USER_NAME, "").toString();
        // With no stored user name the login screen opens with code 345, and onActivityResult
        // opens the panel when that login returns without a logout result.
        if (TextUtils.isEmpty(userName)) {
            gotoLogin(this, 345);
        } else {
            answerLayout.setVisibility(View.VISIBLE);
        }
    }

    @Event(R.id.img_panel_cancel)
    private void onCloseReplyClick(View view) {
        answerLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data is dropped in every case, including a login that returns none.
        if (data != null) {
            // Code 2 carries a finished answer, which is put at position 0 of items.
            if (requestCode == 2) {
                //解析数据
                CustomAnswer submitAnswer = (CustomAnswer) data.getSerializableExtra(EXTRA_SUBMIT_ANSWER);
                items.add(0, (T) submitAnswer);
                answerAdapter.notifyDataSetChanged();
            } else if (requestCode == 345 && resultCode != LoginActivity.RESULT_LOGOUT) {
                answerLayout.setVisibility(View.VISIBLE);
            } else if (requestCode == 30) {
                Uri uri = data.getData();
                imagePath = FilePathUtil.getPath(this, uri);
                if (imagePath != null) {
                    picAdapter.notifyDataSetChanged();
                }
            } else if (requestCode == 3) {//继续添加
                ArrayList<LocalMedia> extraResults = (ArrayList<LocalMedia>) data.getSerializableExtra("outputList");
                updatePicList(extraResults, false);
            } else if (resultCode == 69) {
                imagePath = data.getStringExtra("crop_img_uri");
            } else if (requestCode == REQUEST_PIC) {//预览图片
                ArrayList<CharSequence> list = data.getCharSequenceArrayListExtra(PhotoPrewActivity.EXTRA_PIC_PATHS);
                // Each deleted path is wrapped in a new LocalMedia and removed through
                // LocalMedia.equals, so a match depends on how that class compares paths.
                for (CharSequence path : list) {
                    selectedPics.remove(new LocalMedia(path.toString()));
                }
                picAdapter.notifyDataSetChanged();
            } else if (requestCode == 68) { //完成所有选图
                List<LocalMedia> outputList = (List<LocalMedia>) data.getSerializableExtra("outputList");
                updatePicList(outputList, true);
            }
        }
    }

    private void updatePicList(List<LocalMedia> images, boolean newSession) {
        // A new session clears the add-button entry too; appending removes only that last entry,
        // so [a, +] plus [b, c] becomes [a, b, c, +].
        if (newSession) {
            selectedPics.clear();
        } else {
            selectedPics.remove(selectedPics.size() - 1);
        }
        selectedPics.addAll(images);
        //末尾重新加上添加图片的按钮
        selectedPics.add(new LocalMedia(""));
        picAdapter.notifyDataSetChanged();
    }

    /**
     * 加载问题详情数据
     *
     * @param questId 问题ID
     */
    private void loadQuestionDetail(int questId) {
        String url = "http://www.study.example/applicationuser/v3/loadStudentQuestionDetail";
        RequestParams params = new RequestParams(url);
        // The cache key is an MD5 of the request text, so the same question ID always maps to the
        // same cache file.
        params.addBodyParameter("qid", questId + "");
        final String cacheKey = MD5.md5(params.toString());
        final String cacheDir = FileUtil.getCacheDir("json").getAbsolutePath();
        Log.d(TAG, "loadData: url=" + params.toString());

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                handleResponse(s);
            }

            private void handleResponse(String s) {
                try {
                    // The reply is decrypted before anything else; a failure here or in parsing
                    // shows loading state 1.
                    s = BookUtils.decryptJson(s);
                    Log.d(TAG, "onSuccess: +" + s);
                    FileCache.save(cacheDir, cacheKey, s);
                    // The question is handled before the first page of answers is requested, so
                    // that page is added after the question row.
                    handleQuestionResponse(s);
                    loadAnswers(false);
                } catch (Exception e) {
                    loadingView.showLoading(1);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                // On a failed request the saved reply for the same key is used; an empty or absent
                // one shows state 1. From the cache only the question is shown, and no answer
                // request follows.
                String path = cacheDir + File.separator + cacheKey;
                String s = FileCache.read(path);
                if (!TextUtils.isEmpty(s)) {
                    handleQuestionResponse(s);
                } else {
                    loadingView.showLoading(1);
                }
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    private void loadAnswers(final boolean refresh) {
        String url = "http://www.study.example/applicationuser/v3/loadStudentQuestionAnswers";
        RequestParams params = new RequestParams(url);
        // page and rows (8) go with the question ID, so each page has its own cache key and cache
        // file.
        params.addBodyParameter("qid", questionId + "");
        params.addBodyParameter("page", page + "");
        params.addBodyParameter("rows", pageSize + "");
        final String cacheKey = MD5.md5(params.toString());
        final String cacheDir = FileUtil.getCacheDir("json").getAbsolutePath();
        Log.d(TAG, "loadData: url=" + params.toString());

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                handleResponse(s);
            }

            private void handleResponse(String data) {
                try {
                    data = BookUtils.decryptJson(data);
                    Log.d(TAG, "onSuccess: +" + data);
                    FileCache.save(cacheDir, cacheKey, data);
                    // A refresh empties the list and puts the question back at index 0 before the
                    // new page is added, so the question must already be loaded.
                    if (refresh) {
                        items.clear();
                        items.add((T) question);
                    }
                    handleAnswersResponse(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                String path = cacheDir + File.separator + cacheKey;
                String s = FileCache.read(path);
                if (!TextUtils.isEmpty(s)) {
                    // A cached page replaces the answers on a refresh, as a fresh one does.
                    if (refresh) {
                        items.clear();
                        items.add((T) question);
                    }
                    handleAnswersResponse(s);
                }
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                // Whatever the outcome, a pull-down or pull-up ends here.
                answerListView.onRefreshComplete();
            }
        });

    }

    private void adoptAnswer(int answerId) {
        selectedAnswerId = answerId;
        String cTime = System.currentTimeMillis() + "";
        // The signature is an MD5 of "qid|aid|cTime": question 12, answer 34 and time t give
        // MD5("12|34|t").
        String signStr = currentQuestionId + "|" + answerId + "|" + cTime;
        String sign = MD5.md5(signStr);
        String url = "https://www.study.example/applicationuser/v3/confirmStudentIdealAnswer";
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("qid", currentQuestionId + "");
        params.addBodyParameter("aid", answerId + "");
        params.addBodyParameter("cTime", cTime);
        params.addBodyParameter("sign", sign);
        // The session id goes in as a cookie; the server's code 10 reply is handled by the token
        // refresh below.
        params.addHeader("Cookie", "JSESSIONID=" + AppContext.sessionId);
        params.addHeader("Content-Type", "application/json;charset=UTF-8");
        Log.d(TAG, "loadBook: url=" + params.toString());

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                handleResponse(s);
            }

            private void handleResponse(String data) {
                try {
                    data = BookUtils.decryptJson(data);
                    Log.d(TAG, "onSuccess: +" + data);
                    Gson gson = new Gson();
                    ErrorCode errorBase = gson.fromJson(data, new TypeToken<ErrorCode>() {
                    }.getType());
                    int error = errorBase.getErrorCode();
                    switch (error) {
                        // On success only the list is redrawn; the adopted row was already stored
                        // in adoptedPosition by the dialog, and getView now marks it.
                        case 0:
                            answerAdapter.notifyDataSetChanged();
                            break;
                        // After a refresh, onTokenCallback calls adoptAnswer again with the ID
                        // kept in selectedAnswerId.
                        case 10:
                            mHelper.refreshToken(QuestionDetailActivity.TYPE_ADOPT, QuestionDetailActivity.this);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    private List<LocalMedia> parseImageList(String images, boolean isThumb) {
        // Names are split on "|" (escaped, since split takes a regular expression) and empty
        // pieces are skipped: "a.jpg||b.jpg" gives base+"a.jpg" and base+"b.jpg", and a null or
        // empty string gives an empty list.
        String[] splits = TextUtils.isEmpty(images) ? new String[0] : images.split("\\|");
        List<LocalMedia> results = new ArrayList<>();

        for (String img : splits) {
            if (img.equals("")) continue;
            // Only names that are not thumbnails get imageBaseUrl in front.
            if (!isThumb) {
                img = imageBaseUrl + img;
            }
            results.add(new LocalMedia(img));
        }
        return results;
    }

    private void handleQuestionResponse(String result) {
        Gson gson = new Gson();
        QuestionBase base = gson.fromJson(result, new TypeToken<QuestionBase>() {
        }.getType());
        int error = base.getErrorCode();
        switch (error) {
            case 0:
                question = base.getQuestion();//解析获取到的题目的所有信息
                // On the first load items is empty, so the question lands at index 0, the position
                // the adapter draws as the question.
                items.add((T) question);
                answerAdapter.notifyDataSetChanged();
                currentQuestionId = question.getID();
                titleText.setText("问题详情");

                // Both base URLs are saved here, before any row is drawn with them.
                photoBaseUrl = base.getPhotoBase();
                imageBaseUrl = base.getImageBase();
                questionStatus = question.getQ_STATUS();//问题的状态号 “0”为还没被采纳
                bottomView.setVisibility(View.VISIBLE);
                // The list always sits below the top bar; it is laid out above the reply bar only
                // while that bar can show.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.BELOW, R.id.top_view);

                // The reply bar is shown only when someone else's question is still open; an own
                // question or a status other than 0 hides it.
                if (myUserId == question.getUSER_ID()) { //是自己的问题
                    isOwnQuestion = true;
                    bottomView.setVisibility(View.GONE);
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                } else {
                    params.addRule(RelativeLayout.ABOVE, R.id.bottom_view);
                }
                if (questionStatus != 0) {
                    bottomView.setVisibility(View.GONE);
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                } else {
                    params.addRule(RelativeLayout.ABOVE, R.id.bottom_view);
                }
                answerListView.setLayoutParams(params);
                loadingView.setVisibility(View.GONE);
                break;
            // Codes 1 and 2 show loading state 2; any code not listed leaves the screen as it was.
            case 1:
            case 2:
                loadingView.showLoading(2);
                break;
            // After a refresh the whole question detail is requested again.
            case 10:
                mHelper.refreshToken(QuestionDetailActivity.TYPE_INIT, QuestionDetailActivity.this);
                break;
        }
    }

    private void handleAnswersResponse(String result) {
        Gson gson = new Gson();
        CustomAnserBase base = gson.fromJson(result, new TypeToken<CustomAnserBase>() {
        }.getType());
        int error = base.getErrorCode();
        switch (error) {
            case 0:
                List<CustomAnswer> answers = base.getAnswers();
                // Each page is appended; a refresh has already reset the list to just the
                // question.
                items.addAll((Collection<? extends T>) answers);
                answerAdapter.notifyDataSetChanged();
                answerListView.onRefreshComplete();
                break;
            case 10:
                // After a refresh the same page is requested again without clearing the list.
                mHelper.refreshToken(QuestionDetailActivity.TYPE_RETRY, QuestionDetailActivity.this);
                break;
        }
    }

    @Override
    public void onTokenCallback(int type) {
        Log.d(TAG, "onSuccess: type=" + type);
        // Each type is the code passed to refreshToken by the request that got error code 10.
        switch (type) {
            case TYPE_ADOPT:
                adoptAnswer(selectedAnswerId);
                break;
            case TYPE_INIT:
                loadQuestionDetail(questionId);
                break;
            case TYPE_RETRY:
                loadAnswers(false);
                break;
            case TYPE_SUBMIT:
                submitAnswer();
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
     * Row 0 is drawn from the question layout and every later row from the answer layout; its own
     * T shadows the activity's, and it holds the activity's items list.
     */
    class QuestionAnswerAdapter<T> extends BaseAdapter {
        private static final int TYPE_QUESTION = 0;
        private static final int TYPE_ANSWER = 1;
        private List<T> items;
        /**
         * These two fields are set through their setters but getView reads the activity's
         * adoptedPosition instead.
         */
        private boolean showAdopt;
        private int adoptedPos = -1;

        public QuestionAnswerAdapter(List<T> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        public void setShowAdopt(boolean show) {
            this.showAdopt = show;
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types let the list recycle each row into a view of its own kind, so the
            // holder read from a recycled view matches its row.
            return 2;
        }

        public void setAdoptedPos(int adoptedPos) {
            this.adoptedPos = adoptedPos;
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 is always the question row, whatever object sits there.
            return position > 0 ? TYPE_ANSWER : TYPE_QUESTION;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            int type = getItemViewType(i);
            AnswerViewHolder holder = null;
            QuestionViewHolder questionHolder = null;
            if (view == null) {
                if (type == TYPE_QUESTION) {
                    questionHolder = new QuestionViewHolder();
                    view = getLayoutInflater().inflate(R.layout.question_item_layout, null);
                    questionHolder.avatar = (CircleView) view.findViewById(R.id.img_icon);
                    questionHolder.userName = (TextView) view.findViewById(R.id.user_name);
                    questionHolder.questionTitle = (EmojiconTextView) view.findViewById(R.id.emoj_question_title);
                    questionHolder.contentText = (EmojiconTextView) view.findViewById(R.id.emoj_content_text);
                    questionHolder.scoreText = (TextView) view.findViewById(R.id.offer_score);
                    questionHolder.subjectText = (TextView) view.findViewById(R.id.subject);
                    questionHolder.gradeText = (TextView) view.findViewById(R.id.grade);
                    questionHolder.replyText = (TextView) view.findViewById(R.id.replay_answer);
                    questionHolder.picGrid = (MenuGridView) view.findViewById(R.id.question_pic_grid);

                    view.setTag(questionHolder);

                } else {
                    holder = new AnswerViewHolder();
                    view = getLayoutInflater().inflate(R.layout.adopt_item, null);
                    holder.replyIcon = (ImageView) view.findViewById(R.id.reply_icon);
                    holder.avatar = (CircleView) view.findViewById(R.id.img_icon);
                    holder.userName = (TextView) view.findViewById(R.id.user_name);
                    holder.adoptButton = (TextView) view.findViewById(R.id.adopt);
                    holder.contentText = (EmojiconTextView) view.findViewById(R.id.content_text);
                    holder.dateText = (TextView) view.findViewById(R.id.reply_date);
                    holder.picGrid = (MenuGridView) view.findViewById(R.id.answer_pic_grid);
                    holder.progressBar = (ProgressBar) view.findViewById(R.id.progress);
                    view.setTag(holder);
                }

            } else {
                if (type == TYPE_QUESTION) {
                    questionHolder = (QuestionViewHolder) view.getTag();
                } else {
                    holder = (AnswerViewHolder) view.getTag();
                }
            }
            if (type == TYPE_QUESTION) {
                final CustomQuestion question = (CustomQuestion) items.get(i);
                // The stored content is decoded with BinaryUtils and shown in both the title and
                // the content views.
                String content = BinaryUtils.binaryToString(question.getQ_CONTENT());
                questionHolder.questionTitle.setText(content);
                // A stored photo that already starts with "http" is used as is; otherwise
                // photoBaseUrl goes in front.
                String photo = photoBaseUrl + question.getUSER_PHOTO();
                if (question.getUSER_PHOTO() != null && question.getUSER_PHOTO().startsWith("http")) {
                    photo = question.getUSER_PHOTO();
                }
                x.image().bind(questionHolder.avatar, photo, avatarOptions, null);

                questionHolder.userName.setText(question.getUSER_NAME());
                questionHolder.userName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UserProfileNavigator.openUserProfile(question.getUSER_ID() + "", QuestionDetailActivity.this);
                    }
                });
                questionHolder.avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UserProfileNavigator.openUserProfile(question.getUSER_ID() + "", QuestionDetailActivity.this);
                    }
                });
                // With only the question in the list, the reply line is hidden.
                if (items.size() == 1) {
                    questionHolder.replyText.setVisibility(View.GONE);
                }
                questionHolder.contentText.setText(content);
                questionHolder.scoreText.setText(question.getQ_SCORE() + "积分");
                questionHolder.subjectText.setText(question.getSUBJECT_NAME());
                questionHolder.gradeText.setText(question.getGRADE_NAME());
                String smallImages = question.getIMAGES_LARGE();
                List<LocalMedia> smallImgs = parseImageList(smallImages, false);

                // A new preview adapter is built on each bind, sized by how many pictures this
                // question has.
                PicPreviewAdapter preAdapter = new PicPreviewAdapter(smallImgs, true);
                int size = smallImgs.size();
                // At most three columns: one picture gives one column, five give three.
                questionHolder.picGrid.setNumColumns(Math.min(size, 3));
                questionHolder.picGrid.setAdapter(preAdapter);


            } else {
                // In this branch question is the activity's field, not the local of the question
                // branch above.
                final CustomAnswer answer = (CustomAnswer) items.get(i);

                holder.avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UserProfileNavigator.openUserProfile(answer.getUSER_ID() + "", QuestionDetailActivity.this);
                    }
                });
                holder.userName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UserProfileNavigator.openUserProfile(answer.getUSER_ID() + "", QuestionDetailActivity.this);
                    }
                });
                final ImageView replyIcon = holder.replyIcon;
                replyIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping the reply icon addresses the reply to this answer's author
                        // before the panel opens.
                        atUserId = answer.getUSER_ID();
                        requestCameraPermission();
                    }
                });
                replyIcon.setVisibility(View.VISIBLE);

                holder.userName.setText(answer.getUSER_NAME());
                // Without this movement method the @-name span would not react to taps.
                holder.contentText.setMovementMethod(LinkMovementMethod.getInstance());
                String content = BinaryUtils.binaryToString(answer.getA_CONTENT());
                String atUserName = answer.getAT_USER_NAME();
                if (TextUtils.isEmpty(atUserName)) {
                    holder.contentText.setText(content);
                } else {
                    // A named target is shown as "@name" before the content, with only that prefix
                    // made a link.
                    String atUser = "@" + answer.getAT_USER_NAME();
                    String totalText = atUser + content;
                    SpannableString linkText = buildUserLinkText(totalText, atUserName, answer.getAT_USER_ID());
                    holder.contentText.setText(linkText);
                }
                holder.dateText.setText(TimeUtils.getTimeAgo(answer.getCREATE_TIME()));

                final TextView adoptBtn = holder.adoptButton;
                // The text is cleared first because a recycled view may still hold another row's
                // label.
                adoptBtn.setText("");
                // The adopt button shows only on an open question the user asked, and tapping it
                // asks first in a dialog.
                if (questionStatus == 0) {//0状态是还没采纳
                    if (isOwnQuestion) {
                        adoptBtn.setVisibility(View.VISIBLE);
                        adoptBtn.setBackgroundResource(R.drawable.adopt_selector);
                        adoptBtn.setText("采纳");
                        adoptBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showAdoptDialog(answer.getID(), i);
                            }
                        });
                    }
                } else {
                    holder.replyIcon.setVisibility(View.GONE);
                }
                String photo = photoBaseUrl + answer.getUSER_PHOTO();
                if (answer.getUSER_PHOTO() != null && answer.getUSER_PHOTO().startsWith("http")) {
                    photo = answer.getUSER_PHOTO();
                }
                // Rules below override the ones above, in order: the asker's own answers and the
                // user's own answers lose both buttons, then an answer with A_STATUS 1 shows "已采纳"
                // whatever came before.
                if (question.getUSER_ID() == answer.getUSER_ID() || answer.getIS_MYSELF() == 1) {
                    adoptBtn.setVisibility(View.GONE);
                    holder.replyIcon.setVisibility(View.GONE);
                }
                if (answer.getA_STATUS() == 1) {
                    adoptBtn.setTextColor(Color.RED);
                    adoptBtn.setText("已采纳");
                    adoptBtn.setVisibility(View.VISIBLE);
                }
                x.image().bind(holder.avatar, photo, avatarOptions, null);


                String images = answer.getIMAGES_LARGE();
                List<LocalMedia> smallImgs = parseImageList(images, false);

                PicPreviewAdapter preAdapter = new PicPreviewAdapter(smallImgs, true);
                int size = smallImgs.size();
                holder.picGrid.setNumColumns(Math.min(size, 3));
                holder.picGrid.setAdapter(preAdapter);

                // Once an answer is adopted in this session, only that row shows "已采纳", every
                // other row hides the button, and all reply icons hide; values of 0 or less mean
                // none.
                if (adoptedPosition > 0) {
                    if (i == adoptedPosition) {
                        adoptBtn.setTextColor(Color.RED);
                        adoptBtn.setText("已采纳");
                        adoptBtn.setBackgroundColor(Color.TRANSPARENT);
                        adoptBtn.setVisibility(View.VISIBLE);
                    } else {
                        adoptBtn.setVisibility(View.GONE);
                    }
                    replyIcon.setVisibility(View.GONE);
                }

            }
            return view;
        }
    }

    /**
     * -1 means no answer was adopted in this session; the dialog sets it to the list position of
     * the chosen row.
     */
    private int adoptedPosition = -1;

    private void showAdoptDialog(final int aId, final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("您要采纳这个答案吗？");
        builder.setPositiveButton("采纳", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The position is stored before the request so the redraw after success marks the
                // right row.
                adoptedPosition = position;
                adoptAnswer(aId);
                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        builder.setCancelable(true);
        builder.show();
    }

    private SpannableString buildUserLinkText(String totalText, String atUserName, final int atUserId) {
        final View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserProfileNavigator.openUserProfile(atUserId + "", QuestionDetailActivity.this);
            }
        };
        SpannableString spannableString = new SpannableString(totalText);
        ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
        // The span covers "@" plus the name: for "Li" it runs from 0 to 3, end excluded, so only
        // "@Li" turns red and clickable.
        int endIndex = atUserName.length() + 1;
        spannableString.setSpan(redSpan, 0, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        LinkSpan linkSpan = new LinkSpan(listener);
        spannableString.setSpan(linkSpan, 0, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;

    }

    public void hideKeyboard() {
        //关闭软键盘
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(QuestionDetailActivity.INPUT_METHOD_SERVICE);
        // The window token of the reply box tells the input manager which window's keyboard to
        // close.
        inputMethodManager.hideSoftInputFromWindow(editContent.getWindowToken(), 0);
    }

    /**
     * 提交问题的答案
     */
    private void submitAnswer() {
        // The flag and progress bar are set before anything else; every callback below clears the
        // flag again.
        submitting = true;
        progressBar.setVisibility(View.VISIBLE);
        String cTime = System.currentTimeMillis() + "";
        String channel = getResources().getString(R.string.suny_channel);
        // The signature is an MD5 of "channel|cTime|qid", the same three values sent as fields.
        String signStr = channel + "|" + cTime + "|" + currentQuestionId;
        String sign = MD5.md5(signStr);
        String url = "https://www.study.example/applicationuser/v3/submitStudentAnswer";
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("channelid", getResources().getString(R.string.suny_channel));
        params.addBodyParameter("qid", currentQuestionId + "");
        String content = editContent.getText().toString();
        // The content is encoded with BinaryUtils before sending; rows decode it with
        // binaryToString when drawn.
        content = BinaryUtils.stringToBinary(content);
        params.addBodyParameter("content", content);
        StringBuilder images = new StringBuilder();
        if (!uploadedPaths.isEmpty()) {
            for (int i = 0; i < uploadedPaths.size(); i++) {
                String cloudPaths = uploadedPaths.get(i);
                // Every "questions/" is removed from each path, and paths are joined with "|" and
                // no trailing bar: two paths give "p1|p2", none gives "".
                cloudPaths = cloudPaths.replace("questions/", "");
                images.append(cloudPaths);
                if (i != uploadedPaths.size() - 1) {
                    images.append("|");
                }
            }
        }
        params.addBodyParameter("images", images.toString());
        if (atUserId != 0) {
            params.addBodyParameter("atUserid", atUserId + "");
        }
        params.addBodyParameter("cTime", cTime);
        params.addBodyParameter("sign", sign);
        params.addHeader("Cookie", "JSESSIONID=" + AppContext.sessionId);
        params.addHeader("Content-Type", "application/json;charset=UTF-8");
        Log.d(TAG, "loadData: url=" + params.toString());
        // The submit button stays disabled until a callback enables it again, which blocks a
        // second tap while the request runs.
        submitButton.setEnabled(false);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                handleResponse(s);
            }

            private void handleResponse(String data) {
                submitButton.setEnabled(true);
                progressLayout.setVisibility(View.GONE);
                try {
                    data = BookUtils.decryptJson(data);
                    Log.d(TAG, "onSuccess: +" + data);
                    Gson gson = new Gson();
                    ReplyAnswer submitAnswer = gson.fromJson(data, new TypeToken<ReplyAnswer>() {
                    }.getType());
                    int error = submitAnswer.getErrorCode();
                    switch (error) {
                        case 0:
                            // The reply's fields are copied into a CustomAnswer so it can go into
                            // items like an answer from the list.
                            CustomAnswer answer = new CustomAnswer();
                            answer.setIMAGES_LARGE(submitAnswer.getIMAGES_LARGE());
                            answer.setAT_USER_NAME(submitAnswer.getAT_USER_NAME());
                            answer.setUSER_ID(submitAnswer.getUSER_ID());
                            answer.setA_STATUS(submitAnswer.getA_STATUS());
                            answer.setA_CONTENT(submitAnswer.getA_CONTENT());
                            answer.setIS_MYSELF(submitAnswer.getIS_MYSELF());
                            answer.setQ_ID(submitAnswer.getQ_ID());
                            answer.setCREATE_TIME(submitAnswer.getCREATE_TIME());
                            answer.setUSER_PHOTO(submitAnswer.getUSER_PHOTO());
                            answer.setUSER_NAME(submitAnswer.getUSER_NAME());
                            answer.setAT_USER_ID(submitAnswer.getAT_USER_ID());
                            answer.setID(submitAnswer.getID());
                            // The pictures are kept till the answer is in, so a renewed session
                            // sends them again.
                            uploadedPaths.clear();
                            // Position 1 puts the new answer right after the question, above the
                            // older answers.
                            items.add(1, (T) answer);
                            answerAdapter.notifyDataSetChanged();
                            answerListView.setSelection(0);
                            answerListView.smoothScrollTo(1);
                            editContent.setText("");
                            // The picture list goes back to just the add-button entry, ready for
                            // the next reply.
                            selectedPics.clear();
                            selectedPics.add(new LocalMedia(""));
                            picAdapter.notifyDataSetChanged();
                            answerLayout.setVisibility(View.GONE);
                            submitting = false;
                            break;
                        // These codes show the server's own error text and keep the panel open
                        // with its content.
                        case 1:
                        case 2:
                        case 3:
                        case 9:
                            showToast(submitAnswer.getErrorInfo());
                            break;
                        // After a refresh submitAnswer runs again with the same text and
                        // uploadedPaths, so the pictures are not uploaded twice.
                        case 10:
                            mHelper.refreshToken(QuestionDetailActivity.TYPE_SUBMIT, QuestionDetailActivity.this);
                            break;
                    }
                } catch (Exception e) {
                    submitting = false;
                    progressLayout.setVisibility(View.GONE);
                    e.printStackTrace();
                    showToast("提交答案失败！");
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                submitButton.setEnabled(true);
                progressLayout.setVisibility(View.GONE);
                submitting = false;
                showToast("提交答案失败！");
            }

            @Override
            public void onCancelled(CancelledException e) {
                submitButton.setEnabled(true);
                progressLayout.setVisibility(View.GONE);
                submitting = false;
            }

            // Runs after every outcome, so the button, progress layout and flag are always reset
            // when the request ends.
            @Override
            public void onFinished() {
                submitButton.setEnabled(true);
                progressLayout.setVisibility(View.GONE);
                submitting = false;
            }
        });

    }

    /**
     * Draws the chosen pictures plus the trailing add button, reading selectedPics directly.
     */
    class ReplyPicAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return selectedPics.size();
        }

        @Override
        public Object getItem(int i) {
            return selectedPics.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @SuppressLint("ResourceAsColor")
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {

            PicViewHolder holder = null;
            if (view == null) {
                holder = new PicViewHolder();
                view = getLayoutInflater().inflate(R.layout.question_pic_grid_item, null);
                holder.imageView = (ImageView) view.findViewById(R.id.pic_imageview);
                view.setTag(holder);
            } else {
                holder = (PicViewHolder) view.getTag();
            }

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.width = picSize;
            params.height = picSize;

            holder.imageView.setLayoutParams(params);
            // The last position is always the add button, drawn as a transparent image over its
            // selector background.
            if (position == selectedPics.size() - 1) {
                holder.imageView.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
                holder.imageView.setBackgroundResource(R.drawable.add_pic_selector);
            } else {
                // Real pictures load from their local path, cropped to picSize square.
                Glide.with(viewGroup.getContext()).load(selectedPics.get(position).getPath()).placeholder(R.drawable.default_img_bg).centerCrop().override(picSize, picSize).into(holder.imageView);
            }
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping a picture opens the preview with every real path and the tapped
                    // index; paths deleted there come back with REQUEST_PIC.
                    if (position < selectedPics.size() - 1) {
                        //预览图片,可删除
                        ArrayList<CharSequence> paths = new ArrayList<>();
                        for (LocalMedia pic : selectedPics.subList(0, selectedPics.size() - 1)) {
                            paths.add(pic.getPath());
                        }
                        Intent intent = new Intent(QuestionDetailActivity.this, PhotoPrewActivity.class);
                        intent.putExtra(PhotoPrewActivity.EXTRA_PIC_ID, position);
                        intent.putCharSequenceArrayListExtra(PhotoPrewActivity.EXTRA_PIC_PATHS, paths);
                        startActivityForResult(intent, REQUEST_PIC);
                    } else if (selectedPics.size() >= 4) {
                        showToast("最多可上传3张图片");
                    } else {
                        Intent intent = new Intent(QuestionDetailActivity.this, ImageSelectorActivity.class);
                        //已经选了多少张图片
                        intent.putExtra("extra_already_num", selectedPics.size() - 1);
                        startActivityForResult(intent, 3);
                    }
                }
            });
            return view;
        }
    }

    class PicPreviewAdapter extends BaseAdapter {
        private List<LocalMedia> pics;
        private int columnWidth;
        private int columnHeight;

        /**
         * Cell size depends on the picture count: on a 1080-pixel screen one picture is 1015 by
         * 507, two are 494 square, and three or more are 319 square.
         */
        public PicPreviewAdapter(List<LocalMedia> pics, boolean smallImgs) {
            this.pics = pics;
            switch (pics.size()) {
                case 1:
                    this.columnWidth = (int) (0.94 * MainActivity.screenWidth);
                    this.columnHeight = (this.columnWidth / 2);
                    break;
                case 2:
                    this.columnWidth = (int) (0.458 * MainActivity.screenWidth);
                    this.columnHeight = columnWidth;
                    break;
                default:
                    this.columnWidth = (int) (0.296 * MainActivity.screenWidth);
                    this.columnHeight = columnWidth;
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
        public View getView(final int position, View view, ViewGroup viewGroup) {
            PicViewHolder holder = null;
            if (view == null) {
                holder = new PicViewHolder();
                view = getLayoutInflater().inflate(R.layout.question_pic_grid_item, null);
                holder.imageView = (ImageView) view.findViewById(R.id.pic_imageview);
                view.setTag(holder);
            } else {
                holder = (PicViewHolder) view.getTag();
            }
            LocalMedia pic = pics.get(position);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.width = columnWidth;
            params.height = columnHeight;
            holder.imageView.setLayoutParams(params);
            // Unlike the reply grid, only the cell size is set here and Glide fits the picture to
            // it.
            Glide.with(viewGroup.getContext()).load(pic.getPath()).placeholder(R.drawable.default_img_bg).centerCrop().into(holder.imageView);
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(QuestionDetailActivity.this, ImagePreviewActivity.class);
                    // The cast holds because the shown callers pass the ArrayList from
                    // parseImageList; the same list is sent as both the preview and the selection
                    // list.
                    intent.putExtra("previewList", (ArrayList) pics);
                    intent.putExtra("previewSelectList", (ArrayList) pics);
                    intent.putExtra("position", position);
                    intent.putExtra("only_preview", true);
                    startActivity(intent);
                }
            });
            return view;
        }
    }

    class QuestionViewHolder {
        CircleView avatar;
        TextView userName;
        EmojiconTextView questionTitle;
        EmojiconTextView contentText;
        TextView scoreText;
        TextView subjectText;
        TextView gradeText;
        TextView replyText;
        MenuGridView picGrid;
    }

    class AnswerViewHolder {
        CircleView avatar;
        TextView userName;
        TextView adoptButton;
        EmojiconTextView contentText;
        TextView dateText;
        ImageView replyIcon;
        private MenuGridView picGrid;
        private ProgressBar progressBar;
    }

    class PicViewHolder {
        private ImageView imageView;
    }

    /**
     * Being both a ClickableSpan and a View.OnClickListener, one onClick(View) serves both and
     * passes the tap to the wrapped listener.
     */
    class LinkSpan extends ClickableSpan implements View.OnClickListener {

        private final View.OnClickListener listener;

        public LinkSpan(View.OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View view) {
            Log.d(TAG, "ClickableSpan: ");
            listener.onClick(view);
        }

        /**
         * Left empty, so the span draws with no underline or link color and the red comes only
         * from the color span set beside it.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
        }
    }
}
