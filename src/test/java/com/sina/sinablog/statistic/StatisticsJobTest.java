/*
 * Checks the two statistics paths and the crash path against one API server that runs for the
 * whole class. Events logged through BlogApplication.sinaLogger should appear in the server's
 * "sima" state, and those recorded by StatTracker in its "stats" state. A crash on a thread should
 * be written to CrashTable and, after the app's onCreate runs again, move to the server's
 * "crashes" state and leave the table. waitFor uses the same looper-and-sleep loop as the push
 * tests.
 */
package com.sina.sinablog.statistic;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sina.sinablog.AppRun;
import com.sina.sinablog.BlogApplication;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.logger.storage.CrashTable;
import app.stats.core.StatTracker;
import stubserver.ApiStubServer;

/**
 * The statistics jobs as the app runs them: an event the app logs (StatisticManager) is stored by
 * the SIMA SDK and uploaded to its collector; a crash the handler catches is stored in the crash
 * table, and uploaded when the next start's statistics session has sent the event store.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsJobTest {

    /**
     * Static, so it is up before the first test and serves every test in the class.
     */
    private static ApiStubServer server;

    /** Before the app starts, so that its statistics SDK takes the server from blog.server. */
    @BeforeClass
    public static void startServer() throws Exception {
        server = ApiStubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void anEventIsStoredAndUploaded() throws Exception {
        String label = "BS_STAT_" + System.nanoTime();
        // The label is unique to this run, so finding it in "sima" can only mean this event was
        // uploaded.
        BlogApplication.sinaLogger.logEvent("test", "", label, new String[][]{{"from", "job"}});
        waitFor(() -> server.state("sima").contains(label));
    }

    @Test
    public void eventsPastTheBatchSizeAreUploadedOnce() throws Exception {
        String label = "BS_BATCH_" + System.nanoTime() + "_";
        // Fifteen events with one label prefix, each ending in an underscore.
        for (int i = 0; i < 15; i++) {
            StatTracker.recordEvent("test", label + i + "_");
        }
        // Waits only for the first event, then leaves time for any upload that might repeat it.
        waitFor(() -> server.state("stats").contains(label + "0_"));
        // Two seconds of looper time and two of real time let the batch uploads on the main looper
        // and on worker threads run their course.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Thread.sleep(2000);
        String stats = server.state("stats");
        for (int i = 0; i < 15; i++) {
            String event = label + i + "_";
            // Equal first and last positions mean at most one occurrence. The trailing underscore
            // keeps label+"1_" from matching inside label+"10_", which a bare label+"1" would do.
            assertTrue(event + " uploaded more than once", stats.indexOf(event) == stats.lastIndexOf(event));
        }
    }

    @Test
    public void aCrashIsStoredThenUploadedOnTheNextStart() throws Exception {
        AppRun run = new AppRun();
        run.launch();
        String id = "crash" + System.nanoTime();
        // The uncaught exception reaches the app's crash handler, and its message carries the
        // unique id.
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException(id);
        });
        crashing.start();
        crashing.join();
        // join() has returned, so the crash is already in the table at this point.
        assertTrue(CrashTable.queryAll().toString().contains(id));
        run.close();
        // Nothing is uploaded in the same run that caught the crash.
        assertFalse(server.state("crashes").contains(id));

        // the next start of the app, on the same stored data
        RuntimeEnvironment.getApplication().onCreate();
        new AppRun().launch();
        waitFor(() -> server.state("crashes").contains(id));
        // Once uploaded, the crash leaves the table, or the whole query comes back null.
        waitFor(() -> CrashTable.queryAll() == null || !CrashTable.queryAll().toString().contains(id));
    }

    /** Runs the main looper while the SDKs' threads work, until the condition holds (at most 20 s). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
