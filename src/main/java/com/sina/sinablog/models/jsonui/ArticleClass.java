/*
 * Model of one article class, a serial being one kind, carried between screens as a Parcelable.
 * writeToParcel and the Parcel constructor move the same nine fields in the same order, and
 * CREATOR rebuilds instances from a parcel. selected is the only field left out, so a rebuilt
 * object always comes back unselected.
 */
package com.sina.sinablog.models.jsonui;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 博文分类 (连载也是一种分类). id is the local row id; the marks and request time are the paging
 * state stored with the row.
 */
public class ArticleClass implements Parcelable {

    private int id;
    private int class_id;
    private String class_name;
    private int article_count;
    /**
     * 连载状态: "1" 或 "3" 审核中
     */
    private String serial_status;
    /**
     * "1" 连载中, "2" 已完结
     */
    private String serial_is_finished;
    /**
     * The marks and the request time have setters, but only requestTime has a getter; all three
     * still travel through the parcel.
     */
    private long markStart;
    private long markEnd;
    private long requestTime;
    private boolean selected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getClass_id() {
        return class_id;
    }

    public void setClass_id(int class_id) {
        this.class_id = class_id;
    }

    public String getClass_name() {
        return class_name;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    public int getArticle_count() {
        return article_count;
    }

    public void setArticle_count(int article_count) {
        this.article_count = article_count;
    }

    public String getSerial_status() {
        return serial_status;
    }

    public void setSerial_status(String serial_status) {
        this.serial_status = serial_status;
    }

    public String getSerial_is_finished() {
        return serial_is_finished;
    }

    public void setSerial_is_finished(String serial_is_finished) {
        this.serial_is_finished = serial_is_finished;
    }

    public void setMarkStart(long markStart) {
        this.markStart = markStart;
    }

    public void setMarkEnd(long markEnd) {
        this.markEnd = markEnd;
    }

    public long getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(long requestTime) {
        this.requestTime = requestTime;
    }

    /**
     * Picked in a class list; not sent or stored.
     */
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public ArticleClass() {
    }

    /**
     * Reads must follow writeToParcel field for field: int, int, String, int, two Strings, then
     * three longs. Adding a field to one side only would shift every later read.
     */
    protected ArticleClass(Parcel in) {
        id = in.readInt();
        class_id = in.readInt();
        class_name = in.readString();
        article_count = in.readInt();
        serial_status = in.readString();
        serial_is_finished = in.readString();
        markStart = in.readLong();
        markEnd = in.readLong();
        requestTime = in.readLong();
    }

    /**
     * A null class_name or serial string is written as null and read back as null by readString.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(class_id);
        dest.writeString(class_name);
        dest.writeInt(article_count);
        dest.writeString(serial_status);
        dest.writeString(serial_is_finished);
        dest.writeLong(markStart);
        dest.writeLong(markEnd);
        dest.writeLong(requestTime);
    }

    @Override
    public int describeContents() {
        // 0 because nothing written is a file descriptor.
        return 0;
    }

    /**
     * Android finds this static field by its name CREATOR when unparcelling; newArray sizes typed
     * arrays for parcelled arrays.
     */
    public static final Creator<ArticleClass> CREATOR = new Creator<ArticleClass>() {
        @Override
        public ArticleClass createFromParcel(Parcel in) {
            return new ArticleClass(in);
        }

        @Override
        public ArticleClass[] newArray(int size) {
            return new ArticleClass[size];
        }
    };
}
