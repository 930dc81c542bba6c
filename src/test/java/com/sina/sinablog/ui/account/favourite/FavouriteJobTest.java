/*
 * Signs the reader account in against a freshly started ApiStubServer, opens the favourites list
 * and checks that both saved article titles appear as whole lines of the screen dump. Before each
 * test a new server and process are started. After it, the run is closed, then the server is
 * stopped, then the process is ended.
 */
package com.sina.sinablog.ui.account.favourite;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.sina.sinablog.AppRun;
import com.sina.sinablog.ui.login.LoginJobTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.ApiStubServer;

/** The Me tab's favourites: the signed-in user's favourite articles, with their authors. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h640dp")
public class FavouriteJobTest {

    private ApiStubServer server;
    private final AppRun run = new AppRun();

    @Before
    public void start() throws Exception {
        server = ApiStubServer.start();
        LoginJobTest.newProcess();
    }

    @After
    public void stop() throws Exception {
        run.close();
        server.stop();
        LoginJobTest.endProcess();
    }

    @Test
    public void favouritesListShowsTheSavedArticles() throws Exception {
        LoginJobTest.signIn(run, "reader@example.com", "secret1");
        run.open(new Intent(RuntimeEnvironment.getApplication(), FavouriteListActivity.class));
        // The appended newline lets a title on the dump's last line still match the "\n  title\n"
        // pattern that the check uses.
        String screen = run.screen() + "\n";
        assertTrue(screen, screen.contains("\n  高原上的星空\n") && screen.contains("\n  山海行记\n"));
    }
}
