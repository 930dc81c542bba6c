/*
 * The three states a cache manager's upload moves through.
 */
package com.sina.simasdk.cache.manager;

/**
 * The state of a cache manager's upload: none yet, one in flight, the last one done.
 */
public enum Status {
    PENDING, RUNNING, FINISHED
}
