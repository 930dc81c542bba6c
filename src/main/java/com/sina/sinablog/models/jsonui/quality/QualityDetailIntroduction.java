/*
 * Introduction of a quality channel, with title, summary, field, image, tags and a list of
 * modules, each carrying its own id, type and title. Only subscribed can be changed after parsing.
 */
package com.sina.sinablog.models.jsonui.quality;

import java.util.List;

/**
 * 看点频道的介绍和它的模块. subscribed is null until the subscription check answers.
 */
public class QualityDetailIntroduction {

    private String id;
    private String title;
    private String summary;
    private String field;
    private String img;
    private List<String> tags;
    private List<ModularBean> modular;
    /**
     * Boolean, not boolean, so null can stand for unknown beside true and false.
     */
    private Boolean subscribed;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getField() {
        return field;
    }

    public String getImg() {
        return img;
    }

    public List<String> getTags() {
        return tags;
    }

    public List<ModularBean> getModular() {
        return modular;
    }

    /**
     * Returns the Boolean object, so code that tests it as a plain boolean throws
     * NullPointerException while it is still null.
     */
    public Boolean isSubscribed() {
        return subscribed;
    }

    public void setSubscribed(Boolean subscribed) {
        this.subscribed = subscribed;
    }

    /**
     * type: "0", "1", "5", "6" 文章列表, "3" 投票, "4" 观点
     */
    public static class ModularBean {
        private String id;
        private String type;
        private String title;

        public String getId() {
            return id;
        }

        public String getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }
    }
}
