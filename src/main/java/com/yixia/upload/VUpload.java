/*
 * Holds the upload SDK's process-wide settings in static fields that UploadLogHelper and the rest
 * of the SDK read. initialize() must run first: it stores the Context and reads the package name
 * and version once. The log and temp directories are set through setters that create them.
 * Credentials, vend and upload type can be changed at any time. onDestory() clears the Context,
 * after which Context-dependent callers such as UploadLogHelper.getScid() return empty results.
 */
package com.yixia.upload;

import android.content.Context;
import android.content.pm.PackageManager;

import com.yixia.upload.util.Log;
import com.yixia.upload.util.StringUtils;

import java.io.File;

/**
 * 上传全局配置
 */

public class VUpload {
    public static final String UPLOAD_LOG_FILENAME = "log_upload.log";//上传日志文件名
    public static final String UPLOAD_SDK_VERSION = "1.1.0";//上传SDK版本
    public static String mUmengChannel;//友盟渠道
    private static String mSinaConsumerKey;
    private static String mSinaAccessToken;//新浪微博SDK AccessToken
    private static String mUserSuid;
    private static String mUserToken;//用户Token
    private static Context mContext;//Context
    private static String mPackageName;//包名
    /**
     * Default vend value, sent with every uploaded log file until setVend() replaces it.
     */
    private static String mVend = "miaopai";//供应商
    private static String mAppVersionName;//App版本名称
    private static int mAppVersionCode;//App版本号
    private static String ip;
    private static String uploadLogPath;//上传日志存放路径，文件名为log_upload.log
    private static String uploadTempPath;//临时上传目录
    /**
     * Stays 0 until setUploadType() is called with 1.
     */
    private static int mUploadType;//上传类型，0或1
    
    
    /**
     * Returns the value stored by setUploadType(), 0 or 1.
     */
    public static int getUploadTyper() {
        return mUploadType; 
    }
    
    /**
     * 应用程序版本名称
     */
    public static String getAppVersionName() {
        return mAppVersionName;
    }
    
    /**
     * 应用程序版本Code
     */
    public static String getAppVersionCode() {
        // Converted to a String; before initialize() this is "0", and when the package lookup
        // fails it is "-1".
        return mAppVersionCode + "";
    }
    
    /**
     * 获取IP
     */
    public static String getIp() {
        return ip;
    }

    public static void setIp(String ip) {
        VUpload.ip = ip;
    }

    /**
     * 初始化参数
     * @param context
     * @param sinaConsumerKey
     */
    public static void initialize(Context context, String sinaConsumerKey) {
        mContext = context;
        mPackageName = context.getPackageName();
        mSinaConsumerKey = sinaConsumerKey;
        // Version name and code are read once here; later calls to the getters return these cached
        // values.
        mAppVersionName = getVerName(context);
        mAppVersionCode = getVerCode(context);
    }
    
    /**
     * 设置上传日志目录，不存在时创建
     * @param uploadLogPath
     */
    public static void setUploadLogPath(String uploadLogPath) {
        File path = new File(uploadLogPath);
        if (!path.exists()) {
            // Directories are created when the path is set, so later writers such as
            // UploadLogHelper.start() can open files in them directly.
            path.mkdirs();
        }
        VUpload.uploadLogPath = uploadLogPath;
    }
    
    /**
     * 获取上传日志存放目录
     */
    public static String getUploadLogPath() {
        return uploadLogPath;
    }
    
    /**
     * 设置上传临时目录，不存在时创建
     * @param uploadTempPath
     */
    public static void setUploadTempPath(String uploadTempPath) {
        File path = new File(uploadTempPath);
        if (!path.exists()) {
            path.mkdirs();
        }
        VUpload.uploadTempPath = uploadTempPath;
    }
    
    /**
     * 获取上传临时目录
     */
    public static String getUploadTempPath() {
        return uploadTempPath;
    }
    
    /**
     * 获得Context
     */
    public static Context getContext() {
        return mContext;
    }

    /**
     * 获得SinaConsumerKey
     */
    public static String getSinaConsumerKey() {
        return mSinaConsumerKey;
    }
    
    /**
     * 设置SinaAccessToken
     * @param sinaAccessToken
     */
    public static void setSinaAccessToken(String sinaAccessToken) {
        mSinaAccessToken = sinaAccessToken;
    }
    
    /**
     * 获取SinaAccessToken
     */
    public static String getSinaAccessToken() {
        return mSinaAccessToken;
    }
    
    /**
     * 获取SinaAccessToken，没有则返回用户Token
     */
    public static String getSinaAccessTokenOrUserToken() {
        // Falls back to the user token whenever StringUtils.isEmpty reports the stored access
        // token empty, so log lines carry whichever credential is present.
        return StringUtils.isEmpty(mSinaAccessToken) ? getUserToken() : mSinaAccessToken;
    }
    
    /**
     * 获取包名
     */
    public static String getPackageName() {
        return mPackageName;
    }

    public static String getUmengChannel() {
        return mUmengChannel;
    }

    public static void setUmengChannel(String vendKey) {
        VUpload.mUmengChannel = vendKey;
    }

    public static void setVend(String vend) {
        VUpload.mVend = vend;
    }

    public static String getVend() {
        return mVend;
    }
    
    /**
     * 开启日志
     * @param isLog
     */
    public static void setDebugMode(boolean isLog) {
        // Delegates to com.yixia.upload.util.Log, which also controls UploadLogHelper's logcat
        // echo through isLog().
        Log.setLog(isLog);
    }
    
    /**
     * 是否已经开启日志
     */
    public static boolean isLog() {
        return Log.getIsLog();
    }
    
    public static void setUserToken(String userToken) {
        mUserToken = userToken;
    }
    
    public static String getUserToken() {
        return mUserToken;
    }
    
    public static void setUserSuid(String userSuid) {
        mUserSuid = userSuid;
    }
    
    public static String getUserSuid() {
        return mUserSuid;
    }

    public static int getVerCode(Context context) {
        // -1 is returned when the package is not found.
        int verCode = -1;
        try {
            verCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return verCode;
    }
    
    public static String getVerName(Context context) {
        // An empty string is returned when the package is not found.
        String verName = "";
        try {
            verName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return verName;
    }
    
    /**
     * 释放Context
     */
    public static void onDestory() {
        // Only the Context is cleared; paths, tokens and cached version fields stay set.
        mContext = null;
    }
    
    /**
     * 设置上传类型，0或1，其他值忽略
     * @param type
     */
    public static void setUploadType(int type) {
        // Values other than 0 and 1 fall through without a match, so the previous type is kept.
        switch(type) {
            case 0:
                mUploadType = 0;
                break;
            case 1:
                mUploadType = 1;
                break;
        }
    }
}
