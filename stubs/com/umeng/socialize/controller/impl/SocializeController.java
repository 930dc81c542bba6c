// Stand-in for the Umeng social SDK 4.x (com.umeng.socialize, not served by any registry): the base of
// GuardedSocializeController, whose requests go to Umeng's server. That server can't be reached here:
// the service is never available, every request answers MultiStatus.UNAVAILABLE (-104) and fetches
// give nothing.
package com.umeng.socialize.controller.impl;

import android.content.Context;

import com.umeng.socialize.bean.MultiStatus;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SNSPair;
import com.umeng.socialize.bean.SnsAccount;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.UMComment;
import com.umeng.socialize.bean.UMToken;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMediaObject;

import java.util.HashMap;

import social.platform.api.result.AccountResult;
import social.platform.api.result.FetchUserResult;
import social.platform.api.result.FriendsResult;

/**
 * Each listener-taking request answers before returning, on the caller's thread: onStart first,
 * then onComplete with UNAVAILABLE. The entity reported is the one this controller was built with,
 * not a server copy. fetchComments gives a null list, and fetchShareData gives an empty, non-null
 * map.
 */
public class SocializeController {
    static final int UNAVAILABLE = MultiStatus.UNAVAILABLE;

    protected final SocializeEntity entity;

    public SocializeController(SocializeEntity entity) {
        this.entity = entity;
    }

    public SocializeEntity getEntity() {
        return entity;
    }

    protected boolean isAvailable(Context context) {
        return false;
    }

    private void unavailable(SocializeListeners.SocializeClientListener listener) {
        if (listener != null) {
            listener.onStart();
            listener.onComplete(UNAVAILABLE, entity);
        }
    }

    /**
     * The platforms argument is ignored here, so the listener hears exactly what fetchShareData
     * reports.
     */
    public void loadMediaInfo(Context context, SHARE_MEDIA[] platforms, SocializeListeners.UMDataListener listener) {
        fetchShareData(context, listener);
    }

    public void fetchShareData(Context context, SocializeListeners.UMDataListener listener) {
        if (listener != null) {
            listener.onStart();
            listener.onComplete(UNAVAILABLE, new HashMap<String, Object>());
        }
    }

    protected void unbindAllPlatforms(Context context, SocializeListeners.SocializeClientListener listener) {
        unavailable(listener);
    }

    protected void unbindPlatforms(Context context, SocializeListeners.SocializeClientListener listener) {
        unavailable(listener);
    }

    protected void unbindPlatform(Context context, SHARE_MEDIA platform, SocializeListeners.SocializeClientListener listener) {
        unavailable(listener);
    }

    protected void syncEntity(Context context, SocializeListeners.SocializeClientListener listener) {
        unavailable(listener);
    }

    protected void refreshEntity(Context context, SocializeListeners.SocializeClientListener listener) {
        unavailable(listener);
    }

    protected void loadPlatformAccount(Context context, SHARE_MEDIA platform, SocializeListeners.SocializeClientListener listener) {
        unavailable(listener);
    }

    protected void addAccount(Context context, SnsAccount account, SocializeListeners.SocializeClientListener listener) {
        unavailable(listener);
    }

    public void loginWithToken(Context context, UMToken token, SocializeListeners.SocializeClientListener listener) {
        unavailable(listener);
    }

    /**
     * The flag is dropped in this stub; no logging setting is kept.
     */
    protected void setLogEnabled(Context context, boolean enabled) {
    }

    public void postComment(Context context, UMComment comment, SocializeListeners.MulStatusListener listener, SHARE_MEDIA... platforms) {
        if (listener != null) {
            listener.onStart();
            listener.onComplete(new MultiStatus(UNAVAILABLE), UNAVAILABLE, entity);
        }
    }

    protected void fetchComments(Context context, long time, SocializeListeners.FetchCommetsListener listener) {
        if (listener != null) {
            listener.onStart();
            listener.onComplete(UNAVAILABLE, null, entity);
        }
    }

    public MultiStatus getSnsPairInfo(Context context, SNSPair platform, String... keys) {
        return new MultiStatus(UNAVAILABLE);
    }

    public FriendsResult getFriends(Context context, SHARE_MEDIA platform, String appId) {
        return null;
    }

    public AccountResult fetchPlatformData(Context context, SNSPair platform) {
        return null;
    }

    public FetchUserResult getUserInfo(Context context) {
        return null;
    }

    public String uploadImage(Context context, UMediaObject media, String platformContent) {
        return "";
    }

    public int getStatusCode(Context context) {
        return UNAVAILABLE;
    }

    public int getEntityStatusCode(Context context) {
        return UNAVAILABLE;
    }
}
