/*
 * Opens the following, fans and blacklist screens for a signed-in user against an API server and
 * process state that are both fresh for each test. The list helper builds the intent for either
 * list for a given uid. The tests act through AppRun clicks and pager moves, then reopen the
 * screen so the check reads the server's answer, not the screen's local state.
 */
package com.sina.sinablog.ui.account.attentionfans;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.sina.sinablog.AppRun;
import com.sina.sinablog.R;
import com.sina.sinablog.ui.account.setting.SettingBlackListActivity;
import com.sina.sinablog.ui.find.AttentionRecommendActivity;
import com.sina.sinablog.ui.home.DiscoverJobTest;
import com.sina.sinablog.ui.login.LoginJobTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ApiStubServer;

/** Following and fans lists from the Me tab's counts; removing a fan; the blacklist. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h640dp")
public class AttentionFansJobTest {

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

    /**
     * When following is true, the intent opens AttentionTabListActivity; otherwise it opens
     * AttentionFansListActivity. Both get the list type and the uid as extras.
     */
    private Intent list(boolean following, String uid) {
        return new Intent(RuntimeEnvironment.getApplication(), following ? AttentionTabListActivity.class : AttentionFansListActivity.class)
                .putExtra("is_attention_list", following).putExtra("blog_uid", uid);
    }

    @Test
    public void followingListShowsWhomTheUserFollows() throws Exception {
        LoginJobTest.signIn(run, "reader@example.com", "secret1");
        run.open(list(true, "1001"));
        String screen = run.screen() + "\n";
        // The reader follows the writer, and each row ends with the 已关注 button text.
        assertTrue(screen, screen.contains("\n  山海行记\n  已关注\n"));
        // Swiped to the themes tab: Robolectric draws nothing, so a tab tap's smooth scroll never ends.
        ((ViewPager) run.top().findViewById(R.id.view_pager)).setCurrentItem(1, false);
        run.settle();
        assertTrue(run.screen(), (run.screen() + "\n").contains("\n  家常菜谱\n  灶台日志创建 · 1篇文章 · 1人关注\n  已关注\n"));
    }

    /** The following list keeps the counts the Me tab opened it with when the screen is rebuilt, as on a rotation. */
    @Test
    public void followingCountsStayWhenTheScreenIsRebuilt() throws Exception {
        LoginJobTest.signIn(run, "reader@example.com", "secret1");
        // These counts are the ones the Me tab would pass in.
        run.open(list(true, "1001").putExtra("attention_user_count", 1).putExtra("attention_theme_count", 1));
        assertTrue(run.screen(), run.screen().contains("\n  博主(1)\n  主题(1)\n"));
        // recreate() rebuilds the activity with the same intent, so the tab titles must come from
        // its extras again.
        run.top().recreate();
        run.settle();
        assertTrue(run.screen(), run.screen().contains("\n  博主(1)\n  主题(1)\n"));
    }

    /** One who follows nobody is asked to, on the bloggers' and the themes' tabs alike, and led to the recommend square. */
    @Test
    public void followingNobodyLeadsToTheRecommendSquare() throws Exception {
        LoginJobTest.signIn(run, "writer@example.com", "secret2");
        run.open(list(true, "1002"));
        // The empty state appears on the bloggers' tab first, and then on the themes' tab after
        // the pager move.
        run.assertShows("你还没有关注任何人", "暂无关注");
        ((ViewPager) run.top().findViewById(R.id.view_pager)).setCurrentItem(1, false);
        run.settle();
        run.assertShows("你还没有关注任何人", "暂无关注");
        // The empty state's text is what leads to the recommend square.
        run.clickText("暂无关注");
        assertTrue(run.screen(), run.top() instanceof AttentionRecommendActivity);
    }

    /** The owner of a fans list manages it: picks a fan and deletes; the list from the server no longer has them. */
    @Test
    public void removingAFanTakesThemOffTheFansList() throws Exception {
        LoginJobTest.signIn(run, "writer@example.com", "secret2");
        Activity fans = run.open(list(false, "1002"));
        assertTrue(run.screen(), run.screen().contains("\n  林间小读\n"));
        // The menu item is tapped twice: the first tap starts managing, and after the fan is
        // picked the second tap asks to delete.
        run.click(R.id.menu_item_public);
        run.click(R.id.item_layout);
        run.click(R.id.menu_item_public);
        // The dialog's right button confirms the delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_right).performClick();
        run.settle();
        assertFalse(run.screen(), run.screen().contains("林间小读"));
        run.back();
        // Reopened so the list comes fresh from the server.
        run.open(list(false, "1002"));
        assertFalse(run.screen(), run.screen().contains("林间小读"));
    }

    /** Taking a user off the blacklist: the list from the server is then empty. */
    @Test
    public void blacklistEntryTakenOffStaysOff() throws Exception {
        LoginJobTest.signIn(run, "writer@example.com", "secret2");
        run.open(new Intent(RuntimeEnvironment.getApplication(), SettingBlackListActivity.class));
        assertTrue(run.screen(), (run.screen() + "\n").contains("\n  灶台日志\n  移出黑名单\n"));
        // Once the block is lifted, the row offers to block the user again.
        run.click(R.id.attention_operation);
        assertTrue(run.screen(), (run.screen() + "\n").contains("\n  灶台日志\n  加入黑名单\n"));
        run.back();
        run.open(new Intent(RuntimeEnvironment.getApplication(), SettingBlackListActivity.class));
        assertTrue(run.screen(), (run.screen() + "\n").contains("\n  黑名单为空\n"));
    }

    /** A full first page of blocked users: scrolled to its end, the blacklist loads the next page. */
    @Test
    public void aFullBlacklistPageLoadsTheNextAtItsEnd() throws Exception {
        // sixteen more blocked users: with the seed's one, a page of fifteen and two more
        for (int i = 10; i < 26; i++) {
            server.add("users", "{\"uid\":\"20" + i + "\",\"user_nick\":\"拉黑" + i + "\",\"user_pic\":\"{base}/img/u1001.png\",\"vip_type\":0}");
            server.add("blacklist", "{\"uid\":\"1002\",\"black_uid\":\"20" + i + "\"}");
        }
        LoginJobTest.signIn(run, "writer@example.com", "secret2");
        run.open(new Intent(RuntimeEnvironment.getApplication(), SettingBlackListActivity.class));
        RecyclerView list = DiscoverJobTest.list(run.top().getWindow().getDecorView());
        // Each scroll of 100000 px goes past any end, and the settle after it lets the next page
        // load.
        list.scrollBy(0, 100000);
        run.settle();
        list.scrollBy(0, 100000);
        run.settle();
        // 拉黑25 is the last user added, so it can only be on the second page.
        assertTrue(run.screen(), run.screen().contains("拉黑25"));
    }
}
