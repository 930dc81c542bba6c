/*
 * Relay activity for a tapped Huawei push. It parses the pushExtraInfo JSON extra into PushData,
 * records the app open, starts the target screen and then finishes at once.
 */
package com.sina.sinablog.push.receiver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.sinablog.push.PushAlertManager;
import com.sina.sinablog.push.PushData;

public class HuaWeiPushHandleActivity extends Activity {

    private void handlePushMsg() {
        try {
            String kvs = getIntent().getStringExtra("pushExtraInfo");
            if (!TextUtils.isEmpty(kvs)) {
                PushData mPushData = PushData.fromJson(kvs);
                PushAlertManager.statisticPushOpenApp(mPushData);
                Intent intent = PushAlertManager.getSimpleIntent(this, mPushData);
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        handlePushMsg();
        finish();
    }
}
