package com.sina.sinablog.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import androidx.viewpager.widget.ViewPager;

import com.sina.sinablog.AppRun;
import com.sina.sinablog.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import stubserver.ApiStubServer;

/** The launch job: first run through consent and guide to the main screen; a later run straight there. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private static ApiStubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ApiStubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void firstRunAsksConsentAndGuidesThenLaterRunsGoStraightToTheMainScreen() throws Exception {
        AppRun run = new AppRun();
        run.launch();
        run.click(R.id.tv_agree);
        Activity guide = run.click(R.id.tv_agree);
        ViewPager pages = guide.findViewById(R.id.guide_viewpager);
        pages.setCurrentItem(pages.getAdapter().getCount() - 1, false);
        run.settle();
        run.click(R.id.guide_enter);
        assertEquals(Arrays.asList("SplashActivity", "PrivacyActivity", "PrivacyExplainActivity", "GuideActivity",
                "MainActivity"), run.started);
        assertMainScreenWithDiscoverFeed(run);
        run.close();

        AppRun later = new AppRun();
        later.launch();
        assertEquals(Arrays.asList("SplashActivity", "MainActivity"), later.started);
        assertMainScreenWithDiscoverFeed(later);
    }

    /** The four tabs, and the Discover tab on the stand-in server's channels and newest article. */
    private static void assertMainScreenWithDiscoverFeed(AppRun run) {
        String screen = run.screen() + "\n";
        assertTrue(screen, screen.startsWith(MainActivity.class.getName()));
        for (String text : new String[]{"关注", "发现", "圈子", "我的", "旅行", "美食", "重读旧书", "林间小读"}) {
            assertTrue(text + " not in " + screen, screen.contains("\n  " + text + "\n"));
        }
    }
}
