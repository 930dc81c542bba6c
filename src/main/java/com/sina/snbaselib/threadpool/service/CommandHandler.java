package com.sina.snbaselib.threadpool.service;

import android.content.Intent;

/**
 * service intent command 处理
 *
 */
public interface CommandHandler {

    /**
     * Called on the SNIntentService worker thread with an Intent rebuilt from the extras.
     */
    void handle(Intent intent);

}
