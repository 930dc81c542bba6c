package com.sina.sinablog.ui.account.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.sina.sinablog.AppRun;
import com.sina.sinablog.R;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.MainActivity;
import com.sina.sinablog.ui.login.LoginJobTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import stubserver.ApiStubServer;

/** Settings of a signed-in user: sign out from the Me tab's settings; profile, text size, message switches, cache. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h640dp")
public class SettingJobTest {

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

    /** Scrolls the screen until the view shows, as the user's swipe does. */
    static void scrollTo(Activity screen, int id) {
        View view = screen.findViewById(id);
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
    }

    @Test
    public void signOutFromSettingsShowsTheMeTabSignedOut() throws Exception {
        LoginJobTest.signIn(run, "writer@example.com", "secret2");
        run.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        ViewPager pager = run.top().findViewById(R.id.view_pager);
        pager.setCurrentItem(3, false);
        run.settle();
        assertTrue(run.screen(), run.screen().contains("\n  山海行记\n"));
        run.click(R.id.setting_icon);
        scrollTo(run.top(), R.id.exit_login_layout);
        run.click(R.id.exit_login_layout);
        String screen = run.screen();
        assertTrue(screen, screen.startsWith(MainActivity.class.getName()) && screen.contains("\n  点击登录/注册\n"));
        assertFalse(screen, screen.contains("山海行记"));
    }

    /** The new name and resume show on the profile page, from the server; a name the app refuses is not sent. */
    @Test
    public void editProfileNameAndResume() throws Exception {
        LoginJobTest.signIn(run, "reader@example.com", "secret1");
        run.open(new Intent(RuntimeEnvironment.getApplication(), SettingEditUserInfoActivity.class));
        Activity name = run.click(R.id.setting_change_nickname_layout);
        LoginJobTest.type(name, R.id.nick_name_edit_text, "林");
        shadowOf(name).clickMenuItem(R.id.menu_item_save);
        assertEquals(name.getString(R.string.nick_length_less_than_4), ShadowToast.getTextOfLatestToast());
        LoginJobTest.type(name, R.id.nick_name_edit_text, "林间读书人");
        shadowOf(name).clickMenuItem(R.id.menu_item_save);
        run.settle();
        assertTrue(name.isFinishing());
        run.back();
        Activity resume = run.click(R.id.setting_change_resume_layout);
        LoginJobTest.type(resume, R.id.resume_edit_text, "爱读旧书的人");
        shadowOf(resume).clickMenuItem(R.id.menu_item_save);
        run.settle();
        assertTrue(resume.isFinishing());
        run.back();
        String screen = run.screen() + "\n";
        assertTrue(screen, screen.contains("\n  林间读书人\n") && screen.contains("\n  爱读旧书的人\n"));
        run.open(ActivityNavigator.buildUserCenterIntent(RuntimeEnvironment.getApplication(), "1001"));
        screen = run.screen() + "\n";
        assertTrue(screen, screen.contains("\n  林间读书人\n") && screen.contains("\n  爱读旧书的人\n"));
    }

    /** A new text size is kept and shown on the settings screen. */
    @Test
    public void textSizeChoiceShowsOnSettings() throws Exception {
        run.open(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
        Activity sizes = run.click(R.id.setting_content_text_size_layout);
        ListView list = sizes.findViewById(R.id.list);
        list.getChildAt(3).performClick();
        run.back();
        assertTrue(run.screen(), run.screen().contains("\n  正文字号\n  特大\n"));
    }

    /** Clearing the cache deletes the cached images that the settings screen counts. */
    @Test
    public void clearCacheEmptiesTheImageCache() throws Exception {
        File cached = new File(Glide.getPhotoCacheDir(RuntimeEnvironment.getApplication()), "seen-image");
        Files.write(cached.toPath(), new byte[3 * 1024 * 1024]);
        run.open(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
        assertTrue(run.screen(), run.screen().contains("\n  清除缓存\n  3.00M\n"));
        run.click(R.id.setting_clear_layout);
        assertTrue(run.screen(), run.screen().contains("\n  清除缓存\n  0M\n"));
        assertFalse(cached.exists());
    }

    /** A message switch turned off is off when the screen opens again. */
    @Test
    public void messageSwitchIsKeptByTheServer() throws Exception {
        LoginJobTest.signIn(run, "reader@example.com", "secret1");
        Activity msg = run.open(new Intent(RuntimeEnvironment.getApplication(), SettingMsgActivity.class));
        CompoundButton comment = msg.findViewById(R.id.comment_switch_btn);
        assertTrue(comment.isChecked());
        comment.setChecked(false);
        run.settle();
        run.back();
        msg = run.open(new Intent(RuntimeEnvironment.getApplication(), SettingMsgActivity.class));
        assertFalse(((CompoundButton) msg.findViewById(R.id.comment_switch_btn)).isChecked());
        assertTrue(((CompoundButton) msg.findViewById(R.id.reply_switch_btn)).isChecked());
    }
}
