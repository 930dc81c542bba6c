/*
 * Registers UploaderProvider under the app's authority and drives one row through insert, query by
 * row URI, update, a whole-table query and delete, all through the application's ContentResolver.
 * The insert gives only the file path and title, so status and creation time must be filled in by
 * the provider itself.
 */
package com.yixia.upload.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The video upload queue's store: a queued video is kept, found by id, updated and removed. */
@RunWith(RobolectricTestRunner.class)
public class UploaderProviderTest {

    @Test
    public void queuedVideoIsStoredUpdatedAndRemoved() {
        // Resolver calls reach the provider only for URIs with this authority, so CONTENT_URI and
        // the returned row URI are expected to carry it.
        Robolectric.setupContentProvider(UploaderProvider.class, "com.sina.sinablog");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

        ContentValues values = new ContentValues();
        values.put(UploaderProvider.COL_DATA, "/sdcard/clip.mp4");
        values.put(UploaderProvider.COL_TITLE, "clip");
        // row is the URI the provider returns for the new row, and every later step addresses that
        // one row through it.
        Uri row = resolver.insert(UploaderProvider.CONTENT_URI, values);

        // The projection's order fixes the column indexes 0, 1 and 2 that are read below.
        try (Cursor c = resolver.query(row, new String[] {UploaderProvider.COL_STATUS,
                UploaderProvider.COL_TITLE, UploaderProvider.COL_CREATED_TIME}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(UploaderProvider.STATUS_INIT, c.getInt(0));
            assertEquals("clip", c.getString(1));
            // The creation time was never supplied, so any positive value shows that the provider
            // set it.
            assertTrue(c.getLong(2) > 0);
        }

        ContentValues done = new ContentValues();
        done.put(UploaderProvider.COL_STATUS, UploaderProvider.STATUS_DONE);
        // the id in the URI limits the update, also under a selection that matches every row
        assertEquals(1, resolver.update(row, done, "1=1 OR 1=1", null));
        try (Cursor c = resolver.query(UploaderProvider.CONTENT_URI, new String[] {UploaderProvider.COL_STATUS},
                null, null, null)) {
            // A count of 1 over the whole table also shows that the insert added exactly one row.
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(UploaderProvider.STATUS_DONE, c.getInt(0));
        }

        // Delete by row URI with no selection must remove exactly that row, and the empty table
        // below confirms that nothing else was left.
        assertEquals(1, resolver.delete(row, null, null));
        try (Cursor c = resolver.query(UploaderProvider.CONTENT_URI, null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
    }
}
