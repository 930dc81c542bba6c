/*
 * Starts ApiStubServer once for the whole class and launches the app through AppRun, then prints
 * the screen it lands on. With the app.agree property set, it also clicks through the consent,
 * jumps the guide pager to its last page, taps enter and prints the next screen.
 */
package com.sina.sinablog;

import androidx.viewpager.widget.ViewPager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.ApiStubServer;

/**
 * README's start command (mvn test -Dtest=AppStart): the stand-in server on 127.0.0.1, the app on it,
 * started from its launcher as Android would; prints the screen reached. Not part of the test run.
 * With -Dapp.agree=true it then agrees to the consent and enters from the guide's last page, as a user
 * would, and prints the screen reached after that.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /**
     * Shared by every test in the class; it is created in startServer and stopped in stopServer.
     */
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
    public void start() throws Exception {
        AppRun run = new AppRun();
        run.launch();
        System.out.println("Screen reached: " + run.screen());
        // Boolean.getBoolean reads a system property and is true only when its value is "true",
        // ignoring case, so a plain run stops after the first print.
        if (Boolean.getBoolean("app.agree")) {
            run.click(R.id.tv_agree);
            // click returns the activity on top after the tap, and the guide pager is looked up in
            // that activity.
            ViewPager guide = run.click(R.id.tv_agree).findViewById(R.id.guide_viewpager);
            // Jumps straight to the last page without smooth scrolling, because the enter button
            // is tapped from that page; settle then lets the page change finish before the click.
            guide.setCurrentItem(guide.getAdapter().getCount() - 1, false);
            run.settle();
            run.click(R.id.guide_enter);
            System.out.println("Screen reached: " + run.screen());
        }
    }
}
