/*
 * Drives one video through the app's upload path end to end under Robolectric. It signs in,
 * installs the uploader's provider, hands the app a real uploader binder, writes a random clip and
 * a cover into the cache directory, and queues them through UploadVideoManager. It then polls
 * until the completion broadcast has arrived and the provider's row for the clip reads done. Last,
 * it checks that the stub server's "videos" state holds exactly one upload whose base64 bytes
 * equal the clip. status() is the only reader of the provider and runs on every poll.
 */
package com.sina.sinablog.ui.media.video.uploadvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static com.sina.sinablog.ui.login.LoginJobTest.signIn;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.sina.sinablog.AppRun;
import com.google.gson.JsonParser;
import com.sina.sinablog.models.jsonui.Article;
import com.sina.sinablog.models.jsonui.LoadStack;
import com.sina.sinablog.ui.media.video.VideoItem;
import com.yixia.upload.provider.UploaderProvider;
import com.yixia.upload.service.UploaderService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Random;

import stubserver.ApiStubServer;

/** A video queued for upload is sent to the upload server, which then holds its bytes, and ends done. */
@RunWith(RobolectricTestRunner.class)
public class UploadVideoJobTest {
    /**
     * Started fresh for each test and stopped after it, so the "videos" list starts empty and the
     * single-upload count below holds.
     */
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
    public void queuedVideoIsUploadedAndDone() throws Exception {
        // Only a signed-in user's upload goes on: the receiver tears a signed-out one down.
        signIn(run, "reader@example.com", "secret1");
        Application app = RuntimeEnvironment.getApplication();
        // Android installs the manifest's provider and hands a bound service's binder to the
        // connection; Robolectric needs to be told both.
        Robolectric.setupContentProvider(UploaderProvider.class, app.getPackageName());
        Intent bind = new Intent(app, UploaderService.class);
        // The binder comes from an UploaderService built and created directly, so the app's
        // bindService to that component receives a working service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UploaderService.class),
                Robolectric.buildService(UploaderService.class, bind).create().get().onBind(bind));

        // 5000 random bytes make the final byte comparison meaningful: a truncated or zero-filled
        // upload would not decode to the same array.
        byte[] clip = new byte[5000];
        new Random().nextBytes(clip);
        // nanoTime keeps each run's file names distinct in the shared cache directory; the clip's
        // path is also the key status() looks the row up by.
        File video = new File(app.getCacheDir(), "clip" + System.nanoTime() + ".mp4");
        File cover = new File(app.getCacheDir(), "cover" + System.nanoTime() + ".jpg");
        Files.write(video.toPath(), clip);
        Files.write(cover.toPath(), new byte[] {1, 2, 3});
        VideoItem item = new VideoItem();
        item.path = video.getPath();
        item.thumbnail = cover.getPath();
        item.duration = 3;
        List<VideoItem> videos = new ArrayList<>();
        videos.add(item);
        Article article = new Article();
        article.setId(41);

        // The upload ends with its 103 broadcast; the service's last write of the row follows it.
        boolean[] complete = new boolean[1];
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                complete[0] |= intent.getIntExtra("type", 0) == UploaderService.INF_COMPLETE;
            }
        }, new IntentFilter(UploaderService.BROADCAST_UPLOAD_ACTION), Context.RECEIVER_NOT_EXPORTED);
        UploadVideoManager.getInstance().startUpLoad(new LoadStack(article, videos));

        // Up to 20 seconds of wall time: each pass runs the main looper's pending work, where
        // broadcasts are delivered, then sleeps 50 ms so the upload's background work can
        // progress.
        long end = System.currentTimeMillis() + 20000;
        while (!(complete[0] && status(video) == UploaderProvider.STATUS_DONE) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // On timeout the loop just ends and this assertion fails, showing the last status read, or
        // -1 when no row exists.
        assertEquals(UploaderProvider.STATUS_DONE, status(video));
        JsonArray uploads = JsonParser.parseString(server.state("videos")).getAsJsonArray();
        assertEquals(1, uploads.size());
        String held = uploads.get(0).getAsJsonObject().get("bytes").getAsString();
        assertArrayEquals(clip, Base64.getDecoder().decode(held));
    }

    /**
     * Reads the status column of the provider row whose data column equals the clip's path. It
     * returns -1 for a null or empty cursor, as before the service has inserted the row.
     * try-with-resources closes the cursor on each poll.
     */
    private static int status(File video) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(UploaderProvider.CONTENT_URI,
                new String[] {UploaderProvider.COL_STATUS}, UploaderProvider.COL_DATA + "=?",
                new String[] {video.getPath()}, null)) {
            return c != null && c.moveToFirst() ? c.getInt(0) : -1;
        }
    }
}
