/*
 * Keeps a newest-last list of message ids in memory and mirrors it to prefs as one newline-joined
 * string. The singleton loads it once; contains checks it, and save appends an id and trims the
 * oldest ones.
 */
package com.sina.push.spns.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.sina.push.spns.response.PushMsgPacket;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The ids of the last {@link #CAPACITY} messages delivered, in the SDK's prefs, so that a message
 * that comes twice (socket and HTTP pull) is shown once.
 */
public class MessageStore {

    static final int CAPACITY = 100;

    private static MessageStore instance;

    private final SharedPreferences prefs;
    private final List<String> ids;

    private MessageStore(Context context) {
        prefs = context.getSharedPreferences(PushConfig.PREF_FILE, Context.MODE_PRIVATE);
        String stored = prefs.getString("key.msg.ids", "");
        // "".split gives one empty entry, so an empty store is special-cased to an empty list;
        // copying into an ArrayList makes the fixed-size Arrays.asList view growable.
        ids = new ArrayList<String>(stored.isEmpty() ? new ArrayList<String>()
                : Arrays.asList(stored.split("\n")));
    }

    public static synchronized MessageStore getInstance(Context context) {
        if (instance == null) {
            instance = new MessageStore(context);
        }
        return instance;
    }

    public synchronized boolean contains(String msgId) {
        return ids.contains(msgId);
    }

    public synchronized void save(PushMsgPacket packet) {
        if (TextUtils.isEmpty(packet.getMsgID()) || ids.contains(packet.getMsgID())) {
            return;
        }
        // Newlines separate the stored ids, so one inside an id would split it in two on reload.
        ids.add(packet.getMsgID().replace('\n', ' '));
        // Oldest out first: at 101 ids the first one added is dropped, leaving 100.
        while (ids.size() > CAPACITY) {
            ids.remove(0);
        }
        // The whole list is rewritten on each save; apply writes to disk asynchronously.
        prefs.edit().putString("key.msg.ids", TextUtils.join("\n", ids)).apply();
    }
}
