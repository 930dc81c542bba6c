/*
 * Unlike the other messages it has no fixed type: setCommand stores it, toBundle writes it, and
 * parseBundle restores it, so a parsed message keeps the sender's command. Before setCommand the
 * type is 0. build and fromBundle just forward to toBundle and parseBundle.
 */
package com.sina.push.spns.service;

import android.os.Bundle;

/**
 * A client's register (1) or unregister (2) at a push service: the command and the client's app
 * id.
 */
public class ClientMessageBuilder extends PushMessage {

    public void setCommand(int command) {
        setType(command);
    }

    public Bundle build() {
        return toBundle();
    }

    public void fromBundle(Bundle bundle) {
        parseBundle(bundle);
    }

    @Override
    public Bundle toBundle() {
        bundle.putString("appid", getAppId());
        bundle.putInt("type", getType());
        return bundle;
    }

    @Override
    public PushMessage parseBundle(Bundle bundle) {
        setAppId(bundle.getString("appid"));
        setType(bundle.getInt("type"));
        return this;
    }
}
