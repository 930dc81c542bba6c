/*
 * Robolectric tests that drive a signed-in user's settings screens end to end against a stub API
 * server. Each test gets a fresh server and process in start and tears them down in stop; the
 * AppRun field carries the test's screens. Tests sign in through LoginJobTest, open screens with
 * run, tap views and let run.settle finish the work, then check the text run.screen renders, the
 * stored user info or the server's state. The scrollTo and galleryHolds helpers are static, so
 * other tests can use them too.
 */
package com.sina.sinablog.ui.account.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.sina.sinablog.AppRun;
import com.sina.sinablog.R;
import com.sina.sinablog.config.DataConfig2;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.MainActivity;
import com.sina.sinablog.ui.account.UserInfoSP;
import com.sina.sinablog.ui.login.LoginJobTest;
import com.sina.sinablog.ui.media.photo.crop.CropPicActivity;
import com.sina.sinablog.ui.reader.picture.ReaderPictureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import stubserver.ApiStubServer;

/** Settings of a signed-in user: sign out from the Me tab's settings; profile, text size, message switches, cache. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h640dp")
public class SettingJobTest {

    /**
     * Started anew for each test; backgroundChosenFromTheAlbumShowsOnTheUsersPage reads its stored
     * users to find the uploaded picture's URL.
     */
    private ApiStubServer server;
    private final AppRun run = new AppRun();

    @Before
    public void start() throws Exception {
        // The server is up before the new process starts, so every screen a test opens has a
        // server to answer it.
        server = ApiStubServer.start();
        LoginJobTest.newProcess();
    }

    @After
    public void stop() throws Exception {
        // Screens close first, while the server still runs; the process ends last.
        run.close();
        server.stop();
        LoginJobTest.endProcess();
    }

    /** Scrolls the screen until the view shows, as the user's swipe does. */
    static void scrollTo(Activity screen, int id) {
        View view = screen.findViewById(id);
        // The rectangle is the view's own bounds, and true asks its scrolling parents to jump
        // there without animation, so a click straight after lands on a view that is on screen.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
    }

    /** The phone's media store holds one picture of that name, in the columns asked for; returns its file. */
    static File galleryHolds(String name) throws Exception {
        // A blank 300 by 300 PNG in the app's cache folder; the quality of 100 has no effect on
        // PNG.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Each value sits at the same index as its column in names, so the two arrays must keep
        // the same order. SIZE reads the file's length, so this line must come after the write
        // above.
        Object[] values = {1L, picture.getPath(), name + ".png", name, "", 1700000000L, 300, 300, "image/png", picture.length()};
        String[] names = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.TITLE, MediaStore.Images.Media.DESCRIPTION, MediaStore.Images.Media.DATE_ADDED,
                MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT, MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.SIZE};
        // The provider takes the media store's authority, so every media store query in the test,
        // for any uri or filter, gets this one row.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
                // A null projection asks for every column, as ContentResolver defines it.
                String[] asked = columns == null ? names : columns;
                MatrixCursor gallery = new MatrixCursor(asked);
                Object[] fields = new Object[asked.length];
                for (int i = 0; i < asked.length; i++) {
                    // A column not in names reads null: asking for _id and a column not listed
                    // gives the row 1L, null.
                    int at = Arrays.asList(names).indexOf(asked[i]);
                    fields[i] = at < 0 ? null : values[at];
                }
                gallery.addRow(fields);
                return gallery;
            }
            // Writes to the gallery change nothing and report nothing done.
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String where, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
        });
        return picture;
    }

    @Test
    public void signOutFromSettingsShowsTheMeTabSignedOut() throws Exception {
        LoginJobTest.signIn(run, "writer@example.com", "secret2");
        run.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        ViewPager pager = run.top().findViewById(R.id.view_pager);
        // Position 3 is the Me tab; false skips the smooth scroll, so settle sees that page at
        // once.
        pager.setCurrentItem(3, false);
        run.settle();
        // The signed-in user's name shows as a line of its own only when the Me tab has loaded the
        // account.
        assertTrue(run.screen(), run.screen().contains("\n  山海行记\n"));
        run.click(R.id.setting_icon);
        // At the 640dp height set in Config the sign-out row may sit below the fold, so it is
        // brought on screen before the tap.
        scrollTo(run.top(), R.id.exit_login_layout);
        run.click(R.id.exit_login_layout);
        String screen = run.screen();
        // The top screen is the main screen again, and the Me tab now offers the sign-in prompt.
        assertTrue(screen, screen.startsWith(MainActivity.class.getName()) && screen.contains("\n  点击登录/注册\n"));
        assertFalse(screen, screen.contains("山海行记"));
    }

    /** The new name and resume show on the profile page, from the server; a name the app refuses is not sent. */
    @Test
    public void editProfileNameAndResume() throws Exception {
        LoginJobTest.signIn(run, "reader@example.com", "secret1");
        run.open(new Intent(RuntimeEnvironment.getApplication(), SettingEditUserInfoActivity.class));
        // run.click returns the screen the tap opened, here the name editor.
        Activity name = run.click(R.id.setting_change_nickname_layout);
        LoginJobTest.type(name, R.id.nick_name_edit_text, "林");
        shadowOf(name).clickMenuItem(R.id.menu_item_save);
        // The one-character name gets the too-short toast and the editor stays open for the second
        // try.
        assertEquals(name.getString(R.string.nick_length_less_than_4), ShadowToast.getTextOfLatestToast());
        LoginJobTest.type(name, R.id.nick_name_edit_text, "林间读书人");
        shadowOf(name).clickMenuItem(R.id.menu_item_save);
        run.settle();
        // An accepted save closes the editor once the server's answer has been handled.
        assertTrue(name.isFinishing());
        run.back();
        Activity resume = run.click(R.id.setting_change_resume_layout);
        LoginJobTest.type(resume, R.id.resume_edit_text, "爱读旧书的人");
        shadowOf(resume).clickMenuItem(R.id.menu_item_save);
        run.settle();
        assertTrue(resume.isFinishing());
        run.back();
        // The added newline lets a value on the screen's last line still match the pattern that
        // ends in a newline.
        String screen = run.screen() + "\n";
        assertTrue(screen, screen.contains("\n  林间读书人\n") && screen.contains("\n  爱读旧书的人\n"));
        // The user center page for 1001 loads the profile from the server, so it shows the name
        // and resume only if both were saved there.
        run.open(ActivityNavigator.buildUserCenterIntent(RuntimeEnvironment.getApplication(), "1001"));
        screen = run.screen() + "\n";
        assertTrue(screen, screen.contains("\n  林间读书人\n") && screen.contains("\n  爱读旧书的人\n"));
    }

    /** A picture of the phone's gallery, chosen and cropped from the Me tab's profile edit, is the avatar the Me tab shows. */
    @Test
    public void changeAvatarFromTheMeTabShowsTheNewAvatar() throws Exception {
        galleryHolds("face");
        LoginJobTest.signIn(run, "writer@example.com", "secret2");
        run.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        ViewPager pager = run.top().findViewById(R.id.view_pager);
        pager.setCurrentItem(3, false);
        run.settle();
        // The stored avatar URL before the change, to prove below that the crop replaced it.
        String before = UserInfoSP.getInstance().loadUserInfo().getUser_pic_big();
        run.click(R.id.user_info_edit_icon);
        run.click(R.id.setting_change_user_pic_layout);
        RecyclerView grid = run.top().findViewById(R.id.frag_media_choose_list);
        grid.getChildAt(1).performClick(); // the row under the date
        // settle returns the screen on top, which the tap on the picture has opened.
        Activity crop = run.settle();
        assertTrue(run.screen(), crop instanceof CropPicActivity);
        shadowOf(crop).clickMenuItem(R.id.menu_item_complete);
        run.settle();
        assertEquals(crop.getString(R.string.toast_modify_avatar_success), ShadowToast.getTextOfLatestToast());
        run.back(); // the crop screen has closed itself
        run.back();
        String after = UserInfoSP.getInstance().loadUserInfo().getUser_pic_big();
        assertTrue(run.screen(), run.top() instanceof MainActivity && !after.equals(before));
        // The Me tab shows the avatar of the user info, which the picture host serves as the cropped picture.
        ImageView avatar = run.top().findViewById(R.id.user_pic);
        assertTrue(avatar.getDrawable().getCurrent() instanceof GlideBitmapDrawable);
        // The crop screen writes its result into this folder of the DCIM directory; its first file
        // must match, byte for byte, what the new avatar URL serves.
        File[] cropped = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "SinaBlog/Image").listFiles();
        try (InputStream served = new URL(after).openStream()) {
            assertArrayEquals(Files.readAllBytes(cropped[0].toPath()), served.readAllBytes());
        }
        // The user's own page shows the avatar, as the new version of it; the picture viewer saves that version.
        Activity page = run.click(R.id.user_pic);
        avatar = page.findViewById(R.id.user_pic);
        assertTrue(run.screen(), avatar.getDrawable().getCurrent() instanceof GlideBitmapDrawable);
        // One avatar change moves the remote avatar version to 2.
        assertEquals("2", DataConfig2.getRemoteAvatarVersion());
        // Without mounted storage the viewer would have no place to save the picture.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone's storage
        ReaderPictureActivity viewer = (ReaderPictureActivity) run.click(R.id.user_pic);
        // Calling the long-click handler directly opens the viewer's menu dialog that a long press
        // would open.
        viewer.onLongClickListener();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_menu_pic_save).performClick();
        run.settle();
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("图片已保存到"));
    }

    /**
     * The background row asks for the storage and the camera; allowed, it offers taking a picture or choosing one. The
     * picture chosen from the album is the background of the user's page.
     */
    @Test
    public void backgroundChosenFromTheAlbumShowsOnTheUsersPage() throws Exception {
        File picture = galleryHolds("hills");
        LoginJobTest.signIn(run, "writer@example.com", "secret2");
        run.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        ((ViewPager) run.top().findViewById(R.id.view_pager)).setCurrentItem(3, false);
        run.settle();
        Activity edit = run.click(R.id.user_info_edit_icon);
        run.click(R.id.setting_change_user_bg_layout);
        // Robolectric grants what the manifest declares; if the screen asks, Android's prompt, the user allowing,
        // grants the declared permissions and refuses the rest unasked.
        ShadowActivity.PermissionsRequest asked = shadowOf(edit).getLastRequestedPermission();
        // null means the screen asked for no permission, so no answer is given.
        if (asked != null) {
            List<String> declared = Arrays.asList(edit.getPackageManager()
                    .getPackageInfo(edit.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
            int[] results = new int[asked.requestedPermissions.length];
            for (int i = 0; i < results.length; i++) {
                // For a request of storage and camera where the manifest declares only storage,
                // the results are granted then denied.
                results[i] = declared.contains(asked.requestedPermissions[i]) ? PackageManager.PERMISSION_GRANTED
                        : PackageManager.PERMISSION_DENIED;
            }
            // The answer goes back with the request's own code, as Android returns it.
            edit.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
            run.settle();
        }
        Dialog choice = ShadowDialog.getLatestDialog();
        assertTrue(choice != null && choice.isShowing() && choice.findViewById(R.id.select_pic_camera).isShown()
                && choice.findViewById(R.id.select_pic_album).isShown());
        choice.findViewById(R.id.select_pic_album).performClick();
        // settle returns the album screen the album button opened; its first row is the single
        // gallery picture.
        RecyclerView album = run.settle().findViewById(R.id.recycler_view);
        album.getChildAt(0).performClick();
        // The confirm button sends the chosen picture back to the edit screen.
        run.click(R.id.chose);
        run.back(); // the album has closed itself with the picture
        assertTrue(run.screen(), run.top() == edit);
        run.back();
        ImageView background = run.click(R.id.user_pic).findViewById(R.id.user_bg_pic); // the user's page
        assertTrue(run.screen(), background.getDrawable().getCurrent() instanceof GlideBitmapDrawable);
        // The greedy leading pattern captures the last user_bgpic value in the users state, the
        // one the upload wrote.
        String url = server.state("users").replaceFirst("(?s).*\"user_bgpic\":\"([^\"]+)\".*", "$1");
        try (InputStream served = new URL(url).openStream()) {
            assertArrayEquals(Files.readAllBytes(picture.toPath()), served.readAllBytes());
        }
    }

    /** A new text size is kept and shown on the settings screen. */
    @Test
    public void textSizeChoiceShowsOnSettings() throws Exception {
        run.open(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
        Activity sizes = run.click(R.id.setting_content_text_size_layout);
        ListView list = sizes.findViewById(R.id.list);
        // Child 3 is the fourth size in the list, the one the settings row then labels 特大.
        list.getChildAt(3).performClick();
        run.back();
        assertTrue(run.screen(), run.screen().contains("\n  正文字号\n  特大\n"));
    }

    /** The comment permission screen stays one when it is rebuilt, as on a rotation. */
    @Test
    public void commentPermissionScreenStaysWhenRebuilt() throws Exception {
        LoginJobTest.signIn(run, "reader@example.com", "secret1");
        run.open(new Intent(RuntimeEnvironment.getApplication(), SettingPrivateActivity.class));
        // recreate rebuilds the comment permission screen as a configuration change would, and
        // settle lets it load again.
        run.click(R.id.setting_cmnt_layout).recreate();
        run.settle();
        run.assertShows("评论权限", "我的粉丝");
    }

    /** Clearing the cache deletes the cached images that the settings screen counts. */
    @Test
    public void clearCacheEmptiesTheImageCache() throws Exception {
        File cached = new File(Glide.getPhotoCacheDir(RuntimeEnvironment.getApplication()), "seen-image");
        // 3 times 1024 times 1024 zero bytes, which the settings row shows as 3.00M.
        Files.write(cached.toPath(), new byte[3 * 1024 * 1024]);
        run.open(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
        assertTrue(run.screen(), run.screen().contains("\n  清除缓存\n  3.00M\n"));
        run.click(R.id.setting_clear_layout);
        // A single tap clears the count to 0M and deletes the file.
        assertTrue(run.screen(), run.screen().contains("\n  清除缓存\n  0M\n"));
        assertFalse(cached.exists());
    }

    /** A message switch turned off is off when the screen opens again. */
    @Test
    public void messageSwitchIsKeptByTheServer() throws Exception {
        LoginJobTest.signIn(run, "reader@example.com", "secret1");
        Activity msg = run.open(new Intent(RuntimeEnvironment.getApplication(), SettingMsgActivity.class));
        CompoundButton comment = msg.findViewById(R.id.comment_switch_btn);
        // The comment switch starts on for this account.
        assertTrue(comment.isChecked());
        // setChecked fires the switch's listener as a tap would; settle waits for the server to
        // answer before the screen closes.
        comment.setChecked(false);
        run.settle();
        run.back();
        // A new screen reads the switches again; the reply switch, left alone, stays on.
        msg = run.open(new Intent(RuntimeEnvironment.getApplication(), SettingMsgActivity.class));
        assertFalse(((CompoundButton) msg.findViewById(R.id.comment_switch_btn)).isChecked());
        assertTrue(((CompoundButton) msg.findViewById(R.id.reply_switch_btn)).isChecked());
    }
}
