package com.sina.sinablog.ui.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.sina.sinablog.AppRun;
import com.sina.sinablog.R;
import com.sina.sinablog.cache.channel.AttentionThemeDao;
import com.sina.sinablog.ui.MainActivity;
import com.sina.sinablog.ui.account.LoginManager;
import com.sina.sinablog.ui.login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ApiStubServer;

/**
 * The Following tab: a guest's tap asks for sign-in; then the followed users' articles with the reader's likes, the
 * followed themes and serials, and people, themes and serials to follow.
 */
@RunWith(RobolectricTestRunner.class)
public class FollowingJobTest {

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
        LoginManager.getInstance().logout(true);
    }

    /**
     * The main screen, a guest's tap on that tab (Following or circles), and the sign-in it asks for. The
     * account outlives a test under Robolectric: one left signed in by an earlier test signs out first.
     */
    public static void signInFromTab(AppRun run, int tab, String name, String password) throws Exception {
        if (!LoginManager.getInstance().isGuest()) LoginManager.getInstance().logout(true);
        run.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        Activity login = run.click(tab);
        assertEquals(LoginActivity.class, login.getClass());
        ((EditText) login.findViewById(R.id.login_input_username)).setText(name);
        ((EditText) login.findViewById(R.id.login_input_password)).setText(password);
        run.click(R.id.login_ok);
    }

    @Test
    public void aFollowedUsersArticlesShowAndFollowingARecommendedUserAddsTheirs() throws Exception {
        signInFromTab(run, R.id.tab_find, "reader@example.com", "secret1");
        run.click(R.id.tab_find);
        String following = run.screen();
        // the reader follows 山海行记: the newest of that user's articles, none of others'
        assertTrue(following, following.contains("\n  山海行记\n") && following.contains("\n  高原上的星空\n"));
        assertFalse(following, following.contains("灶台日志"));

        Activity recommend = run.click(R.id.iv_find_add);
        assertEquals(AttentionRecommendActivity.class, recommend.getClass());
        View cook = row(recommend.getWindow().getDecorView(), "灶台日志");
        assertFalse(cook.findViewById(R.id.attention_operation).isSelected());
        cook.findViewById(R.id.attention_operation).performClick();
        run.settle();
        recommend.onBackPressed();
        run.settle();
        run.click(R.id.tab_find);
        assertTrue(run.screen(), run.screen().contains("\n  灶台日志\n  ") && run.screen().contains("\n  冬天的萝卜汤\n"));
    }

    @Test
    public void aUserWhoFollowsNobodyIsShownTheRecommendSquareOnTheFirstVisitAndFollowsItsPicks() throws Exception {
        server.add("users", "{\"uid\":\"1009\",\"login_name\":\"newcomer@example.com\",\"phone\":\"13800000009\","
                + "\"password\":\"secret9\",\"user_nick\":\"新来的\",\"user_pic\":\"\",\"vip_type\":0,\"is_open_blog\":\"1\"}");
        signInFromTab(run, R.id.tab_find, "newcomer@example.com", "secret9");
        Activity square = run.click(R.id.tab_find);
        assertEquals(RecommendSquareActivity.class, square.getClass());
        assertTrue(has(row(square.getWindow().getDecorView(), "西行笔记"), "一路向西的见闻"));
        // the square comes with the most followed picked: following them all fills the Following tab. The square
        // has the parts reload as it sends the follows, not once they are answered: a part may load before its
        // follow is kept, until a tap on the tab reloads the part shown
        run.click(R.id.tv_bottom);
        Activity main = run.click(R.id.tab_find);
        assertTrue(run.screen(), run.screen().contains("\n  林间小读\n") && run.screen().contains("\n  重读旧书\n"));
        part(main, 3);
        run.click(R.id.tab_find);
        assertTrue(run.screen(), run.screen().contains("\n  西行笔记\n"));
    }

    @Test
    public void theReadersLikesFollowedThemesAndSerialsShowAndTheRecommendedSerialsCountTheirFollowers() throws Exception {
        server.add("likes", "{\"article_id\":\"a1002\",\"uid\":\"1001\"}"); // liked from another device
        signInFromTab(run, R.id.tab_find, "reader@example.com", "secret1");
        Activity main = run.click(R.id.tab_find);
        assertEquals(R.mipmap.icon_feed_article_liked, likeIcon(main, "高原上的星空"));

        part(main, 2);
        assertTrue(run.screen(), run.screen().contains("\n  家常菜谱\n") && run.screen().contains("\n  一碗番茄鸡蛋面\n"));
        part(main, 3);
        assertTrue(run.screen(), run.screen().contains("\n  西行笔记\n"));

        Activity recommend = run.click(R.id.iv_find_add);
        ((ViewPager) recommend.findViewById(R.id.view_pager)).setCurrentItem(2, false);
        run.settle();
        // the reader follows it already
        assertTrue(run.screen(), run.screen().contains("\n  西行笔记\n  一路向西的见闻\n  旅行\n  1人关注\n  已关注\n"));
    }

    @Test
    public void theRecommendedSerialsButtonFollowsUnfollowsAndFollowsAgain() throws Exception {
        server.add("serials", "{\"id\":\"702\",\"blog_uid\":\"1003\",\"serial_title\":\"末班车故事\",\"serial_pic\":\"\","
                + "\"serial_description\":\"夜里的站台\",\"tag_id\":\"3\",\"readers\":\"5\",\"time\":1764990000}");
        signInFromTab(run, R.id.tab_find, "reader@example.com", "secret1");
        run.click(R.id.tab_find);
        Activity recommend = run.click(R.id.iv_find_add);
        ((ViewPager) recommend.findViewById(R.id.view_pager)).setCurrentItem(2, false);
        run.settle();
        for (String shown : new String[] {"已关注", "关注", "已关注"}) {
            row(recommend.getWindow().getDecorView(), "末班车故事").findViewById(R.id.attention_operation).performClick();
            run.settle();
            assertTrue(run.screen(), run.screen().contains("\n  末班车故事\n  夜里的站台\n  美食\n  0人关注\n  " + shown + "\n"));
        }
    }

    /** A theme unfollowed from the recommended ones leaves the followed themes that the phone keeps to show offline. */
    @Test
    public void aThemeUnfollowedFromTheRecommendedLeavesTheKeptFollowedThemes() throws Exception {
        signInFromTab(run, R.id.tab_find, "reader@example.com", "secret1");
        part(run.click(R.id.tab_find), 2);
        assertEquals(1, AttentionThemeDao.getAll().size()); // 家常菜谱
        Activity recommend = run.click(R.id.iv_find_add);
        ((ViewPager) recommend.findViewById(R.id.view_pager)).setCurrentItem(1, false);
        run.settle();
        row(recommend.getWindow().getDecorView(), "家常菜谱").findViewById(R.id.attention_operation).performClick();
        run.settle();
        assertEquals(0, AttentionThemeDao.getAll().size());
    }

    /** Shows the Following tab's part at that position (博友圈, 博主, 主题, 连载), as a swipe to it would. */
    private void part(Activity main, int position) throws Exception {
        ((ViewPager) following(main).findViewById(R.id.view_pager)).setCurrentItem(position, false);
        run.settle();
    }

    /** The Following tab's page: its parts' tabs and pager. */
    private static View following(Activity main) {
        return (View) main.findViewById(R.id.attention_tabs).getParent().getParent();
    }

    private static int likeIcon(Activity main, String title) {
        ImageView like = row(following(main), title).findViewById(R.id.tv_like_img);
        return shadowOf(like.getDrawable()).getCreatedFromResId();
    }

    /** The list row that shows that text. */
    static View row(View view, String text) {
        if (view instanceof RecyclerView) {
            for (int i = 0; i < ((RecyclerView) view).getChildCount(); i++) {
                View child = ((RecyclerView) view).getChildAt(i);
                if (has(child, text)) return child;
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = row(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static boolean has(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (has(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }
}
