/*
 * Forwards generic events to StatTracker.recordEvent, passing the page as the first argument and
 * page + action + label as the event id.
 */
package com.sina.sinablog.statistic;

import com.sina.sinablog.models.jsonui.topic.ChannelTag;

class SdkTracker implements StatisticTracker {

    @Override
    public void trackEvent(String page, String action, String label, String[][] atttribs) {
        try {
            if (atttribs == null) {
                app.stats.core.StatTracker.recordEvent(page, page + action + label);
            } else if (atttribs.length > 0) {
                // Flattens the pairs into alternating keys and values, e.g. {{"a","1"},{"b","2"}}
                // becomes ["a","1","b","2"]. An attribute array that is not null but empty records
                // nothing.
                String[] attr = new String[atttribs.length * 2];
                for (int i = 0; i < atttribs.length; i++) {
                    attr[i * 2] = atttribs[i][0];
                    attr[i * 2 + 1] = atttribs[i][1];
                }
                app.stats.core.StatTracker.recordEvent(page, page + action + label, attr);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void trackTagEvent(ChannelTag tag, String info, boolean click, String articleId) {

    }

    @Override
    public void trackApiDuration(String path, long appDur, String code, long apiDur) {

    }

    @Override
    public void trackDrawDuration(String page, long during) {

    }

    @Override
    public void logMessage(String message) {

    }
}
