/*
 * Keeps the app's push registration ID and uploads it to the blog server, with retries. A single
 * shared instance must get init before use, which builds the request objects and their callbacks.
 * onAidChange and reUploadFailedAid feed the stored ID into pushSetAid. The callback then either
 * marks the upload as done or calls pushSetAid again until the attempt counter reaches three. The
 * result flag lives in DataConfig2, so a later reUploadFailedAid can retry, and setMyToken sends
 * the token separately for users who are not guests.
 */
package com.sina.sinablog.push;

import android.content.Context;
import android.text.TextUtils;

import com.sina.sinablog.config.DataConfig2;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.PushRegRequest;
import com.sina.sinablog.network.SetMyTokenService;
import com.sina.sinablog.ui.account.LoginManager;
import com.sina.sinablog.util.Logger;

public class SpnsClientHelper {

    private static final String TAG = "SpnsClientHelper";
    private static final String TAG_ = TAG + "_";

    private static SpnsClientHelper sInstance;
    private PushRegRequest mRequest = null;
    private SetMyTokenService mTokenRequest = null;
    private String aid = null;
    private Context mCtx;
    private PushRequestListenerImpl mRequestListener;
    private SetMyTokenService.SetMyTokenRequest mTokenRequestListener;
    /**
     * Attempts made in the current upload round; reset on success and by reUploadFailedAid.
     */
    private int mUploadCount;

    private SpnsClientHelper() {
    }

    public static SpnsClientHelper getsInstance() {
        if (sInstance == null) {
            synchronized (SpnsClientHelper.class) {
                if (sInstance == null) {
                    sInstance = new SpnsClientHelper();
                }
            }
        }
        return sInstance;
    }

    public String getAid() {
        return aid;
    }

    /**
     * Must run before any upload, since mRequest and mTokenRequest stay null until here.
     */
    public void init(Context context) {
        this.mCtx = context;
        mRequest = new PushRegRequest();
        mTokenRequest = new SetMyTokenService();
        mRequestListener = new PushRequestListenerImpl(TAG);
        mTokenRequestListener = new SetMyTokenService.SetMyTokenRequest(TAG_);
    }

    public void onAidChange(String token) {
        // An unchanged ID causes no upload.
        if (token.equals(aid)) {
            return;
        }
        setAid(token);
        // Before init there is no request object, so the ID is only stored.
        if (mRequest != null) {
            String aid = getAid();
            pushSetAid(aid);
        }
    }

    public void onPushMsg(PushData msg) {
        PushAlertManager.getInstance(mCtx).notifyPushAlert(msg);
    }

    class PushRequestListenerImpl extends PushRegRequest.PushRegCallback {

        public PushRequestListenerImpl(Object tag) {
            super(tag);
        }

        @Override
        public void onRequestSucc(Object data) {
            Logger.debug(TAG, "Push setAid onRequestSucc obj = " + data);
            mUploadCount = 0;
            DataConfig2.setUploadPushTokenResult(true);
        }

        @Override
        public void onRequestFail(ResponseResult<PushRegResult> response) {
            Logger.error(TAG, "Push setAid onFailure e = " + response);
            // Retries with the ID saved in DataConfig2, not with the one that failed; pushSetAid
            // stops the round after three attempts in total.
            pushSetAid(DataConfig2.getPushAid());
        }
    }

    public void pushSetAid(String token) {
        if (!TextUtils.isEmpty(token)) {
            // at most three upload attempts before marking the upload as failed
            if (mUploadCount < 3) {
                // Example: the first call takes the count from 0 to 1, and two failed retries
                // bring it to 3, so the next failure sets the result flag to false instead of
                // registering again.
                mUploadCount++;
                mRequest.register(mRequestListener, token);
            } else {
                DataConfig2.setUploadPushTokenResult(false);
            }
        }
    }

    public void reUploadFailedAid() {
        mUploadCount = 0;
        // Retries only when the last round ended in failure; the counter is reset first, so a full
        // three attempts are available.
        if (!DataConfig2.isUploadPushTokenResult()) {
            pushSetAid(DataConfig2.getPushAid());
        }
    }

    public void setAid(String token) {
        this.aid = token;
        DataConfig2.setPushAid(token);
    }

    public void setMyToken(String token) {
        if (mTokenRequest != null) {
            // Empty tokens and guest users are skipped.
            if (!TextUtils.isEmpty(token) && !LoginManager.getInstance().isGuest()) {
                mTokenRequest.fetch(mTokenRequestListener, token);
            }
        }
    }

    /**
     * Registers the token with a platform name and push version through registerPush; its callback
     * ignores both outcomes, so this path has no retries and leaves the counter and result flag
     * untouched.
     */
    public void pushSetAid(String platform, String token, int pushVer) {
        if (!TextUtils.isEmpty(token)) {
            mRequest.registerPush(new PushRegRequest.PushRegCallback(TAG) {
                @Override
                public void onRequestFail(ResponseResult<PushRegResult> response) {
                }

                @Override
                public void onRequestSucc(Object data) {
                }

            }, platform, token, pushVer);
        }
    }
}
