/*
 * Uploads a local image file once the login session is usable, and reports progress through a
 * caller-supplied UploadCallback. uploadImage renews cookies when SinaCookieManager says they need
 * it. uploadAfterLogin then requests a ticket, and only after that does doUpload send the file, so
 * the ticket read for portrait uploads has already been requested. Each stage checks
 * activity.isFinishing() and stops without any further callback when it is true. Failures show a
 * toast and, on session errors, log the user out and open the login or main screen.
 */
package com.sina.sinablog.util;

import android.app.Activity;
import android.text.TextUtils;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.models.jsondata.DataPicUpload;
import com.sina.sinablog.network.FileUploader;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.cookie.SinaCookieManager;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.account.LoginManager;
import com.sina.sinablog.utils.MimeUtils;
import com.sina.sinablog.utils.ToastUtils;

import java.io.File;

public class ImageUploader {
    /**
     * Upload kinds chosen by the type argument; doUpload picks the FileUploader call from these,
     * and any other value uploads nothing.
     */
    public static final int TYPE_PORTRAIT = 1;
    public static final int TYPE_IMAGE = 2;
    public static final int TYPE_BLOG_IMAGE = 3;
    public static final int TYPE_ALT_IMAGE = 4;

    private static final String UPLOAD_REQUEST_NAME = "uploadImageSync";
    private static final String TAG = "w";
    static String getTag() {
        return TAG;
    }

    /**
     * onStart runs once before any session or ticket work, and onSuccess or onFail report the
     * upload result. onFinish ends the upload and is also called alone on the renewal and ticket
     * failure paths, where onFail is not called.
     */
    public interface UploadCallback {
        void onStart();

        void onSuccess(Object response);

        void onFail();

        void onFinish();
    }

    public static void uploadImage(final Activity activity, final String path,
                                    int type, final UploadCallback callback) {
        // An empty or null path shows a toast and returns before onStart, so the callback receives
        // no call at all.
        if (TextUtils.isEmpty(path)) {
            ToastUtils.makeShortToast(BlogApplication.getInstance(), R.string.img_file_not_found);
            return;
        }

        if (SinaCookieManager.getInstance().shouldRenewCookies(null)) {
            callback.onStart();
            SinaCookieManager.getInstance().renewSessionWithCallback(new SinaCookieManager.RenewCallback() {

                @Override
                public void onSuccess() {
                    if (activity.isFinishing()) {
                        return;
                    }
                    uploadAfterLogin(activity, path, type, callback);
                }

                // The handling below is posted with runOnUiThread, so the toast and the activity
                // start run on the UI thread.
                @Override
                public void onFailure(final boolean needLogin) {
                    if (activity.isFinishing()) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // needLogin logs the user out and opens the login or main screen,
                            // while otherwise only a network error toast is shown; either way
                            // onFinish is called without onFail.
                            if (needLogin) {
                                LoginManager.getInstance().logout(true);
                                callback.onFinish();
                                ActivityNavigator.startLoginOrMain(activity, false);
                            } else {
                                callback.onFinish();
                                ToastUtils.makeShortToast(BlogApplication.getInstance(), R.string.common_network_error);
                            }
                        }
                    });
                }
            });
        } else {
            callback.onStart();
            uploadAfterLogin(activity, path, type, callback);
        }
    }

    private static void uploadAfterLogin(final Activity activity, final String path, final int type,
                                         final UploadCallback callback) {
        LoginManager.getInstance().requestTicket(new LoginManager.TicketCallback() {
            @Override
            public void onTicketFail(int errorCode, boolean isLogin, boolean isS10002) {
                // A ticket failure with isLogin false still goes on to doUpload, so a portrait URL
                // is then built from whatever getTicket() returns.
                if (activity.isFinishing()) {
                    return;
                }
                //继续上传
                if (!isLogin) {
                    doUpload(activity, path, type, callback);
                    return;
                }
                // The session is no longer valid, so the upload does not start and onFinish is
                // called once here.
                callback.onFinish();
                ToastUtils.makeShortToast(BlogApplication.getInstance(), R.string.result_code_S10002);
                LoginManager.getInstance().logout(true);
                ActivityNavigator.startLoginOrMain(activity, false);
            }

            @Override
            public void onTicketSuccess(String s) {
                if (activity.isFinishing()) {
                    return;
                }
                doUpload(activity, path, type, callback);
            }
        });
    }

    /**
     * Builds the result callback, then sends the file with the FileUploader method matching type.
     * An exception while setting up or starting the upload is only printed, so the caller has seen
     * onStart but gets no onFinish.
     */
    private static void doUpload(final Activity activity, final String path, final int type, final UploadCallback callback) {
        try {
            FileUploader.PicUploadCallback uploadCallback = new FileUploader.PicUploadCallback(UPLOAD_REQUEST_NAME, TAG) {
                // Success is passed on even when the activity is finishing, unlike the failure
                // path, and onFinish follows onSuccess.
                @Override
                public void onRequestSucc(Object obj) {
                    Logger.debug(String.valueOf(getTag()), "upload_image : " + obj);
                    callback.onSuccess(obj);
                    callback.onFinish();
                }

                @Override
                public void onRequestFail(ResponseResult<DataPicUpload> errorResponse) {
                    Logger.error(String.valueOf(getTag()), "upload image onRequestFail : " + errorResponse.getTag());

                    // A finishing activity skips the toasts and also the onFail and onFinish calls
                    // below.
                    if (activity.isFinishing()) return;

                    // For code -21001 the response tag picks the message: an empty tag gives a
                    // generic failure toast, "timeout" gives a timeout toast, and a tag starting
                    // with '-' is looked up in the switch; any other tag shows no toast.
                    if (-21001 == errorResponse.getCode()) {
                        String errorCode = errorResponse.getTag();

                        if (TextUtils.isEmpty(errorCode)) {
                            ToastUtils.makeShortToast(activity, R.string.toast_upload_img_failed);
                        } else {
                            if ("timeout".equals(errorCode)) {
                                ToastUtils.makeShortToast(activity, R.string.toast_upload_img_timeout);
                            } else if (errorCode.startsWith("-")) {
                                // Only the listed tags show a toast, so "-10" shows the
                                // out-of-range message and an unlisted "-3" shows nothing; onFail
                                // and onFinish still follow.
                                switch (errorCode) {
                                    case "-1":
                                    case "-6":
                                    ToastUtils.makeShortToast(activity, R.string.result_code_S10002);
                                        break;
                                    case "-4":
                                        ToastUtils.makeShortToast(activity, R.string.upload_error_file_lost_exception);
                                        break;
                                    case "-10":
                                        ToastUtils.makeShortToast(activity, R.string.upload_error_file_out_of_range);
                                        break;
                                    case "-11":
                                    case "-8":
                                        ToastUtils.makeShortToast(activity, R.string.common_network_error);
                                        break;
                                }
                            }
                        }
                    } else if (-21000 == errorResponse.getCode()) {
                        ToastUtils.makeShortToast(activity, R.string.common_network_disconnect);
                    }
                    callback.onFail();
                    callback.onFinish();
                }
            };

            uploadCallback.setIsMainThread(true);

            File file = new File(path);
            Logger.debug(TAG, "拍照文件存在: " + file.exists() + " " + file.getAbsolutePath());
            // Portrait uploads carry the current ticket in their URL and always send the file as
            // tmp.jpg. TYPE_BLOG_IMAGE and TYPE_ALT_IMAGE make the same call, and the non-portrait
            // kinds keep the file's own name.
            if (type == TYPE_PORTRAIT) {
                uploadCallback.setUrl("https://upload.example/upload_portrait.php?product=blog&apply_all=0&ticket="
                        + LoginManager.getInstance().getTicket());
                FileUploader.uploadFileWithName(uploadCallback, file, MimeUtils.getMimeType(file), "tmp.jpg", true, false);
            } else if (type == TYPE_IMAGE) {
                FileUploader.uploadFile(uploadCallback, file, MimeUtils.getMimeType(file), file.getName());
            } else if (type == TYPE_BLOG_IMAGE) {
                FileUploader.uploadFileWithFlag(uploadCallback, file, MimeUtils.getMimeType(file), file.getName(), true);
            } else if (type == TYPE_ALT_IMAGE) {
                FileUploader.uploadFileWithFlag(uploadCallback, file, MimeUtils.getMimeType(file), file.getName(), true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
