/*
 * Hosts a React Native screen showing the comment list of one article, set up the same way as the
 * column article list screen: a lazily built CpltReactApp with one built-in bundle, prerolled in
 * onCreate. Initial props carry the article id, whether commenting is allowed and the login uid.
 * The one JS notification handled here, SRJsEventGoto, names a destination in its "dest"
 * parameter; only the blogger and login destinations start another screen.
 */
package com.sina.sinablog.reactNative.comments;

import android.os.Bundle;
import android.view.WindowManager;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReadableMap;
import com.remobile.toast.RCTToastPackage;
import com.sina.crossplt.CpltReactApp;
import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.reactNative.BlogRNUtilsPackage;
import com.sina.sinablog.ui.ActivityNavigator;
import com.zalberio.lib.SRModuleViewActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 评论列表
 */

public class CommentBundleActivity extends SRModuleViewActivity {

    public static final String COMMENT_LIST_BUNDLE = "BlogCommentList";
    /**
     * Full bundle name used both for prerolling in onCreate and for registration in
     * getCpltReactApp, so the two always match.
     */
    public static final String FULL_BUNDLE_NAME = "rn://app.example/api/moduleSearch.d.html?app=" + COMMENT_LIST_BUNDLE;

    /**
     * Notification name plus the param key and values that select the destination page.
     */
    public static final String GO_TO_PAGE = "SRJsEventGoto";
    public static final String DEST_PAGE = "dest";
    public static final String BLOGGER_PAGE = "blogger_page";
    public static final String BLOGGER_ID = "blogger_id";
    public static final String REPORT_PAGE = "report_page";
    public static final String LOGIN_PAGE = "login_page";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prerollReactBundle(FULL_BUNDLE_NAME);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * The saved bundle is used only when it holds "article_id"; otherwise values come from the
     * intent, where commenting defaults to allowed. The flag is sent as "1" or "0" because props
     * are strings.
     */
    @Override
    protected Map<String, String> getInitProps(Bundle savedInstanceState) {
        HashMap<String, String> params = null;
        try {
            String articleId;
            boolean isAllowComment;
            if (savedInstanceState != null && savedInstanceState.containsKey("article_id")) {
                articleId = savedInstanceState.getString("article_id");
                isAllowComment = savedInstanceState.getBoolean("isAllowComment");
            } else {
                articleId = getIntent().getStringExtra("article_id");
                isAllowComment = getIntent().getBooleanExtra("isAllowComment", true);
            }

            params = new HashMap<>(2);
            params.put("article_id", articleId);
            params.put("isAllowComment", isAllowComment ? "1" : "0");
            String uid = BlogApplication.getInstance().getLoginUid();
            params.put("login_uid", uid);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception yields null props instead of a partial map.
            params = null;
        }
        return params;
    }

    /**
     * Does nothing when no React app exists or the bundle name resolves to no JS file.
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
     * Creates and registers the app on first call only, caching it in the inherited cpltReactApp
     * field.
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
        String communityRNSearchBundleName = FULL_BUNDLE_NAME;
        cpltReactApp.registerBuildinBundle(communityRNSearchBundleName, COMMENT_LIST_BUNDLE, "assets://" + COMMENT_LIST_BUNDLE + ".bundle", "^rn://", 999);
        return cpltReactApp;
    }

    /**
     * Example: FULL_BUNDLE_NAME ends in "app=BlogCommentList", so the component becomes
     * "reactview/BlogCommentList"; "http" names map to "reactview/content".
     */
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
        // The base class is asked first; when it consumes the notification, its result is returned
        // unchanged.
        final boolean ret = super.processNotificationFromJs(notificationName, params);
        if (!ret) {
            if (GO_TO_PAGE.equalsIgnoreCase(notificationName)) {
                try {
                    try {
                        // A missing "dest" key or a failed navigation is printed and swallowed.
                        String destPage = params.getString(DEST_PAGE);
                        if (BLOGGER_PAGE.equalsIgnoreCase(destPage)) {
                            ActivityNavigator.startUserCenter(CommentBundleActivity.this, params.getString(BLOGGER_ID));
                        } else if (REPORT_PAGE.equalsIgnoreCase(destPage)) {
                        } else if (LOGIN_PAGE.equalsIgnoreCase(destPage)) {
                            ActivityNavigator.startLoginOrMain(CommentBundleActivity.this, false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Throwable t) {
                }
            } else {
                return false;
            }
            // Every SRJsEventGoto is reported as handled, whatever its destination and even if
            // reading params failed.
            return true;
        }
        return ret;
    }
}
