/*
 * Moves crash data through LogManager. send records one report through recordLaunch and reports
 * whether that call returned a positive result. upload runs on a background thread: it waits on
 * the manager's lock, posts every stored crash row with a header, and clears the crash table when
 * the post succeeds.
 */
package app.logger.crash;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.logger.storage.CrashTable;
import app.stats.core.LogManager;

public class CrashUploader{
    private String uploadUrl;
    private final String version = "1.0.0";

    public CrashUploader() {
        uploadUrl = "http://m.beacon.example/minfo";
    }

    /**
     * Returns null when the crash table is empty, so no payload is built; otherwise it returns
     * {"crash": [rows]}.
     */
    private Object buildCrashArray() throws JSONException {
        JSONObject crash_json = new JSONObject();
        JSONArray crashArray = CrashTable.queryAll();
        if (crashArray == null || crashArray.length() < 1) {
            return null;
        }
        crash_json.put("crash", crashArray);
        return crash_json;
    }

    /**
     * Null when no LogManager exists; org.json then drops the header key, since put with a null
     * value removes it.
     */
    private Object buildHeader() {
        JSONObject headerObj = null;
        LogManager manager = LogManager.getInstance();
        if (manager != null) {
            headerObj = manager.buildHeader();
            try {
                headerObj.put("sdk_version", version);
            } catch (JSONException ignored) {
            }
        }
        return headerObj;
    }

    /**
     * Shape: {"body": {"crash": [...]}, "header": {..., "sdk_version": "1.0.0"}}; returns null
     * when there are no crash rows.
     */
    private String buildPayload() {
        JSONObject payLoad = new JSONObject();
        try {
            Object body = buildCrashArray();
            if (body == null){
                return null;
            }
            payLoad.put("body", body);
            payLoad.put("header", buildHeader());
        } catch (JSONException ignored) {
        }
        return payLoad.toString();
    }

    public void setUploadUrl(String url) {
        this.uploadUrl = url;
    }

    public void upload() {
        new Thread() {
            public void run() {
                LogManager logManager = LogManager.getInstance();
                if (logManager != null) {
                    synchronized (logManager.lock) {
                        try {
                            // Blocks until another thread notifies on the lock; an interrupt also
                            // ends the wait, and the post goes ahead.
                            logManager.lock.wait();
                        } catch (InterruptedException ignored) {
                        }
                    }
                    if (logManager.postPayload(buildPayload(), uploadUrl)) {
                        // 清除已经上传的所有崩溃数据
                        try {
                            CrashTable.deleteAll();
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
        }.start();
    }

    public Boolean send(CrashReport report) {
        LogManager manager = LogManager.getInstance();
        if (manager != null) {
            // Returns false when no LogManager exists.
            return manager.recordLaunch(report.getSessionId(), report.getDate(), report.getStackTrace()) > 0;
        }
        return false;
    }

    interface UploadCallback {
        void onResult(boolean result);
    }
}
