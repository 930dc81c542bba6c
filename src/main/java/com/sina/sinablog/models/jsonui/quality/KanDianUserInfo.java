/*
 * Author of a quality article; pic and name have getters, while uid, intro, status and muid are
 * set but not read through this class.
 */
package com.sina.sinablog.models.jsonui.quality;

/**
 * 看点文章的作者
 */
public class KanDianUserInfo {

    private String pic;
    private String name;
    private String uid;
    private String intro;
    /**
     * status and muid are kept as the text given, with no check on their values.
     */
    private String status;
    private String muid;

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setMuid(String muid) {
        this.muid = muid;
    }
}
