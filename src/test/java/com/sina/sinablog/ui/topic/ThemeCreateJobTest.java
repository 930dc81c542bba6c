/*
 * Robolectric tests that create, edit and staff a theme against a stub API server, on a fixed 360
 * by 740 dp screen. openCreate seeds a one-picture gallery, signs in as the reader and opens the
 * create screen from Discover's 主题 tab; pickPicture chooses that picture through the media chooser
 * and crop screen; publish fills name and description and presses 发布 without waiting, so callers
 * wait with until. A test may reset the driver mid-way, signing out and back in as the writer, to
 * see the other side of an invitation. tearDown closes the run, signs out and stops the server.
 */
package com.sina.sinablog.ui.topic;

import static com.sina.sinablog.ui.login.LoginJobTest.signIn;
import static com.sina.sinablog.ui.quality.QualityJobTest.pager;
import static com.sina.sinablog.ui.reader.ReadArticleJobTest.assertShows;
import static com.sina.sinablog.ui.reader.ReadArticleJobTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.sina.sinablog.AppRun;
import com.sina.sinablog.R;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.account.LoginManager;
import com.sina.sinablog.ui.find.TopicThemeHotRankActivity;
import com.sina.sinablog.ui.message.MessageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.ApiStubServer;

/** Creating a theme from the Themes tab, with a picture of the gallery and a tag; the theme rank lists it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class ThemeCreateJobTest {

    /**
     * Fresh per test; tests seed themes with add and read stored rows with state.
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
    public void aThemeCreatedWithAPictureAndATagShowsInTheRank() throws Exception {
        // openCreate returns the activity opened by the Discover create button, checked here to be
        // ThemeCreateActivity.
        Activity create = openCreate();
        assertEquals(ThemeCreateActivity.class, create.getClass());
        pickPicture();

        run.click(R.id.theme_related_title);
        assertShows(run, "新建标签", "旅行", "美食", "读书");
        run.clickText("美食");
        // Picking a tag closes the list itself, so this back returns from the screen under it.
        run.back(); // the tag list has closed itself with the tag
        assertShows(run, "美食");
        // opened again, the list marks the theme's tag
        RecyclerView tags = run.click(R.id.theme_related_title).findViewById(R.id.recycler_view);
        StringBuilder marked = new StringBuilder();
        // Only attached child rows are visited; every row whose select mark is visible adds its
        // title, so exactly one marked row gives 美食.
        for (int i = 0; i < tags.getChildCount(); i++) {
            View row = tags.getChildAt(i);
            if (row.findViewById(R.id.iv_channel_select).getVisibility() == View.VISIBLE) marked.append(((TextView) row.findViewById(R.id.tv_title)).getText());
        }
        assertEquals("美食", marked.toString());
        run.back();

        publish(create);
        // publish does not wait; the create screen finishes once the server accepts the theme.
        until(create::isFinishing);
        run.back();
        // the theme's picture is the one uploaded from the gallery
        assertTrue(server.state("themes"), server.state("themes").contains("\"theme_pic\":\"" + server.baseUrl() + "/large/"));

        Activity rank = run.click(R.id.hot_theme_topic_default_rank);
        assertEquals(TopicThemeHotRankActivity.class, rank.getClass());
        // by followers, then articles; the new theme last, with its tag
        assertTrue(run.screen(), run.screen().matches("(?s).*\n  家常菜谱\n.*\n  周末去哪儿\n.*\n  老街小吃\n  巷子里的老味道\n  美食\n.*"));
    }

    /** Themes created elsewhere since the app read the user's count fill the user's max: the server refuses one more. */
    @Test
    public void aThemePastTheUsersMaxIsRefused() throws Exception {
        Activity create = openCreate();
        // Themes 601 to 603 of user 1001 are added after the create screen has opened, so the
        // app's count is stale and only the server's limit of three can refuse.
        for (int i = 1; i <= 3; i++) server.add("themes", "{\"theme_id\":\"60" + i + "\",\"theme_name\":\"书单" + i + "\",\"create_uid\":\"1001\"}");
        pickPicture();
        publish(create);
        until(() -> "最多只能创建3个主题".equals(ShadowToast.getTextOfLatestToast()));
        // A refusal leaves the create screen open with its input.
        assertFalse(create.isFinishing());
    }

    /** 添加管理员 lists the followed users: the one picked is invited, accepts in the message centre, and the theme then lists them as admin. */
    @Test
    public void anAdminPickedFromTheFollowedUsersIsInvitedAndAcceptsTheInvitation() throws Exception {
        Activity create = openCreate();
        // 添加管理员 lists the users the reader follows; 添加 invites one and the row changes to its
        // waiting text.
        run.click(R.id.theme_add_admin);
        assertShows(run, "山海行记", "添加");
        run.click(R.id.admin_add);
        assertShows(run, "山海行记", "已邀请，等待回应");
        // Back as the phone's key does it: the screen's own finish() hands back the picks (Robolectric's Back skips it)
        run.top().finish();
        run.back();
        pickPicture();
        publish(create);
        until(create::isFinishing);

        // The run is closed and the account signed out before the writer signs in, so the message
        // centre loads as the invited user.
        run.close();
        LoginManager.getInstance().logout(false);
        signIn(run, "writer@example.com", "secret2");
        run.open(new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class));
        run.click(R.id.msg_center_theme);
        ((ViewPager) run.top().findViewById(R.id.message_theme_pager)).setCurrentItem(1, false);
        run.settle();
        assertShows(run, "林间小读", "老街小吃", "巷子里的老味道", "接受");
        run.click(R.id.msg_admin_accept);
        assertShows(run, "已接受");

        // the writer's 我的主题 holds the theme among those they run, and its members show them beside its creator
        run.close();
        // Page 3 of the main pager is the Me tab, whose me_theme entry lists the user's themes.
        run.open(ActivityNavigator.buildMainIntent(RuntimeEnvironment.getApplication()));
        ((ViewPager) run.top().findViewById(R.id.view_pager)).setCurrentItem(3, false);
        run.settle();
        run.click(R.id.me_theme);
        assertTrue(run.screen(), run.screen().contains("\n  我管理的主题\n  老街小吃\n"));
        run.clickText("老街小吃");
        run.click(R.id.theme_user_num);
        // Appending a line break lets endsWith match whether or not the screen text ends in one;
        // the creator is listed before the new admin.
        assertTrue(run.screen(), (run.screen() + "\n").endsWith("\n  成员\n  管理员\n  林间小读\n  山海行记\n"));
    }

    /** 添加管理员, made again as after a rotation, lists the followed users again. */
    @Test
    public void theAdminPickerMadeAgainListsTheFollowedUsers() throws Exception {
        openCreate();
        run.click(R.id.theme_add_admin);
        assertShows(run, "山海行记", "添加");
        // recreate rebuilds the activity as a configuration change would, so the list has to load
        // again.
        run.top().recreate();
        run.settle();
        assertShows(run, "山海行记", "添加");
    }

    /** The creator renames a theme from its page, once: a second new name is refused. */
    @Test
    public void aThemeIsRenamedOnce() throws Exception {
        signIn(run, "writer@example.com", "secret2");
        // The writer created theme 501, so its page's menu offers edit.
        Activity edit = openEdit("501");
        ((EditText) edit.findViewById(R.id.theme_name)).setText("周末去哪玩");
        shadowOf(edit).clickMenuItem(R.id.menu_item_public);
        until(edit::isFinishing);
        // Closing the run and reopening the edit screen reloads the name from the server.
        run.close();
        edit = openEdit("501");
        EditText name = edit.findViewById(R.id.theme_name);
        assertEquals("周末去哪玩", name.getText().toString());
        name.setText("周末去哪逛");
        shadowOf(edit).clickMenuItem(R.id.menu_item_public);
        // A second rename is refused before leaving, with the screen still open.
        assertEquals(edit.getString(R.string.theme_name_cannot_modify), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
    }

    /** The reader, signed in with one picture in the gallery, opens the create screen from Discover's 主题 tab. */
    private Activity openCreate() throws Exception {
        // The gallery is registered before anything opens so the media chooser queries this
        // provider.
        galleryHoldsOnePicture();
        signIn(run, "reader@example.com", "secret1");
        run.open(ActivityNavigator.buildMainIntent(RuntimeEnvironment.getApplication()));
        // pager finds the Discover pager by its 主题 tab at index 2; the page is set directly rather
        // than by a smooth tab tap.
        pager(run.top().getWindow().getDecorView(), 2, "主题").setCurrentItem(2, false);
        run.settle();
        return run.click(R.id.hot_theme_topic_default_create);
    }

    /** The theme's picture: the gallery's one, under its date, then the crop screen's 完成. */
    private void pickPicture() throws Exception {
        run.click(R.id.theme_pic);
        ((RecyclerView) run.top().findViewById(R.id.frag_media_choose_list)).getChildAt(1).performClick();
        shadowOf(run.settle()).clickMenuItem(R.id.menu_item_complete);
        // The crop screen closes itself on 完成; this back leaves the chooser.
        run.back(); // the crop screen has closed itself
    }

    /** Names and describes the theme, then 发布. */
    private void publish(Activity create) {
        ((EditText) create.findViewById(R.id.theme_name)).setText("老街小吃");
        ((EditText) create.findViewById(R.id.theme_desc)).setText("巷子里的老味道");
        // The menu item is pressed without settling; callers wait for the outcome they expect.
        shadowOf(create).clickMenuItem(R.id.menu_item_public);
    }

    /** The theme's page, then its edit from the page's ⋯ menu. */
    private Activity openEdit(String theme) throws Exception {
        run.open(ActivityNavigator.buildThemeInfoIntent(RuntimeEnvironment.getApplication(), theme));
        run.click(R.id.btn_more);
        // The ⋯ button shows a popup window, not a dialog, so its edit entry is found through the
        // application's latest popup.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_menu_edit).performClick();
        return run.settle();
    }

    /** The phone's media store holds one picture. */
    private static void galleryHoldsOnePicture() throws Exception {
        // A real 300 by 300 PNG in the cache dir, so the path in the cursor points at a readable
        // file.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "street.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The columns the chooser may read from MediaStore.Images.Media, filled with one row for
        // that file.
        MatrixCursor gallery = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.TITLE, MediaStore.Images.Media.DESCRIPTION,
                MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT,
                MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.SIZE});
        gallery.addRow(new Object[]{1L, picture.getPath(), "street.png", "street", "", 1700000000L, 300, 300, "image/png", picture.length()});
        // Registered for the whole MediaStore authority: every query returns the same one-row
        // cursor whatever the URI, columns or selection, and writes change nothing.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) { return gallery; }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String where, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
        });
    }
}
