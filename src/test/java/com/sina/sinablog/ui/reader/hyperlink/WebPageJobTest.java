package com.sina.sinablog.ui.reader.hyperlink;

import static com.sina.sinablog.ui.reader.ReadArticleJobTest.assertShows;
import static com.sina.sinablog.ui.reader.ReadArticleJobTest.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.sina.sinablog.AppRun;
import com.sina.sinablog.R;
import com.sina.sinablog.ui.reader.ReadArticleJobTest;
import com.sina.sinablog.ui.reader.views.ReaderJsBridgeWebView;
import com.sina.sinablog.ui.topic.info.ThemeInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiStubServer;

/**
 * An in-app web page, opened by a page or by a link in an article: the page is loaded and calls the app through the JS bridge. WebView under
 * Robolectric runs no JavaScript, so the test sends the page's bridge messages through the bridge's
 * own interface, as the page's script does.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPageJobTest {

    private ApiStubServer server;
    private final AppRun run = new AppRun();

    @Before
    public void setUp() throws Exception {
        server = ApiStubServer.start();
    }

    @After
    public void tearDown() {
        run.close();
        server.stop();
    }

    @Test
    public void aWebPageOpensATopicAndClosesWhenItsFormIsSubmitted() throws Exception {
        String url = server.baseUrl() + "/tpl/index.html";
        // The intent of ActivityNavigator.startJsBridgePage.
        Activity web = run.open(new Intent(RuntimeEnvironment.getApplication(), CommonJsBridgeActivity.class)
                .putExtra("BUNDLE_URL", url));
        ReaderJsBridgeWebView page = web.findViewById(R.id.webview);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());

        send(page, "jump", "{\"type\":\"topic\",\"data\":{\"channelId\":\"501\"}}", null);
        run.settle();
        assertEquals(ThemeInfoActivity.class, run.top().getClass());
        assertShows(run, "周末去哪儿");
        run.top().finish();

        send(page, "handleToastWithCode", "{\"code\":-1}", null);
        assertEquals("提交失败", ShadowToast.getTextOfLatestToast());
        send(page, "handleToastWithCode", "{\"code\":0}", null);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertTrue(web.isFinishing());
    }

    @Test
    public void aLinkInAnArticleOpensTheWebPageScreen() throws Exception {
        String link = server.baseUrl() + "/tpl/index.html";
        server.add("articles", "{\"article_id\":\"l1\",\"blog_uid\":\"1003\",\"article_title\":\"菜谱合集\",\"content\":"
                + "\"<p>做法见<a href='" + link + "'>这里</a></p>\",\"time\":1765600000,\"hits_num\":0,\"is_video\":0}");
        ReadArticleJobTest.downloadReaderTemplate();
        Activity reader = ReadArticleJobTest.open(run, "l1");
        ReaderJsBridgeWebView page = reader.findViewById(R.id.reader_webview);
        // The page gets the article (its JSON escapes the slashes) with the link in its body.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains(link.replace("/", "\\/")));

        // The reader template's link handler: a tap on the link sends the bridge's jump of type webview.
        send(page, "jump", "{\"type\":\"webview\",\"data\":{\"url\":\"" + link + "\"}}", null);
        run.settle();
        assertEquals(CommonJsBridgeActivity.class, run.top().getClass());
        assertEquals(link, shadowOf((ReaderJsBridgeWebView) run.top().findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void aPageOpensTheDateChooserFromItsScript() throws Exception {
        // The intent of ActivityNavigator.buildShareLinkIntent.
        Activity web = run.open(new Intent(RuntimeEnvironment.getApplication(), ShareHyperLinkActivity.class)
                .putExtra("BUNDLE_URL", server.baseUrl() + "/tpl/index.html"));
        ShareHyperLinkActivity.JsBridge bridge = (ShareHyperLinkActivity.JsBridge) shadowOf(
                (android.webkit.WebView) web.findViewById(R.id.webview)).getJavascriptInterface(ShareHyperLinkActivity.JS_INTERFACE_NAME);
        // The page's script calls the bridge on a thread of its own, not on the main thread.
        Throwable[] failed = new Throwable[1];
        Thread script = new Thread(() -> {
            try {
                bridge.showTimeView("{\"year\":2024,\"month\":5}");
            } catch (Throwable e) {
                failed[0] = e;
            }
        });
        script.start();
        script.join();
        run.settle();
        assertNull(failed[0]);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
