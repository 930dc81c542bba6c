/*
 * Builds an event named "_applist" of type "sys", whose "applist" attribute is a JSON array of
 * package names.
 */
package com.sina.simasdk.event;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.sina.simasdk.utils.SNPackageUtils;

import org.json.JSONArray;

/**
 * The list of installed packages (SNLogManager.sendAppListEvent), as a system event.
 */
public class SNAppListEvent extends SIMABaseEvent<SNAppListEvent> {

    public SNAppListEvent() {
        super("_applist", "sys");
        setEventMethod("sys");
        JSONArray apps = new JSONArray();
        Context context = SNPackageUtils.getContext();
        // Without a context set in SNPackageUtils, the list stays empty. Flags 0 ask the package
        // manager for basic info only.
        if (context != null) {
            for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
                apps.put(info.packageName);
            }
        }
        setCustomAttribute("applist", apps);
    }

    @Override
    protected SNAppListEvent getModel() {
        return this;
    }
}
