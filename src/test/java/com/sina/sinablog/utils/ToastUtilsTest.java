/*
 * Checks that ToastUtils.showToast cancels an earlier toast from makeShortToast before it shows
 * its own, so only the newest text stays up. Robolectric's shadows report each toast's cancelled
 * state and the text of the last toast shown.
 */
package com.sina.sinablog.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.Toast;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToastUtilsTest {

    @Test
    public void aNewToastDismissesTheOneShowing() {
        Context context = RuntimeEnvironment.getApplication();
        // first is made but never shown here, and the test still expects showToast to cancel it.
        Toast first = ToastUtils.makeShortToast(context, "first");
        Toast second = ToastUtils.showToast(context, "second");

        assertTrue(shadowOf(first).isCancelled());
        assertFalse(shadowOf(second).isCancelled());
        assertEquals("second", ShadowToast.getTextOfLatestToast());
    }
}
