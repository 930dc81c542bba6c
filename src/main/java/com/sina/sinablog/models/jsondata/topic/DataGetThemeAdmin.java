/*
 * Reply listing a topic's administrators under data.admin_info; obtainUIModel returns the reply
 * itself.
 */
package com.sina.sinablog.models.jsondata.topic;

import com.sina.sinablog.models.jsondata.BaseJsonData;
import com.sina.sinablog.models.jsonui.topic.AdminInfo;

import java.util.List;

/**
 * 话题的管理员
 */
public class DataGetThemeAdmin extends BaseJsonData<DataGetThemeAdmin> {

    public admindata data;

    /**
     * Holds the list found under data; admin_info stays null until set.
     */
    public static class admindata {
        public List<AdminInfo> admin_info;
    }

    @Override
    public DataGetThemeAdmin obtainUIModel() {
        return this;
    }
}
