/*
 * Reply pairing user ids with portrait versions: data.user_info holds one uid and version pair per
 * user, and obtainUIModel returns the reply itself.
 */
package com.sina.sinablog.models.jsondata;

import java.util.List;

/**
 * 头像的版本
 */
public class DataUserPortraitVersion extends BaseJsonData<DataUserPortraitVersion> {

    public Data data;

    public static class Data {
        public List<PortraitVersion> user_info;
    }

    /**
     * Has getters only and no setters, so both text values come from parsing.
     */
    public static class PortraitVersion {
        private String uid;
        private String version;

        public String getUid() {
            return uid;
        }

        public String getVersion() {
            return version;
        }
    }

    @Override
    public DataUserPortraitVersion obtainUIModel() {
        return this;
    }
}
