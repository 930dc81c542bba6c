/*
 * Converts events to and from a flat JSON string; toJson writes exactly the keys that fromJson
 * reads. fromJson always builds a SIMACommonEvent, and a missing key or a parse error anywhere
 * makes it return null rather than a partly filled event. toJson accepts only SIMABaseEvent
 * instances and returns null for anything else, including null.
 */
package com.sina.simasdk.utils;

import com.sina.simasdk.event.SIMABaseEvent;
import com.sina.simasdk.event.SIMACommonEvent;
import com.sina.simasdk.event.SNBaseEvent;

import java.util.Iterator;

import org.json.JSONObject;

public class SNEventUtils {

    public static SNBaseEvent fromJson(String data) {
        SNBaseEvent event = null;

        try {
            JSONObject jsonObject = new JSONObject(data);
            // The constructor receives "ek" first and "et" second; a missing key throws here, so
            // the result is null.
            event = new SIMACommonEvent(jsonObject.getString("ek"), jsonObject.getString("et"));

            // /baseinfo
            SIMABaseEvent baseEvent = (SIMABaseEvent) event;
            // Every base field is required, since getString and getLong throw on a missing key and
            // the catch then discards the whole event.
            baseEvent.setEventMethod(jsonObject.getString("method"));
            baseEvent.setEventChannel(jsonObject.getString("channel"));
            baseEvent.setEventSrc(jsonObject.getString("src"));
            baseEvent.setEventRef(jsonObject.getString("ref"));
            baseEvent.setEventTimestamp(jsonObject.getLong("timestamp"));
            baseEvent.setSuid(jsonObject.getString("suid"));
            baseEvent.setSs_id(jsonObject.getString("ss_id"));
            baseEvent.setSnet(jsonObject.getString("snet"));
            baseEvent.setSlbs(jsonObject.getString("slbs"));

            // /attribute, KV map
            JSONObject attributeJson = new JSONObject(jsonObject.getString("attribute"));
            // traverse and set
            Iterator<String> iterator = attributeJson.keys();
            // Each key of the nested attribute object is copied one by one; an empty object leaves
            // the event with no custom attributes.
            while (iterator.hasNext()) {
                String key = iterator.next();
                baseEvent.setCustomAttribute(key, attributeJson.get(key));
            }
        } catch (Exception e) {
            event = null;
        }

        return event;
    }

    public static String toJson(SNBaseEvent event) {
        String res = null;

        // A null event also fails this test, so toJson(null) returns null.
        if (!(event instanceof SIMABaseEvent)) {
            return res;
        }
        SIMABaseEvent baseEvent = (SIMABaseEvent) event;
        JSONObject jsonObject = new JSONObject();
        try {
            // eventbase info
            jsonObject.put("et", baseEvent.getEventType());
            jsonObject.put("ek", baseEvent.getEventName());

            jsonObject.put("method", baseEvent.getEventMethod());
            jsonObject.put("channel", baseEvent.getEventChannel());
            jsonObject.put("src", baseEvent.getEventSrc());
            jsonObject.put("ref", baseEvent.getEventRef());
            // This is read back through setEventTimestamp with getLong, so it must be numeric to
            // survive a round trip.
            jsonObject.put("timestamp", baseEvent.getTimestamp());
            jsonObject.put("suid", baseEvent.getSuid());
            jsonObject.put("ss_id", baseEvent.getSs_id());
            jsonObject.put("snet", baseEvent.getSnet());
            jsonObject.put("slbs", baseEvent.getSlbs());

            // fromJson reads this key with getString and reparses it as a JSONObject, so a round
            // trip needs the value to render as a JSON object.
            jsonObject.put("attribute", baseEvent.getCustomAttribute());
            res = jsonObject.toString();

        } catch (Exception e) {
            res = null;
        }

        return res;
    }
}
