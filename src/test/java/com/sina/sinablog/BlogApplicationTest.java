/*
 * Checks the application's start-up against ApiStubServer. The server's base URL goes into the
 * blog.server property, and the main looper is run forward so the delayed config fetch fires. The
 * test then polls until a launch config is stored. Finally it drains the services the app started,
 * looking for TemplateService.
 */
package com.sina.sinablog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.sina.sinablog.config.DataConfig2;
import com.sina.sinablog.models.jsonui.UpdateConfig;
import com.sina.sinablog.ui.article.service.TemplateService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import stubserver.ApiStubServer;

/**
 * The application's start: its delayed config fetch stores the launch config and hands it to the
 * template download.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BlogApplication.class)
public class BlogApplicationTest {

    private ApiStubServer server;

    @Before
    public void startServer() throws Exception {
        server = ApiStubServer.start();
        // The app's requests reach this server through this property, so it has to be set before
        // the app does any work.
        System.setProperty("blog.server", server.baseUrl());
    }

    @After
    public void stopServer() {
        // Cleared so that a later test does not send requests to a server that has stopped.
        System.clearProperty("blog.server");
        server.stop();
    }

    @Test
    public void startUpFetchesTheLaunchConfigAndStartsTheTemplateDownload() throws Exception {
        BlogApplication app = BlogApplication.getInstance();
        // Runs every main-looper task due within five seconds of Robolectric's clock, which covers
        // the delayed fetch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The reply travels over a real socket, so real time has to pass. Up to 100 rounds of 50
        // ms, about five seconds, each run the looper again to deliver whatever has been posted.
        for (int i = 0; i < 100 && DataConfig2.getAppLaunchConfig() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        UpdateConfig config = (UpdateConfig) DataConfig2.getAppLaunchConfig();
        assertNotNull(config);
        // This appver is the one in the launch config that ApiStubServer serves.
        assertEquals("7.5.4", config.appver);
        boolean templateStarted = false;
        // getNextStartedService removes and returns one started intent at a time until none are
        // left, so TemplateService counts wherever it sits in the order.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            // Intents with no component are skipped rather than dereferenced.
            templateStarted |= started.getComponent() != null
                    && TemplateService.class.getName().equals(started.getComponent().getClassName());
        }
        assertTrue(templateStarted);
    }
}
