/*
 * Sets the password for a phone number received in the intent and registers it with the server.
 * Once the two entries match and have at least 6 characters, the password is MD5-hashed, signed
 * together with the phone number and a timestamp, and posted. On error code 0 the activity returns
 * result 221 with the phone number and the hashed password, and stores the user's shared code in
 * preferences.
 */
package com.renvevik.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvevik.android.R;
import com.renvevik.android.entry.PhoneRegist;
import com.renvevik.android.utils.BookUtils;
import com.renvevik.android.utils.PreferenceUtils;

import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 类描述：设置密码
 */
@ContentView(R.layout.activity_set_pwd)
public class SetPwdActivity extends BaseActivity {
    private static final String TAG = "SetPwdActivity";

    /**
     * Result extra keys that the caller reads from the returned Intent.
     */
    public static final String EXTRA_PHONE_NO = "phone_no";
    public static final String EXTRA_PHONE_PWD = "phone_pwd";

    @ViewInject(R.id.userPwd)
    private EditText pwdInput;

    @ViewInject(R.id.userPwdAgain)
    private EditText pwdAgainInput;

    private String phoneNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The phone number comes from the "login_phone" extra.
        phoneNo = intent.getStringExtra("login_phone");

    }

    @Event(R.id.back_btn)
    private void onBackClick(View v) {
        finish();
    }

    @Event(R.id.submit_btn)
    private void onSubmitClick(View v) {
        String userPwd = pwdInput.getText().toString().trim();
        String userPwdAgain = pwdAgainInput.getText().toString().trim();
        // Checks run in order on trimmed text: a mismatch first, then length, so "  abc123  "
        // equals "abc123" and a 5-character match is refused.
        if (!userPwd.equals(userPwdAgain)) {
            Toast.makeText(this, getResources().getString(R.string.pwd_no_equals), Toast.LENGTH_LONG).show();
        } else if (userPwd.length() < 6) {
            Toast.makeText(this, getResources().getString(R.string.pwd_length), Toast.LENGTH_LONG).show();
        } else {
            // Only the MD5 of the password is sent, and the same hash is what returnResult passes
            // back.
            final String pwd = MD5.md5(userPwd);
            String cTime = System.currentTimeMillis() + "";
            // Signature is the MD5 of "phone|passwordHash|cTime", using the same cTime sent as a
            // parameter.
            String sign = MD5.md5(phoneNo + "|" + pwd + "|" + cTime);
            final RequestParams params = new RequestParams("https://www.appserver.example/applicationuser/v2/phoneRegedit");
            params.addBodyParameter("phoneNo", phoneNo);
            params.addBodyParameter("pwd", pwd);
            params.addBodyParameter("cTime", cTime);
            params.addBodyParameter("sign", sign);
            // 不记录请求参数，避免密码摘要写入日志
            Log.d(TAG, "regedit:RequestParams " + params.getUri());
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        result = BookUtils.decryptJson(result);
                        Log.d(TAG, "onSuccess: +" + result);
                        PhoneRegist phoneRegist = new Gson().fromJson(result, new TypeToken<PhoneRegist>() {
                        }.getType());
                        if (phoneRegist.getErrorCode() == 0) {
                            // finish inside returnResult only schedules closing, so the preference
                            // write below still runs.
                            returnResult(phoneNo, pwd);

                            //保存SHARED_CODE
                            PreferenceUtils.putPreference(SetPwdActivity.this, "shared_code", phoneRegist.getUser().getSHARED_CODE());
                        } else {
                            Toast.makeText(SetPwdActivity.this, "注册失败！", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Toast.makeText(SetPwdActivity.this, "注册失败！", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    private void returnResult(String mobile, String pwd) {
        // 通过Intent对象返回结果，调用setResult方法
        Intent intent = new Intent();
        intent.putExtra(EXTRA_PHONE_NO, mobile);
        intent.putExtra(EXTRA_PHONE_PWD, pwd);
        // 221 is the result code the caller has to check before reading both extras.
        setResult(221, intent);
        finish();
    }
}
