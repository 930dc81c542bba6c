/*
 * Native module exposed to React Native under the name BlogRNUtils. JavaScript can ask it for
 * login state or have it run a network request, and both answers arrive through a Promise. A fetch
 * resolves with the raw response JSON on success and with a small JSON object holding an error
 * code and a localized message on failure, so the script nearly always sees resolve rather than
 * reject. appendJson2Map is a static helper that copies a JSON object's entries into a string map.
 */
package com.sina.sinablog.reactNative;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.sina.sinablog.R;
import com.sina.sinablog.models.jsondata.RNJsonData;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.RequestSender;
import com.sina.sinablog.ui.account.LoginManager;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Description: RN调用native方法的桥接类
 */
public class BlogRNUtils extends ReactContextBaseJavaModule {
    static public void appendJson2Map(JSONObject json,Map<String, String> map){
        // Null json or map does nothing; keys already in the map are overwritten, and values come
        // from optString, so nested objects arrive in their string form.
        if(null != json && null != map){
            try{
                Iterator<String> keys = json.keys();
                while(keys.hasNext()){
                    String key = keys.next().toString();
                    map.put(key, json.optString(key));
                }
            }catch(Exception e){
                // A failure stops the copy part way, leaving the keys added so far in the map.
                e.printStackTrace();
            }
        }
    }

    public BlogRNUtils(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JavaScript looks the module up by this name.
        return "BlogRNUtils";
    }

    /**
     * 用户登陆判断
     *
     * @param promise
     */
    @ReactMethod
    public void isGuest(Promise promise)
    {
        // Resolves true when the user is logged in and false for a guest; it never rejects.
        if(!LoginManager.getInstance().isGuest()){
            promise.resolve(true);
        }else{
            promise.resolve(false);
        }
    }

    /**
     * 根据请求地址和参数,查询数据
     *
     * @param is_need_request
     * @param call
     * @param call_request_params
     * @param promise
     */
    @ReactMethod
    public void fetchData(final boolean is_need_request, String call, String call_request_params, final Promise promise){
        // Fixed tag given to the request callback.
        String sign = "_fetchRNRequest";
        new RequestSender<RNJsonData>(call).execute(
                new RequestSender.RequestCallback<RNJsonData>(sign) {

                    @Override
                    public void onRequestSucc(Object object) {
                        // Any other success object is treated like a network error and resolved
                        // with code B99999.
                        if (object instanceof RNJsonData) {
                            RNJsonData jsonData = (RNJsonData)object;
                            promise.resolve(jsonData.getResponse());
                        }else{
                            String err = getReactApplicationContext().getResources().getString(R.string.common_network_error);
                            try {
                                JSONObject callErrObj = new JSONObject();

                                callErrObj.putOpt("code", "B99999");
                                callErrObj.putOpt("msg", err);
                                promise.resolve(callErrObj.toString());
                            } catch (Exception e) {
                                // Reject happens only if building the error JSON throws.
                                promise.reject("B99999", err);
                            }
                        }
                    }

                    @Override
                    public void onRequestFail(final ResponseResult<RNJsonData> response) {
                        try {
                            JSONObject callErrObj = new JSONObject();

                            // Mapping: -21000 gives B99998, -21001 with no message gives B99997,
                            // anything else gives B99999; a timeout that carries a message is
                            // therefore reported as B99999.
                            switch (response.getErrorCode()){
                                case -21000: // 网络断开
                                    callErrObj.putOpt("code", "B99998");
                                    callErrObj.putOpt("msg", getReactApplicationContext().getResources().getString(R.string.common_network_disconnect));
                                    break;
                                case -21001: // 超时
                                    // 带有错误信息时按默认处理
                                    if(null == response.getMessage()) {
                                        callErrObj.putOpt("code", "B99997");
                                        callErrObj.putOpt("msg", getReactApplicationContext().getResources().getString(R.string.common_network_timeout));
                                        break;
                                    }
                                default:
                                    callErrObj.putOpt("code", "B99999");
                                    callErrObj.putOpt("msg", getReactApplicationContext().getResources().getString(R.string.common_network_error));
                                    break;
                            }
                            // The error is resolved rather than rejected, so scripts must check
                            // code in the resolved JSON.
                            promise.resolve(callErrObj.toString());
                        } catch (Exception e) {
                            // Only reached if building the JSON fails; the rejection uses the
                            // response tag and message.
                            promise.reject(response.getTag(), response.getMessage());
                        }
                    }
                }, call_request_params, is_need_request);
    }
}
