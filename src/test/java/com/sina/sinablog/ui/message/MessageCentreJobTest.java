/*
 * Runs two message-centre scenarios against the stub server, each from a fresh process state with
 * a signed-in user. The first walks comments, likes and theme messages: each kind's unread count
 * shows on the centre until that kind's list has been opened, then it disappears, and a theme
 * submission is accepted. The second accepts an invitation to run a theme. Screens are compared as
 * AppRun's text dump, one shown text per line indented by two spaces, so a count is the line after
 * its kind's label. Teardown closes the run, logs out, then stops the server.
 */
package com.sina.sinablog.ui.message;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.sina.sinablog.AppRun;
import com.sina.sinablog.R;
import com.sina.sinablog.ui.account.LoginManager;
import com.sina.sinablog.ui.login.LoginJobTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ApiStubServer;

/**
 * The message centre job: unread counts per kind, each kind's messages, its count cleared once read; theme submissions
 * and invitations answered; the other theme notices (decided submissions, created themes).
 */
@RunWith(RobolectricTestRunner.class)
public class MessageCentreJobTest {

    private ApiStubServer server;
    private final AppRun run = new AppRun();

    @Before
    public void startServer() throws Exception {
        server = ApiStubServer.start();
        LoginJobTest.newProcess();
    }

    @After
    public void stopServer() {
        run.close();
        // Signed out as the settings screen does it, so that the stored account doesn't outlive the test.
        LoginManager.getInstance().logout(false);
        server.stop();
    }

    /**
     * Delegates to the login test's shared sign-in steps, so both scenarios reach the centre as a
     * signed-in user.
     */
    private void signIn(String name, String password) throws Exception {
        LoginJobTest.signIn(run, name, password);
    }

    @Test
    public void countsThenEachKindsMessagesThenTheirCountIsCleared() throws Exception {
        // the writer's article was refused by the cook's theme, as the cook's decision would leave it
        server.add("theme_submissions", "{\"id\":\"s2\",\"theme_id\":\"502\",\"article_id\":\"a1002\",\"uid\":\"1002\","
                + "\"status\":\"4\",\"time\":1765330000}");
        signIn("writer@example.com", "secret2");
        // The intent of ActivityNavigator.buildMessageIntent, as the Me tab's message icon sends it.
        run.open(new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class));
        // theme messages: a submission to review, and two other notices
        run.assertShows("评论和回复\n  1\n  赞和收藏\n  2\n  新粉丝\n  2\n  主题消息\n  3");

        run.click(R.id.msg_center_comment);
        run.assertShows("林间小读", "好想去看看。", "雨后的古镇");
        // Finishing the list and settling returns to the centre, which shows its counts again; the
        // comment count is gone, so the likes label now follows the comments label directly.
        run.top().finish();
        run.settle();
        run.assertShows("评论和回复\n  赞和收藏\n  2");

        run.click(R.id.msg_center_like);
        run.assertShows("林间小读", "收藏了你的文章", "高原上的星空", "赞了你的文章");
        run.top().finish();
        run.settle();
        // After the likes list has been read too, only the fans count (2) and the theme count (3)
        // remain.
        run.assertShows("评论和回复\n  赞和收藏\n  新粉丝\n  2\n  主题消息\n  3");

        // An article submitted to the user's theme, accepted from the theme messages.
        run.click(R.id.msg_center_theme);
        run.assertShows("周末去哪儿\n  1\n  条待处理");
        clickRow(R.id.item_theme_name);
        run.assertShows("山海行记 · 1篇文章 · 0人关注", "灶台日志", "冬天的萝卜汤", "拒绝", "接受");
        run.click(R.id.msg_btn_accept);
        run.assertShows("已接受");
        run.back();
        ((ViewPager) run.top().findViewById(R.id.message_theme_pager)).setCurrentItem(2, false);
        run.settle();
        run.assertShows("你的文章《高原上的星空》投稿到主题「家常菜谱」未通过", "你创建的主题「周末去哪儿」已通过审核");

        // Read and decided: no count left, and the theme holds the article.
        run.close();
        run.open(new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class));
        // Appending "\n" lets endsWith test the whole last line: the theme label is last with no
        // count line after it, so no unread count is left.
        assertTrue(run.screen(), (run.screen() + "\n").endsWith("\n  主题消息\n"));
        run.click(R.id.msg_center_theme);
        clickRow(R.id.item_theme_name);
        // The accepted submission now counts: the theme's article count went from 1 to 2.
        run.assertShows("山海行记 · 2篇文章 · 0人关注");
    }

    /** Taps the list row that holds the view of that id, as a user's tap on the row would. */
    private void clickRow(int id) throws Exception {
        // Walks up from the view of that id to the direct child of its RecyclerView ancestor,
        // which is the row itself, and clicks it. The id must name a view inside a list row.
        View row = run.top().findViewById(id);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        row.performClick();
        run.settle();
    }

    @Test
    public void anInvitationToRunAThemeIsAccepted() throws Exception {
        signIn("reader@example.com", "secret1");
        run.open(new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class));
        run.assertShows("主题消息\n  1");
        run.click(R.id.msg_center_theme);
        // Swiped to the invitations tab: Robolectric draws nothing, so a tab tap's smooth scroll never ends.
        ((ViewPager) run.top().findViewById(R.id.message_theme_pager)).setCurrentItem(1, false);
        run.settle();
        run.assertShows("待处理", "灶台日志", "家常菜谱", "拒绝", "接受");
        run.click(R.id.msg_admin_accept);
        run.assertShows("已接受");
        // The bare accept button's line must be gone, so accepting replaced the button instead of
        // adding a label beside it.
        assertFalse(run.screen().contains("\n  接受\n"));
        run.close();
        run.open(new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class));
        // Reopened, the centre ends with the theme label alone: the answered invitation no longer
        // counts as unread.
        assertTrue(run.screen(), (run.screen() + "\n").endsWith("\n  主题消息\n"));
    }
}
