/*
 * Stand-in for SMSSDK's phone verification page: a dialog that asks for the phone number and the
 * code sent to it. No SMS can be sent here, so any 4-digit code passes; the phone the user typed
 * goes to the callback as SMSSDK reports a verified number.
 */
package cn.smssdk.gui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.HashMap;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

public class RegisterPage {
    private EventHandler callback;

    public void setRegisterCallback(EventHandler callback) {
        this.callback = callback;
    }

    public void show(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText phone = new EditText(context);
        phone.setHint("手机号");
        phone.setInputType(InputType.TYPE_CLASS_PHONE);
        final EditText code = new EditText(context);
        code.setHint("验证码");
        code.setInputType(InputType.TYPE_CLASS_NUMBER);
        layout.addView(phone);
        layout.addView(code);
        new AlertDialog.Builder(context).setTitle("验证手机号").setView(layout)
                .setPositiveButton("提交", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String number = phone.getText().toString().trim();
                        if (number.matches("1\\d{10}") && code.getText().toString().matches("\\d{4}")) {
                            HashMap<String, Object> data = new HashMap<>();
                            data.put("country", "86");
                            data.put("phone", number);
                            callback.afterEvent(SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE, SMSSDK.RESULT_COMPLETE, data);
                        } else {
                            // A failure gives null data here, while SMSSDK hands a Throwable that
                            // describes the error.
                            callback.afterEvent(SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE, 0, null);
                        }
                    }
                })
                .setNegativeButton("取消", null).show();
    }
}
