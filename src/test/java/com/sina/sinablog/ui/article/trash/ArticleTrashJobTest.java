/*
 * Signs in as the reader, opens the trash and acts on its first row twice. Delete removes the
 * newest article for good, then recover acts on the older one that has moved up. A newly opened
 * trash must list neither article. articleTitle then asks ArticleInfoRequest whether each article
 * is on the blog again.
 */
package com.sina.sinablog.ui.article.trash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.sina.sinablog.AppRun;
import com.sina.sinablog.R;
import com.sina.sinablog.models.jsondata.DataArticle;
import com.sina.sinablog.network.ArticleInfoRequest;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.ui.account.LoginManager;
import com.sina.sinablog.ui.login.LoginJobTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import stubserver.ApiStubServer;

/** The trash: a trashed article is recovered to the blog, another is deleted for good. */
@RunWith(RobolectricTestRunner.class)
public class ArticleTrashJobTest {

    private ApiStubServer server;
    private final AppRun run = new AppRun();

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
    public void recoverBringsTheArticleBackAndDeleteRemovesItForGood() throws Exception {
        LoginJobTest.signIn(run, "reader@example.com", "secret1");

        Activity trash = run.open(new Intent(RuntimeEnvironment.getApplication(), ArticleTrashActivity.class));
        String screen = run.screen();
        // Newest first: the first row's buttons act on "草草记下".
        assertTrue(screen, screen.indexOf("草草记下") > 0 && screen.indexOf("草草记下") < screen.indexOf("旧的随笔"));
        // The delete button of the first row, the newest article.
        run.click(R.id.article_delete);
        assertFalse(run.screen(), run.screen().contains("草草记下"));
        // With that row gone, the first row's recover button now acts on the older article.
        run.click(R.id.article_recover);
        assertFalse(run.screen(), run.screen().contains("旧的随笔"));

        // Finishing the screen and opening a new one makes the list load again, instead of reusing
        // rows removed in place.
        trash.finish();
        run.open(new Intent(RuntimeEnvironment.getApplication(), ArticleTrashActivity.class));
        assertFalse(run.screen(), run.screen().contains("旧的随笔") || run.screen().contains("草草记下"));
        // t1 was recovered, so its title comes back; t2 was deleted, so no article is found.
        assertEquals("旧的随笔", articleTitle("t1"));
        assertEquals(null, articleTitle("t2"));
    }

    /** The article's title as the reader's request gets it, or null when the blog has no such article. */
    private String articleTitle(String id) throws Exception {
        // Holds whichever callback fires, the success data or the failure result; either one ends
        // the wait below.
        AtomicReference<Object> answer = new AtomicReference<>();
        new ArticleInfoRequest().fetchArticleInfo(new ArticleInfoRequest.ArticleInfoCallback("test") {
            @Override
            public void onRequestSucc(Object data) {
                answer.set(data);
            }

            @Override
            public void onRequestFail(ResponseResult<DataArticle> result) {
                answer.set(result);
            }
        }, id, "1001", 0);
        // Up to 20 settles. A request that never answers leaves the reference null, and the method
        // then returns null.
        for (int i = 0; i < 20 && answer.get() == null; i++) run.settle();
        DataArticle article = answer.get() instanceof DataArticle ? (DataArticle) answer.get() : null;
        // Null unless the answer is a successful DataArticle with data; a failure result, an
        // unsuccessful answer or a missing body all give null.
        return article != null && article.isSucc() && article.data != null ? article.data.getArticle_title() : null;
    }
}
