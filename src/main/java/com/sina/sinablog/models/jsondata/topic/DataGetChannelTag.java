/*
 * Wraps a list of ChannelTag directly as its data, with no count or paging marks. obtainUIModel
 * returns this instance.
 */
package com.sina.sinablog.models.jsondata.topic;

import com.sina.sinablog.models.jsondata.BaseJsonData;
import com.sina.sinablog.models.jsonui.topic.ChannelTag;

import java.util.List;

public class DataGetChannelTag extends BaseJsonData<DataGetChannelTag> {

    /**
     * Null until setData is called.
     */
    private List<ChannelTag> data;

    public List<ChannelTag> getData() {
        return this.data;
    }

    public void setData(List<ChannelTag> data) {
        this.data = data;
    }

    @Override
    public DataGetChannelTag obtainUIModel() {
        return this;
    }

}
