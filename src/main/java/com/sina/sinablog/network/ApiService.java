/*
 * Subclasses name their endpoint in getApiUrl, fill a map from createCommonParams, set params, url
 * and request time on the callback, and then call one of these send methods. The send methods only
 * pass the callback to OkHttpUtils with a refresh or load-more action, so everything the request
 * needs must already be on the callback when they are called.
 */
package com.sina.sinablog.network;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.models.jsondata.BaseJsonData;

import java.util.HashMap;

/**
 * Base of the API classes. enqueue* sends a GET with the parameters in the query, execute* a form
 * POST; Refresh and LoadMore tell the parsed model which page it holds.
 */
public abstract class ApiService {

    /**
     * Endpoint of the subclass's main call; some subclasses send other calls to different urls and
     * set that url on the callback themselves.
     */
    protected abstract String getApiUrl();

    /**
     * The parameters every call carries: channel, app id, login uid, device id, app version.
     */
    public static HashMap<String, String> createCommonParams() {
        // A new map on every call, so callers may add or overwrite keys without affecting other
        // requests.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("chno", BlogApplication.getInstance().getChannel());
        params.put("appid", "2");
        params.put("login_uid", BlogApplication.getInstance().getLoginUid());
        params.put("deviceid", BlogApplication.getBlogDeviceId());
        params.put("appver", BlogApplication.appVersion);
        return params;
    }

    public <T extends BaseJsonData> void enqueueRefresh(RequestCallback<T> callback) {
        OkHttpUtils.getAsync(RequestAction.REQUEST_REFRESH, callback);
    }

    public <T extends BaseJsonData> void enqueueLoadMore(RequestCallback<T> callback) {
        OkHttpUtils.getAsync(RequestAction.REQUEST_LOADMORE, callback);
    }

    public <T extends BaseJsonData> void executeRefresh(RequestCallback<T> callback) {
        OkHttpUtils.postAsync(RequestAction.REQUEST_REFRESH, callback);
    }

    /**
     * @param encode URL-encode the parameters
     * @param WAP    send through the client that adds the referer header
     */
    public <T extends BaseJsonData> void executeRefresh(RequestCallback<T> callback, boolean encode, boolean WAP) {
        OkHttpUtils.postAsyncWithOptions(RequestAction.REQUEST_REFRESH, callback, encode, WAP);
    }

    public <T extends BaseJsonData> void executeLoadMore(RequestCallback<T> callback) {
        OkHttpUtils.postAsync(RequestAction.REQUEST_LOADMORE, callback);
    }
}
