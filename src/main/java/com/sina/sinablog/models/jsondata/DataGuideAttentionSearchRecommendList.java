/*
 * Response wrapper whose data field holds the list of GuideAttentionSearchRecommend entries;
 * obtainUIModel returns this same instance, so no separate UI model is built from it.
 */
package com.sina.sinablog.models.jsondata;

import com.sina.sinablog.models.jsonui.GuideAttentionSearchRecommend;

import java.util.List;

public class DataGuideAttentionSearchRecommendList extends BaseJsonData<DataGuideAttentionSearchRecommendList> {

    public List<GuideAttentionSearchRecommend> data;

    public List<GuideAttentionSearchRecommend> getData() {
        return data;
    }

    public void setData(List<GuideAttentionSearchRecommend> data) {
        this.data = data;
    }

    @Override
    public DataGuideAttentionSearchRecommendList obtainUIModel() {
        return this;
    }
}
