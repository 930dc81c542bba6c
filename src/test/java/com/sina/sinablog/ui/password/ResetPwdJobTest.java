/*
 * Checks that the login screen's forgot-password link opens ResetPwdActivity titled 找回密码, and that
 * its web view was asked to load the passport reset page with the app's entry and from parameters.
 * No stub server is started: Robolectric's WebView records the URL without fetching it.
 */
package com.sina.sinablog.ui.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.sina.sinablog.AppRun;
import com.sina.sinablog.R;
import com.sina.sinablog.ui.login.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The password reset: from the login screen to the microblog passport's own reset page, in the app's web view. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h640dp")
public class ResetPwdJobTest {

    private final AppRun run = new AppRun();

    @After
    public void stop() {
        run.close();
    }

    @Test
    public void forgotPasswordOpensThePassportResetPage() throws Exception {
        run.open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        // run.click returns the activity on top after the tap, here the reset screen.
        Activity reset = run.click(R.id.tv_forget_pwd);
        assertEquals(ResetPwdActivity.class, reset.getClass());
        assertTrue(run.screen(), run.screen().contains("\n  找回密码"));
        WebView page = reset.findViewById(R.id.reset_pwd_webview);
        // getLastLoadedUrl records what was passed to loadUrl, so the whole address including its
        // query must match exactly.
        assertEquals("https://passport.weibo.cn/forgot/forgot?entry=app_blog&from=3258_0024", shadowOf(page).getLastLoadedUrl());
    }
}
