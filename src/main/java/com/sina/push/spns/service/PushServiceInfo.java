/*
 * Parcelable description of one push service instance, holding its role, app id, key, host and
 * start time so it can be put into an intent.
 */
package com.sina.push.spns.service;

import android.os.Parcel;
import android.os.Parcelable;

public class PushServiceInfo implements Parcelable
{

    private ServiceRole role;
    private String appId;
    private String key;
    private String host;
    private long startTime;

    public ServiceRole getRole()
    {
        return role;
    }

    public void setStartTime(long startTime)
    {
        this.startTime = startTime;
    }

    public void setRole(ServiceRole role)
    {
        this.role = role;
    }

    public void setAppId(String appId)
    {
        this.appId = appId;
    }

    public String getAppId()
    {
        return appId;
    }

    public void setHost(String host)
    {
        this.host = host;
    }

    public String getHost()
    {
        return host;
    }

    public void setKey(String key)
    {
        this.key = key;
    }

    public long getStartTime()
    {
        return startTime;
    }

    public int describeContents()
    {
        return 0;
    }

    public String getKey()
    {
        return key;
    }

    /**
     * Equality uses the key alone, so two infos with the same key but different roles or app ids
     * are equal; hashCode matches this by hashing only the key, or returning 0 when it is null.
     */
    public boolean equals(Object o)
    {
        if (o == null)
        {
            return false;
        }
        else
        {
            if (o instanceof PushServiceInfo)
            {
                PushServiceInfo another = (PushServiceInfo) o;
                return this.getKey().equals(another.getKey());
            }
            else
            {
                return false;
            }
        }

    }

    public int hashCode()
    {
        return this.key != null ? this.key.hashCode() : 0;
    }

    /**
     * Fields go out in this order, and a reader must take them back in the same order. The role
     * must be set first, and because it is written by ordinal, reordering ServiceRole changes what
     * existing parcels mean.
     */
    public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeInt(role.ordinal());
        parcel.writeString(appId);
        parcel.writeString(key);
        parcel.writeString(host);
        parcel.writeLong(startTime);
    }

    public static final Creator CREATOR = new ServiceInfoCreator();


}
