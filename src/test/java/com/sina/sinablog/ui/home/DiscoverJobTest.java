/*
 * Checks the Discover tab's feeds under Robolectric against a fresh ApiStubServer: tests seed
 * articles and channels, open MainActivity, scroll, and read the rows that show. The static
 * helpers are shared with other tests. One finds the first visible list on screen, and another
 * jumps that list to its end and returns the texts of the visible rows. A third finishes ViewPager
 * scrolls that never end without drawn frames. Row text is read only from the items the layout
 * manager reports as visible, so it matches what a user would see after the scroll.
 */
package com.sina.sinablog.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.sina.sinablog.AppRun;
import com.sina.sinablog.R;
import com.sina.sinablog.ui.MainActivity;
import com.sina.sinablog.ui.hub.DeepLinkJobTest;
import com.sina.sinablog.ui.quality.QualityJobTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ApiStubServer;

/** The Discover tab: the recommend feed (focus banner, refresh, next pages on scrolling), a channel tab's own feed and its pages. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverJobTest {

    private ApiStubServer server;
    private final AppRun run = new AppRun();

    @Before
    public void start() throws Exception {
        server = ApiStubServer.start();
    }

    @After
    public void stop() {
        run.close();
        server.stop();
    }

    @Test
    public void aSecondTapRefreshesTheFeedWhichPagesOnScrollingAndAChannelTabShowsItsOwnFeedPagedToo() throws Exception {
        // This is a subscribed channel with tag id 9, and the twelve articles below are filed
        // under it.
        server.add("channels", "{\"tag_id\":\"9\",\"tag_name\":\"家常\",\"pic\":\"\",\"is_subscribe\":1}");
        // The articles run from k1 to k12, with times rising by 1000 as i grows, so k12 is the
        // channel's newest and k1 its oldest.
        for (int i = 1; i <= 12; i++) {
            server.add("articles", "{\"article_id\":\"k" + i + "\",\"blog_uid\":\"1003\",\"article_title\":\"家常菜第" + i
                    + "篇\",\"summary\":\"\",\"pic_url\":\"\",\"channel\":\"9\",\"time\":" + (1764000000 + i * 1000)
                    + ",\"hits_num\":1,\"is_video\":0}");
        }
        run.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // This article is added after the main screen opens, so only the refresh from the tap
        // below can bring it into the feed.
        server.add("articles", "{\"article_id\":\"k99\",\"blog_uid\":\"1002\",\"article_title\":\"新熬的腊八粥\","
                + "\"summary\":\"\",\"pic_url\":\"\",\"channel\":\"2\",\"time\":1766000000,\"hits_num\":1,\"is_video\":0}");
        run.click(R.id.tab_feed);
        String top = rows(list(run.top().getWindow().getDecorView()));
        // the focus banner (the seed's focus articles) heads the list, the new article comes first below it
        assertTrue(top, top.startsWith("\n  雨后的古镇\n  一碗番茄鸡蛋面\n") && top.contains("\n  山海行记\n  新熬的腊八粥\n"));
        // the recommend feed pages by time marks: its end brings the oldest articles
        scrollToEnd(run);
        String oldest = scrollToEnd(run);
        assertTrue(oldest, oldest.contains("\n  家常菜第1篇\n"));

        // the new channel's tab, at the end of the strip
        HorizontalScrollView tabs = run.top().findViewById(R.id.tabs);
        // scrollTo is clamped to the strip's widest scroll, so this shows the strip's far end,
        // where clickText can find the new tab.
        tabs.scrollTo(tabs.getChildAt(0).getWidth(), 0);
        run.clickText("家常");
        // Without drawn frames the pager's scroll to the channel page doesn't finish, and landing
        // it makes that page's list the visible one.
        landPages(run);
        String channel = rows(list(run.top().getWindow().getDecorView()));
        assertTrue(channel, channel.contains("\n  家常菜第12篇\n"));
        // Neither the other channel's new article nor a recommend-feed article may appear, which
        // shows the list is the channel's own feed.
        assertFalse(channel, channel.contains("新熬的腊八粥") || channel.contains("重读旧书"));

        scrollToEnd(run);
        String end = scrollToEnd(run);
        assertTrue(end, end.contains("\n  家常菜第1篇\n"));
    }

    /** A tap on the focus banner (shown by the feed tab's refresh), right after start, opens its article in the reader, which shows its text. */
    @Test
    public void aBannerTapOpensItsArticle() throws Exception {
        run.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        run.click(R.id.tab_feed);
        run.clickText("雨后的古镇");
        // The reader is opened with the banner article's id as its article_id extra.
        assertEquals("a1001", run.top().getIntent().getStringExtra("article_id"));
        DeepLinkJobTest.assertReaderShows(run, "清晨的石板路还湿着");
    }

    /** The 主题 tab pages through the themes to their end, where it shows its no-more row and asks for no more. */
    @Test
    public void theThemesTabEndsWithItsNoMoreRow() throws Exception {
        run.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // The Discover pager switches to page 2, the 主题 tab, without a smooth scroll.
        QualityJobTest.pager(run.top().getWindow().getDecorView(), 2, "主题").setCurrentItem(2, false);
        run.settle();
        String end = scrollToEnd(run);
        // endsWith checks that the no-more row is the last visible text, so no rows were added
        // after it.
        assertTrue(end, end.contains("\n  周末去哪儿\n") && end.endsWith("\n  没有更多了\n"));
    }

    /** Scrolls the shown list to its last row, as a user's fling would, and returns the texts of the rows it shows. */
    public static String scrollToEnd(AppRun run) throws Exception {
        RecyclerView list = list(run.top().getWindow().getDecorView());
        ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(list.getAdapter().getItemCount() - 1, 0);
        run.settle();
        // Rows are read after settling, so they include any that a page load added.
        return rows(list);
    }

    /** Ends the pagers' page-change scroll, as the frames that Robolectric doesn't draw would, and settles. */
    public static void landPages(AppRun run) throws Exception {
        land(run.top().getWindow().getDecorView());
        run.settle();
    }

    private static void land(View view) {
        // Every ViewPager in the tree, nested ones included, gets the computeScroll call that a
        // drawn frame would make.
        if (view instanceof ViewPager) view.computeScroll();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            land(((ViewGroup) view).getChildAt(i));
        }
    }

    static String rows(RecyclerView list) {
        LinearLayoutManager manager = (LinearLayoutManager) list.getLayoutManager();
        StringBuilder out = new StringBuilder();
        // findFirstVisibleItemPosition returns NO_POSITION (-1) when nothing is visible, and the i
        // >= 0 test then ends the loop at once.
        for (int i = manager.findFirstVisibleItemPosition(); i >= 0 && i <= manager.findLastVisibleItemPosition(); i++) {
            texts(manager.findViewByPosition(i), out);
        }
        // A closing newline ends the last text, so a check such as "\n  name\n" also matches the
        // last row.
        return out.append("\n").toString();
    }

    private static void texts(View view, StringBuilder out) {
        // Each shown TextView adds a line that starts with a newline and two spaces, in tree
        // order, and hidden views are left out.
        if (view instanceof TextView && view.isShown()) out.append("\n  ").append(((TextView) view).getText());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    public static RecyclerView list(View view) {
        // A hidden view, or one with no area on screen, is skipped along with its whole subtree,
        // so lists on off-screen pager pages are never returned.
        if (!view.isShown() || !view.getGlobalVisibleRect(new android.graphics.Rect())) return null;
        // The first visible RecyclerView found depth-first is returned, and lists nested inside it
        // are not searched.
        if (view instanceof RecyclerView) return (RecyclerView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
