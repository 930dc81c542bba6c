/*
 * Name strings shared by pools and threads; DEFAULT_GROUP and DEFAULT hold the same value, so both
 * address one pool.
 */
package com.sina.snbaselib.threadpool.executor;

public class ThreadNames {
    public static final String DEFAULT_GROUP = "SNTHREAD_DEFAULT";
    public static final String DEFAULT = "SNTHREAD_DEFAULT";
    public static final String HIGH = "SNTHREAD_HIGH";
}
