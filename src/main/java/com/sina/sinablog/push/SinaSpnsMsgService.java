/*
 * Receives events from the SPNS push SDK. A packet event is checked, URL-decoded, parsed with Gson
 * into PushData and passed to SpnsClientHelper. An aid event whose value starts with "SPNS"
 * updates the helper's aid and token. Events on EMUI devices, or when MiPush is available, are
 * dropped before either path runs.
 */
package com.sina.sinablog.push;

import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.sina.push.spns.receiver.AidEvent;
import com.sina.push.spns.receiver.IEvent;
import com.sina.push.spns.receiver.PacketEvent;
import com.sina.push.spns.receiver.PushMsgRecvService;
import com.sina.push.spns.response.PushDataPacket;
import com.sina.sinablog.network.OkHttpUtils;
import com.sina.sinablog.util.DeviceUtils;
import com.sina.sinablog.util.Logger;

import java.net.URLDecoder;

public class SinaSpnsMsgService extends PushMsgRecvService {

    private static final String TAG = SinaSpnsMsgService.class.getSimpleName();

    @Override
    public void onPush(IEvent event) {
        if (event == null) {
            return;
        }
        // On EMUI devices, or when MiPush is available, every event is ignored, so neither push
        // data nor aid changes reach SpnsClientHelper from here.
        if (DeviceUtils.isEmui()) {
            return;
        }
        if (DeviceUtils.isMiPushAvailable()) {
            return;
        }

        if (event instanceof PacketEvent) {
            PushDataPacket packet = (PushDataPacket) event.getPayload();
            if (packet != null) {
                if (packet.getSrcJson() == null) {
                    return;
                }
                // Packets addressed to another app id are dropped. The ID string is parsed again
                // on every packet.
                if (packet.getAppID() != Integer.parseInt(PushConfig.APP_ID)) {
                    return;
                }
                try {
                    // The source JSON arrives URL-encoded as UTF-8 and is decoded before Gson maps
                    // it onto PushData. Decoding or parsing failures are logged and do not stop
                    // the service.
                    String json = URLDecoder.decode(packet.getSrcJson(), "UTF-8");
                    Logger.debug(TAG, "onPush == packet.getSrcJson() " + json);
                    PushData pushData = OkHttpUtils.createGson().fromJson(json, PushData.class);
                    SpnsClientHelper.getsInstance().onPushMsg(pushData);
                } catch (Exception e) {
                    Logger.errorWithThrowable(TAG, "onPush == PacketEvent exception!", e);
                    e.printStackTrace();
                }
            }
        } else if (event instanceof AidEvent) {
            String aid = (String) event.getPayload();
            Logger.debug(TAG, "onPush AidEvent aid : " + aid);
            if (TextUtils.isEmpty(aid)) {
                return;
            }
            // Only aids with the "SPNS" prefix are forwarded. The helper is told of the change
            // before the aid is stored as its token.
            if (aid.startsWith("SPNS")) {
                SpnsClientHelper.getsInstance().onAidChange(aid);
                SpnsClientHelper.getsInstance().setMyToken(aid);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, and events arrive only through onPush.
        return null;
    }

}
