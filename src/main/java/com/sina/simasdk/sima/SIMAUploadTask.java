/*
 * Runs one background upload: it wraps a batch of event JSON in an envelope of app, device and SDK
 * parameters and POSTs it to the beacon endpoint. doInBackground reads the endpoint choice from
 * data[0] and the event array text from data[1], and builds the URL with genUrl and the request
 * key with genRid(String). uploadData sends the body and records the outcome in mIsSuccess, which
 * doInBackground then passes to the listener. The static counter is shared by every task in the
 * process, so each upload gets its own sequence number.
 */
package com.sina.simasdk.sima;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.sina.simasdk.core.SNLogGlobalPrams;
import com.sina.simasdk.utils.MD5Utils;
import com.sina.simasdk.utils.SNLogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONObject;

public class SIMAUploadTask extends AsyncTask<String, Integer, String> {
    private static final String DOMAIN = "beacon.sina.com.cn";
    private static final String HTTP = "http://";
    private static final String JIT = "/mrt.gif";
    private static final String NORMAL = "/mba";
    private static final String HTTPS = "https://";
    /**
     * Process-wide sequence shared by all tasks; it is incremented once per body built, and
     * written into ext as deviceid_N, e.g. "abc_3" for the third.
     */
    private static AtomicLong counter = new AtomicLong(0);

    public interface OnSIMAUploadListener {
        void onSIMAUpload(boolean isSuccess);
    }

    private OnSIMAUploadListener mOnSIMAUploadListener;
    /**
     * Written only by uploadData and read after it to notify the listener; it stays false when
     * building the body throws before any upload.
     */
    private boolean mIsSuccess;

    private String genRid() {
        long now = System.currentTimeMillis();
        long sec = now / 1000;
        long msec = now - sec * 1000;
        SNLogGlobalPrams config = SNLogGlobalPrams.getInstance();
        StringBuilder sb = new StringBuilder();
        sb.append("aphone");
        sb.append(config.appid);
        sb.append(config.appver);
        sb.append(config.deviceid);
        sb.append(String.valueOf(sec));
        sb.append(String.valueOf(msec));
        return MD5Utils.getMD5(sb.toString());
    }

    private String genUrl(boolean isJit) {
        StringBuilder sb = new StringBuilder();
        boolean isHttps = (SNLogGlobalPrams.getInstance().isHttpsSetting) ? SNLogGlobalPrams.getInstance().isHttps
                : false;
        String devLogServer = SNLogGlobalPrams.getInstance().devLogServer;
        sb.append((isHttps) ? HTTPS : HTTP);
        sb.append(TextUtils.isEmpty(devLogServer) ? DOMAIN : devLogServer);
        sb.append((isJit) ? JIT : NORMAL);
        return sb.toString();
    }

    public void setOnSIMAUploadListener(OnSIMAUploadListener listener) {
        mOnSIMAUploadListener = listener;
    }

    @Override
    protected String doInBackground(String... data) {
        String result = null;
        try {
            String url = null;
            // Fewer than two params throws ArrayIndexOutOfBoundsException; the catch below
            // swallows it and no upload happens.
            String dataEvent = data[1];
            // Only "jit", in any case, selects the /mrt.gif path; any other value goes to /mba.
            boolean isJit = (data[0].equalsIgnoreCase("jit")) ? true : false;
            url = genUrl(isJit);
            SNLogGlobalPrams params = SNLogGlobalPrams.getInstance();
            JSONObject mainJsonObject = new JSONObject();
            mainJsonObject.put("_pk", params.bip_pk);
            mainJsonObject.put("_uk", params.bip_uk);
            mainJsonObject.put("_src", "app");
            mainJsonObject.put("_v", "2.0");
            // The key is the MD5 of "aphone", appid, appver, deviceid and the raw event text, so
            // an identical batch from the same app and device yields the same key.
            mainJsonObject.put("_rk", genRid(dataEvent));

            JSONObject cpData = new JSONObject();
            cpData.put("model", android.os.Build.MODEL);
            cpData.put("brand", android.os.Build.BRAND);
            cpData.put("rp", params.rp);
            cpData.put("mac", params.mac);
            cpData.put("idfv", "");
            cpData.put("did", params.did);
            cpData.put("device_id", params.deviceid);
            cpData.put("un_id", params.unid);
            cpData.put("pn", params.pn);
            cpData.put("os", "android");
            cpData.put("os_version", android.os.Build.VERSION.RELEASE);
            cpData.put("carrier", params.carrier);
            cpData.put("chwm", params.chwm);
            cpData.put("plt", "aphone");
            cpData.put("appver", params.appver);
            cpData.put("appid", params.appid);
            cpData.put("from", params.from);
            cpData.put("appkey", params.bip_appKey);
            // Parsing the string form gives a fresh object, so adding sdkhttporder does not change
            // params.bip_ext itself.
            JSONObject jsonObject = new JSONObject(params.bip_ext.toString());
            jsonObject.put("sdkhttporder", params.deviceid + "_" + counter.incrementAndGet());
            cpData.put("ext", jsonObject);
            mainJsonObject.put("_cp", cpData);
            // dataEvent must be JSON array text; anything else throws here and nothing is sent.
            mainJsonObject.put("_ep", new JSONArray(dataEvent));
            String data2 = mainJsonObject.toString();
            result = uploadData(data2, url);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The callback runs on the background thread, not the UI thread, and fires even when
        // building or sending failed.
        if (mOnSIMAUploadListener != null) {
            mOnSIMAUploadListener.onSIMAUpload(mIsSuccess);
        }
        return result;
    }

    private String genRid(String event) {
        SNLogGlobalPrams config = SNLogGlobalPrams.getInstance();
        StringBuilder sb = new StringBuilder();
        sb.append("aphone");
        sb.append(config.appid);
        sb.append(config.appver);
        sb.append(config.deviceid);
        sb.append(event);
        return MD5Utils.getMD5(sb.toString());
    }

    /**
     * Returns the response body on HTTP 200 ("" when the body is empty), and null on empty input,
     * on any other status or on an exception; it sets mIsSuccess on every path.
     */
    private String uploadData(String data, String url) {
        HttpURLConnection conn = null;
        BufferedReader reader = null;
        String result = null;
        InputStream in = null;
        try {
            if (TextUtils.isEmpty(data) || TextUtils.isEmpty(url)) {
                mIsSuccess = false;
                return null;
            }

            URL realUrl = new URL(url);
            conn = (HttpURLConnection) realUrl.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setInstanceFollowRedirects(true);
            conn.setRequestProperty("accept", "*/*");
            conn.setRequestProperty("User-Agent", SNLogGlobalPrams.getInstance().useragent);
            // Allows 15 s to connect and 10 s to read before failing through the catch.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(10000);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Accept-Encoding", "*");
            // Debug builds send the JSON uncompressed, in the platform default charset; otherwise
            // the UTF-8 bytes go through SNLogUtils.compress and then encryptBASE64, and the
            // request carries a gzip Content-Encoding header.
            if (SNLogGlobalPrams.getInstance().isDebug) {
                OutputStream os = conn.getOutputStream();
                os.write(data.getBytes());
                os.close();
            } else {
                byte[] uploadData = data.getBytes("utf-8");
                conn.setRequestProperty("Content-Encoding", "gzip");
                // This replaces the "*" Accept-Encoding value set above.
                conn.setRequestProperty("Accept-Encoding", "gzip");
                byte[] compressData = SNLogUtils.compress(uploadData);
                byte[] encryptData = SNLogUtils.encryptBASE64(compressData);
                OutputStream os = conn.getOutputStream();
                os.write(encryptData);
                os.close();
            }
            // Reading the status sends the request; only 200 counts as success, so even another
            // 2xx is reported as a failure.
            int resultCode = conn.getResponseCode();
            if (HttpURLConnection.HTTP_OK == resultCode) {
                mIsSuccess = true;
                in = conn.getInputStream();
                reader = new BufferedReader(new InputStreamReader(in));
                // Lines are joined with no separator, so a body of "a\nb" comes back as "ab".
                String line = reader.readLine();
                while (line != null) {
                    if (result != null) {
                        line = result + line;
                    }
                    result = line;
                    line = reader.readLine();
                }
                if (result == null) {
                    result = "";
                }
            } else {
                mIsSuccess = false;

            }
        } catch (Exception e) {
            // Any thrown error, including a timeout, ends as failure with a null result.
            mIsSuccess = false;
            result = null;
        } finally {
            // Both the stream and the reader are closed, and the connection is dropped, whether
            // the upload succeeded or not.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ioe) {
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ioe) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }
}
