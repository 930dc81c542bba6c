/*
 * Holds one feed channel tag: its id, name, picture, subscription flag, a drag flag and a local
 * database id, plus five groups of three long values (feed, theme, blog, find-theme, find-blog),
 * each a mark start, mark end and request time. Gson fills the id and name from JSON, accepting
 * either of two key names for each, while the long values and dbId are only set through setters.
 * Instances pass between Android components as Parcelables, so writeToParcel and the Parcel
 * constructor must handle the same fields in the same order. checkTagIdIsEquals compares two tags
 * by id alone.
 */
package com.sina.sinablog.models.jsonui.topic;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * feed流缓存实体
 *
 */
public class ChannelTag implements Parcelable {

    /**
     * Gson accepts either "tag_id" or "cids" for this field, and if a payload carries both, the
     * value read last wins. The empty-string default lets checkTagIdIsEquals call equals on a
     * freshly built tag.
     */
    @SerializedName(value = "tag_id", alternate = {"cids"})
    private String tag_id = "";
    /**
     * Filled from "tag_name" or "title", whichever Gson meets last.
     */
    @SerializedName(value = "tag_name", alternate = {"title"})
    private String tag_name;
    private String pic;
    private int is_subscribe;
    /**
     * Starts true for each new instance, Gson-built ones included, because Gson runs the no-arg
     * constructor and field initializers unless the JSON sets the field.
     */
    private boolean canDrag = true;

    /**
     * Each of the five groups below keeps the same start, end and request-time triple; the class
     * only stores them and never derives one from another.
     */
    private long feedMarkStart;
    private long feedMarkEnd;
    private long feedRequestTime;

    private long themeMarkStart;
    private long themeMarkEnd;
    private long themeRequestTime;

    private long blogMarkStart;
    private long blogMarkEnd;
    private long blogRequestTime;

    private long findThemeMarkStart;
    private long findThemeMarkEnd;
    private long findThemeRequestTime;

    private long findBlogMarkStart;
    private long findBlogMarkEnd;
    private long findBlogRequestTime;

    /**
     * 数据库id
     */
    private int dbId;

    /**
     * Matches on tag_id alone via String.equals, so two tags with different names or cache marks
     * still count as equal, and a null argument returns false. Example: a tag with tag_id "5"
     * against another with tag_id "5" gives true.
     */
    public boolean checkTagIdIsEquals(ChannelTag otherTag) {
        if (otherTag == null) {
            return false;
        }
        return tag_id.equals(otherTag.getTag_id());
    }

    public long getBlogMarkEnd() {
        return blogMarkEnd;
    }

    public long getBlogMarkStart() {
        return blogMarkStart;
    }

    public long getBlogRequestTime() {
        return blogRequestTime;
    }

    public int getDbId() {
        return dbId;
    }

    public long getFeedMarkEnd() {
        return feedMarkEnd;
    }

    public long getFeedMarkStart() {
        return feedMarkStart;
    }

    public long getFeedRequestTime() {
        return feedRequestTime;
    }

    public long getFindBlogMarkEnd() {
        return findBlogMarkEnd;
    }

    public long getFindBlogMarkStart() {
        return findBlogMarkStart;
    }

    public long getFindBlogRequestTime() {
        return findBlogRequestTime;
    }

    public long getFindThemeMarkEnd() {
        return findThemeMarkEnd;
    }

    public long getFindThemeMarkStart() {
        return findThemeMarkStart;
    }

    public long getFindThemeRequestTime() {
        return findThemeRequestTime;
    }

    public int getIs_subscribe() {
        return is_subscribe;
    }

    public String getPic() {
        return pic;
    }

    public String getTag_id() {
        return tag_id;
    }

    public String getTag_name() {
        return tag_name;
    }

    public long getThemeMarkEnd() {
        return themeMarkEnd;
    }

    public long getThemeMarkStart() {
        return themeMarkStart;
    }

    public long getThemeRequestTime() {
        return themeRequestTime;
    }

    public boolean isCanDrag() {
        return canDrag;
    }

    public void setBlogMarkEnd(long blogMarkEnd) {
        this.blogMarkEnd = blogMarkEnd;
    }

    public void setBlogMarkStart(long blogMarkStart) {
        this.blogMarkStart = blogMarkStart;
    }

    public void setBlogRequestTime(long blogRequestTime) {
        this.blogRequestTime = blogRequestTime;
    }

    public void setCanDrag(boolean canDrag) {
        this.canDrag = canDrag;
    }

    public void setDbId(int dbId) {
        this.dbId = dbId;
    }

    public void setFeedMarkEnd(long feedMarkEnd) {
        this.feedMarkEnd = feedMarkEnd;
    }

    public void setFeedMarkStart(long feedMarkStart) {
        this.feedMarkStart = feedMarkStart;
    }

    public void setFeedRequestTime(long feedRequestTime) {
        this.feedRequestTime = feedRequestTime;
    }

    public void setFindBlogMarkEnd(long findBlogMarkEnd) {
        this.findBlogMarkEnd = findBlogMarkEnd;
    }

    public void setFindBlogMarkStart(long findBlogMarkStart) {
        this.findBlogMarkStart = findBlogMarkStart;
    }

    public void setFindBlogRequestTime(long findBlogRequestTime) {
        this.findBlogRequestTime = findBlogRequestTime;
    }

    public void setFindThemeMarkEnd(long findThemeMarkEnd) {
        this.findThemeMarkEnd = findThemeMarkEnd;
    }

    public void setFindThemeMarkStart(long findThemeMarkStart) {
        this.findThemeMarkStart = findThemeMarkStart;
    }

    public void setFindThemeRequestTime(long findThemeRequestTime) {
        this.findThemeRequestTime = findThemeRequestTime;
    }

    public void setIs_subscribe(int is_subscribe) {
        this.is_subscribe = is_subscribe;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setTag_id(String tag_id) {
        this.tag_id = tag_id;
    }

    public void setTag_name(String tag_name) {
        this.tag_name = tag_name;
    }

    public void setThemeMarkEnd(long themeMarkEnd) {
        this.themeMarkEnd = themeMarkEnd;
    }

    public void setThemeMarkStart(long themeMarkStart) {
        this.themeMarkStart = themeMarkStart;
    }

    public void setThemeRequestTime(long themeRequestTime) {
        this.themeRequestTime = themeRequestTime;
    }

    public ChannelTag() {
    }

    /**
     * No file descriptors are written, so the flag is 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.tag_id);
        dest.writeString(this.tag_name);
        dest.writeInt(this.dbId);
        dest.writeInt(this.is_subscribe);
        dest.writeLong(this.feedMarkStart);
        dest.writeLong(this.feedMarkEnd);
        dest.writeLong(this.feedRequestTime);
        dest.writeLong(this.themeMarkStart);
        dest.writeLong(this.themeMarkEnd);
        dest.writeLong(this.themeRequestTime);
        dest.writeLong(this.blogMarkStart);
        dest.writeLong(this.blogMarkEnd);
        dest.writeLong(this.blogRequestTime);
        dest.writeLong(this.findThemeMarkStart);
        dest.writeLong(this.findThemeMarkEnd);
        dest.writeLong(this.findThemeRequestTime);
        dest.writeLong(this.findBlogMarkStart);
        dest.writeLong(this.findBlogMarkEnd);
        dest.writeLong(this.findBlogRequestTime);
    }

    /**
     * Mirrors writeToParcel step by step; fields not read here keep their declaration defaults.
     */
    protected ChannelTag(Parcel in) {
        this.tag_id = in.readString();
        this.tag_name = in.readString();
        this.dbId = in.readInt();
        this.is_subscribe = in.readInt();
        this.feedMarkStart = in.readLong();
        this.feedMarkEnd = in.readLong();
        this.feedRequestTime = in.readLong();
        this.themeMarkStart = in.readLong();
        this.themeMarkEnd = in.readLong();
        this.themeRequestTime = in.readLong();
        this.blogMarkStart = in.readLong();
        this.blogMarkEnd = in.readLong();
        this.blogRequestTime = in.readLong();
        this.findThemeMarkStart = in.readLong();
        this.findThemeMarkEnd = in.readLong();
        this.findThemeRequestTime = in.readLong();
        this.findBlogMarkStart = in.readLong();
        this.findBlogMarkEnd = in.readLong();
        this.findBlogRequestTime = in.readLong();
    }

    /**
     * The Android runtime uses this to rebuild single instances and typed arrays from a Parcel;
     * newArray returns an array of nulls of the requested size.
     */
    public static final Creator<ChannelTag> CREATOR = new Creator<ChannelTag>() {
        public ChannelTag createFromParcel(Parcel source) {
            return new ChannelTag(source);
        }

        public ChannelTag[] newArray(int size) {
            return new ChannelTag[size];
        }
    };
}
