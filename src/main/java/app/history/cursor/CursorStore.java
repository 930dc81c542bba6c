/*
 * Saves three cursors per topic in a private SharedPreferences file, under the key topic plus a
 * suffix, for example "news" + "cursorDid". Getters return NO_CURSOR ("-1") when no value is
 * stored, so callers never get null. Setters ignore null or empty values and write with apply().
 * The preferences object is created on first use from MessageChannel's context, so that context
 * must exist before any call.
 */
package app.history.cursor;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.channel.MessageChannel;
import app.history.config.HistoryConstants;

public class CursorStore {
    public static final String HISTORY_FILE = "historyFile";

    public static final String CURSOR_DID_KEY = "cursorDid";
    public static final String CURSOR_WEIBO_KEY = "cursorWeibo";
    public static final String CURSOR_AUTHOR_KEY = "cursorAuthor";

    private static SharedPreferences preferences;

    @NonNull
    public static String getAuthorCursor(String topic) {
        return getPreferences().getString(topic + CURSOR_AUTHOR_KEY, HistoryConstants.NO_CURSOR);
    }

    @NonNull
    public static String getDidCursor(String topic) {
        return getPreferences().getString(topic + CURSOR_DID_KEY, HistoryConstants.NO_CURSOR);
    }

    /**
     * Double-checked creation makes every caller share one preferences object.
     */
    private static SharedPreferences getPreferences() {
        if (preferences == null) {
            synchronized (CursorStore.class) {
                if (preferences == null) {
                    preferences = MessageChannel.getInstance().getContext().getSharedPreferences(HISTORY_FILE, Context.MODE_PRIVATE);
                }
            }
        }
        return preferences;

    }

    @NonNull
    public static String getWeiboCursor(String topic) {
        return getPreferences().getString(topic + CURSOR_WEIBO_KEY, HistoryConstants.NO_CURSOR);
    }

    public static void setAuthorCursor(String topic, String cursor) {
        if (TextUtils.isEmpty(cursor)) {
            return;
        }
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(topic + CURSOR_AUTHOR_KEY, cursor);
        // apply() updates the in-memory values at once and writes to disk in the background, so an
        // immediate get already sees the new cursor.
        editor.apply();
    }

    public static void setDidCursor(String topic, String cursor) {
        if (TextUtils.isEmpty(cursor)) {
            return;
        }
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(topic + CURSOR_DID_KEY, cursor);
        editor.apply();
    }

    public static void setWeiboCursor(String topic, String cursor) {
        if (TextUtils.isEmpty(cursor)) {
            return;
        }
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(topic + CURSOR_WEIBO_KEY, cursor);
        editor.apply();
    }

}
