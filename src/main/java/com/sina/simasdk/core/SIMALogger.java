/*
 * Routes analytics events from one shared SIMALogger into the SDK. A single SIMA event becomes a
 * {"param": {...}} object posted to the /biplog/act/jit address, while a batch is turned into a
 * JSON array and handed to one SIMAUploadTask. Session changes become /lifecycle/start or
 * /lifecycle/stop calls, with mIsSessionEnd remembering whether the last report was inactive.
 */
package com.sina.simasdk.core;

import com.sina.crossplt.CpltUtil;
import com.sina.simasdk.ISNLogger;
import com.sina.simasdk.event.SIMABaseEvent;
import com.sina.simasdk.event.SNBaseEvent;
import com.sina.simasdk.sima.SIMAUploadTask;
import com.sina.simasdk.utils.SNEventUtils;

import org.json.JSONArray;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 数据分析（SIMA）上报Log类
 */
public class SIMALogger implements ISNLogger {
    /**
     * True after an inactive session report, until the next active one sends start.
     */
    private boolean mIsSessionEnd;
    private static SIMALogger simaInstance = new SIMALogger();

    /**
     * 获取SIMALogger对象
     *
     * @return SIMALogger对象
     */
    public static SIMALogger getInstance() {
        return simaInstance;
    }

    private SIMALogger() {
        //关闭状态
        mIsSessionEnd = false;
    }

    /**
     * 会话状态变化时通知生命周期
     *
     * @param sessionActive 会话是否处于活动状态
     */
    @Override
    public void onSessionChange(boolean sessionActive) {
        // Start fires only when an active report follows an inactive one. Every other call sends
        // stop and stores !sessionActive, so an active report with no inactive one before it sends
        // stop and leaves the flag false.
        if (sessionActive && mIsSessionEnd) {
            mIsSessionEnd = false;
            CpltUtil.invoke("/lifecycle/start", "");
        } else {
            mIsSessionEnd = !sessionActive;
            CpltUtil.invoke("/lifecycle/stop", "");
        }
    }

    /**
     * Logger类型
     *
     * @return 类型
     */
    @Override
    public String getName() {
        return "SIMALogger";
    }

    /**
     * SNAgent 上报log
     *
     * @param event SIMA格式的事件
     */
    @Override
    public void send(SNBaseEvent event) {
        // Events of any other type are dropped without a report.
        if (event instanceof SIMABaseEvent) {
            SIMABaseEvent baseEvent = (SIMABaseEvent) event;
            JSONObject rootJson = new JSONObject();
            JSONObject paramJson = new JSONObject();
            try {
                //事件类型
                paramJson.put("et", baseEvent.getEventType());
                //事件名称
                paramJson.put("ek", baseEvent.getEventName());
                paramJson.put("method", baseEvent.getEventMethod());
                paramJson.put("channel", baseEvent.getEventChannel());
                paramJson.put("src", baseEvent.getEventSrc());
                //事件时间
                paramJson.put("timestamp", baseEvent.getTimestamp());
                //扩展字段
                paramJson.put("attribute", baseEvent.getCustomAttribute());
                rootJson.put("param", paramJson);
            } catch (JSONException e) {
                // If a put throws, rootJson never gets its param key, so "{}" is still sent below.
                e.printStackTrace();
            }
            CpltUtil.invoke("/biplog/act/jit", rootJson.toString());
        }
    }

    @Override
    public void init() {
    }

    @Override
    public void send(List<SNBaseEvent> events) {
        // No listener is attached in this form.
        send(events, null);
    }

    /**
     * Uploads a batch read from a cache table in one SIMAUploadTask: to the real-time endpoint
     * when realtimeevent is configured, else to the normal one. The listener hears the result.
     */
    @Override
    public void send(List<SNBaseEvent> events, SIMAUploadTask.OnSIMAUploadListener listener) {
        JSONArray array = new JSONArray();
        for (SNBaseEvent event : events) {
            String json = SNEventUtils.toJson(event);
            // Events whose conversion gives null or unparsable JSON are skipped, so the array may
            // be shorter than events; an empty list still starts a task with "[]".
            if (json != null) {
                try {
                    array.put(new JSONObject(json));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        SIMAUploadTask task = new SIMAUploadTask();
        task.setOnSIMAUploadListener(listener);
        task.execute(SNLogGlobalPrams.getInstance().realtimeevent ? "jit" : "normal", array.toString());
    }
}
