/*
 * Follows a signed-in writer (uid 1002) through the reader's home page (uid 1001), on an API
 * server and process state that are both fresh for each test. Each step opens a page with
 * ActivityNavigator or an intent, acts through AppRun clicks, and reopens the page to read the
 * server's answer again. Later steps add an article to the server and go through the Me tab to the
 * writer's own page with its class tabs.
 */
package com.sina.sinablog.ui.account;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.sina.sinablog.AppRun;
import com.sina.sinablog.R;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.MainActivity;
import com.sina.sinablog.ui.blogclass.ArticleClassListActivity;
import com.sina.sinablog.ui.reader.share.ShareDialog;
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

/** A user's home page: the owner's name and counts from the server, and following them from it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h640dp")
public class UserCenterJobTest {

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

    @Test
    public void userPageShowsTheOwnerAndFollowingAddsAFan() throws Exception {
        LoginJobTest.signIn(run, "writer@example.com", "secret2");
        // The reader's page, opened by the signed-in writer.
        run.open(ActivityNavigator.buildUserCenterIntent(RuntimeEnvironment.getApplication(), "1001"));
        String page = run.screen();
        for (String text : new String[]{"林间小读", "粉丝 0", "关注", "全部博文(1)", "重读旧书"}) {
            assertTrue(text + " not in " + page, page.contains("\n  " + text + "\n"));
        }
        // share opens the share panel
        run.click(R.id.btn_share);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        // The owner follows the signed-in user already: following back makes it mutual.
        run.click(R.id.btn_user_operation);
        run.back();
        run.open(ActivityNavigator.buildUserCenterIntent(RuntimeEnvironment.getApplication(), "1001"));
        page = run.screen();
        // The fan count has gone from 0 to 1, and the button shows the follow as mutual.
        assertTrue(page, page.contains("\n  粉丝 1\n") && page.contains("\n  相互关注\n"));
        // The own page from the Me tab's avatar: a class's tab lists the articles of that class
        server.add("articles", "{\"article_id\":\"w1\",\"blog_uid\":\"1002\",\"article_title\":\"江南小镇\",\"content\":\"<p>水乡</p>\","
                + "\"class_id\":\"2\",\"time\":1765600000,\"hits_num\":0,\"is_video\":0}");
        run.back();
        run.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        ((ViewPager) run.top().findViewById(R.id.view_pager)).setCurrentItem(3, false);
        run.settle();
        // the public articles' class menu
        run.click(R.id.me_public);
        assertTrue(run.click(R.id.btn_menu) instanceof ArticleClassListActivity);
        // Two backs return from the class list and the public articles to the Me tab.
        run.back();
        run.back();
        // Tapping the avatar opens the own home page, whose pager has one page per article class.
        ViewPager classes = run.click(R.id.user_pic).findViewById(R.id.viewpager);
        classes.setCurrentItem(2, false); // 西行笔记, as a swipe to it would
        run.settle();
        assertTrue(run.screen(), run.screen().contains("\n  高原上的星空\n"));
        classes.setCurrentItem(1, false); // 游记
        run.settle();
        // The article added with class_id 2 shows here, and the article on page 2 does not.
        assertTrue(run.screen(), run.screen().contains("\n  江南小镇\n") && !run.screen().contains("\n  高原上的星空\n"));
    }
}
