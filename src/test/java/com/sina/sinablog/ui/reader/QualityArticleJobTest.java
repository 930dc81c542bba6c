/*
 * Opens a channel's detail screen, taps one article, and checks that QualityReaderPageActivity
 * loads HTML carrying that article's title, body text and author. It then opens the reader
 * directly with a link the stub server doesn't know and checks that the tips view shows the
 * server's not-found message. The tap, wait and text checks are the reader test's shared helpers.
 */
package com.sina.sinablog.ui.reader;

import static com.sina.sinablog.ui.reader.ReadArticleJobTest.assertShows;
import static com.sina.sinablog.ui.reader.ReadArticleJobTest.tap;
import static com.sina.sinablog.ui.reader.ReadArticleJobTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sina.sinablog.AppRun;
import com.sina.sinablog.R;
import com.sina.sinablog.ui.quality.QualityDetailActivity;
import com.sina.sinablog.ui.reader.views.ReaderJsBridgeWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.ApiStubServer;

/** Reading a channel's article: the quality reader renders the article the server gives for its link. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class QualityArticleJobTest {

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
    public void aChannelArticleOpensInTheQualityReader() throws Exception {
        run.open(new Intent(RuntimeEnvironment.getApplication(), QualityDetailActivity.class)
                .putExtra(QualityDetailActivity.SUBJECT_ID_KEY, "501").putExtra(QualityDetailActivity.COVER_URI_KEY, ""));
        // tap() climbs from the shown title to its nearest clickable ancestor, the article's row,
        // and settles.
        tap(run, "雨后的古镇");
        assertEquals(QualityReaderPageActivity.class, run.top().getClass());
        ReaderJsBridgeWebView page = run.top().findViewById(R.id.reader_webview);
        // The reader loads the article asynchronously; until() polls for the loadDataWithBaseURL
        // call that carries the page.
        until(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        // The article reaches the page as JSON inside the HTML, hence the quoted title field,
        // alongside its body text and author name.
        assertTrue(html, html.contains("\"title\":\"雨后的古镇\"") && html.contains("河边的茶馆刚开门") && html.contains("山海行记"));

        // A link the server doesn't know shows its message instead of a page.
        run.open(new Intent(RuntimeEnvironment.getApplication(), QualityReaderPageActivity.class)
                .putExtra("url", "http://blog.desktop.example/s/blog_none.html").putExtra("channel", "quality"));
        // The tips view is hidden while the page loads, so being shown marks that the error answer
        // has arrived.
        until(() -> run.top().findViewById(R.id.tips_view).isShown());
        assertShows(run, "文章不存在");
    }
}
