/*
 * Turns an incoming deep-link URI into navigation. Its query parameters pick a screen and the
 * matching activity is started; the calling activity is then either finished or kept, in which
 * case its embedded web view steps back. route is the single entry point. The article, user and
 * theme cases wrap their target intent through startJumpActivity, while the other cases call
 * ActivityNavigator directly. Cases that cannot act fall back to the splash screen. A launch event
 * is logged before routing and a route event after it.
 */
package com.sina.sinablog.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.config.DataConfig2;
import com.sina.sinablog.models.jsonui.H5AdData;
import com.sina.sinablog.models.jsonui.UpdateConfig;
import com.sina.sinablog.models.jsonui.UserInfo;
import com.sina.sinablog.push.PushConfig;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.account.LoginManager;
import com.sina.sinablog.ui.account.UserInfoSP;
import com.sina.sinablog.ui.editor.EditorActivity;
import com.sina.sinablog.ui.reader.hyperlink.CommonJsBridgeActivity;
import com.sina.sinablog.ui.reader.hyperlink.ShareHyperLinkActivity;
import com.sina.sinablog.utils.ToastUtils;

public class DeepLinkRouter {

    private static final String TAG = "m";

    private static final String APP_TYPE = "app";

    private static final String ARTICLE_DETAIL_TYPE = "adetail";

    private static final String USER_DETAIL_TYPE = "udetail";

    private static final String THEME_DETAIL_TYPE = "tdetail";

    private static final String ACTIVITY_TYPE = "activity";

    private static final String DAILY_SIGN_TYPE = "dailysign";

    /**
     * Compared exactly against the jumptype value, so this spelling must match the spelling
     * carried in the link.
     */
    private static final String WRITING_TYPE = "writting";

    private static final String APPLY_SERIAL_TYPE = "applyserial";

    private static final String SERIAL_DETAIL_TYPE = "sdetail";

    private static final String ALT_VALIDATE_FAIL_TYPE = "altvalidatefail";

    private static final String REAL_NAME_BIND_SUCCESS_TYPE = "realnamebindsuccess";

    private static final String BKSL_TYPE = "bksl";

    private static final String LZ_TYPE = "lz";

    /**
     * quiet affects only the activity type, where it suppresses the share page. fromDeepLink is
     * passed unchanged to the serial application screen. All parameters are read up front and are
     * null when absent.
     */
    public static void route(Activity activity, Uri uri, boolean quiet, int fromDeepLink) {
        String from = uri.getQueryParameter("from");
        String jumpType = uri.getQueryParameter("jumptype");
        String articleId = uri.getQueryParameter("articleid");
        String blogUid = uri.getQueryParameter("bloguid");
        String themeId = uri.getQueryParameter("themeid");
        String serialId = uri.getQueryParameter("serialid");
        String url = uri.getQueryParameter("activityurl");
        String title = uri.getQueryParameter("activitytitle");
        String description = uri.getQueryParameter("activitydesc");
        String scheme = uri.getScheme();
        // Only sinablog, http and https produce the appLaunchS event, with type 3 for the custom
        // scheme and type 4 for web links. Other schemes skip it.
        switch (scheme){
            case "sinablog":
                BlogApplication.sinaLogger.logEvent("", "", "appLaunchS",
                        new String[][]{{"type","3"}, {"from",from}, {"to",jumpType}});
                break;
            case "http":
            case "https":
                BlogApplication.sinaLogger.logEvent("", "", "appLaunchS",
                        new String[][]{{"type","4"}, {"from",from}, {"to",jumpType}});
                break;
        }
        Logger.info(TAG, "from = " + from + ";jumpType = " + jumpType + ";articleId = "
                + articleId + ";blogUid = " + blogUid + ";themeId = " + themeId);
        // handler == false falls back to the splash screen; finish decides whether this activity closes
        boolean handler = true;
        boolean finish = true;
        // An article id together with a blog uid wins over any jumptype. For example,
        // jumptype=udetail&articleid=5&bloguid=9 opens article 5, not user 9. The page hosting the
        // link stays open when it is a share or JS bridge page, so the user can return to it.
        if (!TextUtils.isEmpty(articleId) && !TextUtils.isEmpty(blogUid)) {
            openArticle(activity, articleId, blogUid);
            finish = !(activity instanceof ShareHyperLinkActivity) && !(activity instanceof CommonJsBridgeActivity);
        } else if (USER_DETAIL_TYPE.equals(jumpType)) {
            // In udetail, tdetail and adetail a missing id sends the user to the splash screen and
            // closes this activity.
            if (TextUtils.isEmpty(blogUid)) {
                handler = false;
                finish = true;
            } else {
                Intent userIntent = ActivityNavigator.buildUserCenterIntent(activity, blogUid);
                startJumpActivity(activity, userIntent, PushConfig.JUMP_BLOG_USER);
            }
        } else if (THEME_DETAIL_TYPE.equals(jumpType)) {
            if (TextUtils.isEmpty(themeId)) {
                handler = false;
                finish = true;
            } else {
                Intent themeIntent = ActivityNavigator.buildThemeInfoIntent(activity, themeId);
                startJumpActivity(activity, themeIntent, PushConfig.JUMP_THEME);
            }
        } else if (ARTICLE_DETAIL_TYPE.equals(jumpType)) {
            if (TextUtils.isEmpty(articleId)) {
                handler = false;
                finish = true;
            } else {
                // Only the article id is known here, so the reader gets an empty blog uid.
                openArticle(activity, articleId, "");
            }
        } else if (ACTIVITY_TYPE.equals(jumpType)) {
            // Guests are sent to login or main and the hosting page stays open. The same pattern
            // repeats for dailysign, writting and applyserial.
            if (LoginManager.getInstance().isGuest()) {
                handler = true;
                finish = false;
                ActivityNavigator.startLoginOrMain(activity, false);
            } else {
                if (!quiet) {
                    UpdateConfig updateConfig = (UpdateConfig) DataConfig2.getAppLaunchConfig();
                    String shareUrl = url;
                    if (updateConfig != null) {
                        H5AdData[] h5AdData = updateConfig.activity_list;

                        // When several configured activities share the link's URL, the last match
                        // supplies the share title and share URL. With no match, the link's own
                        // description and URL are shared.
                        for (H5AdData data : h5AdData) {
                            if (url != null && url.equals(data.getUrl())) {
                                description = data.getShare_title();
                                shareUrl = data.getShare_url();
                            }
                        }
                    }
                    ActivityNavigator.shareHyperLinkWithLogin(activity, title, url, description, shareUrl);
                    handler = true;
                    finish = true;
                } else {
                    // In quiet mode no page opens and the host stays, with its web view stepping
                    // back.
                    finish = false;
                }
                // The lucky-draw click is logged for every logged-in activity link, quiet or not.
                BlogApplication.sinaLogger.logEvent("", "", "BS_DISCOVERY_LUCKY_DRAW_CLICK", null);
            }
        } else if (DAILY_SIGN_TYPE.equals(jumpType)) {
            if (LoginManager.getInstance().isGuest()) {
                handler = true;
                finish = false;
                ActivityNavigator.startLoginOrMain(activity, false);
            } else {
                Intent writeIntent = new Intent(activity, EditorActivity.class);
                activity.startActivity(writeIntent);
                BlogApplication.sinaLogger.logEvent("", "", "BS_WRITE_riqian_ADD", null);
            }
        } else if (WRITING_TYPE.equals(jumpType)) {
            if (LoginManager.getInstance().isGuest()) {
                handler = true;
                finish = false;
                ActivityNavigator.startLoginOrMain(activity, false);
            } else {
                Intent writeIntent = new Intent(activity, EditorActivity.class);
                activity.startActivity(writeIntent);
            }
        } else if (SERIAL_DETAIL_TYPE.equals(jumpType)) {
            ActivityNavigator.startSerialDetail(activity, blogUid, serialId);
        } else if (APPLY_SERIAL_TYPE.equals(jumpType)) {
            if (LoginManager.getInstance().isGuest()) {
                finish = false;
                ActivityNavigator.startLoginOrMain(activity, false);
            } else {
                // Missing stored user info counts as zero serials, which leads to the application
                // page.
                int cnt = 0;
                UserInfo info = UserInfoSP.getInstance().loadUserInfo();
                if(info != null){
                    cnt = info.getSerial_count();
                }
                //判断是否加入过专栏
                if(cnt > 0){
                    ActivityNavigator.startSerialApplyClassify(activity);
                }else {
                    ActivityNavigator.shareSerialApplication(activity, fromDeepLink);
                }
            }
        } else if (ALT_VALIDATE_FAIL_TYPE.equals(jumpType)) {
            // The toast appears, and then the fallback below opens the splash screen.
            ToastUtils.makeShortToast(activity, "生成alt失败");
            handler = false;
            finish = true;
        } else if (REAL_NAME_BIND_SUCCESS_TYPE.equals(jumpType)) {
            // finish keeps its initial true, so this case both opens the splash screen and closes
            // the current activity.
            handler = false;
        } else if (BKSL_TYPE.equals(jumpType)) {
            ActivityNavigator.startMainDiscover(activity, 1);
        } else if (LZ_TYPE.equals(jumpType)) {
            // Serials are Discover's child page 3 (HomeChannelAdapter: recommend, quality, themes, serials).
            ActivityNavigator.startMainDiscover(activity, 3);
        } else {
            // An unknown or missing jumptype also ends at the splash screen.
            handler = false;
        }
        if (!handler) {
            ActivityNavigator.startSplashClearTop(activity);
        }
        // Branches that leave finish false have usually opened login, main or nothing on top. The
        // host stays beneath and only its web view history is rewound.
        if(finish){
            activity.finish();
        } else {
            goBackWebView(activity);
        }
        // Logged for every route, whatever branch ran, with the full URI under src.
        BlogApplication.sinaLogger.logEvent("", "", "_RouSe",
                new String[][]{{"url",from}, {"src",uri.toString()}});
    }

    /**
     * Only a CommonJsBridgeActivity whose web view has history is affected; any other activity is
     * left as is.
     */
    private static void goBackWebView(Activity activity) {
        if(activity instanceof CommonJsBridgeActivity){
            CommonJsBridgeActivity commonJsBridgeActivity = (CommonJsBridgeActivity) activity;
            WebView webView = commonJsBridgeActivity.webView;
            if(webView != null && webView.canGoBack()){
                commonJsBridgeActivity.webView.goBack();
            }
        }
    }

    /**
     * The extras set on targetIntent are copied onto the intent from buildJumpIntent, and only
     * that jump intent is started. The receiving screen therefore sees push=true and the jump key
     * alongside the target's own extras. The target intent's component is never launched directly
     * here.
     */
    private static void startJumpActivity(Activity activity, Intent targetIntent, String jumpTo) {
        targetIntent.putExtra("push", true);
        targetIntent.putExtra("jump", jumpTo);
        Intent intent = ActivityNavigator.buildJumpIntent(activity);
        Bundle bundle = targetIntent.getExtras();
        if (bundle != null) {
            intent.putExtras(bundle);
        } else {
            intent.putExtras(targetIntent);
        }
        activity.startActivity(intent);
    }

    /**
     * Shared by the article-plus-uid case and the adetail case; the last argument to
     * buildReaderPageIntent is always empty here.
     */
    private static void openArticle(Activity activity, String articleId, String blogUid) {
        Intent readerIntent = ActivityNavigator.buildReaderPageIntent(activity, articleId, blogUid, "");
        startJumpActivity(activity, readerIntent, PushConfig.JUMP_ARTICLE);
    }
}
