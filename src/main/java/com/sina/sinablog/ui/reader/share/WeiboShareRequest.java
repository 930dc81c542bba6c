package com.sina.sinablog.ui.reader.share;

import android.content.Context;
import android.text.TextUtils;

import com.sina.sinablog.network.OkHttpUtils;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts a microblog status (text, or text with a picture file) through the open API with the
 * user's access token; the listener gets the server's answer or the error.
 */
class WeiboShareRequest {

    private static final String UPDATE_URL = "https://api.weibo.com/2/statuses/update.json";
    private static final String UPLOAD_URL = "https://api.weibo.com/2/statuses/upload.json";

    private final String appKey;
    private final Oauth2AccessToken accessToken;

    WeiboShareRequest(Context context, String appKey, Oauth2AccessToken accessToken) {
        this.appKey = appKey;
        this.accessToken = accessToken;
    }

    void postText(String status, String lat, String lon, RequestListener listener) {
        FormBody.Builder form = new FormBody.Builder()
                .add("source", appKey)
                .add("status", status);
        if (!TextUtils.isEmpty(lat)) form.add("lat", lat);
        if (!TextUtils.isEmpty(lon)) form.add("long", lon);
        post(UPDATE_URL, form.build(), listener);
    }

    void postTextWithImage(String status, String imagePath, String pictureUrl, String lat, String lon, RequestListener listener) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("source", appKey)
                .addFormDataPart("status", status);
        if (!TextUtils.isEmpty(lat)) body.addFormDataPart("lat", lat);
        if (!TextUtils.isEmpty(lon)) body.addFormDataPart("long", lon);
        File image = new File(imagePath);
        body.addFormDataPart("pic", image.getName(), RequestBody.create(MediaType.parse("image/*"), image));
        post(UPLOAD_URL, body.build(), listener);
    }

    private void post(String url, RequestBody body, final RequestListener listener) {
        if (accessToken == null || !accessToken.isSessionValid()) {
            listener.onWeiboException(new WeiboException("access token is invalid"));
            return;
        }
        Request request = new Request.Builder().url(url)
                .header("Authorization", "OAuth2 " + accessToken.getToken())
                .post(body).build();
        OkHttpClient client = OkHttpUtils.useServerSetting(new OkHttpClient.Builder()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onWeiboException(new WeiboException(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String text = response.body() != null ? response.body().string() : "";
                if (response.isSuccessful()) {
                    listener.onComplete(text);
                } else {
                    listener.onWeiboException(new WeiboException(text));
                }
            }
        });
    }
}
