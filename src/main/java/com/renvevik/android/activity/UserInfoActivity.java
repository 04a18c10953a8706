/*
 * Shows and edits the signed-in user's profile. onCreate loads it from the server, falling back
 * first to a cached copy of the last decrypted response and then to values in preferences. Edit
 * mode unlocks the name and student-number fields and the sex and age choice dialogs. Saving
 * either submits the form directly or, when a cropped avatar is pending, uploads the image,
 * records its path on the server and then submits the form. Server error code 10 makes each
 * request ask the token helper for a refresh, and onTokenCallback repeats that request by its
 * request code.
 */
package com.renvevik.android.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvevik.android.AppContext;
import com.renvevik.android.R;
import com.renvevik.android.helper.TokenHelper;
import com.renvevik.android.crop.CropActivity;
import com.renvevik.android.entry.LoadUserInfo;
import com.renvevik.android.entry.LoadUserInfoBase;
import com.renvevik.android.ui.ImageUploader;
import com.renvevik.android.ui.UploadTask;
import com.renvevik.android.utils.BookUtils;
import com.renvevik.android.utils.FileCache;
import com.renvevik.android.utils.FilePathUtil;
import com.renvevik.android.utils.FileUtils2;
import com.renvevik.android.utils.PreferenceUtils;
import com.renvevik.android.utils.StorageUtils;
import com.renvevik.android.widget.CircleView;

import java.io.File;
import java.lang.reflect.Type;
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

@ContentView(R.layout.activity_userinfo)
/**
 * 用户信息界面
 */
public class UserInfoActivity extends BaseActivity implements TokenHelper.TokenListener {
    private static final String TAG = "UserInfoActivity";

    /**
     * Request codes for the camera screen and the gallery picker; onActivityResult sends both
     * results on to the crop screen.
     */
    private static final int REQUEST_TAKE_PHOTO = 1023;
    private static final int REQUEST_PICK_PHOTO = 1024;
    public static final int REQUEST_LOGIN = 21;
    /**
     * Codes handed to refreshToken and gotoLogin; they come back through onTokenCallback or
     * onActivityResult, which repeat the matching request.
     */
    public static final int REQUEST_LOAD_INFO = 33;
    public static final int REQUEST_UPLOAD_PHOTO = 34;
    public static final int REQUEST_MODIFY_INFO = 35;
    /**
     * Created by the uploader in onCreate and passed back into uploader.upload when a cropped
     * avatar is saved.
     */
    public UploadTask uploadManager;
    public ImageUploader uploader;
    @ViewInject(R.id.user_icon)
    private CircleView userIcon;

    @ViewInject(R.id.user_account_icon)
    private ImageView userAccountIcon;
    @ViewInject(R.id.user_account)
    private TextView userAccount;

    /**
     * Server-side avatar path, set only by the crop branch of onActivityResult from
     * FileUtils2.buildPath("userphoto/"), the stored user id and the cropped file name.
     */
    private String uploadPhotoPath;


    @ViewInject(R.id.progress_text)
    private TextView progressText;
    @ViewInject(R.id.progress)
    private ProgressBar progressBar;
    @ViewInject(R.id.name_edit)
    private EditText nameEdit;
    @ViewInject(R.id.sex_no_setting)
    private TextView sexText;
    @ViewInject(R.id.edit_info)
    private TextView editButtonText;
    @ViewInject(R.id.age_no_setting)
    private TextView ageText;
    @ViewInject(R.id.num_edit)
    private EditText studentNoEdit;
    @ViewInject(R.id.submit)
    private Button submitButton;

    private ImageOptions imageOptions;
    /**
     * Local path of the cropped avatar; when non-empty, onSaveClick uploads the image before the
     * form is sent, and every activity result shows it in the avatar.
     */
    private String cropImagePath;
    /**
     * Set by the option adapter when a row is tapped, alongside the text view that modifyUserInfo
     * actually reads.
     */
    private String selectedSex;
    private String selectedAge;
    /**
     * Localized "not set" text, shown in place of missing values and compared against the fields
     * to detect an unset sex, age or student number.
     */
    private String noSettingText;
    private LoadUserInfo loadedUser;
    /**
     * Kept so the adapter's row click can dismiss the dialog that showChoiceDialog opened last.
     */
    private AlertDialog choiceDialog;
    private File userIconFile;
    /**
     * True while the form is editable; flipped only by toggleEditMode and checked before the sex
     * and age dialogs open.
     */
    private boolean editing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every avatar bind in this activity uses these options, so a failed load falls back to
        // the default login drawable.
        imageOptions = new ImageOptions.Builder()
                .setPlaceholderScaleType(ImageView.ScaleType.MATRIX)
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setFailureDrawableId(R.mipmap.default_sdk_login)
                .build();
        // Registers this activity so refresh outcomes arrive at onTokenCallback and onTokenFailed.
        mHelper.setOnTokenListener(this);
        noSettingText = getResources().getString(R.string.no_setting);
        loadUserInfo();
        // ensureDirectory creates only the last directory level.
        ensureDirectory(StorageUtils.getAppDirPath());
        // The name uses the thread's CPU time in milliseconds, giving for example
        // "usericon_1234.jpg" in the app directory.
        String avatarFileName = StorageUtils.getAppDirPath() + "usericon_" + "" + SystemClock.currentThreadTimeMillis() + ".jpg";
        userIconFile = new File(avatarFileName);
        uploader = new ImageUploader();
        uploadManager = uploader.createTask(getApplicationContext());
        // Upload progress drives the bar and label; completion continues the save chain rather
        // than ending it.
        uploader.setUploadListener(new ImageUploader.UploadListener() {
            @Override
            public void onProgress(int percent) {
                progressBar.setProgress(percent);
                progressText.setText("正在上传头像:" + percent + "%");
                // The progress views are hidden at 100 percent, before onSuccess or onFailure
                // arrives.
                if (percent == 100) {
                    hideProgress();
                }
            }

            @Override
            public void onSuccess() {
                // After the image is stored, uploadPhoto records its path on the server; that call
                // in turn submits the form through modifyUserInfo.
                uploadPhoto();
                hideProgress();
            }

            @Override
            public void onFailure() {
                hideProgress();
                Toast.makeText(getApplicationContext(), "修改失败", Toast.LENGTH_LONG).show();
            }

        });
    }

    /**
     * Both focusable flags are needed: while editing is false the fields cannot take focus, so
     * they cannot be typed into.
     */
    private void setEditable() {
        studentNoEdit.setFocusable(editing);
        nameEdit.setFocusable(editing);
        studentNoEdit.setFocusableInTouchMode(editing);
        nameEdit.setFocusableInTouchMode(editing);
    }

    private void showProgress() {
        progressText.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progressText.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }


    /**
     * GET with the session cookie; the body is decrypted with BookUtils.decryptJson before Gson
     * parses it into LoadUserInfoBase.
     */
    private void loadUserInfo() {
        RequestParams params = new RequestParams("https://www.appserver.example/applicationuser/v2/loadUserInfo");
        params.addHeader("Cookie", "JSESSIONID=" + AppContext.sessionId);
        params.addHeader("Content-Type", "application/json;charset=UTF-8");
        Log.d(TAG, "loadBook: url=" + params.toString());
        // The key is the MD5 of the request's string form, so repeated loads share one cache file
        // that onError reads back.
        final String key = MD5.md5(params.toString());// 缓存文件名
        final String cacheDir = FileUtil.getCacheDir("json").getAbsolutePath();
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                handleResponse(result);
            }

            public void handleResponse(String res) {
                try {
                    String resultJson = BookUtils.decryptJson(res);
                    Log.d(TAG, "onSuccess: +" + resultJson);
                    // The decrypted JSON is cached before its error code is checked, so non-zero
                    // responses are cached too.
                    FileCache.save(cacheDir, key, resultJson);

                    Type type = new TypeToken<LoadUserInfoBase>() {
                    }.getType();
                    Gson gson = new Gson();
                    LoadUserInfoBase loadUserInfoBase = gson.fromJson(resultJson, type);
                    int errorCode = loadUserInfoBase.getErrorCode();
                    // Code 0 fills the form, code 10 asks for a token refresh that reruns this
                    // load, and any other code is silently ignored.
                    if (errorCode == 0) {
                        loadedUser = loadUserInfoBase.getUser();
                        showUserInfo(loadedUser);
                    } else if (errorCode == 10) {
                        mHelper.refreshToken(REQUEST_LOAD_INFO, UserInfoActivity.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On a network error the cached JSON is parsed just like a live response; with no
                // cache, loadLocalUserInfo fills the account views from preferences.
                final String cacheFile = cacheDir + File.separator + key;
                String cachedJson = FileCache.read(cacheFile);   //获取缓存
                if (TextUtils.isEmpty(cachedJson)) {
                    loadLocalUserInfo();
                } else {
                    Type type = new TypeToken<LoadUserInfoBase>() {
                    }.getType();
                    Gson gson = new Gson();
                    LoadUserInfoBase loadUserInfoBase = gson.fromJson(cachedJson, type);
                    LoadUserInfo loadUserInfo = loadUserInfoBase.getUser();
                    showUserInfo(loadUserInfo);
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

    @Override
    public void onTokenCallback(int requestCode) {
        // Repeats whichever request got code 10 after the token has been refreshed; unknown codes
        // are ignored.
        switch (requestCode) {
            case REQUEST_LOAD_INFO:
                loadUserInfo();
                break;
            case REQUEST_UPLOAD_PHOTO:
                uploadPhoto();
                break;
            case REQUEST_MODIFY_INFO:
                modifyUserInfo();
                break;
        }
    }

    @Override
    public void onTokenFailed(int requestCode) {
        // A failed refresh sends the user to login with the same request code; onActivityResult
        // has branches for these codes that repeat the request.
        gotoLogin(this, requestCode);
    }

    @Override
    public void onTokenCleared() {

    }

    /**
     * Records the uploaded avatar on the server by POST. uploadPhotoPath must already be set by
     * the crop branch of onActivityResult. On code 0 the form is submitted next and the returned
     * photo URL is stored in preferences.
     */
    private void uploadPhoto() {
        RequestParams params = new RequestParams("https://www.appserver.example/applicationuser/v3/modifyStudentUserPhoto");
        // String.replace removes every "userphoto/" segment, so "userphoto/42_a.jpg" is sent as
        // "42_a.jpg".
        params.addBodyParameter("photo", uploadPhotoPath.replace("userphoto/", ""));
        params.addHeader("Cookie", "JSESSIONID=" + AppContext.sessionId);
        params.addHeader("Content-Type", "application/json;charset=UTF-8");
        Log.d(TAG, "loadBook: url=" + params.toString());

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                handleResponse(result);
            }

            public void handleResponse(String res) {
                try {
                    String resultJson = BookUtils.decryptJson(res);
                    Log.d(TAG, "onSuccess: +" + resultJson);
                    Type type = new TypeToken<LoadUserInfoBase>() {
                    }.getType();
                    Gson gson = new Gson();
                    LoadUserInfoBase loadUserInfoBase = gson.fromJson(resultJson, type);
                    int errorCode = loadUserInfoBase.getErrorCode();
                    if (errorCode == 0) {
                        // Chaining the form submission here means a successful avatar change is
                        // always followed by the profile save.
                        modifyUserInfo();
                        String userPhoto = loadUserInfoBase.getUser().getUSER_PHOTO();
                        PreferenceUtils.putPreference(UserInfoActivity.this, LoginActivity.KEY_USER_IMAGE, userPhoto);
                    } else if (errorCode == 10) {
                        mHelper.refreshToken(REQUEST_UPLOAD_PHOTO, UserInfoActivity.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Errors and cancels are only logged; the user sees no message for this step.
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                cex.printStackTrace();
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Checks the form, converts display values back to server codes and sends them. onSaveClick
     * hides the save button first, so every path that stops short of success shows it again.
     */
    private void modifyUserInfo() {
        // One timestamp feeds both the cTime parameter and the signature, so the two must agree.
        String currentTimeMillis = "" + System.currentTimeMillis();
        final String name = nameEdit.getText().toString().trim();

        if (TextUtils.isEmpty(name)) {
            showToast("昵称不能为空！");
            submitButton.setVisibility(View.VISIBLE);
            return;
        }
        String sex = sexText.getText().toString();
        // Only "男" and "女" are mapped, to "1" and "2"; any other text, including the not-set text,
        // passes through unchanged and is caught below.
        if (sex.equals("男")) {
            sex = "1";
        } else if (sex.equals("女")) {
            sex = "2";
        }

        // Signature is the MD5 of name, "|" and the timestamp; for the name "Ann" at time 1000 it
        // is md5("Ann|1000").
        String sign = MD5.md5(name + "|" + currentTimeMillis);
        RequestParams params = new RequestParams("https://www.appserver.example/applicationuser/v2/modifyUserInfo");
        params.addBodyParameter("name", name);
        // Sex is required; returning here discards the partly filled params.
        if (sex.equals(noSettingText)) {
            showToast("请选择性别");
            submitButton.setVisibility(View.VISIBLE);
            return;
        }
        params.addBodyParameter("sex", sex);
        String studentNo = studentNoEdit.getText().toString().trim();
        // An unset student number is sent as an empty string, so it is optional while sex and age
        // are required.
        if (studentNo.equals(noSettingText)) {
            studentNo = "";
        }
        params.addBodyParameter("studentNo", studentNo);
        String age = ageText.getText().toString().trim();
        if (age.equals(noSettingText)) {
            showToast("请选择年龄");
            submitButton.setVisibility(View.VISIBLE);
            return;
        }
        // The unit suffix is removed, so "23岁" is sent as "23".
        params.addBodyParameter("age", age.replace("岁", ""));
        params.addBodyParameter("cTime", currentTimeMillis);
        params.addBodyParameter("sign", sign);
        params.addHeader("Cookie", "JSESSIONID=" + AppContext.sessionId);
        params.addHeader("Content-Type", "application/json;charset=UTF-8");
        Log.d(TAG, "loadBook: url=" + params.toString());

        x.http().get(params, new Callback.CommonCallback<String>() {


            @Override
            public void onSuccess(String result) {
                handleResponse(result);
            }

            public void handleResponse(String res) {
                try {
                    String resultJson = BookUtils.decryptJson(res);
                    Log.d(TAG, "onSuccess: +" + resultJson);

                    Type type = new TypeToken<LoadUserInfoBase>() {
                    }.getType();
                    Gson gson = new Gson();
                    LoadUserInfoBase loadUserInfoBase = gson.fromJson(resultJson, type);
                    int errorCode = loadUserInfoBase.getErrorCode();
                    // Success stores the new name, broadcasts the change, shows a toast and closes
                    // the screen; code 10 refreshes the token and reruns this method; other codes
                    // show the server's message and restore the save button.
                    if (errorCode == 0) {
                        PreferenceUtils.putPreference(UserInfoActivity.this, LoginActivity.KEY_USER_NAME, name);
                        sendLoginBroadcast();
                        showToast(getResources().getString(R.string.modify_success));
                        UserInfoActivity.this.finish();
                    } else if (errorCode == 10) {
                        mHelper.refreshToken(REQUEST_MODIFY_INFO, UserInfoActivity.this);
                    } else {
                        submitButton.setVisibility(View.VISIBLE);
                        Toast.makeText(UserInfoActivity.this, loadUserInfoBase.getErrorInfo(), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    // A decrypt or parse failure restores the save button but shows no message.
                    submitButton.setVisibility(View.VISIBLE);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                submitButton.setVisibility(View.VISIBLE);
                showToast(getResources().getString(R.string.modify_fail));
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                submitButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Fills the form from a server user record and copies the name and photo URL into preferences,
     * where loadLocalUserInfo reads them when the server and cache are unavailable.
     */
    private void showUserInfo(LoadUserInfo loadUserInfo) {

        noSettingText = getResources().getString(R.string.no_setting);
        String name = loadUserInfo.getUSER_NAME();     //获取用户名称
        String image = loadUserInfo.getUSER_PHOTO();   //获取用户头像
        nameEdit.setText(name);
        x.image().bind(userIcon, image, imageOptions, null); //加载用户头像

        int userAge = loadUserInfo.getUSER_AGE();
        String age;
        // Age 0 means unset; otherwise 18 becomes "18岁", which modifyUserInfo strips back to "18".
        if (userAge == 0) {
            age = noSettingText;
        } else {
            age = userAge + "岁";
        }
        ageText.setText(age);

        String storedStudentNo = loadUserInfo.getSTUDENT_NO();
        String studentNo;
        if (TextUtils.isEmpty(storedStudentNo)) {
            studentNo = noSettingText;
        } else {
            studentNo = storedStudentNo;
        }
        // The not-set text goes into the EditText itself; the focus handlers remove it once the
        // field gains focus.
        studentNoEdit.setText(studentNo);


        String storedSex = loadUserInfo.getUSER_SEX();
        String sex;
        // Server codes "1" and "2" become "男" and "女", an empty value becomes the not-set text,
        // and any other value is shown as received.
        if (TextUtils.isEmpty(storedSex)) {
            sex = noSettingText;
        } else if (storedSex.equals("1")) {
            sex = "男";
        } else if (storedSex.equals("2")) {
            sex = "女";
        } else {
            sex = storedSex;
        }
        sexText.setText(sex);
        PreferenceUtils.putPreference(UserInfoActivity.this, LoginActivity.KEY_USER_NAME, loadUserInfo.getUSER_NAME());
        PreferenceUtils.putPreference(UserInfoActivity.this, LoginActivity.KEY_USER_IMAGE, loadUserInfo.getUSER_PHOTO());
    }

    @Event(R.id.user_info_back)
    private void onBackClick(View v) {
        this.finish();
    }

    @Event(R.id.edit_info)
    private void onEditClick(View v) {
        // Toggles between view and edit mode.
        toggleEditMode();
    }

    private void toggleEditMode() {
        // Leaving edit mode only locks the fields and hides save; edited values stay as typed. The
        // crop branch of onActivityResult also calls this, flipping whichever mode is current.
        editing = !editing;
        setEditable();
        if (editing) {
            editButtonText.setText("取消");
            submitButton.setVisibility(View.VISIBLE);
        } else {
            editButtonText.setText("编辑");
            submitButton.setVisibility(View.GONE);
        }
    }

    @Event(R.id.submit)
    private void onSaveClick(View v) {
        // Hidden first: modifyUserInfo shows it again when a check stops the request.
        submitButton.setVisibility(View.GONE);
        // Without a cropped image only the form is sent; otherwise the image upload starts and the
        // listener set in onCreate carries on to uploadPhoto and then modifyUserInfo.
        if (TextUtils.isEmpty(cropImagePath)) {
            modifyUserInfo();
        } else {
            uploader.upload(uploadManager, uploadPhotoPath, cropImagePath);
            showProgress();
        }
    }

    @Event(value = R.id.name_edit, type = View.OnFocusChangeListener.class)
    private void onNameFocusChange(View v, boolean focus) {
        Log.d(TAG, "nameEdit: focus=" + focus);
        // On gaining focus every occurrence of the not-set text is removed and the cursor moves to
        // the end, so typing does not land after the placeholder.
        if (focus) {
            String nameStr = nameEdit.getText().toString();
            String text = nameStr.replace(getResources().getString(R.string.no_setting), "");
            nameEdit.setText(text);
            nameEdit.setSelection(text.length());
        }
    }

    @Event(value = R.id.num_edit, type = View.OnFocusChangeListener.class)
    private void onStudentNoFocusChange(View v, boolean focus) {
        Log.d(TAG, "studentNoEdit: focus=" + focus);
        // Same placeholder removal as the name field.
        if (focus) {
            String nameStr = studentNoEdit.getText().toString();
            String text = nameStr.replace(getResources().getString(R.string.no_setting), "");
            studentNoEdit.setText(text);
            studentNoEdit.setSelection(text.length());
        }
    }

    @Event(R.id.add_photo)
    private void onCameraClick(View v) {
        // Both avatar entry points request permissions and then open the same photo dialog; denial
        // does nothing. This one also asks for read access.
        ArrayList<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.CAMERA);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        requestPermission(permissions, true, new PermissionCallback() {
            @Override
            public void onGranted() {
                showPhotoDialog();
            }

            @Override
            public void onDenied() {
            }
        });
    }

    @Event(R.id.pick_photo_layout)
    private void onAlbumClick(View v) {
        ArrayList<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.CAMERA);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        requestPermission(permissions, true, new PermissionCallback() {
            @Override
            public void onGranted() {
                showPhotoDialog();
            }

            @Override
            public void onDenied() {
            }
        });
    }

    @Event(R.id.name_show)
    private void onNameClick(View v) {
        // requestFocus only succeeds while the field is focusable, that is in edit mode; the
        // keyboard is requested either way.
        showKeyboard(nameEdit, UserInfoActivity.this);
    }

    @Event(R.id.num_show)
    private void onStudentNoClick(View v) {
        showKeyboard(studentNoEdit, UserInfoActivity.this);
    }

    @Event(R.id.sex_show)
    private void onSexClick(View v) {
        // The dialog opens only in edit mode; the one-character labels tell the adapter this is a
        // sex choice.
        if (editing) {

            List<String> items = new ArrayList<>();
            items.add("男");
            items.add("女");
            showChoiceDialog(items, getResources().getString(R.string.title_sex));
        }
    }

    @Event(R.id.age_show)
    private void onAgeClick(View v) {
        if (editing) {
            List<String> items = new ArrayList<>();
            // 99 labels from "1岁" to "99岁"; each has at least two characters, which the adapter
            // uses to tell ages from sexes.
            for (int i = 1; i <= 99; i++) {
                items.add(i + "岁");
            }
            showChoiceDialog(items, getResources().getString(R.string.title_age));
        }
    }

    public void showKeyboard(EditText et, Context context) {
        // Focuses the field, then asks the input method manager to show the soft keyboard with
        // SHOW_FORCED and toggles it with the same flag.
        et.requestFocus();
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(et, InputMethodManager.SHOW_FORCED);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * Fallback when both the server and the cache fail. The stored name goes into the account
     * label rather than the name field.
     */
    private void loadLocalUserInfo() {
        String name = PreferenceUtils.getPreference(x.app(), LoginActivity.KEY_USER_NAME, "").toString();
        String image = PreferenceUtils.getPreference(x.app(), LoginActivity.KEY_USER_IMAGE, "").toString();
        // The cast expects the login type to be stored as an Integer.
        int loginType = (int) PreferenceUtils.getPreference(x.app(), LoginActivity.KEY_LOGIN_TYPE, 0);
        userAccount.setText(name);
        x.image().bind(userIcon, image, imageOptions, null);
        // Types 2 to 4 each select an account icon; 0, 1 and any other value leave the icon as
        // laid out.
        switch (loginType) {
            case 0:
                break;
            case 1:
                break;
            case 2:
                userAccountIcon.setImageResource(R.mipmap.skyblue_logo_wechat_checked);
                break;
            case 3:
                userAccountIcon.setImageResource(R.mipmap.skyblue_logo_sinaweibo_checked);
                break;
            case 4:
                userAccountIcon.setImageResource(R.mipmap.skyblue_logo_qq_checked);
                break;

        }
    }


    private void showPhotoDialog() {
        // Reuses the multi_video layout, relabelling its buttons for camera and local picture;
        // each button dismisses the dialog before acting.
        View view = LayoutInflater.from(this).inflate(R.layout.multi_video, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
        Button btnTakePhoto = (Button) view.findViewById(R.id.btn_start_video);
        btnTakePhoto.setText(getResources().getString(R.string.start_camera));
        Button btnLocalImg = (Button) view.findViewById(R.id.btn_local_video);
        btnLocalImg.setText(getResources().getString(R.string.local_pic));
        View btnCancel = view.findViewById(R.id.btn_cancel);
        btnTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                takePhoto();
            }
        });
        btnLocalImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                pickPhoto();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void takePhoto() {
        ArrayList<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.CAMERA);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        requestPermission(permissions, true, new PermissionCallback() {
            @Override
            public void onGranted() {
                // The camera screen returns the captured file path in the "result_path" extra.
                Intent intent = new Intent(UserInfoActivity.this, TakePhoto.class);
                startActivityForResult(intent, REQUEST_TAKE_PHOTO);
            }

            @Override
            public void onDenied() {
            }
        });

    }

    private void pickPhoto() {
        ArrayList<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        requestPermission(permissions, true, new PermissionCallback() {
            @Override
            public void onGranted() {
                Intent intent = new Intent(Intent.ACTION_PICK);
                // The gallery pick is limited to images under the internal content URI.
                intent.setDataAndType(MediaStore.Images.Media.INTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, REQUEST_PICK_PHOTO);
            }

            @Override
            public void onDenied() {
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult: data=" + data);
        // Results with no data, or with the logout result code, are ignored entirely.
        if (data != null && resultCode != LoginActivity.RESULT_LOGOUT) {
            // Request codes are tested first. Crop results are recognised by their result code
            // instead, because crop is started with request code 10. Request code 30 resolves a
            // content URI to a file path and calls uploadPhoto straight away.
            if (requestCode == 30) {
                cropImagePath = FilePathUtil.getPath(this, data.getData());
                if (cropImagePath != null) {
                    uploadPhoto();
                }
            } else if (requestCode == REQUEST_TAKE_PHOTO) {
                String path = data.getStringExtra("result_path");
                // The camera path becomes a file URI; both photo sources hand their URI to
                // CropActivity under "crop_img_uri".
                Uri uri = Uri.fromFile(new File(path));
                if (uri != null) {
                    Intent intent = new Intent(UserInfoActivity.this, CropActivity.class);
                    Bundle extras = new Bundle();
                    extras.putParcelable("crop_img_uri", uri);
                    intent.putExtras(extras);
                    startActivityForResult(intent, 10);
                }

            } else if (requestCode == REQUEST_PICK_PHOTO) {
                Uri uri = data.getData();
                if (uri != null) {
                    Intent intent = new Intent(UserInfoActivity.this, CropActivity.class);
                    Bundle extras = new Bundle();
                    extras.putParcelable("crop_img_uri", uri);
                    intent.putExtras(extras);
                    startActivityForResult(intent, 10);
                }
            } else if (resultCode == CropActivity.RESULT_CROP) {
                // The crop screen returns the cropped file path under the same key. With path
                // "/x/crop_5.jpg" and stored user id 42, the upload path ends in "42_crop_5.jpg";
                // with no stored id a random UUID is used.
                cropImagePath = data.getStringExtra("crop_img_uri");
                String fileName = cropImagePath.substring(cropImagePath.lastIndexOf("/") + 1);
                uploadPhotoPath = FileUtils2.buildPath("userphoto/") + PreferenceUtils.getPreference(x.app(), AppContext.USER_ID_KEY, UUID.randomUUID().toString()) + "_"+ fileName;
                // Flipping edit mode here makes the save button available when editing was off.
                toggleEditMode();
            } else if (requestCode == REQUEST_LOAD_INFO) {
                loadUserInfo();
            } else if (requestCode == REQUEST_UPLOAD_PHOTO) {
                uploadPhoto();
            } else if (requestCode == REQUEST_MODIFY_INFO) {
                modifyUserInfo();
            }
            // After any branch, a pending crop is shown in the avatar as a preview before it is
            // uploaded.
            if (!TextUtils.isEmpty(cropImagePath)) {
                x.image().bind(userIcon, cropImagePath, imageOptions, null);
            }
        }

    }

    private void ensureDirectory(String dir) {
        File localDir = new File(dir);
        // mkdir creates only the final directory level, and its return value is ignored.
        if (!localDir.exists()) {
            localDir.mkdir();
        }
    }

    private String saveCroppedBitmap() {
        // Decodes the cropped image with 400 by 400 passed as the size bounds, saves it as PNG
        // under "takePhoto/" named by the current milliseconds, and returns the full path.
        Bitmap bitmap = FilePathUtil.decodeBitmap(cropImagePath, 400, 400);
        String dir = StorageUtils.getAppDirPath() + "takePhoto/";
        String picName = System.currentTimeMillis() + ".png";
        FilePathUtil.saveBitmap(bitmap, dir, picName);
        return dir + picName;

    }

    /**
     * 显示弹出选择框
     */
    private void showChoiceDialog(List<String> items, String title) {
        // The view is set on the window after show(), because AlertDialog installs its own layout
        // when first shown.
        View view = LayoutInflater.from(this).inflate(R.layout.user_modify, null);

        ListView listView = (ListView) view.findViewById(R.id.user_modify_listview);

        TextView txtTitle = (TextView) view.findViewById(R.id.user_modify_title);
        txtTitle.setText(title);

        OptionAdapter itemAdapter = new OptionAdapter(items);
        listView.setAdapter(itemAdapter);

        // Each call replaces the stored dialog, so rows always dismiss the one most recently
        // shown.
        choiceDialog = new AlertDialog.Builder(this).create();
        choiceDialog.show();
        Window window = choiceDialog.getWindow();
        window.setContentView(view);
    }

    private void sendLoginBroadcast() {
        // Broadcasts "action_login" after a successful profile change so receivers registered for
        // that action can react.
        Intent intent = new Intent("action_login");
        UserInfoActivity.this.sendBroadcast(intent);
    }

    /**
     * 控制item的View
     */
    class ViewHolder {
        /**
         * Row views are looked up once per inflated row and kept in the view's tag for reuse.
         */
        private TextView label;
        private View itemLayout;

    }

    /**
     * 弹出选择框的适配器
     */
    class OptionAdapter extends BaseAdapter {
        /**
         * Holds the list passed in by showChoiceDialog.
         */
        List<String> items;
        /**
         * -1 means nothing is selected; the setter only stores the value and getView does not read
         * it.
         */
        private int selectedIndex = -1;

        public OptionAdapter(List<String> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Recycled rows keep their holder in the tag; the click listener is replaced on every
            // call because a recycled row may show another label.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.lv_item, null);
                holder.label = (TextView) convertView.findViewById(R.id.lv_item_tv);
                holder.itemLayout = convertView.findViewById(R.id.item_layout);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final String label = items.get(position);
            holder.label.setText(label);
            holder.itemLayout
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (choiceDialog.isShowing()) {
                                choiceDialog.dismiss();
                            }
                            // One-character labels ("男" or "女") set the sex and anything longer
                            // sets the age, so option labels must keep these lengths.
                            if (label.length() == 1) {
                                selectedSex = label;
                                sexText.setText(selectedSex);
                            } else {
                                selectedAge = label;
                                ageText.setText(selectedAge);
                            }
                        }
                    });
            return convertView;
        }
    }
}
