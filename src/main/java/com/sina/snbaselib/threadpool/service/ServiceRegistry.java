/*
 * Thread-safe map from command type to CommandHandler: register ignores null handlers and replaces
 * any handler already stored under the key, and find returns null for empty keys or keys not
 * registered.
 */
package com.sina.snbaselib.threadpool.service;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceRegistry {

    private Map<String, CommandHandler> handlers = new ConcurrentHashMap<>();

    public void register(String key, CommandHandler command) {
        if (command != null) {
            handlers.put(key, command);
        }
    }

    @Nullable
    public CommandHandler find(String key) {
        if (!TextUtils.isEmpty(key)) {
            return handlers.get(key);
        } else {
            return null;
        }
    }
}
