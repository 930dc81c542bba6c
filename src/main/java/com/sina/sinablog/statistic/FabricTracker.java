/*
 * Turns tag, API-timing and page-draw reports into key/value attribute tables and hands each one
 * to trackEvent with an empty category and action, so the label alone ("_click", "_exposure",
 * "ApiDur", "DrawPgDur") names the event. logMessage writes the message to the Android error log
 * under the "FabricStatistic" tag.
 */
package com.sina.sinablog.statistic;

import android.util.Log;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.models.jsonui.topic.ChannelTag;
import com.sina.sinablog.utils.NetworkUtils;

class FabricTracker implements StatisticTracker {

    @Override
    public void trackTagEvent(ChannelTag tag, String info, boolean click, String articleId) {
        // Click and exposure reports carry the same six attributes and differ only in their label.
        // A null tag still produces id and name entries, as empty strings.
        if (click) {
            trackEvent("", "", "_click", new String[][]{
                    {"cre", "tianyi"},
                    {"mod", "blogapp"},
                    {"info", info},
                    {"articleid", articleId},
                    {"id", tag != null ? tag.getTag_id() : ""},
                    {"name", tag != null ? tag.getTag_name() : ""},
            });
        } else {
            trackEvent("", "", "_exposure", new String[][]{
                    {"cre", "tianyi"},
                    {"mod", "blogapp"},
                    {"info", info},
                    {"articleid", articleId},
                    {"id", tag != null ? tag.getTag_id() : ""},
                    {"name", tag != null ? tag.getTag_name() : ""},
            });
        }
    }

    @Override
    public void trackEvent(String category, String action, String label, String[][] atttribs) {
    }

    @Override
    public void trackApiDuration(String path, long appDur, String code, long apiDur) {

        trackEvent("", "", "ApiDur", new String[][]{
                {"path", path},
                {"appDur", "" + appDur},
                {"code", code},
                {"netState", NetworkUtils.isWifi(BlogApplication.getInstance()) ? "WiFi" : "WWAN"},
                {"apiDur", "" + apiDur},
        });
    }

    @Override
    public void trackDrawDuration(String page, long during) {
        trackEvent("", "", "DrawPgDur", new String[][]{
                {"during", "" + during},
        });
    }

    @Override
    public void logMessage(String message) {
        // Any exception from logging is swallowed, so a logging failure never reaches the caller.
        try {
            Log.e("FabricStatistic", message);
        } catch (Exception e) {
        }
    }
}
