/*
 * Robolectric tests that drive the serial screens end to end against a stub API server started
 * afresh for each test. Each test may seed rows on the server, signs in through LoginJobTest's
 * helper where it needs an account, opens activities through the AppRun driver and asserts on the
 * text shown. Tapping, waiting and text reading are borrowed from ReadArticleJobTest and
 * DiscoverJobTest. setUp must run before any screen opens, and tearDown closes the run, signs out
 * the shared LoginManager and stops the server, in that order. detail() builds the intent for
 * serial 701 by author 1002, which most tests reuse.
 */
package com.sina.sinablog.ui.serial;

import static com.sina.sinablog.ui.login.LoginJobTest.signIn;
import static com.sina.sinablog.ui.reader.ReadArticleJobTest.tap;
import static com.sina.sinablog.ui.reader.ReadArticleJobTest.assertShows;
import static com.sina.sinablog.ui.reader.ReadArticleJobTest.pressUntilShown;
import static com.sina.sinablog.ui.reader.ReadArticleJobTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.sina.sinablog.AppRun;
import com.sina.sinablog.R;
import com.sina.sinablog.models.event.BlogEvent;
import com.sina.sinablog.models.event.EventType;
import com.sina.sinablog.models.jsonui.media.MediaInfo;
import com.sina.sinablog.ui.account.LoginManager;
import com.sina.sinablog.ui.home.DiscoverJobTest;
import com.sina.sinablog.ui.MainActivity;
import com.sina.sinablog.ui.reader.ReadArticleJobTest;
import com.sina.sinablog.ui.reader.ReaderPageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import de.greenrobot.event.EventBus;

import stubserver.ApiStubServer;

/**
 * Serials: a serial's detail with its catalogue and following it, the followed serials, the classification,
 * the newest and the ranking, and applying for a serial and filing an article in it.
 */
@RunWith(RobolectricTestRunner.class)
public class SerialJobTest {

    /**
     * Assigned in setUp; tests seed rows with add and read stored rows back through the shared
     * helpers.
     */
    private ApiStubServer server;
    /**
     * JUnit makes a new instance for every test, so each test gets its own driver, which is closed
     * in tearDown.
     */
    private final AppRun run = new AppRun();

    @Before
    public void setUp() throws Exception {
        server = ApiStubServer.start();
    }

    @After
    public void tearDown() {
        // The activities are closed before the account is signed out and the server is stopped.
        run.close();
        // The account singleton outlives the test's application: sign out for the tests that follow.
        LoginManager.getInstance().logout(false);
        server.stop();
    }

    @Test
    public void serialDetailShowsItsCatalogueAnUnfollowLastsAndReadingOpensTheFirstArticle() throws Exception {
        // The reader follows serial 701 in the server's seed, which is why the detail shows 1关注
        // and 已关注.
        signIn(run, "reader@example.com", "secret1");
        run.open(detail());
        assertShows(run, "西行笔记", "作者：山海行记", "128看过", "1关注", "已关注", "一路向西的见闻", "旅行",
                "高原上的星空", "第一话:", "雨后的古镇");

        // pressUntilShown presses the follow button until both texts appear, so unfollowing takes
        // the count from 1 to 0.
        pressUntilShown(run, R.id.detail_follow, "0关注", "关注");
        run.top().finish();
        // Opening a fresh detail reloads from the server, so this checks that the unfollow was
        // stored and not only redrawn.
        run.open(detail());
        assertShows(run, "0关注", "关注");

        // 读 opens the reader on the first article of the catalogue, a1001, passed as the
        // article_id extra.
        run.click(R.id.detail_read);
        assertEquals(ReaderPageActivity.class, run.top().getClass());
        assertEquals("a1001", run.top().getIntent().getStringExtra("article_id"));
    }

    @Test
    public void anOrderTurnedInTheReadersCatalogueStaysOnTheDetailAfterLaterReturns() throws Exception {
        // No sign-in is needed: reading and sorting the catalogue work for a guest.
        run.open(detail());
        ReadArticleJobTest.open(run, "a1001");
        run.settle();
        // The catalogue opens as a dialog over the reader; serial_sort turns its order.
        run.click(R.id.iv_menu_catalog);
        Dialog catalogue = ShadowDialog.getLatestDialog();
        catalogue.findViewById(R.id.serial_sort).performClick();
        run.settle();
        catalogue.dismiss();
        // Two rounds: each goes back to the detail, checks its catalogue and opens the reader
        // again, so the second round checks that the turned order also holds after a later return.
        for (int i = 0; i < 2; i++) {
            run.back();
            String rows = ReadArticleJobTest.texts(run.top().findViewById(R.id.index_list));
            // The rows text puts each shown text on its own line, indented by two spaces, so
            // ending in 2 then 1 means the catalogue is newest first.
            assertTrue(rows, rows.endsWith("\n  2\n  高原上的星空\n  1\n  雨后的古镇"));
            ReadArticleJobTest.open(run, "a1001");
        }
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
    public void theFollowedSerialsOfTheMeTabEndWithTheFirstFollowAndAScrollAddsNoRepeats() throws Exception {
        // fourteen more serials followed after the seed's one: fifteen, one page
        for (int i = 1; i <= 14; i++) {
            server.add("serials", "{\"id\":\"" + (800 + i) + "\",\"blog_uid\":\"1002\",\"serial_title\":\"连载" + i
                    + "\",\"tag_id\":\"2\",\"readers\":\"0\",\"time\":1765000000}");
            server.add("follows", "{\"uid\":\"1001\",\"serial_id\":\"" + (800 + i) + "\"}");
        }
        signIn(run, "reader@example.com", "secret1");
        // Me, then 关注 and its 连载 tab (swiped to: a tab tap scrolls smoothly, which needs drawing)
        run.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        ((ViewPager) run.top().findViewById(R.id.view_pager)).setCurrentItem(3, false);
        run.settle();
        run.click(R.id.attention_layout);
        ((ViewPager) run.top().findViewById(R.id.view_pager)).setCurrentItem(2, false);
        run.settle();
        // newest follow first
        assertShows(run, "连载(15)", "连载14");
        // Scrolling to the end twice: the second scroll must not page in rows already loaded, so
        // the adapter stays at exactly 15 items.
        for (int i = 0; i < 2; i++) {
            // at the bottom the first follow, and no more rows than the fifteen
            String rows = DiscoverJobTest.scrollToEnd(run);
            assertTrue(rows, rows.endsWith("\n  西行笔记\n  山海行记 · 2篇 · 1人关注\n  已关注\n"));
            assertEquals(15, DiscoverJobTest.list(run.top().getWindow().getDecorView()).getAdapter().getItemCount());
        }
    }

    @Test
    public void classificationListsAClassesSerials() throws Exception {
        // The classification list needs no sign-in.
        run.open(new Intent(RuntimeEnvironment.getApplication(), SerialClassificationActivity.class));
        assertShows(run, "连载分类", "旅行");
        tap(run, "旅行");
        assertEquals(SerialClassifiedBlogActivity.class, run.top().getClass());
        // The classified list shows the serial's readers as 128阅读, the same 128 the detail shows
        // as 看过.
        assertShows(run, "西行笔记", "山海行记", "128阅读");
    }

    @Test
    public void newestAndRankingListTheReviewedSerials() throws Exception {
        signIn(run, "reader@example.com", "secret1");
        run.open(new Intent(RuntimeEnvironment.getApplication(), SerialNewestActivity.class));
        // Both lists show serial 701, which passes their filter; 已关注 in the ranking comes from the
        // signed-in reader's follow.
        assertShows(run, "最新连载", "旅行", "西行笔记");
        run.open(new Intent(RuntimeEnvironment.getApplication(), SerialHotListActivity.class));
        assertShows(run, "热门连载", "TOP.1", "已关注", "西行笔记", "山海行记", "一路向西的见闻", "128");
    }

    @Test
    public void writerAppliesForASerialOfAClassAndFilesAnArticleInIt() throws Exception {
        // Eleven articles of the writer, ten of them in the class "游记" (a serial needs ten).
        for (int i = 1; i <= 11; i++) {
            // Articles w1 to w11 of writer 1002 with rising times; w1 to w10 get class_id 2 and
            // w11 gets 0, so only w11 is left to file later.
            server.add("articles", "{\"article_id\":\"w" + i + "\",\"blog_uid\":\"1002\",\"article_title\":\"游记" + i
                    + "\",\"content\":\"<div><p>第" + i + "站</p></div>\",\"class_id\":\"" + (i <= 10 ? 2 : 0) + "\",\"time\":"
                    + (1765600000 + i) + ",\"hits_num\":0,\"is_video\":0}");
        }
        signIn(run, "writer@example.com", "secret2");
        // The writer's classes are listed with his existing serial 西行笔记; picking 游记 and pressing
        // the menu item moves on to the apply form, which settle returns.
        Activity classes = run.open(new Intent(RuntimeEnvironment.getApplication(), SerialApplyClassifyActivity.class));
        assertShows(run, "游记", "西行笔记");
        tap(run, "游记");
        shadowOf(classes).clickMenuItem(R.id.menu_item_public);
        Activity apply = run.settle();
        ((EditText) apply.findViewById(R.id.et_serial_title)).setText("江南游记");
        // The description opens its own editor; its menu item hands the text back, and back
        // returns to the form.
        Activity desc = run.click(R.id.tv_serial_desc);
        ((EditText) desc.findViewById(R.id.theme_desc_txt)).setText("走过的江南小镇");
        shadowOf(desc).clickMenuItem(R.id.menu_item_public);
        run.back();
        // The sign picker lists tags; tapping 旅行 sets it and back returns to the form.
        run.click(R.id.layout_serial_sign);
        tap(run, "旅行");
        run.back();
        // The cover, as the picture chooser's crop screen hands it over.
        File cover = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cover.png");
        try (FileOutputStream out = new FileOutputStream(cover)) {
            // A 76 by 100 PNG stands as the cropped cover; posting TYPE_CHANGE_PIC on the default
            // EventBus hands it to the form as the chooser would.
            Bitmap.createBitmap(76, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MediaInfo picked = new MediaInfo();
        picked.setFilePath(cover.getPath());
        EventBus.getDefault().post(new BlogEvent(EventType.TYPE_CHANGE_PIC, picked));
        assertShows(run, "江南游记", "走过的江南小镇", "旅行");
        shadowOf(apply).clickMenuItem(R.id.menu_item_public);
        run.settle();
        // Submitting shows a dialog whose message and right-hand button the test reads and
        // presses.
        Dialog result = ShadowDialog.getLatestDialog();
        assertEquals("连载申请提交成功！我们会在3个工作日内回复审核结果，请注意查收私信。",
                ((TextView) result.findViewById(R.id.common_dialog_message)).getText().toString());
        result.findViewById(R.id.common_dialog_right).performClick();
        run.settle();

        // The writer files his eleventh article in the new serial from the reader's menu.
        ReadArticleJobTest.downloadReaderTemplate();
        ReadArticleJobTest.open(run, "w11");
        ReadArticleJobTest.menu(run, R.id.ll_menu_serial_include);
        View include = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The include dialog loads its list asynchronously; until waits for the new serial's row,
        // counting the ten articles of class 游记.
        until(() -> ReadArticleJobTest.texts(include).contains("\n  江南游记\n  山海行记 · 10篇 · 0人关注\n"));
        View row = ReadArticleJobTest.find(include, "江南游记");
        while (row.findViewById(R.id.tv_contribute_go) == null) row = (View) row.getParent();
        row.findViewById(R.id.tv_contribute_go).performClick();
        run.settle();
        // Filing moves w11 into the serial's class, so its stored class_id turns from 0 to 2.
        assertEquals("2", ReadArticleJobTest.stored(server, "articles", "w11").get("class_id").getAsString());
        // The row's button (收录) gives way to its status 已收录.
        row = ReadArticleJobTest.find(include, "江南游记");
        while (row.findViewById(R.id.tv_contribute_go) == null) row = (View) row.getParent();
        assertEquals(R.id.tv_status, ReadArticleJobTest.find(row, "已收录").getId());
        // The new serial gets id 2 on the stub server; its detail shows it as still under review
        // (审核中).
        run.open(detail().putExtra("serial_id", "2"));
        assertShows(run, "江南游记", "审核中", "作者：山海行记");
    }

    @Test
    public void writerMarksHisSerialFinished() throws Exception {
        signIn(run, "writer@example.com", "secret2");
        // The writer is the serial's author, which makes the detail's edit menu item available.
        Activity detail = run.open(detail());
        shadowOf(detail).clickMenuItem(R.id.serial_menu_edit);
        Activity edit = run.settle();
        assertShows(run, "编辑连载", "西行笔记", "一路向西的见闻", "连载中");
        // btn_serializing switches the status away from 连载中; the menu item saves it and a toast
        // confirms.
        edit.findViewById(R.id.btn_serializing).performClick();
        shadowOf(edit).clickMenuItem(R.id.menu_item_public);
        run.settle();
        assertEquals("修改成功", String.valueOf(ShadowToast.getTextOfLatestToast()));
        // Back on the detail, the status now reads 已完结.
        run.back();
        assertShows(run, "西行笔记", "一路向西的见闻", "已完结");
    }

    /** The intent of ActivityNavigator.startSerialDetail. */
    private static Intent detail() {
        return new Intent(RuntimeEnvironment.getApplication(), SerialDetailActivity.class)
                .putExtra("serial_author_uid", "1002").putExtra("serial_id", "701");
    }
}
