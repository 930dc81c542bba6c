/*
 * Hosts a React Native screen that lists one column's articles, passing the column and login state
 * to the JS side as initial props and reacting to notifications it sends back. During onCreate,
 * getCpltReactApp lazily builds a CpltReactApp with a built-in bundle mapping. prerollReactBundle
 * then asks it for the bundle's JS file. JS notifications can open an article reader or a user
 * center, record that a subscription changed or start login. Registration with EventBus lets a
 * login event be pushed back to JS. When the activity is destroyed, a SubscribeEvent is posted if
 * any subscribe notification arrived.
 */
package com.sina.sinablog.reactNative.column;

import android.os.Bundle;
import android.view.WindowManager;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.remobile.toast.RCTToastPackage;
import com.sina.crossplt.CpltReactApp;
import com.sina.sinablog.models.event.BlogEvent;
import com.sina.sinablog.models.event.SubscribeEvent;
import com.sina.sinablog.reactNative.BlogRNUtilsPackage;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.account.LoginManager;
import com.zalberio.lib.SRModuleViewActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 专栏文章列表
 */

public class ColumnArticleListBundleActivity extends SRModuleViewActivity {

    public static final String COLUMN_ARTICLE_LIST_BUNDLE = "BlogColumnArticleList";

    /**
     * Notification names received from JS, compared case-insensitively in
     * processNotificationFromJs; EVENT_HAS_LOGIN is the only one sent the other way, to JS.
     */
    public static final String GO_TO_ARTICLE_DETAIL = "SRJsEventGotoArticleDetail";
    public static final String GO_TO_USER_CENTER = "SRJsEventGotoUserCenter";
    public static final String EVENT_SUBSCRIBE = "SRJsEventSubscribe";
    public static final String EVENT_LOGIN = "SRJsEventLogIn";
    public static final String EVENT_HAS_LOGIN = "SRJsEventHasLogIn";

    /**
     * Set by a subscribe notification and never reset, so one or more subscribes during the
     * screen's life cause a single SubscribeEvent in onDestroy.
     */
    private boolean mSubscribeChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate and goes through getCpltReactApp, which creates and registers
        // the React app on first use.
        prerollReactBundle("rn://app.example/api/moduleSearch.d.html?app=" + COLUMN_ARTICLE_LIST_BUNDLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Needed for onEventMainThread to receive BlogEvent; balanced by unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    /**
     * Each prop is a string. Values come from the saved bundle after recreation and from the
     * launching intent otherwise, and a missing key yields a null value rather than an absent
     * entry.
     */
    @Override
    protected Map<String, String> getInitProps(Bundle savedInstanceState) {
        HashMap<String, String> params = null;
        try {
            String columnId, columnName, q;
            if (savedInstanceState != null) {
                columnId = savedInstanceState.getString("column_id");
                columnName = savedInstanceState.getString("column_name");
                q = savedInstanceState.getString("column_q");
            } else {
                columnId = getIntent().getStringExtra("column_id");
                columnName = getIntent().getStringExtra("column_name");
                q = getIntent().getStringExtra("column_q");
            }

            params = new HashMap<>(2);
            params.put("column_id", columnId);
            params.put("column_name", columnName);
            params.put("column_q", q);
            // Login data is read fresh each time, so a recreated screen reflects the current
            // account, not the one at launch.
            String uid = LoginManager.getInstance().getUid();
            params.put("login_uid", uid);
            params.put("hasLogin", !LoginManager.getInstance().isGuest() ? "" : "1");
        } catch (Exception e) {
            // Any failure returns null props instead of propagating.
            e.printStackTrace();
            params = null;
        }
        return params;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Values are copied from the launching intent, so a restored screen gets the same column
        // props it was started with.
        super.onSaveInstanceState(outState);
        outState.putString("column_id", getIntent().getStringExtra("column_id"));
        outState.putString("column_name", getIntent().getStringExtra("column_name"));
        outState.putString("column_q", getIntent().getStringExtra("column_q"));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Posted before unregistering; this activity does not subscribe to SubscribeEvent, so it
        // does not receive its own post.
        if (mSubscribeChanged) {
            EventBus.getDefault().post(new SubscribeEvent());
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Silently does nothing if no React app exists or the bundle name resolves to no JS file.
     */
    private void prerollReactBundle(String bundleName) {
        CpltReactApp cpltReactApp = this.getCpltReactApp();
        if (cpltReactApp == null) {
            return;
        }
        String jsBundlePath = cpltReactApp.getJSBundleFile(bundleName);
        if (jsBundlePath != null) {
            prerollReact(jsBundlePath);
        }
    }

    @Override
    protected boolean getDebugMode() {
        return false;
    }

    @Override
    protected List<ReactPackage> getReactPackage() {
        List<ReactPackage> packages = new ArrayList<>();
        packages.add(new RCTToastPackage());
        packages.add(new BlogRNUtilsPackage());
        return packages;
    }

    /**
     * Builds the app only once per activity, caching it in the inherited cpltReactApp field. Later
     * calls return the same instance, so the built-in bundle registration happens once.
     */
    @Override
    protected CpltReactApp getCpltReactApp() {
        if (cpltReactApp != null) return cpltReactApp;

        JSONObject options = new JSONObject();
        try {
            options.put("plt", "aphone");
            options.put("reacturl", "http://app.example/api/online0311.d.html");
            options.put("reactver", "0.0.1");
        } catch (Exception e) {
            e.printStackTrace();
        }

        cpltReactApp = new CpltReactApp(this, options.toString());
        String communityRNSearchBundleName = "rn://app.example/api/moduleSearch.d.html?app=BlogColumnArticleList";
        cpltReactApp.registerBuildinBundle(communityRNSearchBundleName, COLUMN_ARTICLE_LIST_BUNDLE, "assets://" + COLUMN_ARTICLE_LIST_BUNDLE + ".bundle", "^rn://", 999);
        return cpltReactApp;
    }

    @Override
    protected String getMainComponentName(String bundleName) {
        String component = bundleName;

        if (bundleName.startsWith("http")) {
            component = "reactview/" + "content";
        } else {
            final int pos = bundleName.lastIndexOf('=');
            if (pos > -1) {
                component = "reactview/" + bundleName.substring(pos + 1);
            }
        }
        return component;
    }

    @Override
    public boolean processNotificationFromJs(String notificationName, ReadableMap params) {
        // The base class gets first chance. If it consumes the notification, its result is
        // returned and none of the branches below run.
        final boolean ret = super.processNotificationFromJs(notificationName, params);
        if (!ret) {
            if (GO_TO_ARTICLE_DETAIL.equalsIgnoreCase(notificationName)) {
                try {
                    try {
                        // Opens the reader with the article and blog ids from the JS params; a
                        // missing key or failed start is printed and the notification still counts
                        // as handled.
                        startActivity(ActivityNavigator.buildReaderPageIntent(this, params.getString("article_id"), params.getString("blog_uid"), ""));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Throwable t) {
                }
            } else if (GO_TO_USER_CENTER.equalsIgnoreCase(notificationName)) {
                // Unlike the article branch, this call is not wrapped in a try block.
                startActivity(ActivityNavigator.buildUserCenterIntent(ColumnArticleListBundleActivity.this, params.getString("blog_uid")));
            } else {
                // subscribe and login are handled here but still reported as not consumed
                if (EVENT_SUBSCRIBE.equalsIgnoreCase(notificationName)) {
                    mSubscribeChanged = true;
                } else if (EVENT_LOGIN.equalsIgnoreCase(notificationName)) {
                    ActivityNavigator.startLoginOrMain(this, false);
                }
                return false;
            }
            // Reached only by the article-detail and user-center branches.
            return true;
        }
        return ret;
    }

    /**
     * Called by EventBus on the main thread for each posted BlogEvent while registered. Only
     * TYPE_LOGIN is acted on; it tells JS the new uid so the page can update without reloading.
     */
    public void onEventMainThread(BlogEvent event) {
        if (null != event) {
            switch (event.eventType) {
                case TYPE_LOGIN:
                    WritableMap params = Arguments.createMap();
                    params.putString("login_uid", LoginManager.getInstance().getUid());
                    sendAppEventToJs(EVENT_HAS_LOGIN, params);
                    break;
            }
        }
    }
}
