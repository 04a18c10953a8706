/*
 * Stand-in for Alibaba's feedback screen: a text box and a send button that thanks the user and
 * closes. Nothing is sent anywhere.
 */
package com.alibaba.mobileim;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

public class FeedbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        final EditText input = new EditText(this);
        input.setHint("意见反馈");
        root.addView(input);
        Button send = new Button(this);
        send.setText("发送");
        send.setOnClickListener(v -> {
            if (input.length() > 0) {
                Toast.makeText(this, "感谢您的反馈", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
        root.addView(send);
        setContentView(root);
    }
}
