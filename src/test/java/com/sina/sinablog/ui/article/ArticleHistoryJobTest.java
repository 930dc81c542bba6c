/*
 * Signs in, opens an article in the reader and closes it, then checks that the history screen
 * lists its title. It then checks that clearing all, confirmed in the dialog, removes the title.
 * Each test starts a new ApiStubServer and signs the shared login singleton out; tearDown closes
 * the run before stopping the server.
 */
package com.sina.sinablog.ui.article;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.sina.sinablog.AppRun;
import com.sina.sinablog.R;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.account.LoginManager;
import com.sina.sinablog.ui.login.LoginJobTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ApiStubServer;

/** The reading history: an article a signed-in user opened is listed, kept on the phone, until cleared. */
@RunWith(RobolectricTestRunner.class)
public class ArticleHistoryJobTest {

    private ApiStubServer server;
    private final AppRun run = new AppRun();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = ApiStubServer.start();
        // The login singleton outlives a test: each starts signed out.
        LoginManager.getInstance().logout(false);
    }

    @After
    public void tearDown() {
        run.close();
        server.stop();
    }

    @Test
    public void anArticleReadWhileSignedInShowsInTheHistory() throws Exception {
        LoginJobTest.signIn(run, "reader@example.com", "secret1");

        // Opening the reader is what puts the article in the history; finishing it at once leaves
        // nothing on top of the next screen.
        run.open(ActivityNavigator.buildReaderPageIntent(app, "a1003", "", "")).finish();
        run.open(new Intent(app, ArticleHistoryActivity.class));
        assertTrue(run.screen(), run.screen().contains("一碗番茄鸡蛋面"));

        run.click(R.id.menu_item_clear_all);
        // The right button of the confirm dialog carries out the clear; settle lets the list
        // update before the check.
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_right).performClick();
        run.settle();
        assertFalse(run.screen(), run.screen().contains("一碗番茄鸡蛋面"));
    }
}
