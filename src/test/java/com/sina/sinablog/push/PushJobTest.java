/*
 * Runs the push SDK against a gateway started fresh for each test, with no device or system
 * services behind it. Each test first queues what the gateway will send or changes what the API
 * server holds. startPushService then broadcasts a network change, builds SinaPushService from the
 * start intent that broadcast recorded, and binds it so later binds reach the same instance.
 * Because Robolectric only records the services an app starts, the test builds the receiving
 * service itself where one is needed. waitFor runs the main looper and the SDK's threads in turn,
 * and every check on notifications, acks, clicks or alarms waits through it.
 */
package com.sina.sinablog.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.google.gson.JsonParser;
import com.sina.push.spns.service.SinaPushService;
import com.sina.sinablog.AppRun;
import com.sina.sinablog.ui.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import stubserver.ApiStubServer;
import stubserver.PushGatewayStub;

/**
 * The own push channel as the app starts it (BlogApplication.initPushService): the push service
 * connects to the gateway, exchanges the RC4 key, authenticates and logs in; a message the gateway
 * pushes reaches the app's receiving service, is shown as a notification and acknowledged. A message
 * left to the SDK is shown by it and its tap reported; the heartbeat alarm keeps the connection with
 * the gateway's interval; the HTTP pull alarm fetches the messages waiting on the API host, whose tap
 * opens the screen their extra names.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest {

    /**
     * Fresh for each test; the tests read its acked, aids, clicked and heartbeats records and call
     * clients().
     */
    private PushGatewayStub gateway;
    /**
     * Set only by startPushService, so it stays null for a test that never starts the service.
     */
    private SinaPushService push;

    @Before
    public void startGateway() throws Exception {
        gateway = PushGatewayStub.start();
    }

    @After
    public void stopGateway() throws Exception {
        // The service is destroyed before the gateway stops, and only when a test started one.
        if (push != null) push.onDestroy();
        gateway.stop();
    }

    @Test
    public void aPushedMessageIsShownAsANotificationAndAcknowledged() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The nanoTime suffix makes both the id and the content text unique, so a text match can
        // only be this message.
        String msgId = "push-" + System.nanoTime();
        // The extra's handle_by_app flag hands display to the app's receiving service; the next
        // test leaves out extra, and there the SDK shows the message itself.
        String data = "{\"appid\":" + PushConfig.APP_ID + ",\"extra\":{\"type\":" + PushConfig.PUSH_MESSAGE_TYPE
                + ",\"handle_by_app\":1},\"mps\":{\"title\":\"新私信\",\"content\":\"你好 " + msgId + "\"}}";
        // The gateway gets the JSON URL-encoded as UTF-8, and it is queued before the service
        // starts.
        gateway.push(msgId, URLEncoder.encode(data, "UTF-8"));

        startPushService(app);

        // with no receiver bound, the service starts the app's receiving service and retries
        waitFor(() -> shadowOf(app).getAllStartedServices().stream().anyMatch(
                i -> ("com.sina.push.msgrecv.action." + PushConfig.APP_ID).equals(i.getAction())));
        // Built from the recorded start intent, since Robolectric does not run started services by
        // itself.
        Robolectric.buildService(SinaSpnsMsgService.class, started(app, "com.sina.push.msgrecv.action." + PushConfig.APP_ID)).create();

        NotificationManager nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        // Waits for both the notification and the gateway's ack of this id, because they arrive on
        // different threads.
        waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty() && gateway.acked.contains(msgId));
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("新私信", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("你好 " + msgId, shown.extras.getString(Notification.EXTRA_TEXT));
        // Exactly one aid reached the gateway over the whole exchange.
        assertEquals(1, gateway.aids.size());
    }

    @Test
    public void aMessageLeftToTheSdkIsShownByItAndItsTapIsReported() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String msgId = "sdk-" + System.nanoTime();
        String data = "{\"appid\":" + PushConfig.APP_ID + ",\"mps\":{\"title\":\"博客\",\"content\":\"新功能 " + msgId + "\"}}";
        gateway.push(msgId, URLEncoder.encode(data, "UTF-8"));
        startPushService(app);

        NotificationManager nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        // The notification is found by its unique text rather than as the first one, so no other
        // posted notification can satisfy the wait.
        waitFor(() -> shadowOf(nm).getAllNotifications().stream().anyMatch(
                n -> ("新功能 " + msgId).equals(n.extras.getString(Notification.EXTRA_TEXT))));
        Notification shown = shadowOf(nm).getAllNotifications().stream().filter(
                n -> ("新功能 " + msgId).equals(n.extras.getString(Notification.EXTRA_TEXT))).findFirst().get();

        // the tap opens the app's launcher screen, which reports the click to the gateway
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        // The content intent the SDK saved names the launcher's SplashActivity as its component.
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
        // setup() runs create, start and resume, and the click report to the gateway comes from
        // the opened splash.
        Robolectric.buildActivity(SplashActivity.class, open).setup();
        waitFor(() -> gateway.clicked.contains(msgId));
    }

    @Test
    public void theHeartbeatAlarmSendsAHeartbeatAndTheGatewaysIntervalReplacesTheIdleTimeout() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        startPushService(app);
        // Waits until the gateway counts one connected client, so the heartbeat alarm is already
        // scheduled.
        waitFor(() -> gateway.clients() == 1);

        // the idle timeout (5 minutes) passes with nothing received: the heartbeat alarm goes off
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Application.ALARM_SERVICE));
        // fireAlarm sends the alarm's PendingIntent, as AlarmManager would when the alarm goes
        // off.
        alarms.fireAlarm(alarm(alarms, "com.sina.heartbeat.action."));

        // 240_000 ms is 4 minutes. The rescheduled alarm's interval shows that the gateway's value
        // has replaced the 5-minute idle timeout.
        waitFor(() -> gateway.heartbeats == 1 && alarm(alarms, "com.sina.heartbeat.action.").getIntervalMs() == 240_000L);
    }

    @Test
    public void theHttpPullAlarmFetchesTheMessagesWaitingForTheDevice() throws Exception {
        // This test's own API server, stopped in the finally block even when an assertion fails.
        ApiStubServer server = ApiStubServer.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            // Reads the content of the first waiting message from the server's state, so the
            // expected text follows whatever the server holds.
            String waiting = JsonParser.parseString(server.state("push_messages")).getAsJsonArray().get(0)
                    .getAsJsonObject().getAsJsonObject("mps").get("content").getAsString();
            startPushService(app);

            ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Application.ALARM_SERVICE));
            // Fires the HTTP pull alarm directly instead of waiting out its schedule.
            alarms.fireAlarm(alarm(alarms, "com.sina.httppushtask.action."));
            // the message is the app's to show (its extra says so): the SDK starts the app's receiving service
            waitFor(() -> shadowOf(app).getAllStartedServices().stream().anyMatch(
                    i -> ("com.sina.push.msgrecv.action." + PushConfig.APP_ID).equals(i.getAction())));
            // The instance is kept so that it can be destroyed once the notification is up.
            SinaSpnsMsgService receiver = Robolectric.buildService(SinaSpnsMsgService.class,
                    started(app, "com.sina.push.msgrecv.action." + PushConfig.APP_ID)).create().get();
            NotificationManager nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
            waitFor(() -> shadowOf(nm).getAllNotifications().stream().anyMatch(
                    n -> waiting.equals(n.extras.getString(Notification.EXTRA_TEXT))));
            receiver.onDestroy();

            // its tap opens the article its extra names, through the splash and the main screen
            AppRun run = new AppRun();
            // get(0) is the only notification posted in this test, and send() fires its
            // PendingIntent as a tap would.
            shadowOf(nm).getAllNotifications().get(0).contentIntent.send();
            run.settle();
            // Nothing of the app was open, so the tap goes through JumpIntentActivity and
            // MainActivity before the reader.
            assertEquals(Arrays.asList("JumpIntentActivity", "MainActivity", "ReaderPageActivity"), run.started);
            // a1001 is the article_id named in the waiting message's extra.
            assertEquals("a1001", run.top().getIntent().getStringExtra("article_id"));
            run.close();
        } finally {
            server.stop();
        }
    }

    /** The push service's alarm of that action. */
    private static ShadowAlarmManager.ScheduledAlarm alarm(ShadowAlarmManager alarms, String action) {
        // An alarm matches when its saved intent's action is the given prefix plus APP_ID; the
        // method returns null when no such alarm is scheduled.
        return alarms.getScheduledAlarms().stream().filter(a -> (action + PushConfig.APP_ID)
                .equals(shadowOf(a.operation).getSavedIntent().getAction())).findFirst().orElse(null);
    }

    /**
     * The network comes up: the SDK's receiver starts the push service (besides the app's start,
     * which starts it only while the SDK has no aid and a new device serial), run as Android runs it.
     */
    private void startPushService(Application app) throws InterruptedException {
        // This is the broadcast the SDK's receiver answers by starting the push service.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> shadowOf(app).getAllStartedServices().stream().anyMatch(
                i -> ("com.sina.push.service.action." + PushConfig.APP_ID).equals(i.getAction())));
        Intent pushIntent = started(app, "com.sina.push.service.action." + PushConfig.APP_ID);
        // startCommand(0, 1) delivers the start with flags 0 and startId 1, the way the system
        // follows create with onStartCommand.
        push = Robolectric.buildService(SinaPushService.class, pushIntent).create().startCommand(0, 1).get();
        // From here on, a bindService to SinaPushService's component gets this instance's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SinaPushService.class), push.onBind(pushIntent));
    }

    /**
     * Returns the first recorded start with that action, and fails with the action's name when
     * none was recorded.
     */
    private static Intent started(Application app, String action) {
        return shadowOf(app).getAllStartedServices().stream().filter(i -> action.equals(i.getAction())).findFirst()
                .orElseThrow(() -> new AssertionError("not started: " + action));
    }

    /** Runs the main looper while the SDK's threads work, until the condition holds (at most 20 s). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each round moves the looper clock 100 ms and sleeps 50 ms of real time. 400 rounds are
        // 20 s of real waiting but 40 s of looper time, which can bring due alarms and delayed
        // messages along.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // Checked once more after the loop, so running out of rounds fails with "timed out"
        // instead of passing.
        assertTrue("timed out", condition.getAsBoolean());
    }
}
