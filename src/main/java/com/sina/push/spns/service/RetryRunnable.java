/*
 * Requeues a push message that MessageDispatcher failed to deliver; it is posted to the
 * dispatcher's Handler with a delay.
 */
package com.sina.push.spns.service;

import com.sina.push.spns.utils.PushLog;

/**
 * 消息重试线程
 */
class RetryRunnable implements Runnable {
    /**
     * 消息分发器
     */
    final MessageDispatcher dispatcher;
    /**
     * 消息
     */
    private final PushMessage message;

    /**
     * 
     * @param dispatcher 消息分发
     * @param msg msg
     */
    public RetryRunnable(MessageDispatcher dispatcher, PushMessage msg) {
        this.dispatcher = dispatcher;
        this.message = msg;
    }

    @Override
    public void run() {
        // The count is raised before requeueing, so messageLoop's limit check sees this attempt.
        // Adding to the unbounded queue wakes the dispatch thread blocked in take.
        message.incrementRetry();
        dispatcher.messageQueue.add(message);
        PushLog.info("retry appid:" + message.getAppId() + " retrycount: " + message.getRetryCount());
    }
}
