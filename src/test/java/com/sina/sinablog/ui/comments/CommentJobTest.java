package com.sina.sinablog.ui.comments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.sina.sinablog.AppRun;
import com.sina.sinablog.R;
import com.sina.sinablog.models.event.ArticleEvent;
import com.sina.sinablog.models.event.EventType;
import com.sina.sinablog.ui.account.LoginManager;
import com.sina.sinablog.ui.login.LoginActivity;
import com.sina.sinablog.ui.login.LoginJobTest;
import com.sina.sinablog.ui.reader.report.BlogReportActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.ApiStubServer;

/** The comments job: an article's comments, writing one, replying, voting, reporting and deleting. */
@RunWith(RobolectricTestRunner.class)
public class CommentJobTest {

    private ApiStubServer server;
    private final AppRun run = new AppRun();
    /** The comment count changes that the comment screens report as they go away. */
    private final List<Object> countChanges = new ArrayList<>();

    public void onEvent(ArticleEvent event) {
        if (event.eventType == EventType.TYPE_CHANGE_COMMENT_NUM) countChanges.add(event.data);
    }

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

    /** The intent of ActivityNavigator.openComments, as the reader sends it. */
    private Activity openComments(String articleId) throws Exception {
        return run.open(new Intent(RuntimeEnvironment.getApplication(), CommentListActivity.class)
                .putExtra("article_id", articleId).putExtra("isAllowComment", true));
    }

    private void signIn(String name, String password) throws Exception {
        LoginJobTest.signIn(run, name, password);
    }

    private void signIn(Activity login, String name, String password) throws Exception {
        ((EditText) login.findViewById(R.id.login_input_username)).setText(name);
        ((EditText) login.findViewById(R.id.login_input_password)).setText(password);
        run.click(R.id.login_ok);
        assertTrue(run.screen(), login.isFinishing());
    }

    /** Opens the write area's dialog, types the text and taps submit. */
    private void write(String text) throws Exception {
        run.click(R.id.comment_list_write_layout);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.comment_edit_input)).setText(text);
        dialog.findViewById(R.id.tv_submit).performClick();
        run.settle();
    }

    @Test
    public void writeVoteReportDeleteAndReply() throws Exception {
        signIn("reader@example.com", "secret1");
        openComments("a1003");
        run.assertShows("山海行记", "今晚就做。");

        write("看着就饿了");
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        run.close();
        openComments("a1003");
        // Newest first: the new comment, by the signed-in user, who alone may delete it.
        assertTrue(run.screen(), (run.screen() + "\n").matches("(?s).*林间小读\n.*看着就饿了\n.*山海行记\n.*今晚就做。\n.*"));
        assertFalse(run.screen(), run.screen().contains("今晚就做。\n  回复\n  删除"));

        run.click(R.id.comment_vote);
        run.assertShows("1");
        run.click(R.id.iv_more);
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_report).performClick();
        assertTrue(run.screen(), run.settle() instanceof BlogReportActivity);
        run.click(R.id.report_action_btn);
        assertEquals("举报成功！", ShadowToast.getTextOfLatestToast());
        run.click(R.id.tv_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_right).performClick();
        run.settle();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(run.screen().contains("看着就饿了"));
        run.close();
        openComments("a1003");
        assertFalse(run.screen().contains("看着就饿了"));
        run.assertShows("今晚就做。");

        Activity reply = run.click(R.id.tv_reply_it);
        assertTrue(run.screen(), reply instanceof CommentReplyDialogActivity);
        ((EditText) reply.findViewById(R.id.editText)).setText("加个蛋更好");
        run.click(R.id.btn_send);
        // Shown under the comment at once, and there on the next visit.
        run.assertShows("今晚就做。\n  回复\n  林间小读\n  刚刚\n  回复山海行记:加个蛋更好");
        run.close();
        openComments("a1003");
        run.assertShows("今晚就做。\n  回复\n  林间小读\n  刚刚\n  回复山海行记:加个蛋更好");
    }

    @Test
    public void aGuestsCommentIsSentOnceSignedIn() throws Exception {
        // Signed out as the settings screen does it: an earlier test's account may still be stored.
        LoginManager.getInstance().logout(false);
        openComments("a1001");
        write("秋天再去一次");
        Activity login = run.top();
        assertTrue(run.screen(), login instanceof LoginActivity);
        signIn(login, "writer@example.com", "secret2");
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        run.close();
        openComments("a1001");
        assertTrue(run.screen(), (run.screen() + "\n").matches("(?s).*山海行记\n.*秋天再去一次\n.*林间小读\n.*好想去看看。\n.*"));
    }

    /** A guest's reply in a thread, sent once signed in, raises the article's comment count by one. */
    @Test
    public void aGuestsReplySentOnceSignedInCountsOnce() throws Exception {
        LoginManager.getInstance().logout(false);
        run.open(new Intent(RuntimeEnvironment.getApplication(), CommentDetailActivity.class)
                .putExtra("BUNDLE_ARTICLE_ID", "a1001").putExtra("BUNDLE_MID", "c1").putExtra("channel", "blog"));
        write("我也去");
        signIn(run.top(), "writer@example.com", "secret2");
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        EventBus.getDefault().register(this);
        run.close();
        EventBus.getDefault().unregister(this);
        assertEquals(Arrays.asList((Object) 1), countChanges);
    }

    /** The list made again, as after a rotation, shows the article's comments again. */
    @Test
    public void theListMadeAgainShowsTheArticlesComments() throws Exception {
        openComments("a1001");
        run.assertShows("好想去看看。");
        run.top().recreate();
        run.settle();
        run.assertShows("好想去看看。");
    }

    @Test
    public void aThreadShowsItsCommentAndTheRepliesToIt() throws Exception {
        signIn("reader@example.com", "secret1");
        openComments("a1001");
        Activity reply = run.click(R.id.tv_reply_it);
        ((EditText) reply.findViewById(R.id.editText)).setText("同去同去");
        run.click(R.id.btn_send);
        run.close();
        // The intent of ActivityNavigator.startCommentDetail, as the reader sends it for one comment.
        run.open(new Intent(RuntimeEnvironment.getApplication(), CommentDetailActivity.class)
                .putExtra("BUNDLE_ARTICLE_ID", "a1001").putExtra("BUNDLE_MID", "c1").putExtra("channel", "blog"));
        run.assertShows("评论详情", "林间小读", "好想去看看。", "回复林间小读:同去同去");
    }

    /** A reply that is a magic emoticon shows in its thread as the emoticon, not as its tag. */
    @Test
    public void aMagicEmoticonReplyShowsAsTheEmoticon() throws Exception {
        server.add("comments", "{\"mid\":\"c3\",\"article_id\":\"a1001\",\"uid\":\"1002\",\"parent\":\"c1\",\"thread\":\"c1\",\"time\":1765020000,"
                + "\"content\":\"[magicemoticons=W___MFgAKBLOG swfname=W___MFgAKBLOG_05.swf]5[/magicemoticons]\"}");
        run.open(new Intent(RuntimeEnvironment.getApplication(), CommentDetailActivity.class)
                .putExtra("BUNDLE_ARTICLE_ID", "a1001").putExtra("BUNDLE_MID", "c1").putExtra("channel", "blog"));
        run.assertShows("好想去看看。", "回复林间小读:");
        assertFalse(run.screen(), run.screen().contains("magicemoticons"));
    }
}
