/*
 * Covers the quality channels reached from the main screen's Discover pager. The tests open a
 * channel and check its subscription survives a reopen, open a picture article, and cast a
 * two-choice vote whose shares persist across list rebinds and reopening. They also page through a
 * six-channel list to its empty end, and refresh after paging. Server data beyond the seed is
 * added per test through the stub server before the screens load. pager() locates the Discover
 * pager by a page title, and showVoteRow() scrolls to the last row of a channel's detail list.
 */
package com.sina.sinablog.ui.quality;

import static com.sina.sinablog.ui.reader.ReadArticleJobTest.assertShows;
import static com.sina.sinablog.ui.reader.ReadArticleJobTest.pressUntilShown;
import static com.sina.sinablog.ui.login.LoginJobTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.sina.sinablog.AppRun;
import com.sina.sinablog.R;
import com.sina.sinablog.ui.account.LoginManager;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.home.DiscoverJobTest;
import com.sina.sinablog.ui.reader.picture.QualityReaderPictureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiStubServer;

/** The quality channels: the Discover tab's list of channel cards, a channel's detail, subscribing, its vote. */
@RunWith(RobolectricTestRunner.class)
// A phone-sized screen: on Robolectric's default 470dp one the channel's articles sit below the fold.
@Config(qualifiers = "w360dp-h740dp")
public class QualityJobTest {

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
    public void channelListOpensAChannelWhoseArticlesShowAndASubscriptionLasts() throws Exception {
        signIn(run, "reader@example.com", "secret1");
        run.open(ActivityNavigator.buildMainIntent(RuntimeEnvironment.getApplication()));
        // Swipes the Discover pager to its "博客书" page (a tab tap scrolls smoothly, which needs drawing).
        pager(run.top().getWindow().getDecorView(), 1, "博客书").setCurrentItem(1, false);
        // Settling lets the newly selected page load its channel cards from the server.
        run.settle();
        assertShows(run, "家常菜谱", "一碗番茄鸡蛋面", "周末去哪儿", "雨后的古镇");

        run.click(R.id.quality_card);
        assertShows(run, "家常菜谱", "一碗番茄鸡蛋面", "灶台日志", "订阅");
        // The subscribe request answers asynchronously, so pressUntilShown polls until the button
        // reads 已订阅.
        pressUntilShown(run, R.id.quality_detail_subscribe_layout, "已订阅");

        run.top().finish();
        // Finishing the detail and tapping the card again reloads the channel, so 已订阅 here shows
        // the server kept the subscription.
        run.click(R.id.quality_card);
        assertShows(run, "家常菜谱", "已订阅");

        // a picture article opens in the picture reader: its pages, and its time as a date
        run.clickText("一碗番茄鸡蛋面");
        assertEquals(QualityReaderPictureActivity.class, run.top().getClass());
        assertShows(run, "一碗番茄鸡蛋面", "灶台日志", "1/2 番茄炒出沙");
        // (?s) lets .* cross line breaks, so the pattern finds a line anywhere on the screen
        // holding only a yyyy-MM-dd date and an HH:mm time, with the day limited to two values.
        assertTrue(run.screen(), run.screen().matches("(?s).*\n  2025-12-0[89] \\d\\d:\\d\\d\n.*"));
    }

    @Test
    public void aVoteIsCountedAndItsRowStaysSubmittedWhenTheListRebinds() throws Exception {
        // the channel's one vote is its newest open survey, not this later, closed one
        server.add("surveys", "{\"survey_id\":\"903\",\"channel_id\":\"501\",\"status\":\"2\",\"question\":\"你常去露营吗？\","
                + "\"answers\":[{\"id\":\"9031\",\"description\":\"常去\",\"number\":3}]}");
        signIn(run, "reader@example.com", "secret1");
        run.open(ActivityNavigator.buildMainIntent(RuntimeEnvironment.getApplication()));
        pager(run.top().getWindow().getDecorView(), 1, "博客书").setCurrentItem(1, false);
        run.settle();
        run.clickText("周末去哪儿");
        // subscribing rebinds the list, the vote row with it, before the vote
        pressUntilShown(run, R.id.quality_detail_subscribe_layout, "已订阅");
        showVoteRow(run);
        assertShows(run, "投票", "周末想去哪儿玩？", "古镇", "海边", "山里");

        // two choices at most: the third tap is ignored
        run.clickText("古镇");
        run.clickText("海边");
        run.clickText("山里");
        // the counts 0, 20 and 10 with these two picks: 1, 21 and 10 of 32, written half to even
        pressUntilShown(run, R.id.quality_detail_vote_action, "已提交", "3.12%", "65.62%", "31.25%");

        // unsubscribing rebinds the row again: it still shows the vote as submitted, with the same shares
        pressUntilShown(run, R.id.quality_detail_subscribe_layout, "订阅");
        showVoteRow(run);
        // The shares come from 1, 21 and 10 of 32 votes: 1/32 = 3.125% shows as 3.12, 21/32 =
        // 65.625% as 65.62, and 10/32 = 31.25% exactly. Rounding half up would have given 3.13 and
        // 65.63.
        assertShows(run, "已提交", "3.12%", "65.62%", "31.25%");

        // the server counted it: opened again, the row shows the vote as submitted, its shares as written after voting
        run.top().finish();
        // Reopening loads the channel from the server again, so the submitted state and shares now
        // come from the server's counts.
        run.clickText("周末去哪儿");
        showVoteRow(run);
        assertShows(run, "已提交", "3.12%", "65.62%", "31.25%");
    }

    @Test
    public void theTabAsksForItsNextPageAtTheEndAndAnEmptyPageEndsLoading() throws Exception {
        RecyclerView list = openTabWithSixChannels();
        // the user's fling to the end: the sixth card comes, then the empty page after it ends loading
        for (String shown : new String[]{"旧书4", "没有更多了"}) {
            list.scrollBy(0, 100000);
            run.settle();
            list.scrollBy(0, 100000);
            assertShows(run, shown);
        }
        assertTrue(ShadowToast.showedToast("暂无更多博客书"));
    }

    @Test
    public void aPullAfterTheFirstPageShowsTheNewestChannelsAgain() throws Exception {
        RecyclerView list = openTabWithSixChannels();
        assertShows(run, "家常菜谱");

        // the user's pull: the newest five cards again, not the sixth put on top of them
        ((QualityFragment) androidx.fragment.app.FragmentManager.findFragment(list)).onRefresh();
        run.settle();
        assertShows(run, "家常菜谱");
        // Five is one page: the refresh replaced the list with the first page rather than keeping
        // the sixth card.
        assertEquals(5, ((QualityHomeAdapter) list.getAdapter()).getData().size());
        assertEquals("家常菜谱", ((QualityHomeAdapter) list.getAdapter()).getData().get(0).getTitle());
    }

    /** Scrolls the channel's list to its vote row, as the user's fling would, and settles. */
    /** Four more channels, older than the seed's two: six cards, five a page. Opens the tab and gives its list. */
    private RecyclerView openTabWithSixChannels() throws Exception {
        // Adds themes 511 to 514, each with one article whose time falls as i grows, so 旧书4 is the
        // oldest and lands alone on the second page of five.
        for (int i = 1; i <= 4; i++) {
            server.add("themes", "{\"theme_id\":\"51" + i + "\",\"theme_name\":\"旧书" + i + "\",\"theme_pic\":\"{base}/img/t501.png\"}");
            server.add("articles", "{\"article_id\":\"b51" + i + "\",\"article_title\":\"旧文" + i + "\",\"theme_id\":\"51" + i + "\",\"time\":" + (1764000000 - i) + "}");
        }
        run.open(ActivityNavigator.buildMainIntent(RuntimeEnvironment.getApplication()));
        pager(run.top().getWindow().getDecorView(), 1, "博客书").setCurrentItem(1, false);
        run.settle();
        return DiscoverJobTest.list(run.top().getWindow().getDecorView());
    }

    /**
     * Scrolls to the adapter's last position, where the vote row sits, and settles so that row is
     * bound and shown.
     */
    private static void showVoteRow(AppRun run) throws Exception {
        RecyclerView list = run.top().findViewById(R.id.quality_detail_recycler);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        run.settle();
    }

    /** The shown pager whose page of that index has this title. */
    public static ViewPager pager(View view, int page, String title) {
        // Depth-first search: a match must be shown and have an adapter whose title at that index
        // equals the given title. String.valueOf turns a null title into text that never equals a
        // channel title.
        if (view instanceof ViewPager && view.isShown() && ((ViewPager) view).getAdapter() != null
                && title.equals(String.valueOf(((ViewPager) view).getAdapter().getPageTitle(page)))) return (ViewPager) view;
        // The loop condition doubles as the type test: for a plain view it runs zero times and
        // null is returned.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ViewPager found = pager(((ViewGroup) view).getChildAt(i), page, title);
            if (found != null) return found;
        }
        return null;
    }
}
