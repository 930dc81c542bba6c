/*
 * Holds one event's fields on top of SNBaseEvent's storing. The constructor checks name and type,
 * then copies uid, session, network and location from SNLogGlobalPrams at that moment, so later
 * changes to those params do not reach the event. Each setter stores its value and returns
 * getModel(), which subclasses answer with this.
 */
package com.sina.simasdk.event;

import android.text.TextUtils;

import com.sina.simasdk.core.SNLogGlobalPrams;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * A SIMA event: name (ek), type (et), method, channel, source, reference, time, the session and
 * network context, and free attributes. T is the concrete class, so the setters chain with it.
 * Every field starts non-null, as SNEventUtils' round trip through the tables needs.
 */
public abstract class SIMABaseEvent<T extends SIMABaseEvent<T>> extends SNBaseEvent {

    private final String eventName;
    private final String eventType;
    private String eventMethod = "";
    private String eventChannel = "";
    private String eventSrc = "";
    private String eventRef = "";
    /**
     * Epoch milliseconds taken at construction, unless setEventTimestamp replaces it.
     */
    private long timestamp;
    private String suid;
    private String ss_id;
    private String snet;
    private String slbs;
    private final JSONObject customAttribute = new JSONObject();
    /**
     * Null until set; the constructor fills neither logid nor ext.
     */
    private String logid;
    private String ext;

    /**
     * A null or empty name or type throws NullPointerException, so no event exists without both.
     */
    public SIMABaseEvent(String eventName, String eventType) throws NullPointerException {
        if (TextUtils.isEmpty(eventName) || TextUtils.isEmpty(eventType)) {
            throw new NullPointerException("event name and type must not be empty");
        }
        this.eventName = eventName;
        this.eventType = eventType;
        SNLogGlobalPrams params = SNLogGlobalPrams.getInstance();
        timestamp = System.currentTimeMillis();
        suid = value(params.uid);
        ss_id = value(params.sessionId);
        snet = value(params.neType);
        slbs = value(params.lbs);
    }

    /**
     * Maps null to "", so the string getters for these fields return non-null.
     */
    private static String value(String s) {
        return s == null ? "" : s;
    }

    /**
     * Returns the concrete event, so setters chain without casts, e.g. new SIMACommonEvent(n,
     * t).setEventSrc(s).setEventRef(r).
     */
    protected abstract T getModel();

    public T setEventMethod(String eventMethod) {
        this.eventMethod = value(eventMethod);
        return getModel();
    }

    public T setEventChannel(String eventChannel) {
        this.eventChannel = value(eventChannel);
        return getModel();
    }

    public T setEventSrc(String eventSrc) {
        this.eventSrc = value(eventSrc);
        return getModel();
    }

    public T setEventRef(String eventRef) {
        this.eventRef = value(eventRef);
        return getModel();
    }

    public T setEventTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return getModel();
    }

    public T setSuid(String suid) {
        this.suid = value(suid);
        return getModel();
    }

    public T setSs_id(String ss_id) {
        this.ss_id = value(ss_id);
        return getModel();
    }

    public T setSnet(String snet) {
        this.snet = value(snet);
        return getModel();
    }

    public T setSlbs(String slbs) {
        this.slbs = value(slbs);
        return getModel();
    }

    /**
     * A null key is ignored; a null value removes the attribute.
     */
    public T setCustomAttribute(String key, Object value) {
        if (key != null) {
            try {
                // A repeated key replaces the earlier value. A NaN or infinite number makes put
                // throw JSONException, which is printed, and the attribute is skipped.
                customAttribute.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return getModel();
    }

    public T setCustomAttributes(Map<String, ?> attributes) {
        if (attributes != null) {
            // Each entry goes through setCustomAttribute, so its rules apply per entry; a null map
            // changes nothing.
            for (Map.Entry<String, ?> entry : attributes.entrySet()) {
                setCustomAttribute(entry.getKey(), entry.getValue());
            }
        }
        return getModel();
    }

    public String getEventName() {
        return eventName;
    }

    public String getEventType() {
        return eventType;
    }

    public String getEventMethod() {
        return eventMethod;
    }

    public String getEventChannel() {
        return eventChannel;
    }

    public String getEventSrc() {
        return eventSrc;
    }

    public String getEventRef() {
        return eventRef;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getSuid() {
        return suid;
    }

    public String getSs_id() {
        return ss_id;
    }

    public String getSnet() {
        return snet;
    }

    public String getSlbs() {
        return slbs;
    }

    public JSONObject getCustomAttribute() {
        // Returns the live object, not a copy, so changes made through it change the event.
        return customAttribute;
    }

    /**
     * The row id, set when the event is read back from a cache table.
     */
    public String getLogid() {
        return logid;
    }

    public void setLogid(String logid) {
        this.logid = logid;
    }

    /**
     * The retry counter of the row (EXT1), set when the event is read back.
     */
    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }
}
