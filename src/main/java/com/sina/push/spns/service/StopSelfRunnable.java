/*
 * Calls stopSelf on the push service when run, with a log line before and after the call.
 */
package com.sina.push.spns.service;

import com.sina.push.spns.utils.PushLog;

/**
 * 停止 本体服务
 *
 */
class StopSelfRunnable implements Runnable{

    final SinaPushService service;
    /**
     * @param sinaPushService sinaPushService
     */
    StopSelfRunnable(SinaPushService sinaPushService) {
        service = sinaPushService;
    }

    @Override
    public void run() {
        PushLog.error("before stopself");
        service.stopSelf();
        PushLog.error("after stopself");
    }
}
