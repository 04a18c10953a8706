/*
 * Lets the user write a question with a title, text, up to three pictures, a grade, a subject and
 * a point reward, then posts it to a server. On creation it fetches a signed configuration (the
 * user's points, grades, subjects), decrypts and parses it, and fills the grade and subject grids.
 * Picked pictures live in mediaList, which keeps an empty-path entry at its tail that the grid
 * draws as the add button. Publishing uploads the pictures one at a time, each next upload started
 * from the progress callback, then posts the question with the collected storage keys. On success
 * the question goes into chat or back to the caller.
 */
package com.renvevik.android.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvevik.android.AppContext;
import com.renvevik.android.R;
import com.renvevik.android.helper.TokenHelper;
import com.renvevik.android.entry.LocalMedia;
import com.renvevik.android.entry.PublishQuestionConfig;
import com.renvevik.android.entry.PublishQuestionGrade;
import com.renvevik.android.entry.PublishQuestionScore;
import com.renvevik.android.entry.PublishQuestionSubject;
import com.renvevik.android.entry.SubmitQuestionBase;
import com.renvevik.android.ui.ImageUploader;
import com.renvevik.android.ui.UploadTask;
import com.renvevik.android.utils.BinaryUtils;
import com.renvevik.android.utils.BookUtils;
import com.renvevik.android.utils.FileCache;
import com.renvevik.android.utils.FileUtils2;
import com.renvevik.android.utils.FilePathUtil;
import com.renvevik.android.utils.PreferenceUtils;
import com.renvevik.android.widget.MenuGridView;
import com.taobao.openimui.entity.CustomQuestion;
import com.taobao.openimui.entity.SubmitQuesiton;
import com.taobao.openimui.sample.ChattingOperationCustomSample;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.xutils.common.Callback;
import org.xutils.common.util.FileUtil;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_publish_question)
public class PublishQuestionActivity extends BaseActivity implements TokenHelper.TokenListener {
    @ViewInject(R.id.edit_title)
    private EditText titleEdit;
    @ViewInject(R.id.edit_content)
    private EditText contentEdit;
    @ViewInject(R.id.question_pic_grid)
    private MenuGridView picGrid; //上传图片网格
    @ViewInject(R.id.question_subject_grid)
    private MenuGridView subjectGrid; //学科网格
    @ViewInject(R.id.question_grade_grid)
    private MenuGridView gradeGrid; //年级网格
    @ViewInject(R.id.publish_btn)
    private TextView publishBtn; //发布按钮
    @ViewInject(R.id.score10_tv)
    private TextView score10Tv;
    @ViewInject(R.id.score20_tv)
    private TextView score20Tv;
    @ViewInject(R.id.score50_tv)
    private TextView score50Tv;
    @ViewInject(R.id.score100_tv)
    private TextView score100Tv;
    @ViewInject(R.id.score200_tv)
    private TextView score200Tv;
    @ViewInject(R.id.progress_text)
    private TextView progressText;
    @ViewInject(R.id.progress_layout)
    private View progressLayout;
    @ViewInject(R.id.progress)
    private ProgressBar progressBar;

    private static final String TAG = "PublishQuestionActivity";
    /**
     * Set from the results of request 30 and result code 69; the picture grid draws from
     * mediaList, not from this field.
     */
    private String picturePath;
    /**
     * Edge length in pixels of each picture cell, a fifth of the screen width; a 1080 px wide
     * screen gives 216.
     */
    private int picSize;
    private ImageOptions imageOptions;
    private PicGridAdapter picAdapter;
    /**
     * Point reward parsed from the highlighted score label. submitQuestion checks it against
     * userScore before posting.
     */
    private int selectedScore;
    /**
     * User's total points from the configuration. It stays 0 until the configuration loads, so
     * until then every score button shows the not-enough toast.
     */
    private int userScore;

    /**
     * Picked pictures followed by one entry with an empty path, so the picture count is size() -
     * 1. The upload, preview and grid index arithmetic all rely on that tail entry.
     */
    private List<LocalMedia> mediaList;
    /**
     * Empty until onCreate fills it; its order (10, 20, 50, 100, 200) fixes the index each score
     * button passes to selectScore.
     */
    private TextView[] scoreViews = new TextView[0];
    private static final int REQUEST_LOGIN = 5;
    /**
     * Both positions start at 0, so the first cell of each grid is red before any tap.
     */
    private int selectedGradePos;
    private int selectedSubjectPos;
    private String gradeName;
    private String subjectName;
    /**
     * Sent with the question and folded into its signature; they change only when a non-blank grid
     * cell is tapped.
     */
    private int subjectId = 1;
    private int gradeId = 1;
    /**
     * True while the question post is in flight; onPublishClick reads it to decide whether to
     * start the picture upload chain.
     */
    private boolean submitting;
    private boolean hasPending = false;
    public ImageUploader uploader;
    public UploadTask uploadClient;
    /**
     * Storage keys of the current publish attempt, in upload order; submitQuestion joins and then
     * clears them.
     */
    private List<String> uploadedPaths = new ArrayList<>();
    /**
     * Index into mediaList of the picture now being uploaded.
     */
    private int currentIndex;
    private boolean allQuestion; //为true时把问题返回给调用方，否则发送到聊天
    public static final String EXTRA_ALL_QUESTION = "all_question";
    /**
     * Request code for a preview screen whose result lists the picture paths to remove.
     */
    public static final int REQUEST_PREVIEW = 6;
    /**
     * Result code and extra key under which the submitted question is handed back when allQuestion
     * is true.
     */
    public static final int RESULT_SUBMIT_QUESTION = 7;
    public static final String EXTRA_SUBMIT_QUESTION = "submit_question";

    @Event(R.id.navigator_return)
    private void onBackClick(View v) {
        finish();
    }

    @Event(R.id.publish_btn)
    private void onPublishClick(View v) {
        String content = contentEdit.getText().toString();
        if (!TextUtils.isEmpty(content)) {
            if (!submitting && mediaList.size() > 1) {
                // A new upload starts from none, so an earlier failed try adds nothing.
                currentIndex = 0;
                uploadedPaths.clear();
                uploadNextImage();
            } else {
                submitQuestion();
            }
            hideKeyboard();
        }

    }

    /**
     * Uses the content field's window token; the keyboard is hidden whichever field held focus.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
    }

    /**
     * Each score button compares userScore with its own amount before highlighting. The index
     * passed to selectScore matches the order in scoreViews.
     */
    @Event(R.id.score10_tv)
    private void onScore10Click(View v) {
        if (userScore < 10) {
            showNotEnoughScoreToast();
        } else {
            selectScore(0);
        }
    }

    @Event(R.id.score20_tv)
    private void onScore20Click(View v) {
        if (userScore < 20) {
            showNotEnoughScoreToast();
        } else {
            selectScore(1);
        }
    }

    @Event(R.id.score50_tv)
    private void onScore50Click(View v) {
        if (userScore < 50) {
            showNotEnoughScoreToast();
        } else {
            selectScore(2);
        }
    }

    @Event(R.id.score100_tv)
    private void onScore100Click(View v) {
        if (userScore < 100) {
            showNotEnoughScoreToast();
        } else {
            selectScore(3);
        }
    }

    @Event(R.id.score200_tv)
    private void onScore200Click(View v) {
        if (userScore < 200) {
            showNotEnoughScoreToast();
        } else {
            selectScore(4);
        }
    }

    private void showNotEnoughScoreToast() {
        showToast("积分不足，快去赚取积分吧！");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHelper.setOnTokenListener(this);
        allQuestion = getIntent().getBooleanExtra(EXTRA_ALL_QUESTION, false);
        picSize = (int) (MainActivity.screenWidth * 0.2);
        loadConfig();

        scoreViews = new TextView[]{score10Tv, score20Tv, score50Tv, score100Tv, score200Tv};
        // This skips the points check, so the 10 reward is selected even before userScore is
        // known.
        selectScore(0);//默认选中第一个分数
        mediaList = new ArrayList<>();
        // The add-button entry; it must be in place before the adapter is attached, because
        // getView treats the last position as the button.
        mediaList.add(new LocalMedia(""));
        picAdapter = new PicGridAdapter();
        picGrid.setAdapter(picAdapter);
        uploader = new ImageUploader();
        // One upload task is created here and reused for every picture of every publish attempt.
        uploadClient = uploader.createTask(getApplicationContext());
        uploader.setUploadListener(new ImageUploader.UploadListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(int progress) {
                // The label shows a 1-based count, for example "(1/2)45%" for the first of two
                // pictures.
                int current = currentIndex + 1;
                int total = mediaList.size() - 1;
                progressText.setText("正在上传图片(" + current + "/" + total + ")" + progress + "%");
                if (progress == 100) {
                    hideProgress();
                    currentIndex++;
                    Log.d(TAG, "onSuccess: currentIndex=" + currentIndex);
                    if (currentIndex < mediaList.size() - 1) {
                        uploadNextImage();
                    } else {
                        submitQuestion();
                        for (int i = 0; i < uploadedPaths.size(); i++) {
                            Log.d(TAG, "onProgress: " + uploadedPaths.get(i));
                        }
                    }
                }
            }

            @Override
            public void onFailure() {
                hideProgress();
            }
        });
    }

    /**
     * Returns without uploading when the index is past the list. The caller stops before the tail
     * entry's index, so only real pictures reach this method.
     */
    private void uploadNextImage() {
        if (mediaList.isEmpty() || mediaList.size() <= currentIndex) {
            return;
        }
        String path = mediaList.get(currentIndex).getPath();
        // The file name after the last slash; "/sdcard/DCIM/a.jpg" gives "a.jpg", and a path with
        // no slash gives the whole path.
        String filename = path.substring(path.lastIndexOf("/") + 1);
        // Key = the prefix built by FileUtils2.buildPath, then the stored user id (a random UUID
        // if none is stored), "_", the current millis and the file name. The timestamp keeps keys
        // distinct when two pictures share a file name.
        String key = FileUtils2.buildPath("questions/") + PreferenceUtils.getPreference
                (x.app(), AppContext.USER_ID_KEY, UUID.randomUUID().toString()) + "_" + System.currentTimeMillis()
                + filename;
        // Recorded before the upload starts, so submitQuestion sees the keys in the same order as
        // the pictures.
        uploadedPaths.add(key);
        uploader.upload(uploadClient, key, path);
        showProgress();
    }

    private void showProgress() {
        progressLayout.setVisibility(View.VISIBLE);
        progressText.setText("");
    }

    private void hideProgress() {
        progressLayout.setVisibility(View.GONE);
        progressText.setText("");
    }

    /**
     * Greys all five buttons, then highlights the one at pos. The reward is read back from the
     * label text, so every label must be a plain integer or Integer.valueOf throws
     * NumberFormatException.
     */
    private void selectScore(int pos) {
        for (int i = 0; i < scoreViews.length; i++) {
            scoreViews[i].setTextColor(getResources().getColor(R.color.gray333_text_color));
            scoreViews[i].setBackgroundResource(R.drawable.small_corner_grayf8);
        }
        scoreViews[pos].setTextColor(Color.WHITE);
        scoreViews[pos].setBackgroundResource(R.drawable.small_corner_red);
        selectedScore = Integer.valueOf(scoreViews[pos].getText().toString());
    }

    /**
     * Handles the error codes from the decrypted config: 0 fills the grids, 1 and 9 show the
     * server's message, and 10 refreshes the token, after which handleTokenResult reloads the
     * configuration. Other codes are ignored. Exceptions here reach the try in loadConfig's
     * onSuccess.
     */
    private void loadConfigResult(final String result) {
        PublishQuestionConfig config = new Gson().fromJson(result, new TypeToken<PublishQuestionConfig>() {
        }.getType());
        switch (config.getErrorCode()) {
            case 0:
                PublishQuestionScore allScore = config.getmAllScore();
                if (allScore != null) {
                    userScore = allScore.getALLSCORRE();
                }else{
                    userScore = 0;
                    showNotEnoughScoreToast();
                }
                List<PublishQuestionGrade> grades = config.getGrades();
                List<PublishQuestionSubject> subjects = config.getSubjects();
                // Pads the list to a multiple of 4 with blank entries, one full grid row at a
                // time. For 6 subjects, ss = 2, and two blanks are added until ss = 4, giving 8; 8
                // subjects give ss = 0 and no padding. The click handlers test blank names with
                // TextUtils.isEmpty and ignore them.
                int ss = subjects.size() % 4;
                while (4 - ss > 0 && ss != 0) {
                    // Adds to the parsed config's own list, which the adapter then holds.
                    subjects.add(new PublishQuestionSubject());
                    ss++;
                }
                int gs = grades.size() % 4;
                while (4 - gs > 0 && gs != 0) {
                    grades.add(new PublishQuestionGrade());
                    gs++;
                }
                GradeAdapter gradeAdapter = new GradeAdapter(grades);
                SubjectAdapter subjectAdapter = new SubjectAdapter(subjects);
                subjectGrid.setAdapter(subjectAdapter);
                gradeGrid.setAdapter(gradeAdapter);
                break;
            case 1:
            case 9:
                showToast(config.getErrorInfo());
                break;
            case 10:
                mHelper.refreshToken(REQUEST_LOGIN, this);
                break;
        }
    }

    /**
     * Signs the request with MD5 of the channel id, "|" and the current millis, both also sent as
     * body fields. The decrypted response is cached under an MD5 of the params string before it is
     * parsed.
     */
    private void loadConfig() {
        String cTime = "" + System.currentTimeMillis();
        String sign = MD5.md5(getResources().getString(R.string.suny_channel) + "|" + cTime);
        RequestParams params = new RequestParams("https://www.question-app.example/applicationuser/v2/loadQuestionConfig");
        params.addBodyParameter("channelid", getResources().getString(R.string.suny_channel));
        params.addBodyParameter("cTime", cTime);
        params.addBodyParameter("sign", sign);
        params.addHeader("Cookie", "JSESSIONID=" + AppContext.sessionId);
        params.addHeader("Content-Type", "application/json;charset=UTF-8");

        final String cacheKey = MD5.md5(params.toString());
        final String cacheDir = FileUtil.getCacheDir("json").getAbsolutePath();
        Log.d(TAG, "loadData: url=" + params.toString());
        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                try {
                    String decryptResult = BookUtils.decryptJson(result);
                    Log.d(TAG, "onSuccess: +" + decryptResult);
                    FileCache.save(cacheDir, cacheKey, decryptResult);
                    loadConfigResult(decryptResult);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The cached text only decides whether the error toast appears; it is not parsed
                // into the grids here.
                String s = FileCache.read(cacheDir + File.separator + cacheKey);
                if (TextUtils.isEmpty(s)) {
                    showToast(getResources().getString(R.string.error_message));
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void submitQuestion() {
        // Checked again here because the upload chain reaches this method without going through
        // the score buttons.
        if (selectedScore > userScore) {
            showNotEnoughScoreToast();
            return;
        }
        String cTime = "" + System.currentTimeMillis();
        // The signature joins channel, time, score, grade and subject with "|" in this order.
        // These values must match the body fields sent below.
        String sign = MD5.md5(getResources().getString(R.string.suny_channel) + "|" + cTime + "|" + selectedScore
                + "|" + gradeId + "|" + subjectId);
        RequestParams params = new RequestParams("https://www.question-app.example/applicationuser/v3/submitStudentQuestion");
        params.addBodyParameter("channelid", getResources().getString(R.string.suny_channel));
        // The content is sent encoded by BinaryUtils.stringToBinary, while the title is sent as
        // typed.
        String content = BinaryUtils.stringToBinary(contentEdit.getText().toString());
        params.addBodyParameter("content", content);
        params.addBodyParameter("title", titleEdit.getText().toString());
        // Joins the keys with "|" after removing "questions/". Two keys "questions/u_1a.jpg" and
        // "questions/u_2b.jpg" become "u_1a.jpg|u_2b.jpg"; no pictures send an empty string.
        StringBuilder sb = new StringBuilder();
        if (!uploadedPaths.isEmpty()) {
            for (int i = 0; i < uploadedPaths.size(); i++) {
                sb.append(uploadedPaths.get(i).replace("questions/", ""));
                if (i != uploadedPaths.size() - 1) {
                    sb.append("|");
                }
            }
        }
        // Cleared before the post, so the keys belong to this one request.
        uploadedPaths.clear();
        params.addBodyParameter("images", sb.toString());
        params.addBodyParameter("score", selectedScore + "");
        params.addBodyParameter("grade", gradeId + "");
        params.addBodyParameter("subject", subjectId + "");
        params.addBodyParameter("cTime", cTime);
        params.addBodyParameter("sign", sign);
        params.addHeader("Cookie", "JSESSIONID=" + AppContext.sessionId);
        params.addHeader("Content-Type", "application/json;charset=UTF-8");
        Log.d(TAG, "loadData: url=" + params.toString());

        // The flag and the disabled button mark the request as in flight until one of the
        // callbacks below resets them.
        submitting = true;
        publishBtn.setEnabled(false);
        progressLayout.setVisibility(View.VISIBLE);
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                try {
                    publishBtn.setEnabled(true);
                    progressLayout.setVisibility(View.GONE);
                    String decryptResult = BookUtils.decryptJson(result);
                    Log.d(TAG, "onSuccess: +" + decryptResult);
                    SubmitQuestionBase submitQuestionBase = new Gson().fromJson(decryptResult, new TypeToken<SubmitQuestionBase>() {
                    }.getType());
                    switch (submitQuestionBase.getErrorCode()) {
                        case 0:
                            if (!allQuestion) {
                                ChattingOperationCustomSample.sendQuestion(submitQuestionBase.getQuestion());
                            }else{
                                // The caller receives a CustomQuestion, so the fields are copied
                                // from the server's reply one by one; CAN_ANSWER is set to true
                                // rather than copied.
                                SubmitQuesiton submitted = submitQuestionBase.getQuestion();
                                CustomQuestion question = new CustomQuestion();

                                question.setUSER_PHOTO(submitted.getUSER_PHOTO());
                                question.setCAN_ANSWER(true);
                                question.setCREATE_TIME(submitted.getCREATE_TIME());
                                question.setGRADE_ID(submitted.getGRADE_ID());
                                question.setGRADE_NAME(submitted.getGRADE_NAME());
                                question.setID(submitted.getID());
                                question.setIMAGES_LARGE(submitted.getIMAGES_LARGE());
                                question.setIMAGES_SMALL(submitted.getIMAGES_LARGE());
                                question.setIS_MYSELF(submitted.getIS_MYSELF());
                                question.setQ_CONTENT(submitted.getQ_CONTENT());
                                question.setQ_SCORE(submitted.getQ_SCORE());
                                question.setQ_STATUS(submitted.getQ_STATUS());
                                question.setQ_TITLE(submitted.getQ_TITLE());
                                question.setREPLY_COUNT(submitted.getREPLY_COUNT());
                                question.setSUBJECT_ID(submitted.getSUBJECT_ID());
                                question.setSUBJECT_NAME(submitted.getSUBJECT_NAME());
                                question.setUSER_ID(submitted.getUSER_ID());
                                question.setUSER_NAME(submitted.getUSER_NAME());
                                Intent intent = new Intent();
                                intent.putExtra(EXTRA_SUBMIT_QUESTION,question);
                                setResult(RESULT_SUBMIT_QUESTION,intent);
                                submitting = false;
                                finish();
                            }
                            finish();
                            break;
                        case 1:
                        case 2:
                        case 3:
                        case 9:
                            showToast(submitQuestionBase.getErrorInfo());
                            break;
                        case 10:
                            mHelper.refreshToken(REQUEST_LOGIN, PublishQuestionActivity.this);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("发送失败！");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                publishBtn.setEnabled(true);
                submitting = false;
                progressLayout.setVisibility(View.GONE);
                showToast(getResources().getString(R.string.error_message));
            }

            @Override
            public void onCancelled(CancelledException cex) {
                publishBtn.setEnabled(true);
                submitting = false;
                progressLayout.setVisibility(View.GONE);
            }

            @Override
            public void onFinished() {
                publishBtn.setEnabled(true);
                submitting = false;
                progressLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onTokenCallback(int requestCode) {
        handleTokenResult(requestCode);
    }

    @Override
    public void onTokenFailed(int requestCode) {

    }

    @Override
    public void onTokenCleared() {
    }

    /**
     * Only REQUEST_LOGIN is handled, and it reloads the configuration.
     */
    private void handleTokenResult(int requestCode) {
        switch (requestCode) {
            case REQUEST_LOGIN:
                loadConfig();
                break;
        }
    }

    /**
     * Holds the picture cell's ImageView so a recycled view skips findViewById.
     */
    class PicViewHolder {
        private ImageView imageView;
    }

    /**
     * Tapping a picture opens the preview without the tail entry, allowing 3, at the tapped index.
     * Tapping the tail entry opens the image selector with the current picture count. At size 4,
     * which means three pictures plus the tail entry, it only shows the limit toast.
     */
    private void onImageClick(int pos) {
        if (pos < mediaList.size() - 1) {
            List<LocalMedia> previewList = new ArrayList<>();
            previewList.addAll(mediaList);
            // Removes the last index of the copy, which is the tail entry, since the copy has the
            // same size as mediaList.
            previewList.remove(mediaList.size() - 1);
            ImagePreviewActivity.startPreview(PublishQuestionActivity.this, previewList, previewList, 3, pos);
        } else {
            if (mediaList.size() >= 4) {
                showToast("最多可上传3张图片");
            } else {

                Intent intent = new Intent(PublishQuestionActivity.this, ImageSelectorActivity.class);
                intent.putExtra("extra_already_num", mediaList.size() - 1);
                // The selector's result comes back under request 3, and onActivityResult appends
                // it to mediaList.
                startActivityForResult(intent, 3);

            }
        }
    }

    /**
     * Reuses the video chooser layout, relabelled for camera and local pictures. Both choices
     * start request 3, and each button dismisses the dialog before launching.
     */
    private void showImageSourceDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.multi_video, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(dialogView).create();

        Button take = (Button) dialogView.findViewById(R.id.btn_start_video);
        take.setText(getResources().getString(R.string.start_camera));
        Button localPic = (Button) dialogView.findViewById(R.id.btn_local_video);
        localPic.setText(getResources().getString(R.string.local_pic));

        take.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_FINISH_ON_COMPLETION, true);
                startActivityForResult(intent, 3);
            }
        });
        localPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setDataAndType(MediaStore.Images.Media.INTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, 3);
            }
        });
        dialogView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult: data=" + data);
        if (data != null) {
            if (requestCode == 30) {
                Uri uri = data.getData();
                picturePath = FilePathUtil.getPath(this, uri);
                if (picturePath != null) {
                    picAdapter.notifyDataSetChanged();
                }
            } else if (requestCode == 3) {
                ArrayList<LocalMedia> lists = (ArrayList<LocalMedia>) data.getSerializableExtra("outputList");
                updateMediaList(lists, false);
            } else if (resultCode == 69) {
                picturePath = data.getStringExtra("crop_img_uri");
            } else if (requestCode == REQUEST_PREVIEW) {
                // Removes each entry equal to a LocalMedia built from a returned path, then
                // redraws the grid.
                ArrayList<CharSequence> removedPaths = data.getCharSequenceArrayListExtra(PhotoPrewActivity.EXTRA_PIC_PATHS);
                for (CharSequence path : removedPaths) {
                    mediaList.remove(new LocalMedia(path.toString()));
                }
                picAdapter.notifyDataSetChanged();
            } else if (requestCode == 68) {
                List<LocalMedia> localMedias = (List<LocalMedia>) data.getSerializableExtra("outputList");
                updateMediaList(localMedias, true);
            }
        }
    }

    /**
     * Append mode drops the tail entry, adds the new items and puts the tail entry back; [a, tail]
     * + [b] gives [a, b, tail]. Clear mode replaces everything and then adds the tail entry.
     */
    private void updateMediaList(List<LocalMedia> lists, boolean clear) {
        if (clear) {
            mediaList.clear();
        } else {
            mediaList.remove(mediaList.size() - 1);
        }
        mediaList.addAll(lists);
        mediaList.add(new LocalMedia(""));
        picAdapter.notifyDataSetChanged();
    }


    /**
     * The count includes the tail entry, so the grid always draws one more cell than there are
     * pictures.
     */
    class PicGridAdapter extends BaseAdapter {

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
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Cell size is set on every bind, because recycled views can come from any position.
            PicViewHolder holder = null;
            if (convertView == null) {
                holder = new PicViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.question_pic_grid_item, null);
                holder.imageView = (ImageView) convertView.findViewById(R.id.pic_imageview);
                convertView.setTag(holder);
            } else {
                holder = (PicViewHolder) convertView.getTag();
            }
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.width = picSize;
            params.height = picSize;
            holder.imageView.setLayoutParams(params);
            // The transparent drawable clears any picture Glide drew when this view was recycled,
            // leaving the add-button background visible.
            if (position == mediaList.size() - 1) {
                holder.imageView.setImageDrawable(new ColorDrawable(0));
                holder.imageView.setBackgroundResource(R.drawable.add_pic_selector);
                Log.d(TAG, "getView: last=" + position);
            } else {
                Log.d(TAG, "getView: pos=" + position);
                // Loads the picture from its path, center-cropped and scaled to picSize, with a
                // placeholder shown while it loads.
                Glide.with(parent.getContext()).load(mediaList.get(position).getPath()).placeholder
                        (R.drawable.default_img_bg).centerCrop().override(picSize, picSize).into(holder.imageView);
            }

            // The listener is replaced on every bind so it captures this cell's position. Storage
            // permissions are requested first; on denial the tap does nothing.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<String> permissions = new ArrayList<String>();
                    permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                    permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    requestPermission(permissions, true, new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            PublishQuestionActivity.this.onImageClick(position);
                        }

                        @Override
                        public void onDenied() {

                        }
                    });
                }
            });

            return convertView;
        }
    }

    /**
     * Shared by the grade and subject adapters, which inflate the same item layout.
     */
    class ConfigViewHolder {
        private TextView nameView;
    }

    /**
     * Highlights the cell at selectedGradePos in red. A tap on a named cell stores its position,
     * name and id, then redraws the grid; padding cells are ignored.
     */
    class GradeAdapter extends BaseAdapter {
        List<PublishQuestionGrade> grades;

        public GradeAdapter(List<PublishQuestionGrade> grades) {
            this.grades = grades;
        }

        @Override
        public int getCount() {
            return grades.size();
        }

        @Override
        public Object getItem(int position) {
            return grades.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ConfigViewHolder holder = null;
            if (convertView == null) {
                holder = new ConfigViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.grid_item_publish_config, null);
                holder.nameView = (TextView) convertView.findViewById(R.id.menu_name);
                convertView.setTag(holder);
            } else {
                holder = (ConfigViewHolder) convertView.getTag();
            }
            final PublishQuestionGrade grade = grades.get(position);
            final TextView textView = holder.nameView;
            textView.setText(grade.getGRADE_NAME());
            if (position == selectedGradePos) {
                textView.setTextColor(Color.RED);
            } else {
                textView.setTextColor(getResources().getColor(R.color.gray333_text_color));
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(grade.getGRADE_NAME())) {
                        selectedGradePos = position;
                        notifyDataSetChanged();
                        // Colours the tapped cell at once, without waiting for the redraw.
                        textView.setTextColor(Color.RED);
                        gradeName = grade.getGRADE_NAME();
                        gradeId = grade.getID();
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Works like GradeAdapter but for subjects, storing the position, name and id. It relies on
     * the redraw alone to colour the tapped cell.
     */
    class SubjectAdapter extends BaseAdapter {
        List<PublishQuestionSubject> subjects;

        public SubjectAdapter(List<PublishQuestionSubject> subjects) {
            this.subjects = subjects;
        }

        @Override
        public int getCount() {
            return subjects.size();
        }

        @Override
        public Object getItem(int position) {
            return subjects.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ConfigViewHolder holder = null;
            if (convertView == null) {
                holder = new ConfigViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.grid_item_publish_config, null);
                holder.nameView = (TextView) convertView.findViewById(R.id.menu_name);
                convertView.setTag(holder);
            } else {
                holder = (ConfigViewHolder) convertView.getTag();
            }
            final PublishQuestionSubject subject = subjects.get(position);
            final TextView textView = holder.nameView;
            textView.setText(subject.getSUBJECT_NAME());
            if (position == selectedSubjectPos) {
                textView.setTextColor(Color.RED);
            } else {
                textView.setTextColor(getResources().getColor(R.color.gray333_text_color));
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(subject.getSUBJECT_NAME())) {
                        selectedSubjectPos = position;
                        notifyDataSetChanged();
                        subjectName = subject.getSUBJECT_NAME();
                        subjectId = subject.getID();
                    }
                }
            });
            return convertView;
        }
    }
}
