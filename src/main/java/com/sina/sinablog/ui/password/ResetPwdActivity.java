/*
 * Shows the password-recovery web page inside a WebView with JavaScript on and the app's
 * user-agent suffix added. The layout is bound and the page loaded in findViewById, and the back
 * key walks the page history before leaving the activity.
 */
package com.sina.sinablog.ui.password;

import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.ui.base.BaseActivity;

/**
 * Description: ResetPwdActivity
 * 重置密码
 */
public class ResetPwdActivity extends BaseActivity {

    /**
     * Assigned in findViewById; onBackPressed checks it for null because back can arrive before
     * the view is bound.
     */
    WebView webView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_retrieve_pwd;
    }

    @Override
    protected void findViewById() {
        webView = (WebView) findViewById(R.id.reset_pwd_webview);
        WebSettings settings = webView.getSettings();
        // Any exception from enabling JavaScript or removing the named interface is printed, and
        // setup goes on, so the page still loads.
        try {
            settings.setJavaScriptEnabled(true);
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
        } catch (Exception e) {
            e.printStackTrace();
        }

        /****增加user-agent**********/
        String ua = settings.getUserAgentString();
        // The app's suffix is added to the WebView's own default agent string rather than
        // replacing it.
        ua = ua + BlogApplication.getInstance().getUserAgentSuffix();
        settings.setUserAgentString(ua);

        String url = "https://passport.weibo.cn/forgot/forgot?entry=app_blog&from=3258_0024";
        webView.loadUrl(url);

        webView.setWebViewClient(new ResetPwdWebViewClient(this));
    }

    @Override
    protected void initToolbar(Toolbar toolbar) {
        toolbar.setTitle("");
    }

    @Override
    protected void initCenterTitle(TextView mTvTitle) {
        mTvTitle.setText(R.string.forget_pwd_title);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the WebView history, and only with no history left does the
        // activity handle it. Any exception from that is printed instead of crashing.
        if (null != webView && webView.canGoBack()) {
            webView.goBack();
        }else {
            try {
                super.onBackPressed();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
