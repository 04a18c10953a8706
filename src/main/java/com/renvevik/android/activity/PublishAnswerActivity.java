/*
 * Lets the user answer a question with text plus up to three images, then posts it, signed with an
 * MD5 over channel, time and question id and carrying the session cookie. mediaList is built so
 * its last entry is a placeholder with an empty path, which the grid draws as the "add" tile, so
 * every size check subtracts one for it. A successful reply is copied into a CustomAnswer and
 * returned to the caller with result code 2. Error code 10 asks the token helper to refresh, and
 * onTokenCallback then resubmits. The submitting flag and the disabled submit button block a
 * second post while one is in flight.
 */
package com.renvevik.android.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.renvevik.android.entry.ReplyAnswer;
import com.renvevik.android.ui.ImageUploader;
import com.renvevik.android.ui.UploadTask;
import com.renvevik.android.utils.BookUtils;
import com.renvevik.android.utils.FilePathUtil;
import com.renvevik.android.widget.MenuGridView;
import com.taobao.openimui.entity.CustomAnswer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 回答问题的界面
 */
@ContentView(R.layout.activity_reply)
public class PublishAnswerActivity extends BaseActivity implements TokenHelper.TokenListener {

  /**
   * Intent extra keys: the first three are read in onCreate, and EXTRA_SUBMIT_ANSWER carries the
   * posted answer back to the caller.
   */
  public static final String EXTRA_QUESTION_ID = "question_id";
  public static final String EXTRA_AT_USER_ID = "at_user_id";
  public static final String EXTRA_AT_USER_NAME = "at_user_name";
  public static final String EXTRA_SUBMIT_ANSWER = "submit_answer";
  /**
   * Request code matched in onActivityResult for a result that lists image paths to remove from
   * mediaList.
   */
  public static final int REQUEST_EDIT_PICS = 6;
  private static final String TAG = "PublishAnswerActivity";

  public ImageUploader imageUploader;
  public UploadTask uploadTask;

  @ViewInject(R.id.edit_content)
  private EditText       contentEdit;
  @ViewInject(R.id.btn_reply_submit)
  private TextView       submitButton;
  @ViewInject(R.id.question_pic_grid)
  private MenuGridView   picGrid;
  @ViewInject(R.id.progress)
  private ProgressBar    progressBar;

  /**
   * Side of each square thumbnail in pixels, 20% of the screen width; for example, a 1080 px wide
   * screen gives (int) 216.0 = 216.
   */
  private int              thumbSize;
  /**
   * Chosen images followed by one placeholder entry for the "add" tile, so n real images give size
   * n + 1.
   */
  private List<LocalMedia> mediaList;
  private PicGridAdapter   picAdapter;

  private int     questionId;
  private int     atUserId;
  private String  atUserName;
  /**
   * Set only from request code 30 results; the grid is refreshed when the path resolves, but
   * nothing shown here reads the value.
   */
  private String  pickedImagePath;
  /**
   * True from the start of submitAnswer until a callback clears it; onSubmitClick refuses to send
   * while it is set.
   */
  private boolean submitting;

  /**
   * 提交按钮
   */
  @Event(value = R.id.btn_reply_submit)
  private void onSubmitClick(View view) {
    // A size above 1 means at least one real image besides the add tile. Text is trimmed only for
    // this check, so whitespace-only text counts as empty, but submitAnswer sends the untrimmed
    // text.
    final String content = contentEdit.getText().toString().trim();
    //有图片或有文字，且不在提交中时才提交
    if ((mediaList.size() > 1 || !TextUtils.isEmpty(content)) && !submitting) {
      submitAnswer();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Token refresh results for this activity come back through onTokenCallback, onTokenFailed and
    // onTokenCleared below.
    mHelper.setOnTokenListener(this);
    //尺寸
    thumbSize = (int) (MainActivity.screenWidth * 0.2);
    //图片列表
    mediaList = new ArrayList<>();
    // The empty-path entry is the "add" placeholder and must stay last, because the adapter and
    // submitAnswer both treat the last index as not being a real image.
    mediaList.add(new LocalMedia(""));
    picAdapter = new PicGridAdapter();
    picGrid.setAdapter(picAdapter);
    //初始化回答问题所用的数据
    Intent intent = getIntent();
    // Missing extras default to 0. An atUserId of 0 later means no atUserid parameter is sent.
    questionId = intent.getIntExtra(EXTRA_QUESTION_ID, 0);
    atUserId = intent.getIntExtra(EXTRA_AT_USER_ID, 0);
    atUserName = intent.getStringExtra(EXTRA_AT_USER_NAME);
  }

  /**
   * 提交答案
   */
  private void submitAnswer() {
    // Marked busy before anything else, so a second tap during the request is ignored until
    // onError, onCancelled or onFinished clears the flag.
    submitting = true;
    progressBar.setVisibility(View.VISIBLE);
    // The same cTime string goes into the signature and into the cTime parameter, so the server
    // can rebuild the sign, for example "<channel>|<cTime>|42" for question 42.
    String cTime = System.currentTimeMillis() + "";
    //拼接加密的参数
    String signs = getResources().getString(R.string.suny_channel)
        + "|" + cTime + "|" + questionId;
    String sign = MD5.md5(signs);
    RequestParams params = new RequestParams("https://www.service.example/applicationuser/v2/submitAnswer");
    //拼接参数
    params.addBodyParameter("channelid", getResources().getString(R.string.suny_channel));
    params.addBodyParameter("qid", "" + questionId);
    params.addBodyParameter("content", contentEdit.getText().toString());
    //上传图片
    if (mediaList.size()>1){
      params.setMultipart(true);
      // Stops before the last index to skip the placeholder; with size 3 it adds entries 0 and 1
      // as two files under the repeated key "images".
      for (int i=0;i<mediaList.size()-1;i++){
        LocalMedia media=mediaList.get(i);
        File file=new File(media.getPath());
        params.addBodyParameter("images",file,null);
      }
    }

    if (atUserId != 0) {
      params.addBodyParameter("atUserid", "" + atUserId);
    }
    params.addBodyParameter("cTime", cTime);
    params.addBodyParameter("sign", sign);

    params.addHeader("Cookie", "JSESSIONID=" + AppContext.sessionId);
    params.addHeader("Content-Type", "application/json;charset=UTF-8");

    Log.d(TAG, "loadData: url=" + params.toString());

    // The button stays disabled until one of the callbacks re-enables it.
    submitButton.setEnabled(false);
    x.http().post(params, new Callback.CommonCallback<String>() {
      @Override
      public void onSuccess(String s) {
        onResponse(s);
      }

      // Not a callback override but a helper called from onSuccess. It decrypts the body, parses a
      // ReplyAnswer and branches on its error code. Any decryption or parsing exception lands in
      // the catch block.
      public void onResponse(String jsonResp) {
        submitButton.setEnabled(true);
        progressBar.setVisibility(View.GONE);
        try {
          jsonResp = BookUtils.decryptJson(jsonResp);
          Log.d(TAG, "onSuccess: +" + jsonResp);
          Gson gson = new Gson();
          ReplyAnswer answerInfo = gson.fromJson(jsonResp, new TypeToken<ReplyAnswer>() {
          }.getType());
          // Code 0 means success, and 10 starts a token refresh. Any other code does nothing here
          // beyond the reset done in onFinished, so the user stays on the screen without a
          // message.
          switch (answerInfo.getErrorCode()) {
            case 0:
              // 把返回的答案复制到CustomAnswer中
              CustomAnswer answer = new CustomAnswer();
              answer.setIMAGES_LARGE(answerInfo.getIMAGES_LARGE());
              answer.setAT_USER_NAME(answerInfo.getAT_USER_NAME());
              answer.setUSER_ID(answerInfo.getUSER_ID());
              answer.setA_STATUS(answerInfo.getA_STATUS());
              answer.setA_CONTENT(answerInfo.getA_CONTENT());
              answer.setIS_MYSELF(answerInfo.getIS_MYSELF());
              answer.setQ_ID(answerInfo.getQ_ID());
              answer.setCREATE_TIME(answerInfo.getCREATE_TIME());
              answer.setUSER_PHOTO(answerInfo.getUSER_PHOTO());
              answer.setUSER_NAME(answerInfo.getUSER_NAME());
              answer.setAT_USER_ID(answerInfo.getAT_USER_ID());
              answer.setID(answerInfo.getID());

              Intent intent = new Intent();
              intent.putExtra(EXTRA_SUBMIT_ANSWER, answer);
              // Result code 2 with the answer under EXTRA_SUBMIT_ANSWER is what the calling screen
              // receives on success.
              setResult(2, intent);

              submitting = false;
              finish();
              break;
            case 10:
              // After a successful refresh, onTokenCallback calls submitAnswer again, which
              // rebuilds the signature with a new cTime.
              mHelper.refreshToken(5, PublishAnswerActivity.this);
              break;
            default:
              break;
          }
        } catch (Exception e) {
          submitting = false;
          progressBar.setVisibility(View.GONE);
          e.printStackTrace();
          showToast("提交答案失败！");
        }
      }

      @Override
      public void onError(Throwable throwable, boolean isOnCallback) {
        submitButton.setEnabled(true);
        progressBar.setVisibility(View.GONE);
        submitting = false;
        showToast("提交答案失败！");
      }

      @Override
      public void onCancelled(Callback.CancelledException e) {
        submitButton.setEnabled(true);
        progressBar.setVisibility(View.GONE);
        submitting = false;
      }

      // Re-enables the button, hides progress and clears submitting for whatever outcome ended the
      // request.
      @Override
      public void onFinished() {
        submitButton.setEnabled(true);
        progressBar.setVisibility(View.GONE);
        submitting = false;
      }
    });
  }

  //=================Token回调=============================

  @Override
  public void onTokenCallback(int requestCode) {
    // The request code is ignored, so any successful refresh resubmits the whole answer.
    submitAnswer();
  }

  @Override
  public void onTokenFailed(int requestCode) {

  }

  @Override
  public void onTokenCleared() {

  }

  //=======================获取（或编辑）图片============================================

  class PicGridAdapter extends BaseAdapter {

    /**
     * The count includes the placeholder, so the grid always has one more cell than there are
     * chosen images.
     */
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
    public View getView(final int position, View convertView, final ViewGroup parent) {
      PicViewHolder holder;
      if (convertView == null) {
        holder = new PicViewHolder();
        convertView = getLayoutInflater().inflate(R.layout.question_pic_grid_item, null);
        holder.imageView = (ImageView) convertView.findViewById(R.id.pic_imageview);
        convertView.setTag(holder);
      } else {
        holder = (PicViewHolder) convertView.getTag();
      }
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
          ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      params.width = thumbSize;
      params.height = thumbSize;
      holder.imageView.setLayoutParams(params);
      // The transparent drawable wipes any image Glide left on a recycled view, and the background
      // selector then shows the add icon.
      if (position == mediaList.size() - 1) {//最后一张是“添加”

        Drawable drawable = new ColorDrawable(0);
        holder.imageView.setImageDrawable(drawable);
        holder.imageView.setBackgroundResource(R.drawable.add_pic_selector);
      } else { //显示已选的图片
        // override() loads the image at the thumbnail size instead of at full resolution.
        Glide.with(parent.getContext()).load(mediaList.get(position).getPath())
            .placeholder(R.drawable.default_img_bg).centerCrop()
                //根据控件大小加载合适的图片
            .override(thumbSize, thumbSize).into(holder.imageView);
      }
      holder.imageView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // A tap on a real image opens a preview of a copy of the list without the placeholder,
          // starting at the tapped position.
          if (position < mediaList.size() - 1) {
            List<LocalMedia> dataSources = new ArrayList<>();
            dataSources.addAll(mediaList);
            dataSources.remove(mediaList.size() - 1);
            ImagePreviewActivity.startPreview(PublishAnswerActivity.this, dataSources, dataSources, 3, position);
          } else {
            // Size 4 means three real images plus the placeholder, which is the limit the toast
            // states.
            if (mediaList.size() >= 4) {
              showToast("最多可上传3张图片");
            } else {
              Intent intent = new Intent(PublishAnswerActivity.this, ImageSelectorActivity.class);
              // Tells the selector how many images are already chosen; for example, size 3 gives
              // 2.
              intent.putExtra("extra_already_num", mediaList.size() - 1);
              // The result returns as request code 3, whose "outputList" is appended by
              // updateMediaList.
              startActivityForResult(intent, 3);
            }
          }
        }
      });
      return convertView;
    }
  }

  /**
   * Builds a dialog offering the camera or a gallery pick; both start with request code 3, and
   * each button dismisses the dialog first.
   */
  private void showPicChooser() {
    View view = LayoutInflater.from(this).inflate(R.layout.multi_video, null);
    final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
    Button startVideo = (Button) view.findViewById(R.id.btn_start_video);
    startVideo.setText(getResources().getString(R.string.start_camera));
    Button localFile = (Button) view.findViewById(R.id.btn_local_video);
    localFile.setText(getResources().getString(R.string.local_pic));
    startVideo.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View arg0) {
        dialog.dismiss();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_FINISH_ON_COMPLETION, true);
        startActivityForResult(intent, 3);
      }
    });

    localFile.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View arg0) {
        dialog.dismiss();
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.INTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, 3);
      }
    });
    view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    });
    dialog.show();
    dialog.setCanceledOnTouchOutside(true);
  }

  class PicViewHolder {
    private ImageView imageView;

  }

  /**
   * Results without data, such as a picker closed with back, are ignored for every request code.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    Log.d(TAG, "onActivityResult: data=" + data);
    if (data != null) {
      if (requestCode == 30) {
        pickedImagePath = FilePathUtil.getPath(this, data.getData());
        if (pickedImagePath != null) {
          picAdapter.notifyDataSetChanged();
        }
      } else if (requestCode == 3) {       //选择的图片
        // New picks are appended to the current images.
        ArrayList<LocalMedia> localMediaList = (ArrayList<LocalMedia>) data.getSerializableExtra("outputList");
        updateMediaList(localMediaList, false);
        return;
      } else if (requestCode == REQUEST_EDIT_PICS) {
        // Removes each entry that matches a returned path, then redraws the grid.
        List<CharSequence> pics = data.getCharSequenceArrayListExtra(PhotoPrewActivity.EXTRA_PIC_PATHS);
        for (CharSequence path : pics) {
          mediaList.remove(new LocalMedia(path.toString()));
        }
        picAdapter.notifyDataSetChanged();
      } else if (requestCode == 68) {
        List<LocalMedia> localMediaList = (List<LocalMedia>) data.getSerializableExtra("outputList");
        updateMediaList(localMediaList, true);
      }
    }
  }

  /**
   * 更新图片列表
   */
  private void updateMediaList(List<LocalMedia> localMediaList, boolean isCameraMedia) {
    // Appending: [a, +] with picks [b, c] becomes [a], then [a, b, c], then [a, b, c, +]. With
    // isCameraMedia the old list is cleared, giving [b, c, +].
    if (isCameraMedia) {
      //清空原有列表
      mediaList.clear();
    } else {
      //最后一张是“添加”，先移除
      mediaList.remove(mediaList.size() - 1);
    }
    //添加选择的图片
    mediaList.addAll(localMediaList);
    //再次添加“添加”
    mediaList.add(new LocalMedia(""));
    //更新UI
    picAdapter.notifyDataSetChanged();
  }
}
