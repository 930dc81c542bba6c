/*
 * A PushMessage of type 3 that carries one PushDataPacket between push services. toBundle and
 * readFromBundle use the same keys, appid, type and payload, so a message written by one service
 * is rebuilt field for field by another. The receiver must give the bundle a class loader that can
 * load PushDataPacket before parsing, as ClientMessageHandler does.
 */
package com.sina.push.spns.service;

import android.os.Bundle;

import com.sina.push.spns.response.PushDataPacket;

/**
 * 推送数据消息对象
 */
public class PushDataMessage extends PushMessage {

    /**
     * 推送数据消息体
     */
    private PushDataPacket payload;

    public PushDataMessage() {
        this.setType(3);
    }

    @Override
    public Bundle toBundle() {
        // Writes into the bundle held by PushMessage and returns that bundle.
        bundle.putString("appid", getAppId());
        bundle.putInt("type", getType());
        bundle.putParcelable("payload", getPayload());
        return bundle;
    }

    @Override
    public PushMessage parseBundle(Bundle bundle) {
        return readFromBundle(bundle);
    }

    public void setPayload(PushDataPacket payload) {
        this.payload = payload;
    }

    public PushDataPacket getPayload() {
        return payload;
    }

    public PushDataMessage readFromBundle(Bundle bundle) {
        setAppId(bundle.getString("appid"));
        // The type comes from the bundle and overwrites the 3 set in the constructor.
        setType(bundle.getInt("type"));
        setPayload((PushDataPacket) bundle.getParcelable("payload"));
        return this;
    }
}
