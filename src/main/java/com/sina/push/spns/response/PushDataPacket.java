/*
 * Value object built by PushDataParser and later read by the app or by PacketProcessor, with no
 * setters. Being Parcelable lets it travel in an Intent or Bundle. writeToParcel and CREATOR must
 * keep the same field order, so the two change together.
 */
package com.sina.push.spns.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A pushed message as the app gets it: for which app id, its id, the app's own JSON (URL-encoded,
 * as it came) and whether the app shows it (else the SDK's PacketProcessor does).
 */
public class PushDataPacket implements Parcelable {
    private int appID;
    private String msgID;
    private String srcJson;
    private boolean handleByApp;

    public PushDataPacket(int appID, String msgID, String srcJson, boolean handleByApp) {
        this.appID = appID;
        this.msgID = msgID;
        this.srcJson = srcJson;
        this.handleByApp = handleByApp;
    }

    public int getAppID() {
        return appID;
    }

    public String getMsgID() {
        return msgID;
    }

    public String getSrcJson() {
        return srcJson;
    }

    public boolean isHandleByApp() {
        return handleByApp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(appID);
        dest.writeString(msgID);
        dest.writeString(srcJson);
        // The flag is written as int 1 or 0, and createFromParcel treats only 1 as true.
        dest.writeInt(handleByApp ? 1 : 0);
    }

    public static final Creator<PushDataPacket> CREATOR = new Creator<PushDataPacket>() {
        @Override
        public PushDataPacket createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the four reads line up with the four
            // writes above.
            return new PushDataPacket(in.readInt(), in.readString(), in.readString(), in.readInt() == 1);
        }

        @Override
        public PushDataPacket[] newArray(int size) {
            return new PushDataPacket[size];
        }
    };

    @Override
    public String toString() {
        // Leaves srcJson out, so logs show the ids and the flag but not the message body.
        return "PushDataPacket [appID=" + appID + ", msgID=" + msgID + ", handleByApp=" + handleByApp + "]";
    }
}
