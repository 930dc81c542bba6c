package com.sina.sinablog.ui.serial;

import static com.sina.sinablog.ui.login.LoginJobTest.signIn;
import static com.sina.sinablog.ui.reader.ReadArticleJobTest.tap;
import static com.sina.sinablog.ui.reader.ReadArticleJobTest.assertShows;
import static com.sina.sinablog.ui.reader.ReadArticleJobTest.pressUntilShown;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.sina.sinablog.AppRun;
import com.sina.sinablog.R;
import com.sina.sinablog.ui.account.LoginManager;
import com.sina.sinablog.ui.reader.ReaderPageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ApiStubServer;

/** Serials: a serial's detail with its catalogue and following it, the followed serials, the classification. */
@RunWith(RobolectricTestRunner.class)
public class SerialJobTest {

    private ApiStubServer server;
    private final AppRun run = new AppRun();

    @Before
    public void setUp() throws Exception {
        server = ApiStubServer.start();
    }

    @After
    public void tearDown() {
        run.close();
        // The account singleton outlives the test's application: sign out for the tests that follow.
        LoginManager.getInstance().logout(false);
        server.stop();
    }

    @Test
    public void serialDetailShowsItsCatalogueAnUnfollowLastsAndReadingOpensTheFirstArticle() throws Exception {
        signIn(run, "reader@example.com", "secret1");
        run.open(detail());
        assertShows(run, "西行笔记", "作者：山海行记", "128看过", "1关注", "已关注", "一路向西的见闻", "旅行",
                "高原上的星空", "第一话:", "雨后的古镇");

        pressUntilShown(run, R.id.detail_follow, "0关注", "关注");
        run.top().finish();
        run.open(detail());
        assertShows(run, "0关注", "关注");

        run.click(R.id.detail_read);
        assertEquals(ReaderPageActivity.class, run.top().getClass());
        assertEquals("a1001", run.top().getIntent().getStringExtra("article_id"));
    }

    @Test
    public void followedSerialsListTheSerialAndOpenItsDetail() throws Exception {
        signIn(run, "reader@example.com", "secret1");
        run.open(new Intent(RuntimeEnvironment.getApplication(), SerialAttentionListActivity.class));
        assertShows(run, "我关注的连载", "西行笔记");
        tap(run, "西行笔记");
        assertShows(run, "作者：山海行记", "已关注");
    }

    @Test
    public void classificationListsAClassesSerials() throws Exception {
        run.open(new Intent(RuntimeEnvironment.getApplication(), SerialClassificationActivity.class));
        assertShows(run, "连载分类", "旅行");
        tap(run, "旅行");
        assertEquals(SerialClassifiedBlogActivity.class, run.top().getClass());
        assertShows(run, "西行笔记", "山海行记", "128阅读");
    }

    /** The intent of ActivityNavigator.startSerialDetail. */
    private static Intent detail() {
        return new Intent(RuntimeEnvironment.getApplication(), SerialDetailActivity.class)
                .putExtra("serial_author_uid", "1002").putExtra("serial_id", "701");
    }
}
