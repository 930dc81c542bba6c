/*
 * Publishes articles as the editor does: it stores each one in ArticleTable, asks
 * ActivityNavigator for a background upload, then starts ArticleUploadService by hand from the
 * recorded start intent. One test removes the active network so the first upload fails and waits
 * in the outbox with the network error. It then restores the network and retries from the row's
 * dialog, until the reader opens on the article id stored for that row. The other test signs in as
 * an account whose upload leads to IdErrorActivity and to an account-status message in the outbox.
 */
package com.sina.sinablog.ui.article.progress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.sina.sinablog.AppRun;
import com.sina.sinablog.R;
import com.sina.sinablog.database.ArticleTable;
import com.sina.sinablog.models.jsonui.Article;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.article.IdErrorActivity;
import com.sina.sinablog.ui.article.service.ArticleUploadService;
import com.sina.sinablog.ui.account.LoginManager;
import com.sina.sinablog.ui.login.LoginJobTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ApiStubServer;

/** The publish queue: an article that failed offline waits in the outbox; a retry publishes it. */
@RunWith(RobolectricTestRunner.class)
public class OutboxJobTest {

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
    public void anArticleThatFailedOfflineIsRetriedFromTheOutboxAndPublished() throws Exception {
        LoginJobTest.signIn(run, "writer@example.com", "secret2");

        // Queued as the outbox's retry queues it, while the phone is offline.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so that the same network can be restored after the failed upload.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network, the upload is expected to fail with the net error that the
        // outbox shows.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Article article = upload("夜航船", "<p>船在夜里开。</p>");

        shadowOf(connectivity).setActiveNetworkInfo(online);
        Activity outbox = run.open(new Intent(app, ArticleOutBoxActivity.class));
        String screen = run.screen();
        assertTrue(screen, screen.contains("夜航船") && screen.contains(app.getString(R.string.upload_error_net_error)));

        View row = outbox.findViewById(R.id.item_article_progress_title);
        while (!row.isClickable()) row = (View) row.getParent();
        row.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_article_progress_retry).performClick();
        // The retry starts the upload service again, and it has to be run by hand like the first
        // time.
        runUploadService();

        // Once published, the outbox opens the article in the reader.
        for (int i = 0; i < 20 && !run.started.contains("ReaderPageActivity"); i++) run.settle();
        assertTrue(run.started.toString(), run.started.contains("ReaderPageActivity"));
        // The article id stored on the local row must be the one the reader was opened with.
        String id = ArticleTable.queryArticleById(article.getId()).getArticle_id();
        assertEquals(id, run.top().getIntent().getStringExtra("article_id"));
    }

    @Test
    public void anAccountThatMayNotPublishIsToldSoWhenItsArticleIsUploaded() throws Exception {
        LoginJobTest.signIn(run, "muted@example.com", "secret4");
        upload("初雪", "<p>窗外下雪了。</p>");

        assertTrue(run.started.toString(), run.started.contains(IdErrorActivity.class.getSimpleName()));
        run.assertShows(app.getString(R.string.id_error_message), "联系客服");
        run.open(new Intent(app, ArticleOutBoxActivity.class));
        run.assertShows("初雪", "账号状态异常");
    }

    /** An article written and published from the editor: stored, queued as the outbox queues it, and the upload run. */
    private Article upload(String title, String body) throws Exception {
        Article article = new Article();
        article.setLocal_title(title);
        article.setLocal_body(body);
        article.setEditStatus(5);
        ArticleTable.persistArticle(article);
        ActivityNavigator.uploadArticleInBackground(app, article);
        runUploadService();
        return article;
    }

    /** Android starts the service that the app asked for. */
    private void runUploadService() throws Exception {
        Intent start;
        do {
            start = shadowOf(app).getNextStartedService();
        } while (start.getComponent() == null || !start.getComponent().getClassName().equals(ArticleUploadService.class.getName()));
        Robolectric.buildService(ArticleUploadService.class, start).create().startCommand(0, 1);
        run.settle();
    }
}
