/*
 * Hands push messages straight to SpnsClientHelper.onPushMsg, skipping the push service and the
 * gateway. Each test then reads the notification from the shadow NotificationManager and sends its
 * content intent as a tap. AppRun records the activities started, in order, and settles them. The
 * API server is started fresh for each test, and the run is closed before that server stops.
 */
package com.sina.sinablog.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.sina.sinablog.AppRun;
import com.sina.sinablog.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import stubserver.ApiStubServer;

/** A push: the notification it shows, and its tap opening its screen (through the splash and the main screen if the app is not open). */
@RunWith(RobolectricTestRunner.class)
public class PushTapJobTest {

    /**
     * Started before each test, and it serves the article and user pages that the taps open.
     */
    private ApiStubServer server;
    /**
     * One run per test instance; it records the started activity names and is closed after each
     * test.
     */
    private final AppRun run = new AppRun();

    @Before
    public void start() throws Exception {
        server = ApiStubServer.start();
    }

    @After
    public void stop() {
        // The run is closed first so its screens are gone before the server they loaded from
        // stops.
        run.close();
        server.stop();
    }

    @Test
    public void anArticlePushIsShownAndItsTapOpensTheArticle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the message as the receiving service hands it on (SinaSpnsMsgService.onPush)
        SpnsClientHelper.getsInstance().onPushMsg(PushData.fromJson("{\"appid\":" + PushConfig.APP_ID + ",\"extra\":{\"type\":"
                + PushConfig.PUSH_ARTICLE_TYPE + ",\"article_id\":\"a1003\",\"blog_uid\":\"1003\"},"
                + "\"mps\":{\"title\":\"今日推荐\",\"content\":\"一碗番茄鸡蛋面\"}}"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        // Read without waiting, because onPushMsg has already posted the notification by the time
        // it returns.
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("今日推荐", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("一碗番茄鸡蛋面", shown.extras.getString(Notification.EXTRA_TEXT));

        // the tap, with the app not running: the splash shows, the main screen starts, the article opens over it
        shown.contentIntent.send();
        run.settle();
        assertEquals(Arrays.asList("JumpIntentActivity", "MainActivity", "ReaderPageActivity"), run.started);
        assertEquals("a1003", run.top().getIntent().getStringExtra("article_id"));
        // Reuses the deep-link test's check that the reader shows text from the article's body as
        // the server serves it.
        com.sina.sinablog.ui.hub.DeepLinkJobTest.assertReaderShows(run, "番茄要先炒出沙");
    }

    @Test
    public void withTheAppOpenAUserPushTapOpensTheUserPageDirectly() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The main screen is opened first so that it is alive when the tap arrives.
        run.open(new Intent(app, MainActivity.class));
        // A personal-center message carries only blog_uid 1002 and no article_id.
        SpnsClientHelper.getsInstance().onPushMsg(PushData.fromJson("{\"appid\":" + PushConfig.APP_ID + ",\"extra\":{\"type\":"
                + PushConfig.PUSH_PERSONAL_CENTER_TYPE + ",\"blog_uid\":\"1002\"},\"mps\":{\"title\":\"博主推荐\",\"content\":\"山海行记\"}}"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        shadowOf(nm).getAllNotifications().get(0).contentIntent.send();
        run.settle();
        // no splash while the main screen is alive: the user page opens over it
        assertEquals(Arrays.asList("MainActivity", "JumpIntentActivity", "UserCenterActivity"), run.started);
        // run.screen() puts each text on its own line, indented two spaces, so this matches a
        // whole text rather than part of one.
        assertTrue(run.screen(), run.screen().contains("\n  山海行记\n"));
    }
}
