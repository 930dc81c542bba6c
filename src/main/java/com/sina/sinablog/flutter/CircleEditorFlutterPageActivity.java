/*
 * Hosts a Flutter circle-editing page, whose route and parameters come from the launching Intent,
 * and uploads a new circle cover for it. A TYPE_CHANGE_CICLE_COVER BlogEvent that carries a
 * MediaInfo starts uploadImage, which shows a progress dialog while ImageUploader runs. A
 * non-empty pid is then sent to Dart on the SinaBasicLibPlugin channel, under a method name made
 * of this page's Boost unique id plus ";img". Cancelling the dialog cancels the request by a tag
 * built from uploadTaskId and uploadMethodName. The activity stays registered on the default
 * EventBus from onCreate until onDestroy.
 */
package com.sina.sinablog.flutter;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.idlefish.flutterboost.containers.BoostFlutterActivity;
import com.sina.sinablog.R;
import com.sina.sinablog.customview.dialog.SinaProgressDialog;
import com.sina.sinablog.models.event.BlogEvent;
import com.sina.sinablog.models.event.EventType;
import com.sina.sinablog.models.jsonui.media.MediaInfo;
import com.sina.sinablog.network.OkHttpUtils;
import com.sina.sinablog.util.ImageUploader;
import com.sina.sinablog.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * Push FlutterPage Activity.
 *
 * @describe: 圈子编辑页
 */
public class CircleEditorFlutterPageActivity extends BoostFlutterActivity {

    private static final String LOG_TAG = "CircleEditor#";
    /**
     * Joined with uploadTaskId as uploadTaskId + "_" + uploadMethodName, which gives
     * "1_uploadImageSync", the tag that cancelUpload passes to OkHttpUtils.
     */
    private String uploadMethodName = "uploadImageSync";
    private int uploadTaskId = 1;
    private String filePath;
    private static final int REQUEST_CODE = 0X1;
    /**
     * Created once in onCreate; its cancel listener aborts the running upload.
     */
    private Dialog progressDialog;

    @Override
    public String getContainerUrl() {
        return getIntent().getStringExtra("url");
    }

    @Override
    public Map getContainerUrlParams() {
        return ( Map ) getIntent().getSerializableExtra("params");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The isRegistered check stops the same instance from being registered a second time.
        if ( !EventBus.getDefault().isRegistered(this) ) {
            EventBus.getDefault().register(this);
        }
        super.onCreate(savedInstanceState);
        if ( progressDialog == null ) {
            progressDialog = SinaProgressDialog.create(CircleEditorFlutterPageActivity.this, "", true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                    cancelUpload();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the bus stops delivering events to a
        // destroyed activity.
        if ( EventBus.getDefault().isRegistered(this) ) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * 收到更换圈子封面事件
     */
    public void onEventMainThread(BlogEvent blogEvent) {
        // Events of every other type are ignored; a cover event is acted on only when its data is
        // a MediaInfo, whose file path is stored and uploaded.
        if ( blogEvent != null ) {
            switch (blogEvent.eventType) {
                case TYPE_CHANGE_CICLE_COVER:
                    Object data = blogEvent.data;
                    if ( data != null && data instanceof MediaInfo ) {
                        filePath = ((MediaInfo)data).getFilePath();
                        uploadImage(filePath);
                    }
                    break;
                default:
                    break;
            }
        }

    }

    private void uploadImage(String filePath) {
        Log.d(LOG_TAG, "onActivityResult: 1.0");
        ImageUploader.UploadCallback uploadCallback = new ImageUploader.UploadCallback() {
            @Override
            public void onStart() {
                Log.d(LOG_TAG, "loading 1.0 pid:");
                showDialog();
            }

            @Override
            public void onFinish() {
                Log.d(LOG_TAG, "loading 2.0 pid:");
                dismissDialog();
            }

            @Override
            public void onSuccess(Object pid) {
                // A String pid is required: a non-empty one goes to Flutter; an empty one shows
                // the error toast and dismisses the dialog through onFinish; any other type only
                // shows the toast.
                if ( pid instanceof String ) {
                    Log.d(LOG_TAG, "onActivityResult: 1.0 pid:" + pid);
                    if ( !TextUtils.isEmpty((String)pid) ) {
                        Log.d(LOG_TAG, "uploadSucc: 2.0 : " + pid);
                        notifyFlutterUploaded((String)pid);
                    } else {
                        showUploadError();
                        onFinish();
                        Log.d(LOG_TAG, "fail: 1.0 pid:" + pid);
                    }
                } else {
                    Log.d(LOG_TAG, "fail: 3.0 pid:");
                    showUploadError();
                }

            }

            @Override
            public void onFail() {
                // A failure is only logged here; this callback shows no toast.
                Log.d(LOG_TAG, "fail: 1.1 pid:");
            }

        };

        ImageUploader.uploadImage(CircleEditorFlutterPageActivity.this, filePath, 4, uploadCallback);
    }

    /**
     * 取消上传
     */
    private void cancelUpload() {
        try {
            // Uses the same tag format as the upload; any exception from the cancel is printed and
            // swallowed, so cancelling the dialog does not crash the page.
            OkHttpUtils.cancelOnMainThread(uploadTaskId + "_" + uploadMethodName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取 FlutterPage ID
     */
    public String getPageUniqueId() {
        // Reads the top container record from FlutterBoost; its id is returned whether or not that
        // container is this activity, and the branch below changes only what is logged.
        com.idlefish.flutterboost.interfaces.IContainerRecord container = com.idlefish.flutterboost.FlutterBoost.instance().containerManager().getCurrentTopRecord();
        if ( container.getContainer() == this ) {
            Log.d(LOG_TAG, "pageUniqueId: " + container.getUniqueId());
        } else {
            Log.d(LOG_TAG, "pageUniqueId: not find");
        }
        return container.getUniqueId();
    }

    /**
     * 构造 FlutterPage Method 例：pageUniqueId;img
     */
    public String buildFlutterMethod(String methodName) {
        // For example, a page id X gives the method name "X;img".
        String flutterMethod = getPageUniqueId() + ";" + methodName;
        Log.d(LOG_TAG, "flutterPageMethod: " + flutterMethod);
        return flutterMethod;
    }

    /**
     * 隐藏 Dialog
     */
    private void dismissDialog() {
        // Skipped while the activity is finishing, and otherwise done only when the dialog exists
        // and is showing.
        if ( !isFinishing() ) {
            if ( progressDialog != null && progressDialog.isShowing() ) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * 回调 pid 结果
     */
    private void notifyFlutterUploaded(String pid) {
        Map pidParams = null;
        // pidParams stays null for an empty pid, so Dart would get the call with null arguments;
        // uploadImage calls this only with a non-empty pid.
        if ( !TextUtils.isEmpty(pid) ) {
            pidParams = new HashMap<>();
            pidParams.put("pid", pid);
        }
        String flutterMethod = buildFlutterMethod("img");
        // No reply callback is passed, so the outcome of the Dart call is not observed.
        SinaBasicLibPlugin.getChannel().invokeMethod(flutterMethod, pidParams);
    }

    /**
     * 显示 Dialog
     */
    private void showDialog() {
        // Shows the dialog only if it is not already visible, so a repeated onStart does not show
        // it twice.
        if ( progressDialog != null && !progressDialog.isShowing() ) {
            progressDialog.show();
        }
    }

    private void showUploadError() {
        Log.d(LOG_TAG, "showUploadError: ");
        // No toast is shown once the activity is finishing.
        if ( isFinishing() ) {
            Log.d(LOG_TAG, "finishing 1.0");
            return;
        }
        ToastUtils.makeShortToast(CircleEditorFlutterPageActivity.this, R.string.toast_upload_img_failed);
    }

}
