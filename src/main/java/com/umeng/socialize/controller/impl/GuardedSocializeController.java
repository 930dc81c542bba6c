/*
 * Puts SocializeController calls behind isAvailable(context). When the check passes, an override
 * forwards to the superclass unchanged; when it fails, it answers locally without calling the
 * superclass. The failure answer follows the return shape: listener methods get -104 with the
 * entity or an empty map, MultiStatus gets -104, int status methods -102, object results null,
 * uploadImage "". The unbind, comment, sync and log overrides forward with no check at all.
 */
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
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.UMediaObject;

import social.platform.api.result.AccountResult;
import social.platform.api.result.FetchUserResult;
import social.platform.api.result.FriendsResult;

import java.util.HashMap;

/**
 * Adds no state of its own, only the branch on isAvailable. Every failure answer is produced on
 * the calling thread before the method returns.
 */
public class GuardedSocializeController extends SocializeController {

    /**
     * Passes the entity straight to the superclass; nothing else is set up here.
     */
    public GuardedSocializeController(SocializeEntity entity) {
        super(entity);
    }

    /**
     * When isAvailable fails, nothing is called and the listener never hears back, unlike the other guarded
     * listener methods here, which report -104.
     */
    public void loadMediaInfo(Context context, SHARE_MEDIA[] platforms, SocializeListeners.UMDataListener listener) {
        if (isAvailable(context)) {
            super.loadMediaInfo(context, platforms, listener);
        }
    }

    /**
     * Forwards without an isAvailable check, so the superclass alone decides the outcome and what
     * the listener hears.
     */
    protected void unbindAllPlatforms(final Context context,
            final SocializeListeners.SocializeClientListener listener) {
        super.unbindAllPlatforms(context, listener);
    }

    /**
     * Unguarded as well, and the listener is passed through as given.
     */
    protected void unbindPlatforms(final Context context,
            final SocializeListeners.SocializeClientListener listener) {
        super.unbindPlatforms(context, listener);
    }

    protected void setLogEnabled(Context context, boolean enabled) {
        super.setLogEnabled(context, enabled);
    }

    /**
     * Unguarded; the platforms array is passed through as given, even when empty.
     */
    public void postComment(final Context context, final UMComment comment,
            final SocializeListeners.MulStatusListener listener, final SHARE_MEDIA... platforms) {
        super.postComment(context, comment, listener, platforms);
    }

    @Override
    public MultiStatus getSnsPairInfo(Context context, SNSPair platform,
            String... keys) {
        if (isAvailable(context)) {
            // A null result from the superclass is turned into status -102 and a failed isAvailable check
            // into -104, so callers never get null from this method.
            MultiStatus status = super.getSnsPairInfo(context, platform, keys);
            if (status == null) {
                status = new MultiStatus(-102);
            }
            return status;
        } else {
            return new MultiStatus(-104);
        }
    }

    @Override
    public FriendsResult getFriends(Context context,
            SHARE_MEDIA platform, String appId) throws SocializeException {
        // null on failure, so callers must test for null. A SocializeException can only come from
        // the superclass call, never from this branch.
        if (isAvailable(context)) {
            return super.getFriends(context, platform, appId);
        } else {
            return null;
        }
    }

    protected void syncEntity(Context context, SocializeListeners.SocializeClientListener listener) {
        super.syncEntity(context, listener);
    }

    @Override
    public AccountResult fetchPlatformData(Context context,
            SNSPair platform) {
        // Like getFriends, a failed check gives null rather than an empty result.
        if (isAvailable(context)) {
            return super.fetchPlatformData(context, platform);
        } else {
            return null;
        }
    }

    @Override
    public FetchUserResult getUserInfo(Context context)
            throws SocializeException {
        // A failed check gives null without throwing, even though the signature declares
        // SocializeException.
        if (isAvailable(context)) {
            return super.getUserInfo(context);
        } else {
            return null;
        }
    }

    /**
     * Returns an empty string, not null, when isAvailable fails.
     */
    @Override
    public String uploadImage(Context context, UMediaObject media,
            String platformContent) {
        // The superclass result is passed through as it is; only the failure branch is fixed to
        // "".
        if (isAvailable(context)) {
            return super.uploadImage(context, media, platformContent);
        } else {
            return "";
        }
    }

    /**
     * Returns -102, not -104, when isAvailable fails.
     */
    @Override
    public int getStatusCode(Context context) {
        if (isAvailable(context)) {
            return super.getStatusCode(context);
        } else {
            return -102;
        }
    }

    /**
     * Returns -102, not -104, when isAvailable fails.
     */
    @Override
    public int getEntityStatusCode(Context context) {
        // Same shape as getStatusCode: the superclass value is passed through, and -102 stands for
        // a failed check.
        if (isAvailable(context)) {
            return super.getEntityStatusCode(context);
        } else {
            return -102;
        }
    }

    /**
     * No isAvailable check here; the time argument is passed before the listener.
     */
    protected void fetchComments(final Context context, final long time,
            final SocializeListeners.FetchCommetsListener listener) throws SocializeException {
        super.fetchComments(context, time, listener);
    }

    /**
     * The listener must be non-null: the failure branch calls it without a check, unlike loadPlatformAccount.
     */
    protected void unbindPlatform(Context context, SHARE_MEDIA platform,
            SocializeListeners.SocializeClientListener listener) {
        if (isAvailable(context)) {
            super.unbindPlatform(context, platform, listener);
        } else {
            listener.onComplete(-104, entity);
        }
    }

    protected void loadPlatformAccount(Context context, SHARE_MEDIA platform,
            SocializeListeners.SocializeClientListener listener) {
        // The check runs before the superclass call, so a failed check never reaches the
        // superclass.
        if (isAvailable(context)) {
            super.loadPlatformAccount(context, platform, listener);
        } else {
            // Here a null listener is allowed, and a failed isAvailable check then reports nothing.
            if (listener != null) {
                listener.onComplete(-104, entity);
            }
        }
    }

    /**
     * The listener must be non-null: the failure branch calls it without a check.
     */
    protected void addAccount(Context context, SnsAccount sp,
            SocializeListeners.SocializeClientListener listener) {
        if (isAvailable(context)) {
            super.addAccount(context, sp, listener);
        } else {
            listener.onComplete(-104, entity);
        }
    }

    /**
     * The listener must be non-null: the failure branch calls it without a check.
     */
    protected void refreshEntity(Context context,
            SocializeListeners.SocializeClientListener listener) {
        if (isAvailable(context)) {
            super.refreshEntity(context, listener);
        } else {
            listener.onComplete(-104, entity);
        }
    }

    /**
     * The listener must be non-null: the failure branch calls it without a check.
     */
    public void loginWithToken(Context context,
            UMToken umToken, SocializeListeners.SocializeClientListener listener) {
        if (isAvailable(context)) {
            super.loginWithToken(context, umToken, listener);
        } else {
            listener.onComplete(-104, entity);
        }
    }

    /**
     * On failure the listener gets -104 with an empty map, never null.
     */
    public void fetchShareData(Context context, SocializeListeners.UMDataListener listener) {
        // A listener gets exactly one answer either way, from the superclass or from the failure
        // branch.
        if (isAvailable(context)) {
            super.fetchShareData(context, listener);
        } else {
            // A new HashMap each time, so one call's map is never shared with another's.
            listener.onComplete(-104, new HashMap<>());
        }
    }

}
