/*
 * Exercises DataConfig2's static setters and getters inside a Robolectric BlogApplication: the
 * user article-list end mark and a launch config round trip, including the enabled flag it drives.
 */
package com.sina.sinablog.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.models.jsonui.UpdateConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The values DataConfig2 stores for the app, set up by the application at start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BlogApplication.class)
public class DataConfig2Test {

    @Test
    public void userArticleMarkEndKeepsTheSmallestNonZeroMark() {
        // Trace: 500 is stored, 800 leaves it at 500, and 300 then replaces it. A larger mark
        // never overwrites a smaller one.
        DataConfig2.setUserArticleListMarkEnd(500);
        DataConfig2.setUserArticleListMarkEnd(800);
        assertEquals(500, DataConfig2.getUserArticleListMarkEnd());
        DataConfig2.setUserArticleListMarkEnd(300);
        assertEquals(300, DataConfig2.getUserArticleListMarkEnd());
    }

    @Test
    public void launchConfigIsStoredAsJsonAndCleared() {
        // Expects no launch config at the start of the test, so the check relies on Robolectric
        // giving each test fresh app state.
        assertFalse(DataConfig2.isConfigEnabled());
        UpdateConfig config = new UpdateConfig();
        config.appver = "7.6.0";
        config.launchimgs = new String[]{"http://img.example/1.jpg"};
        DataConfig2.setAppLaunchConfig(config);

        // The getter returns an Object; the cast and the field checks show that both the version
        // and the image array survive storage.
        UpdateConfig stored = (UpdateConfig) DataConfig2.getAppLaunchConfig();
        assertEquals("7.6.0", stored.appver);
        assertEquals("http://img.example/1.jpg", stored.launchimgs[0]);
        assertTrue(DataConfig2.isConfigEnabled());

        // After clearing, isConfigEnabled turns false again, so the flag follows whether a config
        // is stored.
        DataConfig2.clearAppLaunchConfig();
        assertFalse(DataConfig2.isConfigEnabled());
    }
}
