/*
 * Reports a post: type, article_id, user_nick, blog_uid and source join the common parameters.
 * They are signed and sent through executeRefresh, and the reply is parsed as DataReport.
 */
package com.sina.sinablog.network;

import com.sina.sinablog.config.BlogConfig;

import com.sina.sinablog.models.jsondata.DataReport;

import java.util.HashMap;

/**
 * 举报博文
 */
public class ReportContentService extends ApiService {

    @Override
    protected String getApiUrl() {
        return BlogConfig.API_URL + "other/report_content.php";
    }

    public void fetch(ReportContentRequest callback, int type, String articleId, String userNick, String blogUid, String source) {
        HashMap<String, String> params = createCommonParams();
        // type travels as decimal text, so 2 is sent as "2". The other values go as given, and a
        // null one is put into the map as null.
        params.put("type", String.valueOf(type));
        params.put("article_id", articleId);
        params.put("user_nick", userNick);
        params.put("blog_uid", blogUid);
        params.put("source", source);
        callback.setParams(params);
        callback.setUrl(getApiUrl());
        callback.setRequestTime(System.currentTimeMillis());
        executeRefresh(callback);
    }

    public static abstract class ReportContentRequest extends RequestCallback<DataReport> {
        public ReportContentRequest(Object tag) {
            super(tag);
        }

        @Override
        public Class<DataReport> getClassForJsonData() {
            return DataReport.class;
        }
    }
}
