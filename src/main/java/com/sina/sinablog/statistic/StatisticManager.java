/*
 * Fans each statistics call out to every registered tracker on one background thread. The
 * constructor decides everything. When statistics are enabled, it starts a HandlerThread and
 * registers the SDK, Fabric and SIMA trackers in that order. When they are disabled, the handler
 * stays null and every method silently does nothing, so callers never need a null check. Each
 * public call posts a single Runnable, so calls run one at a time, in the order they were posted,
 * off the caller's thread.
 */
package com.sina.sinablog.statistic;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.text.TextUtils;

import com.sina.sinablog.models.jsonui.topic.ChannelTag;

import java.util.ArrayList;
import java.util.List;

/**
 * 可进行配置禁止统计
 */
public class StatisticManager implements StatisticTracker {

    public static final String TYPE_CLIENT = "C";
    public static final String TYPE_SERVER = "S";

    private static final String THREAD_NAME = "Statistic";

    /**
     * Filled only in the constructor and afterwards read only from the worker thread. It stays
     * empty when statistics are disabled.
     */
    private List<StatisticTracker> trackers = new ArrayList<>();
    /**
     * Null means statistics are disabled; every method checks it before posting.
     */
    private Handler handler;

    /**
     * @param statisticEnable true 可进行统计，
     *                        false 禁止统计，以做到接口不为空
     */
    public StatisticManager(boolean statisticEnable) {
        if (statisticEnable) {
            // Background priority keeps this work below normal threads. getLooper blocks until the
            // started thread has its looper, so the Handler can be created straight after start.
            HandlerThread work = new HandlerThread(THREAD_NAME, Process.THREAD_PRIORITY_BACKGROUND);
            work.start();
            handler = new Handler(work.getLooper());
            trackers.add(new SdkTracker());
            trackers.add(new FabricTracker());
            trackers.add(new SimaTracker());
        }
    }

    @Override
    public void trackTagEvent(final ChannelTag tag, final String info, final boolean click, final String articleId) {
        // Null or empty info drops the tag event before anything is posted, even when statistics
        // are enabled.
        if (TextUtils.isEmpty(info)) {
            return;
        }
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (StatisticTracker tracker : trackers) {
                        // Exceptions and Errors from one tracker are swallowed so the remaining
                        // trackers still receive the call.
                        try {
                            tracker.trackTagEvent(tag, info, click, articleId);
                        } catch (Exception | Error e) {
                        }
                    }
                }
            });
        }
    }

    @Override
    public void trackEvent(final String category, final String action, final String label, final String[][] attributes) {
        // The parameters are captured by the Runnable and read later on the worker thread. The
        // attributes array is not copied, so changing it after this call can change what the
        // trackers send.
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (StatisticTracker tracker : trackers) {
                        try {
                            tracker.trackEvent(category, action, label, attributes);
                        } catch (Exception | Error e) {
                        }
                    }
                }
            });
        }
    }

    @Override
    public void trackApiDuration(final String path, final long appDur, final String code, final long apiDur) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (StatisticTracker tracker : trackers) {
                        try {
                            tracker.trackApiDuration(path, appDur, code, apiDur);
                        } catch (Exception | Error e) {
                        }
                    }
                }
            });
        }
    }

    @Override
    public void trackDrawDuration(final String page, final long during) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (StatisticTracker tracker : trackers) {
                        try {
                            tracker.trackDrawDuration(page, during);
                        } catch (Exception | Error e) {
                        }
                    }
                }
            });
        }
    }

    @Override
    public void logMessage(final String message) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (StatisticTracker tracker : trackers) {
                        try {
                            tracker.logMessage(message);
                        } catch (Exception | Error e) {
                        }
                    }
                }
            });
        }
    }

    /**
     * The other names under which callers send events and error messages.
     */
    public void logEvent(String category, String action, String label, String[][] attributes) {
        // These aliases pass straight through, so they share trackEvent's disabled behaviour and
        // threading.
        trackEvent(category, action, label, attributes);
    }

    public void onEvent(String category, String action, String label, String[][] attributes) {
        trackEvent(category, action, label, attributes);
    }

    public void reportEvent(String category, String action, String label, String[][] attributes) {
        trackEvent(category, action, label, attributes);
    }

    public void logError(String message) {
        // Routed through logMessage, so the error text reaches each tracker's logMessage on the
        // worker thread.
        logMessage(message);
    }
}
