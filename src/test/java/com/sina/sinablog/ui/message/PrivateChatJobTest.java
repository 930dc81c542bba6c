/*
 * Opens the private chat with one user as that user's home page would, checks the existing
 * conversation, and sends a message through the comment input dialog. The chat is then reopened,
 * so the message must come back from the stub server, not only stay on screen. Setup resets
 * process state and starts the server; teardown closes the run, logs out, then stops it.
 */
package com.sina.sinablog.ui.message;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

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
import org.robolectric.shadows.ShadowDialog;

import stubserver.ApiStubServer;

/** The private chat job: the conversation with one user, and a message sent into it. */
@RunWith(RobolectricTestRunner.class)
public class PrivateChatJobTest {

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

    private void signIn(String name, String password) throws Exception {
        LoginJobTest.signIn(run, name, password);
    }

    /** The intent of ActivityNavigator.startMessageSend, as a user's home page sends it. */
    private void openChat() throws Exception {
        // The other user is named by uid and nickname; the empty paper id and the false
        // IS_NEED_EMPTY are passed as the navigator passes them.
        run.open(new Intent(RuntimeEnvironment.getApplication(), MessageSendActivity.class).putExtra("BUNDLE_UID", "1002")
                .putExtra("BUNDLE_NICK", "山海行记").putExtra("BUNDLE_PAPER_ID", "").putExtra("IS_NEED_EMPTY", false));
    }

    @Test
    public void theConversationShowsAndASentMessageJoinsIt() throws Exception {
        signIn("reader@example.com", "secret1");
        openChat();
        run.assertShows("山海行记", "谢谢关注！");
        run.click(R.id.comment_list_write_layout);
        // The tap on the write bar opens an input dialog; getLatestDialog picks it up so the text
        // can be typed and submitted.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.comment_edit_input)).setText("下次一起去");
        dialog.findViewById(R.id.tv_submit).performClick();
        run.settle();
        // Before any reload, the sent message appears after the last existing one, under a "刚刚"
        // time line.
        run.assertShows("谢谢关注！\n  刚刚\n  下次一起去");
        run.close();
        // Reopening loads the conversation again from the stub server, so the sent message showing
        // here means the server stored it.
        openChat();
        run.assertShows("谢谢关注！", "下次一起去");
    }
}
