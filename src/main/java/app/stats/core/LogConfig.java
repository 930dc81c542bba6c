/*
 * Plain holder of the settings that LogManager.initWithConfig reads: context, database name,
 * device id, app key, source, wm code, channel code and auto-send flag. Only the context is set by
 * the constructor. The other fields stay null until set, except autoSend, which defaults to true.
 */
package app.stats.core;

import android.content.Context;

public class LogConfig {

    private Context context = null;
    private String dbName = null;
    private String deviceId;
    private String appKey = null;
    private String fromSource = null;
    private String wmCode = null;
    private String channelCode = null;
    /**
     * Must not be set to null, because initWithConfig unboxes it into a primitive boolean.
     */
    private Boolean autoSend = true;

    public String getAppKey() {
        return appKey;
    }

    public String getChannelCode() {
        return channelCode;
    }

    public Context getContext() {
        return context;
    }

    public String getDbName() {
        return dbName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getFromSource() {
        return fromSource;
    }

    public Boolean getAutoSend() {
        return autoSend;
    }

    public String getWmCode() {
        return wmCode;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    public LogConfig(Context ctx) {
        context = ctx;
    }

    public void setDbName(String dbName) {
        this.dbName = dbName;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setFromSource(String fromSource) {
        this.fromSource = fromSource;
    }

    public void setAutoSend(Boolean autoSend) {
        this.autoSend = autoSend;
    }

    public void setWmCode(String wmCode) {
        this.wmCode = wmCode;
    }
}
