/*
 * Static entry points that forward a user action or event to the LogManager instance. They return
 * false when the name is empty, the manager is not initialised or the call throws; otherwise they
 * return whether the insert result is non-negative.
 */
package app.stats.core;

import android.text.TextUtils;

public class StatTracker
{
    public static Boolean recordUserAction(String actionName)
    {
        if (TextUtils.isEmpty(actionName))
            return false;
        
        try
        {
            LogManager manager = LogManager.getInstance();
            if (null != manager)
            {
                return 0 <= manager.recordUserActionEvent(actionName);
            }
        }
        catch (Exception e)
        {
        }
        return false;
    }

    public static Boolean recordEvent(String cat, String event, String... paramsAndParams)
    {
        if (TextUtils.isEmpty(event))
            return false;

        try
        {
            LogManager manager = LogManager.getInstance();
            if (null != manager)
            {
                // A null category is sent as an empty string.
                return 0 <= manager.recordEventWithArgs(null == cat ? "" : cat, event, paramsAndParams);
            }
        }
        catch (Exception e)
        {
        }
        return false;
    }
}
