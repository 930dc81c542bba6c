/*
 * Reads the user's active time, reads the active-time rank list, and submits a new active-time
 * value. Each method starts from createCommonParams and adds its own fields. It then sets a full
 * URL under BlogConfig.API_URL, stamps the request time, and hands the task to enqueueRefresh. The
 * nested abstract task classes fix the JSON class each reply is parsed into, so callers subclass
 * them and supply only the cancel tag and callbacks.
 */
package com.sina.sinablog.network;

import com.sina.sinablog.config.BlogConfig;

import com.sina.sinablog.models.jsondata.DataRankList;
import com.sina.sinablog.models.jsonui.MyReadRecordItem;

import java.util.HashMap;

public class ActiveTimeApi extends ApiService {
    @Override
    protected String getApiUrl() {
        // No single endpoint serves this class, so every method below passes its own URL to
        // setUrl.
        return null;
    }

    /**
     * 获取活跃时间
     * @param task 执行相关任务的回调等
     */
    public void getActiveTime(GetActiveTimeTask task) {
        HashMap<String, String> params = createCommonParams();
        task.setParams(params);
        task.setUrl(BlogConfig.API_URL + "user/active_time_rank_get.php");
        task.setRequestTime(System.currentTimeMillis());
        enqueueRefresh(task);
    }

    /**
     * 获取活跃时间排行榜
     * @param task 执行相关任务的回调等
     */
    public void getActiveTimeRankList(ActiveTimeRankTask task) {
        HashMap<String, String> params = createCommonParams();
        // The rank request always sends action=up and offers no other paging direction, which is
        // why it always goes through enqueueRefresh.
        params.put("action", "up");
        task.setParams(params);
        task.setUrl(BlogConfig.API_URL + "user/active_time_rank_list.php");
        task.setRequestTime(System.currentTimeMillis());
        enqueueRefresh(task);
    }

    /**
     * 提交活跃时间
     * @param task 执行相关任务的回调等
     * @param active_time 活跃时间
     */
    public void setActiveTime(SetActiveTimeTask task, long active_time) {
        HashMap<String, String> params = createCommonParams();
        // The long is sent as its decimal text, e.g. 3600 becomes "3600"; no unit conversion
        // happens here.
        params.put("active_time", String.valueOf(active_time));
        task.setParams(params);
        task.setUrl(BlogConfig.API_URL + "user/active_time_set.php");
        task.setRequestTime(System.currentTimeMillis());
        enqueueRefresh(task);
    }

    /**
     * A submit reply is parsed as MyReadRecordItem, the same type the read request uses.
     */
    public static abstract class SetActiveTimeTask extends ApiRequest<MyReadRecordItem> {
        public SetActiveTimeTask(Object cancelTag) {
            super(cancelTag);
        }

        @Override
        public Class<MyReadRecordItem> getClassForJsonData() {
            return MyReadRecordItem.class;
        }
    }

    public static abstract class GetActiveTimeTask extends ApiRequest<MyReadRecordItem> {
        public GetActiveTimeTask(Object cancelTag) {
            super(cancelTag);
        }

        @Override
        public Class<MyReadRecordItem> getClassForJsonData() {
            return MyReadRecordItem.class;
        }
    }

    /**
     * Only the rank request parses into DataRankList; the other two tasks share MyReadRecordItem.
     */
    public static abstract class ActiveTimeRankTask extends ApiRequest<DataRankList> {
        public ActiveTimeRankTask(Object cancelTag) {
            super(cancelTag);
        }

        @Override
        public Class<DataRankList> getClassForJsonData() {
            return DataRankList.class;
        }
    }


}
