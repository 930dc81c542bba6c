/*
 * Moves a byte array through a Bundle under "data", together with appid and type. parseBundle
 * fills this object in place and returns it. The type stays 6 from the constructor because the
 * bundle's type is not read.
 */
package com.sina.push.spns.service;

import android.os.Bundle;

/** Business bytes the app sends up through the socket (type 6). */
public class BytesServicePacket extends PushMessage {

    private byte[] data;

    public BytesServicePacket() {
        setType(6);
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getBytes() {
        return data;
    }

    @Override
    public Bundle toBundle() {
        bundle.putString("appid", getAppId());
        bundle.putInt("type", getType());
        bundle.putByteArray("data", data);
        return bundle;
    }

    @Override
    public PushMessage parseBundle(Bundle bundle) {
        setAppId(bundle.getString("appid"));
        setData(bundle.getByteArray("data"));
        return this;
    }
}
