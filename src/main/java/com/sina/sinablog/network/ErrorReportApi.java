/*
 * Reports a client error to a logging beacon. Unlike the other APIs, it builds its parameter map
 * from scratch instead of using createCommonParams and sets it with setParamsNoSign.
 * ErrorReportRequest marks the result as ignorable through isIgnoreResult.
 */
package com.sina.sinablog.network;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.models.jsondata.DataSimple;

import java.util.HashMap;

/**
 * 主站错误上报
 */
public class ErrorReportApi extends ApiService {

    public void reportError(
            ErrorReportRequest request,
            String code, String target, String msg,
            long dur, long svrdur) {
        // A fresh map is used, so only the fields listed below are sent and none of the common
        // parameters are included.
        HashMap<String, String> map = new HashMap<String, String>();
        //端的标识
        map.put("plt", "aphone");
        //应用 ID 例如：com.sina.news com.sina.blog
        map.put("appid", "com.sina.blog");
        //客户端版本
        map.put("appver", BlogApplication.appVersion);
        //端的设备 ID
        map.put("deviceid", BlogApplication.getBlogDeviceId());
        //用户名
        map.put("uid", BlogApplication.getInstance().getLoginUid());
        //错误码
        map.put("code", code);
        //请求的地址
        map.put("targetaddr", target);
        //错误消息
        map.put("message", msg);
        //当前接口请求或加载耗费的时间
        map.put("dur", String.valueOf(dur));
        //服务器端返回的耗时
        map.put("svrdur", String.valueOf(svrdur));

        request.setUrl(getApiUrl());
        request.setRequestTime(System.currentTimeMillis());
        request.setParamsNoSign(map);
        enqueueRefresh(request);
    }

    @Override
    protected String getApiUrl() {
        return "http://beacon.sina.com.cn/l.gif?generalerror";
    }

    /**
     * Requires two tags, and isIgnoreResult returns true for every instance; DataSimple is still
     * declared as the parse type.
     */
    public static abstract class ErrorReportRequest extends RequestCallback<DataSimple> {
        public ErrorReportRequest(Object tag, String tag1) {
            super(tag, tag1);
        }

        @Override
        public boolean isIgnoreResult() {
            return true;
        }

        @Override
        public Class<DataSimple> getClassForJsonData() {
            return DataSimple.class;
        }
    }
}
