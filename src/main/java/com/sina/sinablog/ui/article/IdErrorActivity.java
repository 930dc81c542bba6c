/*
 * Shows an account-error dialog screen with two buttons. Cancel closes it; call closes it and
 * opens the dialer prefilled with a number. When the screen is launched with the "foreground"
 * extra set to false, the task is moved to the back at once, so the screen waits behind other
 * apps.
 */
package com.sina.sinablog.ui.article;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.sina.sinablog.R;

/**
 * 账号异常提示框
 */

public class IdErrorActivity extends Activity {
    private Button cancelButton;
    private Button callButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_id_error);
        Intent intent = getIntent();
        // A missing intent and a missing extra both count as foreground.
        boolean isForeground = intent == null || intent.getBooleanExtra("foreground", true);
        if (!isForeground) {
            this.moveTaskToBack(true);
        }

        cancelButton = (Button) findViewById(R.id.cancel);
        callButton = (Button) findViewById(R.id.call);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish runs first so the dialog is gone when the user comes back. If no app
                // handles ACTION_DIAL, the exception is only printed.
                finish();
                Intent intent = null;
                try {
                    // 拨打客服电话
                    intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "4000000000"));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
