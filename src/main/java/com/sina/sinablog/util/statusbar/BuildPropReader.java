/*
 * Loads the system partition's build.prop into a Properties object once, when open is called, and
 * answers every lookup from that copy. Every query delegates to the loaded Properties, so later
 * changes to the file are not seen.
 */
package com.sina.sinablog.util.statusbar;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class BuildPropReader {

    private final Properties properties;

    private BuildPropReader() throws IOException {
        properties = new Properties();
        // A missing or unreadable file makes open throw IOException.
        FileInputStream in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
        try {
            properties.load(in);
        } finally {
            // The finally block closes the stream even when load fails.
            in.close();
        }
    }

    public static BuildPropReader open() throws IOException {
        return new BuildPropReader();
    }

    public boolean hasKey(Object key) {
        return properties.containsKey(key);
    }

    public boolean hasValue(Object value) {
        return properties.containsValue(value);
    }

    public Set<Map.Entry<Object, Object>> entries() {
        // These sets, and those returned below, are views backed by the loaded Properties.
        return properties.entrySet();
    }

    public String getProperty(String key) {
        // Returns null for a key that is absent.
        return properties.getProperty(key);
    }

    public String getProperty(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }

    public boolean isEmpty() {
        return properties.isEmpty();
    }

    public Set<Object> keys() {
        return properties.keySet();
    }

    public Enumeration<Object> keyEnumeration() {
        return properties.keys();
    }

    public int size() {
        return properties.size();
    }

    public Collection<Object> values() {
        return properties.values();
    }
}
