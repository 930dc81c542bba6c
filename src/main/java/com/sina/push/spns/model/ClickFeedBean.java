/*
 * A Parcelable holding one message id. writeToParcel writes only that string and CREATOR reads it
 * back, so both sides must keep the same order if fields are added.
 */
package com.sina.push.spns.model;

import android.os.Parcel;
import android.os.Parcelable;

/** The id of a message whose notification was tapped, broadcast to the push service. */
public class ClickFeedBean implements Parcelable {

    private String msgId;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    @Override
    public int describeContents() {
        // 0: the bean holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(msgId);
    }

    public static final Creator<ClickFeedBean> CREATOR = new Creator<ClickFeedBean>() {
        @Override
        public ClickFeedBean createFromParcel(Parcel in) {
            ClickFeedBean bean = new ClickFeedBean();
            // A null id written by writeString comes back as null from readString.
            bean.setMsgId(in.readString());
            return bean;
        }

        @Override
        public ClickFeedBean[] newArray(int size) {
            return new ClickFeedBean[size];
        }
    };
}
