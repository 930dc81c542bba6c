package com.sina.sinablog.network;

import com.sina.crossplt.CpltUtil;

import org.json.JSONObject;

import java.util.Map;

/**
 * One request and its callback: the API class fills URL and parameters, OkHttpUtils sends it and
 * parses the body into getClassForJsonData(). The tag lets OkHttpUtils.cancel find the call; the
 * page name goes into error reports.
 */
public abstract class RequestCallback<T> {

    private Object tag;
    private String pageName;
    private String url;
    private Map<String, String> params;
    private Map<String, String> headers;
    private long requestTime;
    private boolean isMainThread = true;

    public RequestCallback(Object tag) {
        this(tag, null);
    }

    public RequestCallback(Object tag, String pageName) {
        this.tag = tag;
        this.pageName = pageName;
    }

    public abstract Class<T> getClassForJsonData();

    public abstract void onRequestSucc(Object data);

    public abstract void onRequestFail(ResponseResult<T> result);

    /**
     * Adds the signature of the parameters, made by the native library. Without the library the
     * signature is empty.
     */
    public void setParams(Map<String, String> params) {
        if (params != null) {
            params.put("sign", CpltUtil.invoke("/apicheck/blog", new JSONObject(params).toString()));
        }
        this.params = params;
    }

    public void setParamsNoSign(Map<String, String> params) {
        this.params = params;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(long requestTime) {
        this.requestTime = requestTime;
    }

    public boolean isMainThread() {
        return isMainThread;
    }

    public void setIsMainThread(boolean isMainThread) {
        this.isMainThread = isMainThread;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public String getPageName() {
        return pageName;
    }

    /**
     * True for calls whose reply is not read, such as error reports.
     */
    public boolean isIgnoreResult() {
        return false;
    }
}
