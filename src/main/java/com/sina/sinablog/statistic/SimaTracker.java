/*
 * Reports events through the SIMA event classes. Each method builds one event, attaches custom
 * attributes and calls sendtoAll, all inside a try that prints and drops exceptions. Tag reports
 * become a ClickEvent or a SlideEvent. Generic events become a ClickEvent named page + action +
 * label. Timing reports become SysEvents in the "sys" category.
 */
package com.sina.sinablog.statistic;

import com.sina.simasdk.event.SIMABaseEvent;
import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.statistic.event.ClickEvent;
import com.sina.sinablog.statistic.event.SlideEvent;
import com.sina.sinablog.statistic.event.SysEvent;
import com.sina.sinablog.models.jsonui.topic.ChannelTag;
import com.sina.sinablog.utils.NetworkUtils;

class SimaTracker implements StatisticTracker {

    @Override
    public void trackTagEvent(ChannelTag tag, String info, boolean click, String articleId) {
        try {
            SIMABaseEvent event;
            if (click) {
                event = new ClickEvent("_click");
            } else {
                event = new SlideEvent("_exposure");
            }
            event.setCustomAttribute("cre", "tianyi")
                    .setCustomAttribute("mod", "blogapp")
                    .setCustomAttribute("info", info)
                    .setCustomAttribute("articleid", articleId);
            // Unlike the table-based tracker, which sends empty strings, this one leaves id and
            // name out entirely when there is no tag.
            if (tag != null) {
                event.setCustomAttribute("id", tag.getTag_id());
                event.setCustomAttribute("name", tag.getTag_name());
            }
            event.sendtoAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void trackEvent(String page, String action, String label, String[][] attribs) {
        try {
            // The page doubles as the event source. For example, page "home", action "open" and
            // label "x" give the event name "homeopenx".
            ClickEvent event = new ClickEvent(page + action + label).withSource(page);
            // A null attribute table sends the event with no custom attributes. Each row is read
            // as the key at index 0 and the value at index 1.
            if (attribs != null)
                for (String[] tt : attribs) {
                    event.setCustomAttribute(tt[0], tt[1]);
                }
            event.sendtoAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void trackApiDuration(String path, long appDur, String code, long apiDur) {
        // This is computed before the try, so an exception here is not caught in this method. It
        // reaches StatisticManager, which catches it.
        String netstate = NetworkUtils.isWifi(BlogApplication.getInstance()) ? "WiFi" : "WWAN";
        try {
            SysEvent sysEvent = new SysEvent("ApiDur", "", "sys");
            sysEvent.setCustomAttribute("path", path)
                    .setCustomAttribute("appDur", appDur)
                    .setCustomAttribute("code", code)
                    .setCustomAttribute("netState", netstate)
                    .setCustomAttribute("apiDur", apiDur);
            sysEvent.sendtoAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void trackDrawDuration(String page, long during) {
        try {
            SysEvent sysEvent = new SysEvent("DrawPgDur", page, "sys");
            sysEvent.setCustomAttribute("during", during);
            sysEvent.sendtoAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void logMessage(String message) {
    }
}
