/*
 * Downloads up to four template resources (old and module HTML and JavaScript) whose addresses
 * come from an UpdateConfig. A queue is built from the addresses that differ from the ones stored
 * in the current Template. One AsyncTask downloads one entry at a time, and each finished task
 * starts the next. A successful download writes its address into the matching Template field and
 * saves the Template. The service stops once the queue is empty, and the static idle flag is false
 * while work is pending.
 */
package com.sina.sinablog.ui.article.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.TextUtils;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.config.DataConfig2;
import com.sina.sinablog.models.jsonui.Template;
import com.sina.sinablog.models.jsonui.UpdateConfig;
import com.sina.sinablog.network.ApiErrorHelper;
import com.sina.sinablog.network.OkHttpUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 模板数据下载服务
 */

public class TemplateService extends Service {

    /**
     * Extras key under which the UpdateConfig is passed as a Serializable.
     */
    public static final String EXTRA_UPDATE_CONFIG = "bundle_key_data";
    private static final String TAG = TemplateService.class.getSimpleName();

    static String getTag() {
        return TAG;
    }

    /**
     * Static so other code can read it; set false when a download starts and true again by
     * stopSelfIfIdle or onDestroy.
     */
    public static boolean idle = true;

    /**
     * FIFO consumed from the front; it is not cleared between starts, so a later start appends to
     * what is left.
     */
    private List<UrlModel> urlQueue = new ArrayList<>();

    /**
     * Non-null while a download runs; processNextUrl checks it so that a second task is never
     * started alongside.
     */
    private TemplateDownloadTask currentTask = null;

    private UpdateConfig updateConfig;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is used only through startService; binding throws.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        idle = true;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (null != intent) {
            if (null != intent.getExtras()) {
                try {
                    // If the extras lack this key, updateConfig becomes null. If the intent has no
                    // extras at all, the previous value is kept.
                    updateConfig = (UpdateConfig) intent.getExtras().getSerializable(EXTRA_UPDATE_CONFIG);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // A null intent, which the system passes when it recreates a sticky service, falls
            // back to the stored launch config.
            Object data = DataConfig2.getAppLaunchConfig();
            if (data != null && data instanceof UpdateConfig) {
                updateConfig = (UpdateConfig) data;
            }
        }

        if (null == updateConfig) {
            return START_NOT_STICKY;
        }

        buildUrlQueue();

        if (null != urlQueue && !urlQueue.isEmpty()) {
            processNextUrl();
        } else {
            stopSelfIfIdle();
            return START_NOT_STICKY;
        }

        // START_STICKY lets the system recreate the service with a null intent, which takes the
        // launch-config branch above.
        return START_STICKY;
    }

    private void buildUrlQueue() {
        // 构建下载队列
        Template template = DataConfig2.getCurrentTemplate();
        if (null == template) {
            if (!TextUtils.isEmpty(updateConfig.tplmd5))
                urlQueue.add(new UrlModel(updateConfig.tplmd5, UrlModel.UrlType.HTML_OLD));
            if (!TextUtils.isEmpty(updateConfig.jsmd5))
                urlQueue.add(new UrlModel(updateConfig.jsmd5, UrlModel.UrlType.JAVASCRIPT_OLD));
            if (!TextUtils.isEmpty(updateConfig.modtplmd5))
                urlQueue.add(new UrlModel(updateConfig.modtplmd5, UrlModel.UrlType.HTML_MODULE));
            if (!TextUtils.isEmpty(updateConfig.modjsmd5))
                urlQueue.add(new UrlModel(updateConfig.modjsmd5, UrlModel.UrlType.JAVASCRIPT_MODULE));
        } else {
            if (TextUtils.isEmpty(template.mOldHtml)
                    || !template.mOldHtml.equalsIgnoreCase(updateConfig.tplmd5))
                urlQueue.add(new UrlModel(updateConfig.tplmd5, UrlModel.UrlType.HTML_OLD));
            if (TextUtils.isEmpty(template.mOldJavascript)
                    || !template.mOldJavascript.equalsIgnoreCase(updateConfig.jsmd5))
                urlQueue.add(new UrlModel(updateConfig.jsmd5, UrlModel.UrlType.JAVASCRIPT_OLD));
            if (TextUtils.isEmpty(template.mModuleHtml)
                    || !template.mModuleHtml.equalsIgnoreCase(updateConfig.modtplmd5))
                urlQueue.add(new UrlModel(updateConfig.modtplmd5, UrlModel.UrlType.HTML_MODULE));
            if (TextUtils.isEmpty(template.mModuleJavascript)
                    || !template.mModuleJavascript.equalsIgnoreCase(updateConfig.modjsmd5))
                urlQueue.add(new UrlModel(updateConfig.modjsmd5, UrlModel.UrlType.JAVASCRIPT_MODULE));
        }
    }

    private void processNextUrl() {
        if (null == urlQueue || urlQueue.isEmpty()) {
            stopSelfIfIdle();
            return;
        }
        idle = false;

        // A running task calls this method again from onPostExecute, so this call just returns.
        if (null != currentTask && !currentTask.isCancelled()) {
            return;
        }

        UrlModel urlModel = urlQueue.remove(0);
        if (!TextUtils.isEmpty(urlModel.url)) {
            currentTask = new TemplateDownloadTask();
            currentTask.execute(urlModel);
        } else {
            // Entries with an empty address are dropped, and the next entry is tried at once.
            processNextUrl();
        }
    }

    private void stopSelfIfIdle() {
        // Marks the service idle and stops it without any further check.
        idle = true;
        stopSelf();
    }


    /**
     * One queued download: the address to fetch and the Template field its address is written to
     * on success.
     */
    public static class UrlModel {
        public enum UrlType {
            HTML_OLD,
            HTML_MODULE,
            JAVASCRIPT_OLD,
            JAVASCRIPT_MODULE
        }

        public String url;
        public UrlType type;

        public UrlModel() {
        }

        public UrlModel(String urlWithMd5, UrlType type) {
            url = urlWithMd5;
            this.type = type;
        }
    }


    /**
     * 接口请求
     */
    private class TemplateDownloadTask extends AsyncTask<UrlModel, Void, UrlModel> {
        /**
         * Each task builds its own client with the server settings applied by OkHttpUtils.
         */
        private OkHttpClient httpClient = OkHttpUtils.useServerSetting(new OkHttpClient.Builder()).build();

        public TemplateDownloadTask() {

        }

        /**
         * On a non-2xx response, reports the url, the status code and the received-millis header
         * minus the sent-millis header; e.g. sent 1000 and received 1250 give 250. Missing headers
         * default to "0", and non-digit values leave the duration at 0.
         */
        private boolean checkResponse(Response response) {
            boolean isSuccess;
            if (response.isSuccessful()) {
                isSuccess = true;
            } else {
                isSuccess = false;
                String url = response.request().url().toString();
                String code = String.valueOf(response.code());
                String startMillis = response.header("OkHttp-Received-Millis", "0");
                String endMillis = response.header("OkHttp-Sent-Millis", "0");
                long during = 0;
                if (TextUtils.isDigitsOnly(startMillis) && TextUtils.isDigitsOnly(endMillis)) {
                    during = Long.valueOf(startMillis) - Long.valueOf(endMillis);
                }
                ApiErrorHelper.reportError(url, "BE01002", code, during, during, getTag());
            }

            return isSuccess;
        }

        /**
         * Runs the request synchronously on the task's worker thread and returns saveTemplate's
         * result. Exceptions from execute propagate to doInBackground, and the body is closed in
         * finally even when saving throws.
         */
        private boolean downloadModel(UrlModel urlModel) throws Exception {
            Request request = new Request.Builder()
                    .url(urlModel.url)
                    .build();
            Response response = httpClient.newCall(request).execute();
            if (null == response) {
                return false;
            }

            if (!checkResponse(response)) {
                return false;
            }

            try {
                InputStream inputStream = response.body().byteStream();
                return BlogApplication.getInstance().readerStore.saveTemplate(inputStream, urlModel);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                response.body().close();
            }

            return false;
        }

        @Override
        protected UrlModel doInBackground(UrlModel... params) {
            boolean result;
            UrlModel urlModel = params[0];

            try {
                result = downloadModel(urlModel);
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            }

            if (!result) {
                return null;
            } else {
                return urlModel;
            }

        }

        @Override
        protected void onPostExecute(UrlModel urlModel) {
            super.onPostExecute(urlModel);
            // On failure the stored Template is unchanged, so the next buildUrlQueue queues this
            // entry again because the value still differs.
            if (null == urlModel) {
                currentTask = null;
                processNextUrl();
                return;
            } else {
                Template template = DataConfig2.getCurrentTemplate();
                // The first successful download creates the Template, so buildUrlQueue later
                // compares against these saved fields.
                if (null == template) {
                    template = new Template();
                }

                switch (urlModel.type) {
                    case HTML_OLD:
                        template.mOldHtml = urlModel.url;
                        break;
                    case HTML_MODULE:
                        template.mModuleHtml = urlModel.url;
                        break;
                    case JAVASCRIPT_OLD:
                        template.mOldJavascript = urlModel.url;
                        break;
                    case JAVASCRIPT_MODULE:
                        template.mModuleJavascript = urlModel.url;
                        break;
                }

                DataConfig2.setCurrentTemplate(template);

            }


            // currentTask must be cleared first; otherwise the guard in processNextUrl would
            // return and the queue would stall.
            currentTask = null;
            processNextUrl();
        }
    }

}
