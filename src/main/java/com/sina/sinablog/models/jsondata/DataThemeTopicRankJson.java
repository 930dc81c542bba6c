/*
 * Wraps a theme topic ranking response: data holds a count and a list of FindTheme entries.
 * setAddDataIfNeed marks the result to be added to existing data only when the request was a
 * load-more, so callers should invoke it after the request action has been set.
 */
package com.sina.sinablog.models.jsondata;

import com.google.gson.annotations.SerializedName;
import com.sina.sinablog.models.jsonui.topic.FindTheme;
import com.sina.sinablog.network.RequestAction;

import java.util.List;

/**
 * 主题话题和排行榜
 */
public class DataThemeTopicRankJson extends BaseJsonData<DataThemeTopicRankJson>{

    public static class ThemeTopicRank{
        private int count;
        /**
         * Filled from the JSON key "list".
         */
        @SerializedName("list")
        private List<FindTheme> data;

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public List<FindTheme> getData() {
            return data;
        }

        public void setData(List<FindTheme> data) {
            this.data = data;
        }
    }
    private ThemeTopicRank data;

    public ThemeTopicRank getData() {
        return data;
    }

    public void setData(ThemeTopicRank data) {
        this.data = data;
    }

    /**
     * Only turns the flag on; for any other action it leaves whatever value was already set.
     */
    public void setAddDataIfNeed(){
        if(getAction() == RequestAction.REQUEST_LOADMORE){
            setIsAddData(true);
        }
    }
    @Override
    public DataThemeTopicRankJson obtainUIModel() {
        return this;
    }
}
