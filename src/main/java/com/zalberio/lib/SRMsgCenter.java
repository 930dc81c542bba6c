package com.zalberio.lib;

import com.facebook.react.bridge.ReadableMap;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Routes events that JS sends (SRJsEventEmitterManager.sendJsEventToApp) to the module pages: to
 * the page of the given module id, or to every open page when the id is null.
 */
public class SRMsgCenter {

    private static final SRMsgCenter instance = new SRMsgCenter();

    private final Map<String, SRModuleViewActivity> observers = new LinkedHashMap<>();

    public static SRMsgCenter getInstance() {
        return instance;
    }

    public synchronized void addModuleObserver(String moduleID, SRModuleViewActivity activity) {
        observers.put(moduleID, activity);
    }

    public synchronized void removeModuleObserverWithKey(String moduleID) {
        observers.remove(moduleID);
    }

    public void receiveNotificationFromJs(String eventName, String moduleID, ReadableMap data) {
        List<SRModuleViewActivity> targets = new ArrayList<>();
        synchronized (this) {
            if (moduleID == null) {
                targets.addAll(observers.values());
            } else if (observers.containsKey(moduleID)) {
                targets.add(observers.get(moduleID));
            }
        }
        for (SRModuleViewActivity activity : targets) {
            activity.processNotificationFromJs(eventName, data);
        }
    }
}
