/*
 * Checks sign-in under Robolectric at height 640dp. Each test starts a fresh ApiStubServer and
 * clears the account singletons by reflection, and system properties decide whether the microblog,
 * QQ and WeChat apps hold an account. The shared helpers reach the login screen from the Me tab or
 * sign in directly, fill fields and wait on conditions. Static state is reset at both ends of
 * every test, because a signed-in account or an open database helper would otherwise reach the
 * next test. stop closes the run, then the server, and ends the process last.
 */
package com.sina.sinablog.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.sina.sinablog.AppRun;
import com.sina.sinablog.R;
import com.sina.sinablog.cache.CommonDBHelper;
import com.sina.sinablog.network.cookie.SinaCookieManager;
import com.sina.sinablog.ui.MainActivity;
import com.sina.sinablog.ui.account.LoginManager;
import com.sina.sinablog.ui.account.UserInfoSP;
import com.sina.sinablog.ui.account.weibo.WeiboAccountManager;
import com.sina.sinablog.ui.account.weibo.WeiboAccountStore;
import com.sina.sinablog.ui.reader.ReadArticleJobTest;
import com.sina.sinablog.ui.reader.views.ReaderJsBridgeWebView;
import com.sina.sinablog.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.ApiStubServer;

/** Sign-in from the Me tab: password login against the stand-in passport, and its refusals. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h640dp")
public class LoginJobTest {

    private ApiStubServer server;
    private final AppRun run = new AppRun();

    @Before
    public void start() throws Exception {
        server = ApiStubServer.start();
        // Dropping the singletons before the test as well covers state left behind by tests that
        // never call endProcess.
        newProcess();
    }

    /**
     * A new process has no account singletons yet: drops those that a test's application left (the account
     * manager, its cookies and user prefs, the microblog account), so that a sign-in stays in its own test.
     */
    public static void newProcess() throws Exception {
        for (Class<?> type : new Class<?>[]{LoginManager.class, SinaCookieManager.class, UserInfoSP.class}) {
            // LoginManager keeps its instance in a field named manager and the other two in
            // instance; a wrong name makes getDeclaredField throw NoSuchFieldException.
            drop(type, type == LoginManager.class ? "manager" : "instance");
        }
        // The microblog account manager's singleton field is named sInstance.
        drop(WeiboAccountManager.class, "sInstance");
    }

    /** The test's process ends: its singletons go, its database helper too (the next application opens its own). */
    public static void endProcess() throws Exception {
        WeiboAccountStore.clear(); // its prefs, kept in a static, outlive the test's application
        newProcess();
        // newProcess leaves the database helper alone, so the helper survives the reset in start
        // and is dropped only here.
        drop(CommonDBHelper.class, "instance");
    }

    private static void drop(Class<?> type, String field) throws Exception {
        java.lang.reflect.Field single = type.getDeclaredField(field);
        // setAccessible lets a private field be written, and set(null, null) works because the
        // field is static and needs no instance.
        single.setAccessible(true);
        single.set(null, null);
    }

    @After
    public void stop() throws Exception {
        // These properties decide which other app holds an account, so clearing them keeps one
        // test's account out of the next test.
        for (String app : new String[]{"blog.weibo", "blog.qq", "blog.wechat"}) System.clearProperty(app);
        run.close();
        server.stop();
        // endProcess runs after the run has closed, so no live screen reads the singletons while
        // they are being dropped.
        endProcess();
    }

    /** The main screen on the Me tab, as a signed-out user opens it, then the login screen from its header. */
    static Activity openLoginFromMeTab(AppRun run) throws Exception {
        run.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        ViewPager pager = run.top().findViewById(R.id.view_pager);
        // Page 3 of the main pager is the Me tab, and the switch happens at once without a smooth
        // scroll.
        pager.setCurrentItem(3, false);
        run.settle();
        // The guest prompt confirms that the tab is signed out before its header is tapped.
        assertTrue(run.screen(), run.screen().contains("点击登录/注册"));
        return run.click(R.id.user_nick);
    }

    /** Signs in on the login screen, as the user does before a signed-in job; the screen closes. */
    public static void signIn(AppRun run, String name, String password) throws Exception {
        Activity login = run.open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        type(login, R.id.login_input_username, name);
        type(login, R.id.login_input_password, password);
        run.click(R.id.login_ok);
        // isFinishing shows the login accepted the credentials; after a refusal the screen stays
        // open and the assertion prints the screen.
        assertTrue(run.screen(), login.isFinishing());
    }

    /** Taps the view and runs the main looper, with the app's threads, until the condition holds (at most 10 s). */
    public static void tapUntil(Activity screen, int id, java.util.function.BooleanSupplier condition) throws Exception {
        screen.findViewById(id).performClick();
        // The loop runs at most 400 rounds, each advancing the looper by 50 ms and sleeping 25 ms
        // of real time so the app's own threads can run: 400 × 25 ms is 10 s.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(25);
        }
        // If the condition never held, the message names the screen that was waiting.
        assertTrue("still waiting on " + screen.getLocalClassName(), condition.getAsBoolean());
    }

    public static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void passwordLoginShowsTheUserOnTheMeTab() throws Exception {
        Activity login = openLoginFromMeTab(run);
        assertEquals(LoginActivity.class, login.getClass());
        type(login, R.id.login_input_username, "reader@example.com");
        type(login, R.id.login_input_password, "secret1");
        run.click(R.id.login_ok);
        String screen = run.screen();
        // run.screen() begins with the top activity's class name, so this checks that the login
        // closed back onto the main screen.
        assertTrue(screen, screen.startsWith(MainActivity.class.getName()));
        // The Me tab's counts: articles (with the secret one), follows of users, themes and serials, fans, visits.
        assertTrue(screen, screen.contains("\n  林间小读\n  暂无简介\n  2\n  博文\n  3\n  关注\n  0\n  粉丝\n  61\n  访问\n"));
    }

    /** A wrong password or an unknown name shows the passport's message and stays signed out. */
    @Test
    public void refusedPasswordLoginShowsThePassportMessage() throws Exception {
        Activity login = run.open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        type(login, R.id.login_input_username, "reader@example.com");
        // Both refusals happen on the same screen, and each check reads the latest toast after its
        // own tap.
        type(login, R.id.login_input_password, "wrong");
        run.click(R.id.login_ok);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_input_username, "nobody@example.com");
        run.click(R.id.login_ok);
        assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
        // The login screen is still on top after both refusals.
        assertEquals(login, run.top());
        assertTrue(LoginManager.getInstance().isGuest());
    }

    /**
     * After a sign-out the Me tab offers quick login as the last user. Its stored credentials are kept by the
     * native crypto library, which is absent here, so "login this" goes on to the full login screen.
     */
    @Test
    public void quickLoginOffersTheLastUser() throws Exception {
        signIn(run, "reader@example.com", "secret1");
        // With false the last user stays on offer, which the quick login screen below depends on.
        LoginManager.getInstance().logout(false); // as the settings' sign-out does
        Activity quick = openLoginFromMeTab(run);
        assertEquals(QuickLoginActivity.class, quick.getClass());
        assertTrue(run.screen(), run.screen().contains("\n  林间小读\n  一键登录\n"));
        // The tap goes on to the full login screen, and the user is still a guest.
        assertEquals(LoginActivity.class, run.click(R.id.tv_login_this).getClass());
        assertTrue(LoginManager.getInstance().isGuest());
    }

    /** The microblog, WeChat and QQ apps are absent: each way reports it and leaves the user signed out. */
    @Test
    public void otherAppSignInWithTheAppsAbsentStaysSignedOut() throws Exception {
        Activity login = run.open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        View loading = login.findViewById(R.id.login_fullscreen_loading);
        run.click(R.id.tv_login_weibo);
        assertEquals("microblog sign-in is not available", ShadowToast.getTextOfLatestToast());
        // After each absent app's toast, the full-screen loading view stays hidden.
        assertEquals(View.GONE, loading.getVisibility());
        run.click(R.id.tv_login_qq);
        assertEquals("QQ is not available", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, loading.getVisibility());
        // WeChat takes the request and never answers: the screen waits on it.
        run.click(R.id.tv_login_wechat);
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(login, run.top());
        assertTrue(LoginManager.getInstance().isGuest());
    }

    /**
     * The QQ app holds an account that the server asks to verify: its page (as the WebView loads it) has a button that hands
     * back an alt through the page bridge, and the same account then signs its user in.
     */
    @Test
    public void qqSignInPassesTheVerificationPage() throws Exception {
        // The property gives the QQ app an account, so the tap goes on to the server's check
        // instead of reporting that QQ is absent.
        System.setProperty("blog.qq", "qq.writer");
        openLoginFromMeTab(run);
        Activity verify = run.click(R.id.tv_login_qq);
        assertEquals(WeiboVerifyActivity.class, verify.getClass());
        ReaderJsBridgeWebView page = verify.findViewById(R.id.webview);
        // The regex pulls the alt value from the onclick of the 验证 button, on the page fetched
        // again from the URL the WebView was told to load.
        Matcher button = Pattern.compile("'altValidateCallback',\\{alt:'(\\w+)'\\}\\)\">验证<")
                .matcher(fetch(shadowOf(page).getLastLoadedUrl()));
        assertTrue(button.find());
        // The callback is delivered as the page's button would deliver it, carrying the alt the
        // page gave.
        ReadArticleJobTest.send(page, "altValidateCallback", "{\"alt\":\"" + button.group(1) + "\"}", "js_cb_1");
        run.settle();
        assertMeTabOf("山海行记");
        // Signed out, quick login's 一键登录 signs in through QQ again.
        LoginManager.getInstance().logout(false);
        assertEquals(QuickLoginActivity.class, openLoginFromMeTab(run).getClass());
        run.click(R.id.tv_login_this);
        assertMeTabOf("山海行记");
    }

    /** The WeChat app holds a bound account: WeChat answers through the app's WXEntryActivity, and its user is signed in. */
    @Test
    public void wechatSignInSignsTheBoundUserIn() throws Exception {
        System.setProperty("blog.wechat", "wx.writer");
        openLoginFromMeTab(run);
        run.click(R.id.tv_login_wechat);
        // run.started shows that WXEntryActivity ran, the way WeChat's answer enters the app.
        assertTrue(run.started.contains("WXEntryActivity"));
        assertMeTabOf("山海行记");
    }

    /** WeChat answers that its request failed (ERR_SENT_FAILED): the login screen stops waiting. */
    @Test
    public void aFailedWechatAnswerEndsTheWait() throws Exception {
        Activity login = run.open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        run.click(R.id.tv_login_wechat);
        SendAuth.Resp failed = new SendAuth.Resp();
        failed.errCode = -3;
        // This WXEntryActivity is built outside the run, yet its failed answer still reaches the
        // waiting login screen, whose loading view goes.
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(failed);
        assertEquals(View.GONE, login.findViewById(R.id.login_fullscreen_loading).getVisibility());
    }

    /** The microblog app holds the account of a user: its single sign-on signs that user in. */
    @Test
    public void microblogSignInSignsItsUserIn() throws Exception {
        // The microblog property holds the uid 1001, and the nick checked below belongs to that
        // user.
        System.setProperty("blog.weibo", "1001");
        openLoginFromMeTab(run);
        run.click(R.id.tv_login_weibo);
        assertMeTabOf("林间小读");
    }

    /** An account bound to nobody: QQ's sign-in shows the server's word; WeChat's opens the page that it names. */
    @Test
    public void anAccountBoundToNobodyIsRefused() throws Exception {
        // Both properties name accounts that the server binds to no user.
        System.setProperty("blog.qq", "qq.nobody");
        System.setProperty("blog.wechat", "wx.nobody");
        Activity login = run.open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        run.click(R.id.tv_login_qq);
        assertEquals("该QQ账号未绑定博客账号", ShadowToast.getTextOfLatestToast());
        assertEquals(login, run.top());
        Activity page = run.click(R.id.tv_login_wechat);
        assertEquals(WeiboVerifyActivity.class, page.getClass());
        // The WeChat refusal arrives as a page, which is fetched so the server's message can be
        // read.
        String url = shadowOf((ReaderJsBridgeWebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(fetch(url).contains("<p>该微信账号未绑定博客账号</p></body>"));
        assertTrue(LoginManager.getInstance().isGuest());
    }

    /** The login screen has closed on the Me tab, which shows the signed-in user. */
    private void assertMeTabOf(String nick) {
        String screen = run.screen();
        // Requiring 暂无简介 right after the nick matches the profile header rather than the nick in
        // some other row.
        assertTrue(screen, screen.startsWith(MainActivity.class.getName()) && screen.contains("\n  " + nick + "\n  暂无简介\n"));
    }

    /** The page at that url, as the WebView loads it. */
    private static String fetch(String url) throws Exception {
        // try-with-resources closes the stream, and the page is decoded as UTF-8.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Sharing to the microblog needs its authorization; with the microblog app absent that fails, and the user stays signed in. */
    @Test
    public void aFailedMicroblogShareKeepsTheUserSignedIn() throws Exception {
        signIn(run, "reader@example.com", "secret1");
        Activity share = run.open(new Intent(RuntimeEnvironment.getApplication(), com.sina.sinablog.ui.reader.share.SinaWeiboShareActivity.class)
                .putExtra("article_id", "a1004").putExtra("article_title", "冬天的萝卜汤").putExtra("url", "http://blog.example/a1004"));
        // clickMenuItem taps the commit item as the toolbar menu would.
        shadowOf(share).clickMenuItem(R.id.menu_item_commit);
        run.settle();
        // The share screen stays on top and the account is kept, so the failed authorization
        // doesn't sign the user out.
        assertEquals(share, run.top());
        assertFalse(LoginManager.getInstance().isGuest());
    }

    /** An account with no blog binds its phone (by SMS to the service number) and opens one, then is signed in. */
    @Test
    public void accountWithoutBlogOpensOneAndSignsIn() throws Exception {
        Activity login = run.open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        type(login, R.id.login_input_username, "cook@example.com");
        type(login, R.id.login_input_password, "secret3");
        // The password is accepted, but the account has no blog, so OK opens OpenBlogActivity
        // instead of closing.
        Activity openBlog = run.click(R.id.login_ok);
        assertEquals(OpenBlogActivity.class, openBlog.getClass());
        // A phone bound to another account is refused with the server's word.
        type(openBlog, R.id.login_input_phone_number, "13800000001");
        run.click(R.id.login_phone_ok);
        assertEquals("该手机号已绑定其他账号", ShadowToast.getTextOfLatestToast());
        assertEquals(openBlog, run.top());
        type(openBlog, R.id.login_input_phone_number, "13800000003");
        Activity sms = run.click(R.id.login_phone_ok);
        // (?s) lets .* cross the line breaks in the screen text; the message must name the phone,
        // a six-digit code and the service number.
        assertTrue(run.screen(), run.screen().matches("(?s).*请用手机13800000003发送短信“\\d{6}”到1069000000.*"));
        // The same OK id on the SMS screen confirms the message was sent, and that screen closes.
        run.click(R.id.login_phone_ok);
        assertTrue(sms.isFinishing());
        // The two backs return past the open-blog screen to the login, which has by then finished
        // with RESULT_OK and the new blog's nick.
        run.back();
        run.back();
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("灶台日志", LoginManager.getInstance().getAccount().nickName);
    }
}
