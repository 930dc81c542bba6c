/*
 * Shows a web page in a WebView that the user can share to social platforms, and exposes a
 * JavaScript bridge named reader_event through which the page can open login or serial-apply
 * screens and a year/month picker. initData restores URL and share fields from the saved-state
 * bundle, optionally appending channel, user, device, version and a signature to the URL, creates
 * the ShareManager, then initWebView configures and loads the page. The WebViewClient sends
 * sinablog: links to DeepLinkRouter, sms: links to the messaging app and close links to finish,
 * and loads anything else in place. A date picked in the dialog opened by the bridge's
 * showTimeView goes back to the page through showDateChooser and jumpToDate. The share menu item
 * opens ShareDialog, whose chosen target comes back to onShareTargetSelected.
 */
package com.sina.sinablog.ui.reader.hyperlink;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;

import com.sina.crossplt.CpltUtil;
import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.customview.ProgressWheel;
import com.sina.sinablog.customview.dialog.DateChooseDialog;
import com.sina.sinablog.network.ApiService;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.account.LoginManager;
import com.sina.sinablog.ui.base.BaseActivity;
import com.sina.sinablog.ui.reader.share.ShareDialog;
import com.sina.sinablog.ui.reader.share.ShareManager;
import com.sina.sinablog.ui.reader.share.SharePlatformAdapter;
import com.sina.sinablog.ui.reader.views.ReaderWebView;
import com.sina.sinablog.util.DeepLinkRouter;
import com.sina.sinablog.util.Logger;
import com.sina.sinablog.utils.ToastUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareHyperLinkActivity extends BaseActivity implements ShareDialog.ShareDialogListener {
    private static final String TAG = ShareHyperLinkActivity.class.getSimpleName();
    /**
     * Created in initData; onDestroy, onActivityResult and non-SINA sharing dereference it without
     * a null check.
     */
    private ShareManager shareManager;
    /**
     * Keys that initData reads from the savedInstanceState bundle.
     */
    public static final String KEY_URL = "BUNDLE_URL";
    public static final String KEY_TITLE = "BUNDLE_TITLE";
    public static final String KEY_SHARE_TITLE = "BUNDLE_SHARE_TITLE";
    public static final String KEY_SHARE_URL = "BUNDLE_SHARE_URL";
    public static final String KEY_NEED_LOGIN = "BUNDLE_NEED_LOGIN";
    /**
     * When true, initData appends the common request parameters and signature to the stored URL.
     */
    private boolean needLogin = true;
    /**
     * Loaded by initWebView; initData assigns it only when a saved bundle is present, otherwise it
     * keeps its default.
     */
    private String pageUrl;
    /**
     * Replaced with the title of each finished page, shown in the center title and passed to
     * shareLink.
     */
    private String pageTitle;
    private String shareTitle;
    /**
     * An empty or null value hides the share menu item in onCreateOptionsMenu.
     */
    private String shareUrl;
    /**
     * Destroyed and set to null in onDestroy, which is why later callbacks check it for null.
     */
    public ReaderWebView webView;
    private ProgressWheel progressWheel;

    private ShareDialog shareDialog;
    private DateChooseDialog dateChooseDialog;
    /**
     * Name under which JsBridge is visible to page scripts, e.g. reader_event.showTimeView(...).
     */
    public static final String JS_INTERFACE_NAME = "reader_event";

    @Override
    protected int getLayoutId() {
        return R.layout.ab_common_webview_activity;
    }

    @Override
    protected void initToolbar(Toolbar toolbar) {
        toolbar.setTitle("");
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // On a fresh launch with a null bundle nothing here runs, so the fields keep their
        // defaults.
        if (savedInstanceState != null) {
            needLogin = savedInstanceState.getBoolean(KEY_NEED_LOGIN);
            shareTitle = savedInstanceState.getString(KEY_SHARE_TITLE);
            shareUrl = savedInstanceState.getString(KEY_SHARE_URL);
            String url = savedInstanceState.getString(KEY_URL);
            if (!needLogin) {
                pageUrl = url;
            } else {
                String chno = BlogApplication.getInstance().getChannel();
                String login_uid = BlogApplication.getInstance().getLoginUid();
                String deviceid = BlogApplication.getBlogDeviceId() ;
                String appver = BlogApplication.appVersion;
                HashMap commonParams = ApiService.createCommonParams();
                // The signature is computed over the JSON form of the common parameter map, using
                // the path string as the first argument.
                String sing = CpltUtil.invoke("/apicheck/blog", new JSONObject(commonParams).toString());
                commonParams.put("sign", sing);
                pageUrl = url + "?chno=" + chno
                        + "&appid=" + "2"
                        + "&login_uid=" + login_uid
                        + "&deviceid=" + deviceid
                        + "&appver=" + appver
                        + "&sign=" + sing;
            }
            Logger.debug(TAG, pageUrl);

        }
        // Keeps an existing manager if initData runs again on the same instance.
        if (shareManager == null) {
            shareManager = new ShareManager(this);
        }
        // Depends on findViewById having already assigned webView and progressWheel.
        initWebView();
    }

    @Override
    protected void findViewById() {
        webView = (ReaderWebView) findViewById(R.id.webview);
        progressWheel = (ProgressWheel) findViewById(R.id.progress_loading);
    }

    @Override
    protected void initCenterTitle(TextView mTvCenterTitle) {
        mTvCenterTitle.setText(pageTitle);
    }

    @Override
    protected void applyTheme(int theme) {
        super.applyTheme(theme);
        // Theme 0 is day and 1 is night; any other value leaves the background and popup theme as
        // they were.
        switch (theme) {
            case 0:
                webView.setBackgroundColor(getResources().getColor(R.color.white));
                mToolbar.setPopupTheme(R.style.ToolbarPopStyle);
                break;
            case 1:
                webView.setBackgroundColor(getResources().getColor(R.color.white_night));
                mToolbar.setPopupTheme(R.style.ToolbarPopStyleNight);
                break;
        }
    }

    /**
     * 点击分享平台，直接分享
     * @param item
     */
    @Override
    public void onShareTargetSelected(SharePlatformAdapter.ShareItem item) {
        // Several buttons share SINA as their media, so textResId tells them apart: Weibo, copy
        // link and more are handled here, while the sinablog button and any other SINA id do
        // nothing.
        if (item.media == SHARE_MEDIA.SINA) {
            if (item.textResId == R.string.share_app_weibo) {
                // Passes only shareTitle and shareUrl; the other string arguments are empty.
                ActivityNavigator.startSinaWeiboShare(this, "", shareTitle, "", "", shareUrl, 2);
            } else if (item.textResId != R.string.share_app_sinablog) {
                if (item.textResId == R.string.share_app_copy) {
                    // Any exception while reaching the clipboard shows the error toast instead of
                    // the success toast.
                    try {
                        ClipboardManager cmb = (ClipboardManager) getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setText(shareUrl);
                        ToastUtils.makeShortToast(this, R.string.share_toast_copy);
                    } catch (Exception e) {
                        ToastUtils.makeShortToast(this, R.string.share_toast_copy_error);
                    }
                } else if (item.textResId == R.string.share_app_more) {
                    Intent intent;
                    intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, shareTitle + shareUrl);
                    Intent chooser = Intent.createChooser(intent, getString(R.string.common_share));
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(chooser);
                }
            }
        } else {
            // Platform preparation must happen before shareLink for the chosen media.
            shareManager.prepareForPlatform(this, item);
            shareManager.shareLink(this, item.media, pageTitle, shareTitle, "", shareUrl, false);
        }
    }

    private void initWebView() {
        // The wheel is shown before the view checks, so it stays visible until onPageFinished
        // hides it.
        progressWheel.setVisibility(View.VISIBLE);
        progressWheel.bringToFront();
        if (webView == null || webView.isDestroyed()) {
            return;
        }
        // JavaScript is required both for the reader_event bridge and for the jump(...) calls sent
        // by jumpToDate.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBlockNetworkImage(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        // The bridge is registered before loadUrl so scripts on the first page can already reach
        // reader_event.
        JsBridge bridge = new JsBridge() ;
        webView.addJavascriptInterface(bridge, JS_INTERFACE_NAME);
        webView.loadUrl(pageUrl);

        webView.setWebViewClient(new WebViewClient() {
            
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs for every finished page, so the center title follows in-page navigation.
                pageTitle = view.getTitle();
                initCenterTitle(mTvCenterTitle);
                super.onPageFinished(view, url);
                // The wheel is hidden 500 ms after the page finishes rather than immediately.
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressWheel.setVisibility(View.GONE);
                    }
                }, 500);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false for an empty URL leaves loading to the WebView itself.
                if (TextUtils.isEmpty(url)) {
                    return false;
                } else if (url.startsWith("sinablog:")) {
                    Uri uri = Uri.parse(url);
                    DeepLinkRouter.route(ShareHyperLinkActivity.this, uri, true, themeMode);
                    return true;
                } else if (url.startsWith("sms:")) {
                    try {
                        // Drops the four-character "sms:" prefix, e.g. "sms:10086" becomes
                        // "smsto:10086"; a bare "sms:" gives an empty number.
                        String phoneNum = url.length() > 4 ? url.substring(4) : "";
                        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNum));
                        startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        // If no activity can take the intent, execution falls through to the final
                        // return true, so the link is still swallowed.
                        e.printStackTrace();
                    }
                }
                // webview的返回关闭按钮
                else if (url.contains("browser/close")) {
                    finish();
                } else {
                    // Ordinary links show the toolbar function icon and are loaded into the same
                    // view by hand.
                    functionIcon.setVisibility(View.VISIBLE);
                    if (view!=null) {
                        if (view instanceof ReaderWebView) {
                            //避免界面销毁后，再次触发网络请求
                            ReaderWebView readerWebView = (ReaderWebView) view;
                            // A destroyed view would start a new network request if loaded, so the
                            // link is dropped instead.
                            if (readerWebView.isDestroyed()) {
                                return true;
                            }
                        }
                        view.loadUrl(url);
                    }

                }
                // Every non-empty URL is reported as handled, so the WebView never loads it on its
                // own.
                return true;
            }
        });
    }

    /**
     * Posts to the WebView's thread; year and month are put as strings, so the page receives
     * jump({"year":"…","month":"…"}).
     */
    private void jumpToDate(final int year, final int month) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                StringBuilder jsString = new StringBuilder();
                JSONObject params = new JSONObject();
                try {
                    params.putOpt("year", String.valueOf(year));
                    params.putOpt("month", String.valueOf(month));
                    jsString.append("jump").append("(").append(params).append(")");
                    // The null check matters because the view may have been destroyed before the
                    // posted runnable runs.
                    if (webView != null && !TextUtils.isEmpty(jsString)) {
                        webView.execJavaScriptFromString(jsString.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void showDateChooser(int year, int month) {
        // The dialog is built once and reused; its confirm callback sends the date to the page and
        // then dismisses it.
        if (dateChooseDialog == null) {
            dateChooseDialog = new DateChooseDialog(this, this.themeMode, new DateChooseDialog.DateChooseInterface() {
                @Override
                public void getDateTime(int year, int month) { // 点击确定按钮
                    jumpToDate(year, month); //js调用
                    dateChooseDialog.dismiss();
                }
            });
        }
        // A second request while the dialog is open is ignored, keeping the first selection.
        if (dateChooseDialog.isShowing()) {
            return;
        }
        // Preselects the year and month supplied by the page, or the defaults from showTimeView.
        dateChooseDialog.initData(year, month);
        dateChooseDialog.show();
    }

    class JsBridge {
        @JavascriptInterface
        public void handleApplySerial() {
            // Guests are sent to login, signed-in users to the serial application screen; the
            // click event is logged in both cases.
            if (LoginManager.getInstance().isGuest()) {
                ActivityNavigator.startLoginOrMain(ShareHyperLinkActivity.this, false);
            } else {
                ActivityNavigator.startSerialApplyClassify(ShareHyperLinkActivity.this);
            }
            BlogApplication.eventLogger.logEvent("","","BS_APPLY_NOW_CLICK",null);
        }

        @JavascriptInterface
        public void showTimeView(String date) {
            // Calendar.MONTH is zero-based, so 1 is added to give the current month as 1 to 12.
            Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH) + 1;
            try {
                JSONObject  dateObject = new JSONObject(date);
                // If parsing fails part-way, e.g. JSON with a year but no month, the year has
                // already been replaced while the month stays at the current one.
                year = dateObject.getInt("year");
                month = dateObject.getInt("month");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            final int chosenYear = year;
            final int chosenMonth = month;
            // The dialog must be created and shown on the UI thread, hence the hop from the bridge
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showDateChooser(chosenYear, chosenMonth);
                }
            });
        }
    }

    private void showShareDialog() {
        // Created once and reused; the listener and link mode are set again before each show.
        if (shareDialog == null) {
            shareDialog = new ShareDialog(this, this.themeMode);
        }
        if (shareDialog.isShowing()) {
            return;
        }
        shareDialog.setShareDialogListener(this);
        shareDialog.setLinkShare(true);
        shareDialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Any theme mode other than 0 uses the night menu.
        getMenuInflater().inflate(themeMode == 0 ? R.menu.menu_share_hyperlink : R.menu.menu_share_hyperlink_night, menu);
        if (TextUtils.isEmpty(shareUrl) && menu != null) {
            // 如果没有分享内容，就不显示分享按钮
            menu.findItem(R.id.menu_item_share).setVisible(false);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // Clears the social config's platform list before the manager reference is dropped.
        shareManager.getSocialService().getConfig().getPlatforms().clear();
        shareManager = null;
        // The view is detached from its parent before being destroyed; a view with no parent is
        // left untouched.
        if (webView != null && webView.getParent() != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        if (dateChooseDialog != null) {
            dateChooseDialog.destroy();
            dateChooseDialog = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the page history and only falls to the default handling when there is
        // none.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == R.id.menu_item_share) {
            showShareDialog();
        } else if (i == R.id.menu_item_refresh) {
            // After refresh, control still falls through to the superclass handler.
            if (webView != null) webView.reload();

        } else {
            // Any other item, such as toolbar navigation, goes back in web history when possible;
            // otherwise the superclass handles it.
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The SSO handler registered for this request code gets the result first, then the share
        // manager, then the superclass.
        com.umeng.socialize.sso.UMSsoHandler ssoHandler = shareManager.getSocialService().getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        shareManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onPrepareOptionsPanel(View view, Menu menu) {
        if (menu != null) {
            // Matches the exact MenuBuilder class only, not subclasses; reflection turns on icons
            // for overflow menu items, and any failure is only logged.
            if (menu.getClass() == MenuBuilder.class) {
                try {
                    Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", Boolean.TYPE);
                    m.setAccessible(true);
                    m.invoke(menu, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return super.onPrepareOptionsPanel(view, menu);
    }
}
