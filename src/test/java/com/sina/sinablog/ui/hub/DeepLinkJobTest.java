/*
 * Checks that links of the app's scheme reach the right screen. A VIEW intent is built and
 * resolved through the package manager as the system would resolve it, then opened, and
 * run.started, the activities in the order they started, is compared. A shared assertion reads the
 * reader WebView's last loaded data, and other tests use it to check article text.
 */
package com.sina.sinablog.ui.hub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;

import com.sina.sinablog.AppRun;
import com.sina.sinablog.R;
import com.sina.sinablog.ui.home.DiscoverJobTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;

import stubserver.ApiStubServer;

/** Links of the app's scheme, opened from outside: the manifest hands them to the hub, which opens their screen. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkJobTest {

    private ApiStubServer server;
    private final AppRun run = new AppRun();

    @Before
    public void start() throws Exception {
        server = ApiStubServer.start();
    }

    @After
    public void stop() {
        run.close();
        server.stop();
    }

    /** The VIEW intent of a link, resolved as Android would through the manifest's filters. */
    static Intent link(String uri) {
        Application app = RuntimeEnvironment.getApplication();
        // With the BROWSABLE category the intent matches only filters that declare it, the ones a
        // link from outside can reach.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
        // The first match is taken; if nothing matches, get(0) throws and the test fails at this
        // point.
        ResolveInfo target = app.getPackageManager().queryIntentActivities(view, 0).get(0);
        // The intent is made explicit to the resolved activity, so run.open starts exactly what
        // the manifest's filters picked.
        return view.setClassName(app, target.activityInfo.name);
    }

    @Test
    public void anArticleLinkOpensTheArticleOverTheMainScreen() throws Exception {
        run.open(link("sinablog://open?jumptype=adetail&articleid=a1003&from=test"));
        // The hub hands the link to the jump screen, which starts the main screen and then the
        // reader on top of it.
        assertEquals(Arrays.asList("BlogHubActivity", "JumpIntentActivity", "MainActivity", "ReaderPageActivity"), run.started);
        assertEquals("a1003", run.top().getIntent().getStringExtra("article_id"));
        assertReaderShows(run, "番茄要先炒出沙");
    }

    /** The reader on top has loaded its page with the article's text (the downloaded template or, before it, the bundled one). */
    public static void assertReaderShows(AppRun run, String text) {
        // The last data is null if the WebView never loaded any, and the null check turns that
        // into a failed assertion that prints the screen.
        ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) run.top().findViewById(R.id.reader_webview)).getLastLoadDataWithBaseURL();
        assertTrue(run.screen(), page != null && page.data.contains(text));
    }

    @Test
    public void aSerialsLinkOpensDiscoverOnItsSerialsPage() throws Exception {
        run.open(link("sinablog://open?jumptype=lz&from=test"));
        // The pager's scroll to the serials page is landed before the started list and the screen
        // are read.
        DiscoverJobTest.landPages(run);
        assertEquals(Arrays.asList("BlogHubActivity", "MainActivity"), run.started);
        // the serials page (its sections, and the seed serial's channel) rather than the recommend feed
        assertTrue(run.screen(), run.screen().contains("\n  分类\n  最新\n  排行\n") && !run.screen().contains("重读旧书"));
    }
}
