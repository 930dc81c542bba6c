/*
 * Drives the reader's font size and night mode sheet under Robolectric against a local stub
 * server: it opens an article, taps a larger size, turns the night switch on, then finishes and
 * reopens the article to check that the size was kept. The helpers open() and sheet() each idle
 * the main looper before they return, so posted work has run before the asserts read the web
 * view's shadow. setUp starts the server and fetches the reader template before any article opens.
 * tearDown closes the activities, puts the theme mode back to 0 and stops the server.
 */
package com.sina.sinablog.ui.reader;

import static com.sina.sinablog.ui.reader.ReadArticleJobTest.downloadReaderTemplate;
import static com.sina.sinablog.ui.reader.ReadArticleJobTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sina.sinablog.AppRun;
import com.sina.sinablog.R;
import com.sina.sinablog.config.DataConfig2;
import com.sina.sinablog.customview.FontSizeSelectView;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.reader.views.ReaderJsBridgeWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ApiStubServer;

/** The reader's font size and night mode sheet: a size tap restyles the page and lasts, the switch darkens the reader. */
@RunWith(RobolectricTestRunner.class)
public class ReaderFontAndNightJobTest {

    private ApiStubServer server;
    private final AppRun run = new AppRun();

    @Before
    public void setUp() throws Exception {
        server = ApiStubServer.start();
        downloadReaderTemplate();
    }

    @After
    public void tearDown() {
        run.close();
        // The test turns night mode on, and resetting the mode to 0 keeps later tests from
        // starting in it.
        DataConfig2.setAppThemeMode(0);
        server.stop();
    }

    @Test
    public void aLargerFontRestylesThePageAndLastsAndNightModeDarkensTheReader() throws Exception {
        ReaderJsBridgeWebView page = open("a1003");
        Dialog sheet = sheet();
        FontSizeSelectView sizes = sheet.findViewById(R.id.font_size_view);
        // Child 1 is selected before any tap. Child 2 is the larger size whose label is checked
        // next and then tapped.
        assertTrue(sizes.getChildAt(1).isSelected());
        assertEquals("大", ((TextView) sizes.getChildAt(2)).getText().toString());
        sizes.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sizes.getChildAt(2).isSelected());
        // The size reaches the page only as JavaScript. With (?s) the dots also match line breaks,
        // so the pattern accepts a change-font call followed by fontSize and a 3: tapping child 2
        // gives fontSize 3.
        assertTrue(String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).matches("(?s).*change-font.*fontSize.*3.*"));

        ((CompoundButton) sheet.findViewById(R.id.night_mode_switch_btn)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        // The night switch reaches the page the same way, as a change-night call with isNight 1.
        assertTrue(String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).matches("(?s).*change-night.*isNight.*1.*"));
        // The native half of night mode: the bottom bar's background colour is no longer opaque
        // white. The cast expects a ColorDrawable.
        assertNotEquals(0xffffffff, ((ColorDrawable) run.top().findViewById(R.id.bottom_function_layout).getBackground()).getColor());
        sheet.dismiss();

        // A later reading renders with the chosen size, and the sheet opens on it.
        run.top().finish();
        page = open("a1003");
        // The fresh page's HTML sets fontSize to 3, so the choice outlived the finished activity.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("var fontSize=3;"));
        assertTrue(((FontSizeSelectView) sheet().findViewById(R.id.font_size_view)).getChildAt(2).isSelected());
    }

    private ReaderJsBridgeWebView open(String articleId) throws Exception {
        // Builds the reader intent for the article id, with empty strings for the other two
        // arguments.
        Activity reader = run.open(ActivityNavigator.buildReaderPageIntent(RuntimeEnvironment.getApplication(), articleId, "", ""));
        ReaderJsBridgeWebView page = reader.findViewById(R.id.reader_webview);
        // The page data arrives through the stub server after the activity opens, so this waits
        // until loadDataWithBaseURL has been called.
        until(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        // The shadow web view does not fire page-load callbacks on its own, so they are fired here
        // before the looper is idled.
        shadowOf(page).performSuccessfulPageLoadClientCallbacks();
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    /** Taps "more", then the menu's font size item: the sheet it opens. */
    private Dialog sheet() {
        run.top().findViewById(R.id.iv_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The more menu is a PopupWindow, not a dialog, so it is read from the application shadow.
        // The sheet returned below is whichever dialog was shown last.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.ll_menu_size).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }
}
