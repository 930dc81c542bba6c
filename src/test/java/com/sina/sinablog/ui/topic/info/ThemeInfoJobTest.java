/*
 * Robolectric tests of a theme's info page against a stub API server started per test: the header
 * and articles, following, contributing an own article from the page or from the reader's menu,
 * the review and refusal paths, withdrawing, the creator removing articles and managing admins,
 * and editing. Tests seed extra themes, submissions, follows and deliveries on the server, sign in
 * as the reader (user 1001) or the writer who created theme 501, and switch accounts by closing
 * the run and signing out. ReadArticleJobTest supplies the reader helpers, and tearDown closes the
 * run, signs out and stops the server in that order.
 */
package com.sina.sinablog.ui.topic.info;

import static com.sina.sinablog.ui.login.LoginJobTest.signIn;
import static com.sina.sinablog.ui.reader.ReadArticleJobTest.assertShows;
import static com.sina.sinablog.ui.reader.ReadArticleJobTest.pressUntilShown;
import static com.sina.sinablog.ui.reader.ReadArticleJobTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.sina.sinablog.AppRun;
import com.sina.sinablog.R;
import com.sina.sinablog.ui.account.LoginManager;
import com.sina.sinablog.ui.article.contribute.ContributeArticleActivity;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.reader.ReadArticleJobTest;
import com.sina.sinablog.ui.topic.ThemeCreateActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiStubServer;

/** A theme's info page: its header, its articles, following it, contributing an own article to it (from the reader too), withdrawing it and its creator removing one. */
@RunWith(RobolectricTestRunner.class)
public class ThemeInfoJobTest {

    /**
     * Fresh per test; the seed holds themes 501 and 502 and the articles the tests read.
     */
    private ApiStubServer server;
    /**
     * One driver per test instance, closed in tearDown.
     */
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
    public void themeInfoShowsItsHeaderAndArticlesAndAFollowLasts() throws Exception {
        signIn(run, "reader@example.com", "secret1");
        run.open(ActivityNavigator.buildThemeInfoIntent(RuntimeEnvironment.getApplication(), "501"));
        assertShows(run, "周末去哪儿", "山海行记", "1 文章", "0 关注", "简介：分享周末出游的好去处", "关注",
                "雨后的古镇", "清晨的石板路还湿着。");

        // pressUntilShown presses follow until both texts show, so following takes 0 关注 to 1 关注.
        pressUntilShown(run, R.id.attention_operation, "已关注", "1 关注");
        run.top().finish();
        // A fresh page reloads from the server, so this checks that the follow was stored.
        run.open(ActivityNavigator.buildThemeInfoIntent(RuntimeEnvironment.getApplication(), "501"));
        assertShows(run, "已关注", "1 关注");
    }

    @Test
    public void anOwnArticleContributedFromTheThemePageJoinsTheTheme() throws Exception {
        signIn(run, "reader@example.com", "secret1");
        run.open(ActivityNavigator.buildThemeInfoIntent(RuntimeEnvironment.getApplication(), "501"));
        assertShows(run, "周末去哪儿", "1 文章");
        // theme_submit lists the reader's own articles with a 投递 button each.
        run.click(R.id.theme_submit);
        assertShows(run, "重读旧书", "投递");
        run.click(R.id.contribute_operation);
        // Theme 501 takes the article in directly, so the toast says 已收录 rather than waiting for
        // review.
        assertEquals("已收录", ShadowToast.getTextOfLatestToast());

        run.back();
        run.top().finish();
        // Reopened, the page counts two articles, the contributed 重读旧书 among them.
        run.open(ActivityNavigator.buildThemeInfoIntent(RuntimeEnvironment.getApplication(), "501"));
        assertShows(run, "周末去哪儿", "2 文章", "重读旧书");

        // its creator takes it out again: the row's ⋯ → 移除
        run.close();
        // Signing out before signing in as the writer, who created the theme and so gets 移除 in the
        // row menu.
        LoginManager.getInstance().logout(false);
        signIn(run, "writer@example.com", "secret2");
        run.open(ActivityNavigator.buildThemeInfoIntent(RuntimeEnvironment.getApplication(), "501"));
        run.click(R.id.iv_feed_more);
        ((View) ReadArticleJobTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "移除").getParent()).performClick();
        run.settle();
        assertEquals("已从专题移除", ShadowToast.getTextOfLatestToast());
        assertFalse(run.screen().contains("重读旧书"));
    }

    /** The creator removes the theme's last article: the toast shows and the row leaves the list. */
    @Test
    public void theCreatorRemovingTheLastArticleTakesItOffTheList() throws Exception {
        signIn(run, "writer@example.com", "secret2");
        run.open(ActivityNavigator.buildThemeInfoIntent(RuntimeEnvironment.getApplication(), "501"));
        assertShows(run, "周末去哪儿", "1 文章", "雨后的古镇");
        // The writer's row menu on the theme's only article, 雨后的古镇.
        run.click(R.id.iv_feed_more);
        ((View) ReadArticleJobTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "移除").getParent()).performClick();
        run.settle();
        assertEquals("已从专题移除", ShadowToast.getTextOfLatestToast());
        assertFalse(run.screen(), run.screen().contains("雨后的古镇"));
    }

    /**
     * From the reader's ⋯ → 投稿, an own article sent to a followed theme whose contributions are reviewed waits for its creator;
     * sent once, its 投稿 opens the article's contribute page. The user's own theme offers to take it in (收录).
     */
    @Test
    @Config(qualifiers = "h900dp")
    public void anOwnArticleSentToAFollowedThemeThatReviewsWaitsForItsCreator() throws Exception {
        // Theme 503 is created by user 1001, the signed-in reader, so the list offers to take the
        // article in (收录) instead of sending it.
        server.add("themes", "{\"theme_id\":\"503\",\"theme_name\":\"溪畔手记\",\"create_uid\":\"1001\",\"time\":1765420000}");
        signIn(run, "reader@example.com", "secret1");
        ReadArticleJobTest.downloadReaderTemplate();
        ReadArticleJobTest.open(run, "a1005");
        ReadArticleJobTest.menu(run, R.id.ll_menu_delivery);
        run.settle();
        // The list loads asynchronously; until waits for the followed theme 502 and the
        // recommended 501 to show 投递 and the own theme to show 收录.
        until(() -> (run.screen() + "\n").contains("\n  我关注的主题\n  投递\n  家常菜谱\n  灶台日志创建 · 1篇文章 · 1人关注\n  推荐专题\n"
                + "  投递\n  周末去哪儿\n  山海行记创建 · 1篇文章 · 0人关注\n  收录\n  溪畔手记\n"));
        // The first 投递 on screen is the followed theme's; 502 reviews contributions, so the toast
        // is contribute_add_2 and its page still counts 1 文章.
        run.clickText("投递");
        assertEquals(run.top().getString(R.string.contribute_add_2), ShadowToast.getTextOfLatestToast());
        run.open(ActivityNavigator.buildThemeInfoIntent(RuntimeEnvironment.getApplication(), "502"));
        assertShows(run, "家常菜谱", "1 文章", "投稿需审核");

        // sent again, the list shows it waiting
        run.back();
        run.back();
        // Two backs return to the reader; the menu reloads and now shows the followed theme as
        // 已投稿.
        ReadArticleJobTest.menu(run, R.id.ll_menu_delivery);
        run.settle();
        until(() -> (run.screen() + "\n").contains("\n  我关注的主题\n  已投稿\n  家常菜谱\n"));

        // opened again, its 投稿 opens the contribute page listing the theme, whose 去投稿 opens the list for the article
        server.add("theme_submissions", "{\"id\":\"s2\",\"theme_id\":\"501\",\"article_id\":\"a1005\",\"uid\":\"1001\",\"status\":\"4\",\"time\":1765410000}");
        server.add("themes", "{\"theme_id\":\"504\",\"theme_name\":\"闭门小记\",\"create_uid\":\"1002\",\"is_tougao\":\"2\",\"time\":1765430000}");
        server.add("follows", "{\"uid\":\"1001\",\"theme_id\":\"504\"}");
        run.back();
        run.top().finish();
        // The reader is reopened so its menu reads the new state; an article sent once gets the
        // contribute page instead of the list.
        ReadArticleJobTest.open(run, "a1005");
        ReadArticleJobTest.menu(run, R.id.ll_menu_delivery);
        run.settle();
        assertEquals(ContributeArticleActivity.class, run.top().getClass());
        // The day allows 3 contributions and one was used, leaving 2.
        assertShows(run, "今日还可投稿 2 次", "投稿到 家常菜谱", "审核中");
        run.click(R.id.tv_contribute_go);
        // the theme that refused it offers it again; one takes none; the own one takes it not while it waits for another
        until(() -> (run.screen() + "\n").contains("\n  我关注的主题\n  投递\n  闭门小记\n  山海行记创建 · 0篇文章 · 1人关注\n  已投稿\n  家常菜谱\n"
                + "  灶台日志创建 · 1篇文章 · 1人关注\n  推荐专题\n  重新投稿\n  周末去哪儿\n  山海行记创建 · 1篇文章 · 0人关注\n  收录\n  溪畔手记\n"));
        // The first 投递 now belongs to 闭门小记 (504), which refuses with a toast.
        run.clickText("投递");
        assertEquals("该专题暂不接受投稿", ShadowToast.getTextOfLatestToast());
        // 收录 is refused while the article waits in another theme, and a1005 gets no theme_id on
        // the server.
        run.clickText("收录");
        assertEquals("该博文已被其他专题收录", ShadowToast.getTextOfLatestToast());
        assertFalse(ReadArticleJobTest.stored(server, "articles", "a1005").has("theme_id"));

        // its author withdraws it from the theme that refused it: the row's menu → 删除
        run.clickText("重新投稿");
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.delete_theme_article).performClick();
        run.settle();
        assertEquals("已取消投稿", ShadowToast.getTextOfLatestToast());
        assertTrue(run.screen(), (run.screen() + "\n").contains("\n  投递\n  周末去哪儿\n"));
        // past the day's allowance (3, one used today) the next contribution is refused
        for (int i = 0; i < 2; i++) server.add("theme_deliveries", "{\"uid\":\"1001\",\"time\":" + System.currentTimeMillis() / 1000 + "}");
        run.clickText("投递");
        assertEquals("今日投稿次数已用完", ShadowToast.getTextOfLatestToast());
    }

    /** The theme's member count opens its members, where its creator may invite admins. */
    @Test
    public void theCreatorInvitesAdminsFromTheMembers() throws Exception {
        signIn(run, "writer@example.com", "secret2");
        run.open(ActivityNavigator.buildThemeInfoIntent(RuntimeEnvironment.getApplication(), "501"));
        // theme_user_num opens the members, where the creator also sees 邀请管理员.
        run.click(R.id.theme_user_num);
        assertShows(run, "管理员", "山海行记", "邀请管理员");
    }

    /** Its creator's 移除管理员 lists the theme's admins, and still does once the screen is made again, as after a rotation. */
    @Test
    public void theAdminsToRemoveStayListedWhenTheScreenIsMadeAgain() throws Exception {
        // Theme 505 by the writer with user 1001 (林间小读) as admin, so 移除管理员 has one name to list.
        server.add("themes", "{\"theme_id\":\"505\",\"theme_name\":\"溪畔手记\",\"create_uid\":\"1002\",\"admins\":[\"1001\"],\"time\":1765420000}");
        signIn(run, "writer@example.com", "secret2");
        run.open(ActivityNavigator.buildThemeInfoIntent(RuntimeEnvironment.getApplication(), "505"));
        run.click(R.id.theme_user_num);
        run.clickText("移除管理员");
        assertShows(run, "林间小读", "删除");
        // recreate rebuilds the activity as a rotation would; the admins must load again.
        run.top().recreate();
        run.settle();
        assertShows(run, "林间小读", "删除");
    }

    @Test
    public void theCreatorEditsTheDescriptionAndHasContributionsReviewed() throws Exception {
        signIn(run, "writer@example.com", "secret2");
        run.open(ActivityNavigator.buildThemeInfoIntent(RuntimeEnvironment.getApplication(), "501"));
        run.click(R.id.btn_more);
        // The page's ⋯ opens a popup window whose edit entry leads to ThemeCreateActivity in edit
        // mode.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_menu_edit).performClick();
        Activity edit = run.settle();
        assertEquals(ThemeCreateActivity.class, edit.getClass());
        ((EditText) edit.findViewById(R.id.theme_desc)).setText("山里水边都好");
        // theme_submit_audit switches on review of contributions, which the page then shows as
        // 投稿需审核.
        edit.findViewById(R.id.theme_submit_audit).performClick();
        shadowOf(edit).clickMenuItem(R.id.menu_item_public);
        until(edit::isFinishing);
        run.settle();
        // The old page is finished and a new one opened, so the description and review flag are
        // read back from the server.
        run.top().finish();
        run.open(ActivityNavigator.buildThemeInfoIntent(RuntimeEnvironment.getApplication(), "501"));
        assertShows(run, "周末去哪儿", "简介：山里水边都好", "投稿需审核");
    }
}
