/*
 * Keeps named ExecutorService instances in a ConcurrentHashMap keyed by the caller's name, so
 * callers can register a pool once and look it up later from any thread. Lookup, add and remove
 * wrap the runtime exceptions the map can raise in SNThreadPoolException after printing the stack
 * trace. Each stored value is a NamedExecutor pairing the pool with a label.
 */
package com.sina.snbaselib.threadpool.executor;

import android.text.TextUtils;

import com.sina.snbaselib.threadpool.exception.SNThreadPoolException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

public class ThreadPoolRegistry {

    /**
     * ConcurrentHashMap rejects null keys and values; this is why getExecutor(null) and
     * removeExecutor(null) end up throwing SNThreadPoolException rather than returning quietly.
     */
    private Map<String, NamedExecutor> executors = new ConcurrentHashMap<>();

    /**
     * Null or empty names return false without touching the map.
     */
    public boolean hasExecutor(String name) {
        if (!TextUtils.isEmpty(name)) {
            try {
                return executors.containsKey(name);
            } catch (ClassCastException e) {
                e.printStackTrace();
                throw new SNThreadPoolException(e);
            }
        }
        return false;
    }

    public ExecutorService getExecutor(String name) {
        try {
            NamedExecutor ne = executors.get(name);
            if (ne != null) {
                return ne.executor;
            }
            return null;
        } catch (NullPointerException e) {
            e.printStackTrace();
            throw new SNThreadPoolException(e);
        } catch (ClassCastException e) {
            e.printStackTrace();
            throw new SNThreadPoolException(e);
        }
    }

    /**
     * Returns the live map itself, not a copy, so changes made by the caller show up in later
     * lookups.
     */
    public Map<String, NamedExecutor> getExecutors() {
        return executors;
    }

    /**
     * A null name or pool is ignored silently; an existing entry under the same name is replaced.
     * Every NamedExecutor gets the fixed label "SNThreadPool", so the map key is the only per-pool
     * name.
     */
    public void addExecutor(ExecutorService executorService, String name) {
        if (name == null || executorService == null) {
            return;
        }
        try {
            executors.put(name, new NamedExecutor("SNThreadPool", executorService));
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
            throw new SNThreadPoolException(e);
        } catch (ClassCastException e) {
            e.printStackTrace();
            throw new SNThreadPoolException(e);
        } catch (NullPointerException e) {
            e.printStackTrace();
            throw new SNThreadPoolException(e);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            throw new SNThreadPoolException(e);
        }
    }

    public void removeExecutor(String name) {
        try {
            executors.remove(name);
        } catch (NullPointerException e) {
            e.printStackTrace();
            throw new SNThreadPoolException(e);
        }
    }

    public static class NamedExecutor {
        String name;
        ExecutorService executor;

        public NamedExecutor(String name, ExecutorService executor) {
            this.name = name;
            this.executor = executor;
        }
    }
}
