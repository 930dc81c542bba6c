/*
 * Opens blog 1002's time axis against the stub server and checks the archive title, the year and
 * that year's article titles. It then opens one article and goes back, expecting the read title to
 * be drawn in a different colour from the unread one. The color helper finds a view by its text
 * through ReadArticleJobTest.find and reads its current text colour.
 */
package com.sina.sinablog.ui.reader;

import static com.sina.sinablog.ui.reader.ReadArticleJobTest.assertShows;
import static com.sina.sinablog.ui.reader.ReadArticleJobTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;
import android.widget.TextView;

import com.sina.sinablog.AppRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ApiStubServer;

/** A blog's time axis: its years, the articles of a year, and reading one. */
@RunWith(RobolectricTestRunner.class)
public class TimeAxisJobTest {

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
    public void timeAxisListsTheYearsArticlesAndOpensOne() throws Exception {
        // The intent of ActivityNavigator.startTimeAxis.
        run.open(new Intent(RuntimeEnvironment.getApplication(), TimeAxisActivity.class).putExtra("blog_uid", "1002"));
        assertShows(run, "归档", "2025年", "高原上的星空", "雨后的古镇");
        tap(run, "雨后的古镇");
        assertEquals(ReaderPageActivity.class, run.top().getClass());
        // The tapped title leads to article a1001, which arrives in the article_id extra.
        assertEquals("a1001", run.top().getIntent().getStringExtra("article_id"));
        // back on the time axis, the article read is greyed
        run.back();
        // Only a difference is asserted, not a particular colour.
        assertNotEquals(color(run, "高原上的星空"), color(run, "雨后的古镇"));
    }

    private static int color(AppRun run, String text) {
        // Searches the whole decor view of the top activity. The cast expects the match to be a
        // TextView.
        return ((TextView) ReadArticleJobTest.find(run.top().getWindow().getDecorView(), text)).getCurrentTextColor();
    }
}
