package com.sina.simasdk.core;

import com.sina.crossplt.CpltUtil;
import com.sina.simasdk.ISNLogger;
import com.sina.simasdk.event.SIMABaseEvent;
import com.sina.simasdk.event.SNBaseEvent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据分析（SIMA）上报Log类
 */
public class SIMALogger implements ISNLogger {
    private boolean mIsSessionEnd;
    /**
     * Created eagerly when the class loads. getInstance always returns this one object.
     */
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
    public void onSessionChange(boolean sessionActive) {
        // Start is sent only when the session turns active while marked ended, and it clears that
        // mark. Every other call sends stop, including an active call when the mark is not set.
        if (sessionActive && mIsSessionEnd) {
            mIsSessionEnd = false;
            CpltUtil.invoke("/lifecycle/start", "");
        } else {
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
        // Events that are not SIMABaseEvent are dropped and nothing is sent.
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
                e.printStackTrace();
            }
            // The payload is {"param": {...}}, with every event field nested under "param".
            CpltUtil.invoke("/biplog/act/jit", rootJson.toString());
        }
    }
}
