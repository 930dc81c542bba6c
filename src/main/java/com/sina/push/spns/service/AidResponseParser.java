/*
 * Carries an aid between the push service and a client as a Bundle. toBundle writes appid, type
 * and aid into the inherited bundle. parseBundle reads appid and aid back and leaves type at the 9
 * the constructor set.
 */
package com.sina.push.spns.service;

import android.os.Bundle;

/** The aid the server gave at auth, sent to the app's client (type 9). */
public class AidResponseParser extends PushMessage {

    private String aid;

    public AidResponseParser() {
        setType(9);
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getAid() {
        return aid;
    }

    @Override
    public Bundle toBundle() {
        bundle.putString("appid", getAppId());
        bundle.putInt("type", getType());
        bundle.putString("aid", aid);
        return bundle;
    }

    @Override
    public PushMessage parseBundle(Bundle bundle) {
        setAppId(bundle.getString("appid"));
        setAid(bundle.getString("aid"));
        return this;
    }
}
