/*
 * Exercises the article reader and the app's JS bridge against the stub server. A signed-in reader
 * likes, favourites, follows, copies the link and reposts. A guest is sent to sign in and sees
 * likers, pictures and the report flow. An author sees the catalogue, edits and deletes an
 * article, and a recreated reader keeps its article. Every test first has the reader template
 * downloaded. The public static helpers are shared by other reader and quality tests: they open
 * the reader and finish its load, send bridge messages, tap menus and texts, poll with until(),
 * and compare screen text lines.
 */
package com.sina.sinablog.ui.reader;

import static com.sina.sinablog.ui.login.LoginJobTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sina.sinablog.AppRun;
import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.account.LoginManager;
import com.sina.sinablog.ui.article.service.TemplateService;
import com.sina.sinablog.ui.login.LoginActivity;
import com.sina.sinablog.ui.reader.picture.ReaderPictureActivity;
import com.sina.sinablog.ui.reader.views.ReaderJsBridgeWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.ApiStubServer;

/**
 * Reading an article: the reader page is rendered from the template the app downloads, and the page
 * talks to the app through the JS bridge. WebView under Robolectric runs no JavaScript, so these tests
 * play the page's part: they read the HTML the app loads, finish the load as the WebView would, and send
 * the page's bridge messages through the bridge's own "JsBridgeNative" interface, as the template's
 * script does; the app's registered handlers then run as on a phone.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadArticleJobTest {

    private ApiStubServer server;
    private final AppRun run = new AppRun();

    @Before
    public void setUp() throws Exception {
        server = ApiStubServer.start();
        // Articles are rendered from the downloaded template, so it must be installed before any
        // test opens the reader.
        downloadReaderTemplate();
    }

    @After
    public void tearDown() {
        run.close();
        // The account singleton outlives the test's application: sign out for the tests that follow.
        LoginManager.getInstance().logout(false);
        server.stop();
    }

    @Test
    public void signedInReaderSeesTheArticleLikesFavouritesAndFollowsItsAuthor() throws Exception {
        signIn(run, "reader@example.com", "secret1");
        Activity reader = open("a1004");
        ReaderJsBridgeWebView page = reader.findViewById(R.id.reader_webview);
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("冬天的萝卜汤") && html.contains("小火慢炖两小时，汤色清亮。"));
        // The page data names the author's uid, which the follow request below relies on.
        assertTrue(html, html.contains("\"blog_uid\":\"1001\""));
        assertEquals("灶台日志", this.<TextView>view(R.id.tv_name).getText().toString());
        assertFalse(view(R.id.reader_like_btn).isSelected());

        press(R.id.reader_like_layout);
        // The like goes to the server asynchronously; the button turns selected once the answer
        // arrives, and the count then reads 1.
        until(() -> view(R.id.reader_like_btn).isSelected());
        assertEquals("1", this.<TextView>view(R.id.reader_like_count).getText().toString());

        menu(R.id.ll_menu_fav);
        until(() -> "已收藏".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        // The follow handler gets the author's uid and current state 0; cb1 makes the app answer
        // through evaluateJavascript.
        send(page, "article/change-att", "{\"authUid\":\"1003\",\"isAtted\":0}", "cb1");
        // The pattern only needs cb1, then state, then 1 in the last evaluated script, showing
        // that the callback reported the new follow state.
        until(() -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).matches(".*cb1.*state.*1.*"));

        // Sharing: the link is copied; transponding reposts to one's own blog and opens its editor.
        press(R.id.reader_share_layout);
        share("复制链接");
        android.content.ClipboardManager clip = (android.content.ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        // The copied link must contain the article's id.
        assertTrue(String.valueOf(clip.getText()), String.valueOf(clip.getText()).contains("a1004"));
        press(R.id.reader_share_layout);
        share("转发到博客");
        run.settle();
        assertEquals(com.sina.sinablog.ui.reader.share.BlogTranspondActivity.class, run.top().getClass());
        assertShows(run, "冬天的萝卜汤");
        // The comment typed there goes with the repost.
        Activity transpond = run.top();
        // The repost's own article id comes from the transpond screen's intent and is later looked
        // up in the server's articles with stored().
        String repostId = transpond.getIntent().getStringExtra("article_id");
        this.<android.widget.EditText>view(R.id.transpond_edittext).setText("收藏了，周末试试");
        // A RoboMenuItem with the commit id stands in for the toolbar's commit button.
        transpond.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.menu_item_commit));
        until(() -> "转发成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        String body = stored(server, "articles", repostId).get("content").getAsString();
        // The stored repost begins with the typed comment as a paragraph, followed by the
        // original's text.
        assertTrue(body, body.startsWith("<p>收藏了，周末试试</p>") && body.contains("小火慢炖两小时"));
        run.top().finish();

        // After an own article is deleted, another repost is a new article that keeps its own comment.
        Activity own = open("a1005");
        menu(R.id.ll_menu_del);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_right).performClick();
        until(own::isFinishing);
        open("a1003");
        press(R.id.reader_share_layout);
        share("转发到博客");
        run.settle();
        String second = run.top().getIntent().getStringExtra("article_id");
        this.<android.widget.EditText>view(R.id.transpond_edittext).setText("今晚就做");
        run.top().onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.menu_item_commit));
        until(() -> stored(server, "articles", second).get("content").getAsString().startsWith("<p>今晚就做</p>"));
        // The first repost's body is unchanged, so the second repost became a new article instead
        // of overwriting it.
        assertEquals(body, stored(server, "articles", repostId).get("content").getAsString());
        run.top().finish();

        // A later reading shows the like and the favourite as the server keeps them: the menu now unfavours.
        reader.finish();
        // Reopened, the reader must show the like as stored on the server, since the earlier
        // reader has been finished.
        open("a1004");
        until(() -> view(R.id.reader_like_btn).isSelected());
        menu(R.id.ll_menu_fav);
        until(() -> "取消收藏".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void aGuestWhoLikesIsSentToSignInAndSeesTheLikersAndThePictures() throws Exception {
        // The account singleton outlives a test's application: an earlier test's user signs out first.
        LoginManager.getInstance().logout(false);
        Activity reader = open("a1003");
        // A guest's like opens LoginActivity instead of sending the like.
        run.click(R.id.reader_like_layout);
        assertEquals(LoginActivity.class, run.top().getClass());
        run.top().finish();

        ReaderJsBridgeWebView page = reader.findViewById(R.id.reader_webview);
        // A null callbackId leaves the callback field out of the message, as the page does for
        // jumps.
        send(page, "jump", "{\"type\":\"like-list\",\"data\":{\"articleId\":\"a1003\"}}", null);
        run.settle();
        assertEquals(ReaderLikeListActivity.class, run.top().getClass());
        assertShows(run, "林间小读", "山海行记");
        run.top().finish();

        String first = server.baseUrl() + "/img/a1003.png";
        // Index 1 of the two-picture list opens the viewer at the second picture, hence 2/2 below.
        send(page, "show-img-viewer", "{\"index\":1,\"list\":[\"" + server.baseUrl() + "/img/x.png\",\"" + first + "\"]}", null);
        run.settle();
        assertEquals(ReaderPictureActivity.class, run.top().getClass());
        assertEquals(first, run.top().getIntent().getStringArrayListExtra("data_list").get(1));
        assertShows(run, "2/2");

        // Reporting the article: a reason, then the report is sent.
        run.top().finish();
        menu(R.id.ll_menu_report);
        run.settle();
        assertEquals(com.sina.sinablog.ui.reader.report.BlogReportActivity.class, run.top().getClass());
        assertShows(run, "一碗番茄鸡蛋面");
        android.widget.ListView reasons = run.top().findViewById(android.R.id.list);
        // Selects the first reason by position 0 and id 0, as a tap on that row would.
        reasons.performItemClick(reasons.getChildAt(0), 0, 0);
        run.click(R.id.report_action_btn);
        until(() -> "举报已提交".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertTrue(server.state("article_reports"), server.state("article_reports").contains("\"article_id\":\"a1003\""));
        // The report must land in article_reports and not in the general reports list.
        assertFalse(server.state("reports"), server.state("reports").contains("\"article_id\":\"a1003\""));

        // Another's secret article is refused: the reader shows the server's message instead of a page.
        run.open(ActivityNavigator.buildReaderPageIntent(RuntimeEnvironment.getApplication(), "a1006", "", ""));
        assertShows(run, "博文不存在");
    }

    @Test
    public void theAuthorEditsAndDeletesHisOwnArticle() throws Exception {
        signIn(run, "writer@example.com", "secret2");
        // The Me tab loads the writer's classes (the sign-in's own load may land before his database is opened).
        run.open(new Intent(RuntimeEnvironment.getApplication(), com.sina.sinablog.ui.MainActivity.class));
        ((androidx.viewpager.widget.ViewPager) run.top().findViewById(R.id.view_pager)).setCurrentItem(3, false);
        // Settling lets the Me tab finish loading the writer's classes before the reader opens.
        run.settle();
        Activity reader = open("a1002");
        // The article is in the author's serial: the title bar's catalogue lists the serial's articles.
        run.settle();
        run.click(R.id.iv_menu_catalog);
        android.app.Dialog catalogue = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        String catalogueTexts = texts(catalogue.getWindow().getDecorView());
        // The catalogue lists each serial article as its position line followed by its title line,
        // in order.
        assertTrue(catalogueTexts, catalogueTexts.contains("\n  1\n  雨后的古镇\n  2\n  高原上的星空\n"));
        catalogue.dismiss();
        menu(R.id.ll_menu_edit);
        run.settle();
        assertEquals(com.sina.sinablog.ui.editor.EditorActivity.class, run.top().getClass());
        assertEquals("a1002", run.top().getIntent().getStringExtra("article_id"));
        // The editor keeps the article's class (its serial) and tags, and the republish stores them again.
        Activity editor = run.top();
        run.click(R.id.editor_setting);
        // The editor's settings show the article's class and both of its tags.
        assertShows(run, "西行笔记", "星空", "高原");
        run.top().finish();
        run.back();
        run.click(R.id.editor_publish);
        assertEquals(com.sina.sinablog.ui.editor.ArticleSaveSuccActivity.class, run.top().getClass());
        com.google.gson.JsonObject stored = stored(server, "articles", "a1002");
        // Republishing stored class 701 and the tags joined by a comma.
        assertEquals("701", stored.get("class_id").getAsString());
        assertEquals("星空,高原", stored.get("article_tag").getAsString());
        run.top().finish();
        editor.finish();

        menu(R.id.ll_menu_del);
        android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The confirm dialog's message is checked before its right button deletes the article.
        assertEquals("确定删除这篇博文吗？", ((TextView) confirm.findViewById(R.id.common_dialog_message)).getText().toString());
        confirm.findViewById(R.id.common_dialog_right).performClick();
        until(reader::isFinishing);
        assertEquals("删除成功", String.valueOf(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theReaderKeepsItsArticleWhenItIsRecreated() throws Exception {
        // setup() takes the reader through create, start and resume, as a real launch would.
        org.robolectric.android.controller.ActivityController<ReaderPageActivity> reader = Robolectric.buildActivity(ReaderPageActivity.class,
                ActivityNavigator.buildReaderPageIntent(RuntimeEnvironment.getApplication(), "a1004", "", "")).setup();
        try {
            // the screen turns: Android saves the reader's state and builds it again from that state
            reader.recreate();
            ReaderJsBridgeWebView page = reader.get().findViewById(R.id.reader_webview);
            until(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
            String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
            assertTrue(html, html.contains("冬天的萝卜汤"));
        } finally {
            // The reader is paused, stopped and destroyed in lifecycle order even when an
            // assertion failed.
            reader.pause().stop().destroy();
        }
    }

    /** The shown texts of a view (e.g. a dialog's), in tree order. */
    public static String texts(android.view.View v) {
        // Each shown TextView adds a line "\n  " plus its text, and children follow depth-first,
        // the same shape screen() output is compared in.
        String out = v instanceof TextView && v.isShown() ? "\n  " + ((TextView) v).getText() : "";
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) out += texts(((android.view.ViewGroup) v).getChildAt(i));
        return out;
    }

    /** The server's item of that id in the named list. */
    public static com.google.gson.JsonObject stored(ApiStubServer server, String list, String id) {
        // Parses the named list from the server's state and returns the first item whose
        // article_id equals id; if none matches, it throws an AssertionError naming the list.
        for (com.google.gson.JsonElement e : com.google.gson.JsonParser.parseString(server.state(list)).getAsJsonArray()) {
            if (id.equals(e.getAsJsonObject().get("article_id").getAsString())) return e.getAsJsonObject();
        }
        throw new AssertionError(id + " not in " + list);
    }

    /** Opens the reader as the app's starters do, and lets the page finish loading as the WebView would. */
    private Activity open(String articleId) throws Exception {
        return open(run, articleId);
    }

    public static Activity open(AppRun run, String articleId) throws Exception {
        Activity reader = run.open(ActivityNavigator.buildReaderPageIntent(RuntimeEnvironment.getApplication(), articleId, "", ""));
        ReaderJsBridgeWebView page = reader.findViewById(R.id.reader_webview);
        // The reader fetches and renders the article asynchronously; this waits for the
        // loadDataWithBaseURL call.
        until(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        // Robolectric's page-load callbacks only follow later loads: this load finishes as the WebView's would.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadDataWithBaseURL().baseUrl);
        // Idling runs the work that onPageFinished posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        return reader;
    }

    /** The page's side of the bridge: a message sent through the interface the bridge installs. */
    public static void send(ReaderJsBridgeWebView page, String handler, String data, String callbackId) throws Exception {
        // The interface's class is only known at run time, so send(String) is looked up on it by
        // reflection; setAccessible lets the call through even when that class isn't public.
        Object bridge = shadowOf(page).getJavascriptInterface("JsBridgeNative");
        Method method = bridge.getClass().getMethod("send", String.class);
        method.setAccessible(true);
        // data is inserted as raw JSON. For example, handler "jump" with no callback gives
        // {"handlerName":"jump","data":{...}}, and a callback id adds "callbackId":"cb1".
        method.invoke(bridge, "{\"handlerName\":\"" + handler + "\",\"data\":" + data
                + (callbackId == null ? "" : ",\"callbackId\":\"" + callbackId + "\"") + "}");
        // The bridge hands handlers to the main thread, so idling lets them run before the caller
        // checks results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The launch config names the reader template; the app downloads it in its template service. */
    public static void downloadReaderTemplate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Running the config request directly starts the template service's download, as the app's
        // launch would.
        BlogApplication.getInstance().configRequest.run();
        Intent[] service = new Intent[1];
        // getNextStartedService removes each started intent as it returns it, so non-template
        // services are passed over. The found intent is kept in a one-element array because the
        // lambda can't assign a local.
        until(() -> {
            Intent next = shadowOf(app).getNextStartedService();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(TemplateService.class.getName())) service[0] = next;
            return service[0] != null;
        });
        // startCommand with flags 0 and start id 1 runs onStartCommand once, as Android would for
        // the first start.
        Robolectric.buildService(TemplateService.class, service[0]).create().startCommand(0, 1);
        // The service's static idle flag turns true once its download work is done.
        until(() -> TemplateService.idle);
    }

    /** Taps the item of the reader's "more" menu. */
    private void menu(int item) throws Exception {
        menu(run, item);
    }

    public static void menu(AppRun run, int item) throws Exception {
        run.top().findViewById(R.id.iv_more).performClick();
        // Idling lets the more button's popup show before it is looked up as the latest popup
        // window.
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The item must be shown, so a menu item hidden for this reader fails here instead of
        // being clicked anyway.
        assertTrue(menu.getContentView().findViewById(item).isShown());
        menu.getContentView().findViewById(item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the view of that id on the screen on top. */
    private void press(int id) {
        run.top().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the share panel's item of that text. */
    private void share(String text) throws Exception {
        android.app.Dialog panel = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The platform grid is searched before the action grid. Only laid-out children are
        // checked, and a match is clicked with its index as both position and id.
        for (int id : new int[]{R.id.share_platform_grid, R.id.share_action_grid}) {
            android.widget.GridView grid = panel.findViewById(id);
            for (int i = 0; grid.getAdapter() != null && i < grid.getChildCount(); i++) {
                if (find(grid.getChildAt(i), text) != null) {
                    grid.performItemClick(grid.getChildAt(i), i, i);
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
            }
        }
        // Reached only when neither grid shows a child holding that text.
        throw new AssertionError(text + " not in the share panel");
    }

    /** Taps the view of that id on the screen on top and waits until the texts show. */
    public static void pressUntilShown(AppRun run, int id, String... texts) throws Exception {
        run.top().findViewById(id).performClick();
        until(() -> {
            String screen = run.screen() + "\n";
            // Each text must be a whole line of the screen dump; the appended "\n" lets the last
            // line match.
            for (String text : texts) if (!screen.contains("\n  " + text + "\n")) return false;
            return true;
        });
    }

    /** Each text is a visible text of the screen on top. */
    public static void assertShows(AppRun run, String... texts) {
        String screen = run.screen() + "\n";
        // Texts are matched as whole lines, so a text that is only part of a longer line does not
        // pass.
        for (String text : texts) assertTrue(text + " not in " + screen, screen.contains("\n  " + text + "\n"));
    }

    /** Taps the shown text on the screen on top (its nearest clickable view), as a user would, and settles. */
    public static void tap(AppRun run, String text) throws Exception {
        // find() returns the first shown, on-screen TextView with exactly that text, searching
        // depth-first.
        android.view.View view = find(run.top().getWindow().getDecorView(), text);
        assertTrue(text + " not on " + run.screen(), view != null);
        while (!view.isClickable()) view = (android.view.View) view.getParent();
        view.performClick();
        run.settle();
    }

    public static android.view.View find(android.view.View view, String text) {
        // A view that isn't shown, or has an empty visible rectangle because it is scrolled away
        // or clipped, is skipped with all of its children.
        if (!view.isShown() || !view.getGlobalVisibleRect(new android.graphics.Rect())) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            android.view.View found = find(((android.view.ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private <T extends android.view.View> T view(int id) {
        // The cast is unchecked: a wrong type fails where the caller uses the view.
        return (T) run.top().findViewById(id);
    }

    public static void until(Callable<Boolean> condition) throws Exception {
        // At most 200 tries. Each advances the main looper's clock by 50 ms and sleeps 20 ms for
        // background threads, so about 10 s of looper time is allowed. The final call asserts so a
        // timeout fails with a message.
        for (int i = 0; i < 200; i++) {
            if (condition.call()) return;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue("condition not met in time", condition.call());
    }
}
