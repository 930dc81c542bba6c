/*
 * Drives the app's launch through AppRun with the API server shared by the class, resetting the
 * process before and after each test through LoginJobTest. firstRun grants the permissions, then
 * clicks through consent and the guide to the main screen. updatePrompt gathers the texts of the
 * last dialog through the recursive texts helper. The update test writes its own seed to a
 * temporary directory and starts a second server from it through the blog.stubs property. It
 * restores blog.server afterwards, so the shared server's address holds again for later tests.
 */
package com.sina.sinablog.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.sina.sinablog.AppRun;
import com.sina.sinablog.R;
import com.sina.sinablog.ui.login.LoginJobTest;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import stubserver.ApiStubServer;

/**
 * The launch job: first run through consent and guide to the main screen; a later run straight there. The update
 * prompt shows only when the launch config offers an update.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private static ApiStubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ApiStubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void newProcess() throws Exception {
        // Gives each test a fresh process state, so the first run really is a first run.
        LoginJobTest.newProcess();
    }

    @After
    public void endProcess() throws Exception {
        LoginJobTest.endProcess();
    }

    @Test
    public void firstRunAsksConsentAndGuidesThenLaterRunsGoStraightToTheMainScreen() throws Exception {
        AppRun run = firstRun();
        assertEquals(Arrays.asList("SplashActivity", "PrivacyActivity", "PrivacyExplainActivity", "GuideActivity",
                "MainActivity"), run.started);
        assertMainScreenWithDiscoverFeed(run);
        // the default seed's launch config offers no update
        assertFalse(updatePrompt(), updatePrompt().contains("发现新版本"));
        run.close();

        // A second run in the same process, which keeps the consent and guide state the first run
        // stored.
        AppRun later = new AppRun();
        later.launch();
        assertEquals(Arrays.asList("SplashActivity", "MainActivity"), later.started);
        assertMainScreenWithDiscoverFeed(later);
    }

    @Test
    public void aLaunchConfigOfferingANewerVersionShowsTheUpdatePrompt() throws Exception {
        // a seed of this test's own: the stand-in's seed with a newer version on offer
        Path dir = Files.createTempDirectory("launch-seed");
        Path own = Files.createDirectories(dir.resolve("stubserver"));
        // The path is relative to the working directory the tests run in.
        Path stubs = Paths.get("stubs", "stubserver");
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(stubs.resolve("seed.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        // The config gains an offered version 7.6.0, a non-forced upgrade flag of 0 and an upgrade
        // text.
        seed.getAsJsonObject("config").addProperty("appver", "7.6.0");
        seed.getAsJsonObject("config").addProperty("upgrade_force", 0);
        seed.getAsJsonObject("config").addProperty("upgrade_content", "夜间模式更护眼");
        Files.write(own.resolve("seed.json"), seed.toString().getBytes(StandardCharsets.UTF_8));
        // Saved so it can be restored once the second server is done with.
        String server = System.getProperty("blog.server");
        // Set only around this start and cleared right after, so only this server reads the seed
        // from the temporary directory.
        System.setProperty("blog.stubs", dir.toString());
        ApiStubServer newer = ApiStubServer.start();
        System.clearProperty("blog.stubs");
        try {
            // The returned run is not needed; only the dialog it leaves showing is checked.
            firstRun();
            String prompt = updatePrompt();
            // texts prefixes each TextView with a newline, so the second check needs two adjacent
            // TextViews: the version line and then the upgrade text.
            assertTrue(prompt, prompt.contains("\n发现新版本") && prompt.contains("\n最新版本：7.6.0\n夜间模式更护眼"));
            // Dismissed so the dialog does not stay showing.
            ShadowDialog.getLatestDialog().dismiss();
        } finally {
            newer.stop();
            System.setProperty("blog.server", server);
        }
    }

    /**
     * A first run through consent and guide to the main screen, by a user who has granted the storage and phone
     * permissions that the update check asks for.
     */
    private static AppRun firstRun() throws Exception {
        // Granted before launch, so the update check finds both permissions already granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
        AppRun run = new AppRun();
        run.launch();
        run.click(R.id.tv_agree);
        // The second agree click, on the explanation screen, lands on the guide, which click
        // returns.
        Activity guide = run.click(R.id.tv_agree);
        ViewPager pages = guide.findViewById(R.id.guide_viewpager);
        // Jumps to the guide's last page without a smooth scroll, since that is where guide_enter
        // is.
        pages.setCurrentItem(pages.getAdapter().getCount() - 1, false);
        run.settle();
        run.click(R.id.guide_enter);
        return run;
    }

    /** The texts of the dialog shown last, if it is showing. */
    private static String updatePrompt() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Empty when no dialog has been shown or the last one is no longer showing.
        return dialog == null || !dialog.isShowing() ? "" : texts(dialog.getWindow().getDecorView());
    }

    private static String texts(View view) {
        // For example, a layout holding TextViews "A" and "B" yields "\nA\nB", and a view that is
        // neither a text nor a group yields "".
        String text = view instanceof TextView ? "\n" + ((TextView) view).getText() : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text += texts(((ViewGroup) view).getChildAt(i));
        }
        return text;
    }

    /** The four tabs, and the Discover tab on the stand-in server's channels and newest article. */
    private static void assertMainScreenWithDiscoverFeed(AppRun run) {
        // The screen dump starts with the top activity's class name. The added newline lets the
        // last text also match the "\n  text\n" form.
        String screen = run.screen() + "\n";
        assertTrue(screen, screen.startsWith(MainActivity.class.getName()));
        // The four tab titles come first, then the Discover feed's channel names, the newest
        // article's title and its author.
        for (String text : new String[]{"关注", "发现", "圈子", "我的", "旅行", "美食", "重读旧书", "林间小读"}) {
            assertTrue(text + " not in " + screen, screen.contains("\n  " + text + "\n"));
        }
    }
}
