/*
 * Takes the URI carried by the launching or a newly delivered intent and hands it to
 * DeepLinkRouter together with the theme mode captured when the instance was built. The activity
 * is registered with the default EventBus from onCreate until onDestroy. While registered, a login
 * or phone-binding BlogEvent routes the stored uri again, so the same link is retried after
 * sign-in.
 */
package com.sina.sinablog.ui.hub;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.sina.sinablog.config.DataConfig2;
import com.sina.sinablog.models.event.BlogEvent;
import com.sina.sinablog.util.DeepLinkRouter;
import com.sina.sinablog.util.Logger;

import de.greenrobot.event.EventBus;

public class BlogHubActivity extends Activity {

    private static final String TAG = BlogHubActivity.class.getSimpleName();

    /**
     * Read once when the instance is constructed, so a theme change made later is not seen by
     * either routing call.
     */
    private int sourceType = DataConfig2.getAppThemeMode();
    public Uri uri;

    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // Stored before the null check, so an intent without data leaves uri null for any later
        // login event.
        uri = intent.getData();
        if (uri == null) {
            return;
        }
        logMessage("uri = " + uri);
        DeepLinkRouter.route(this, uri, false, sourceType);
    }

    private void logMessage(String msg) {
        Logger.debug(TAG, msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the intent is handled, so a login event posted during routing is still
        // delivered here.
        EventBus.getDefault().register(this);
        handleIntent(getIntent());
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEventMainThread(BlogEvent blogEvent) {
        if (blogEvent != null) {
            switch (blogEvent.eventType) {
                case TYPE_LOGIN:
                case TYPE_LOGIN_BIND_PHONE:
                    DeepLinkRouter.route(this, uri, false, sourceType);
                    break;
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

}
