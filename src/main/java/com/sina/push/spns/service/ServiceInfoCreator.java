/*
 * Rebuilds a PushServiceInfo from a Parcel through its setters. The five reads must match the
 * order and types the writer used, or every later field shifts.
 */
package com.sina.push.spns.service;

import android.os.Parcel;
import android.os.Parcelable;

/** Reads a PushServiceInfo in its parcel order: role ordinal, appId, key, host, startTime. */
class ServiceInfoCreator implements Parcelable.Creator<PushServiceInfo> {

    @Override
    public PushServiceInfo createFromParcel(Parcel in) {
        PushServiceInfo info = new PushServiceInfo();
        // The role travels as its ordinal, so 0 is Master and 1 is Slave; reordering ServiceRole
        // changes what old parcels decode to.
        info.setRole(ServiceRole.values()[in.readInt()]);
        info.setAppId(in.readString());
        info.setKey(in.readString());
        info.setHost(in.readString());
        info.setStartTime(in.readLong());
        return info;
    }

    @Override
    public PushServiceInfo[] newArray(int size) {
        return new PushServiceInfo[size];
    }
}
