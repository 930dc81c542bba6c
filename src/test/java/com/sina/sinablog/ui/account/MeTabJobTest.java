/*
 * Runs the Me tab and device registration for a signed-in user against an API server and a process
 * state that are both fresh for each test. openMeTab opens MainActivity and moves its pager to the
 * Me tab. The tests seed or stop the server around sign-in and then check the texts shown and the
 * server's recorded state. The last test feeds an aid to SinaSpnsMsgService.onPush and follows it
 * to the device and token registrations.
 */
package com.sina.sinablog.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.sina.push.spns.receiver.AidEvent;
import com.sina.sinablog.AppRun;
import com.sina.sinablog.R;
import com.sina.sinablog.push.SinaSpnsMsgService;
import com.sina.sinablog.ui.MainActivity;
import com.sina.sinablog.ui.login.LoginJobTest;
import com.sina.sinablog.ui.media.video.uploadvideo.UploadVideoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import stubserver.ApiStubServer;

/**
 * The Me tab of a signed-in user: the counts kept from the last answer, the week's reading time and rank, the user's
 * themes; what signing in registers for the device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h640dp")
public class MeTabJobTest {

    private ApiStubServer server;
    private final AppRun run = new AppRun();

    @Before
    public void start() throws Exception {
        server = ApiStubServer.start();
        // The process state is reset after the server starts, so the app comes up with the new
        // server.
        LoginJobTest.newProcess();
    }

    @After
    public void stop() throws Exception {
        run.close();
        server.stop();
        LoginJobTest.endProcess();
    }

    @Test
    public void theCountsOfTheLastAnswerShowWhileTheServerCannotBeReached() throws Exception {
        LoginJobTest.signIn(run, "reader@example.com", "secret1");
        run.close();
        // The server is stopped after signing in, so the counts shown can only come from what the
        // app stored.
        server.stop();
        openMeTab();
        // The expected counts are 2 articles, 3 following, 0 fans and 61 visits, with the
        // placeholder line for an empty bio.
        assertTrue(run.screen(), run.screen().contains("\n  林间小读\n  暂无简介\n  2\n  博文\n  3\n  关注\n  0\n  粉丝\n  61\n  访问\n"));
    }

    private void openMeTab() throws Exception {
        run.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        ((ViewPager) run.top().findViewById(R.id.view_pager)).setCurrentItem(3, false);
        run.settle();
    }

    @Test
    public void myThemesListsTheThemesTheUserCreated() throws Exception {
        LoginJobTest.signIn(run, "writer@example.com", "secret2");
        openMeTab();
        run.click(R.id.me_theme);
        assertTrue(run.screen(), (run.screen() + "\n").contains("\n  我创建的主题\n  周末去哪儿\n  山海行记创建 · 1篇文章 · 0人关注\n"));
    }

    @Test
    public void theWeeksReadingTimeAndRankComeFromTheReportedTimes() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        // reading reported earlier this week by the reader and the writer; the cook's is older than a week
        server.add("active_times", "{\"uid\":\"1001\",\"seconds\":600,\"time\":" + now + "}");
        // The writer's 1200 s this week ranks above the reader's 600 s, which puts the reader at
        // 第2名.
        server.add("active_times", "{\"uid\":\"1002\",\"seconds\":1200,\"time\":" + now + "}");
        // 5000 s would rank first, but it is dated 8 days back, outside the week.
        server.add("active_times", "{\"uid\":\"1003\",\"seconds\":5000,\"time\":" + (now - 8 * 86400) + "}");
        LoginJobTest.signIn(run, "reader@example.com", "secret1");
        openMeTab();
        assertEquals("10分钟", ((TextView) run.top().findViewById(R.id.readRecord_readTimeTV)).getText().toString());
        assertEquals("第2名", ((TextView) run.top().findViewById(R.id.readRecord_readRankTV)).getText().toString());
        // the app reports its own time each time its screen pauses
        assertTrue(server.state("active_times"), server.state("active_times").split("\"uid\":\"1001\"").length > 2);
    }

    @Test
    public void signingInBindsTheDevicesPushIdToTheUserAndRegistersForVideoUpload() throws Exception {
        String aid = "SPNS" + System.nanoTime();
        // the push service hands the device its id: it is registered for the device
        Robolectric.buildService(SinaSpnsMsgService.class).get().onPush(new AidEvent(aid));
        // Up to 100 rounds of 100 ms looper time and 25 ms sleep, about 2.5 s of real waiting.
        for (int i = 0; i < 100 && !server.state("push_devices").contains(aid); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(25);
        }
        assertTrue(server.state("push_devices"), server.state("push_devices").contains("\"aid\":\"" + aid + "\""));

        LoginJobTest.signIn(run, "reader@example.com", "secret1");
        // Signing in binds the aid to uid 1001 as the push token.
        assertTrue(server.state("push_tokens"), server.state("push_tokens").contains("\"uid\":\"1001\",\"token\":\"" + aid + "\""));
        assertTrue(server.state("video_users"), server.state("video_users").contains("\"userId\":\"1001\""));
        assertTrue(UploadVideoManager.getInstance().isValidToken());
    }
}
