package com.sina.simasdk;

import static org.junit.Assert.assertTrue;

import com.sina.sinablog.AppRun;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import stubserver.ApiStubServer;

/**
 * The statistics SDK's device id, made at the app's first start (a class of its own: the SDK makes it
 * once a process), is kept in the app's files, where later starts read it.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceIdJobTest {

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
    public void theDeviceIdIsKeptInTheAppsFiles() throws Exception {
        new AppRun().launch();
        File did = new File(RuntimeEnvironment.getApplication().getFilesDir(), "crossplt/filecache/bip/fake_did");
        assertTrue(did + " is empty", did.length() > 0);
    }
}
