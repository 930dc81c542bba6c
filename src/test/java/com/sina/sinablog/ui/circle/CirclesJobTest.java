/*
 * Signs in from the circles tab through a stub API server, then checks the text of the circles
 * screen. It also checks that tapping a recommended circle starts the Flutter host activity with
 * the circle page route and that circle's id. A fresh server is started before each test.
 * Afterwards the app run is closed, the server stopped and the shared login singleton signed out.
 */
package com.sina.sinablog.ui.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.sina.sinablog.AppRun;
import com.sina.sinablog.R;
import com.sina.sinablog.flutter.BlogFlutterDefaultActivity;
import com.sina.sinablog.ui.home.DiscoverJobTest;
import com.sina.sinablog.ui.account.LoginManager;
import com.sina.sinablog.ui.find.FollowingJobTest;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.ApiStubServer;

/** The circles tab: a guest's tap asks for sign-in, then the joined and the recommended circles; a circle opens its Flutter page. */
@RunWith(RobolectricTestRunner.class)
public class CirclesJobTest {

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
        // LoginManager is a singleton that outlives the test, so the sign-in made here must be
        // undone before later tests run.
        LoginManager.getInstance().logout(true);
    }

    @Test
    public void theCirclesTabShowsJoinedAndRecommendedCirclesAndOpensOne() throws Exception {
        FollowingJobTest.signInFromTab(run, R.id.tab_circle, "reader@example.com", "secret1");
        // The sign-in started from the circles tab, so the tab is tapped again to show the circles
        // as the signed-in reader.
        run.click(R.id.tab_circle);
        // the reader's circle first, the others below as recommendations
        assertTrue(run.screen(), run.screen().contains("\n  我的圈子\n  旅行的人\n") && !run.screen().contains("厨房小分队"));
        // The recommendations sit below the first screen, so the list is scrolled to its end
        // before their text is read.
        String recommended = DiscoverJobTest.scrollToEnd(run);
        assertTrue(recommended, recommended.contains("\n  发现圈子\n  厨房小分队\n  今天吃什么\n  1名成员\n"));

        // a circle opens the circle page of the Flutter module, which has no engine here: the page it is asked for
        Activity page = run.clickText("厨房小分队");
        assertEquals(BlogFlutterDefaultActivity.class, page.getClass());
        assertEquals("flutter://circleDetail", page.getIntent().getStringExtra("url"));
        // The circle's id travels under circle_id in a serializable map in the params extra, not
        // as an extra of its own.
        assertEquals("c302", ((Map<?, ?>) page.getIntent().getSerializableExtra("params")).get("circle_id"));
    }
}
