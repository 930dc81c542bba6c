// Stand-in for the Umeng social SDK 4.x (com.umeng.socialize, not served by any registry): the share
// actions. No platform can be shared to from here: each action tells its listener that it failed with
// MultiStatus.UNAVAILABLE, and no share board or dialog opens.
package com.umeng.socialize.controller.impl;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.bean.MultiStatus;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.UMShareMsg;
import com.umeng.socialize.controller.listener.SocializeListeners;

/**
 * Each post-style action calls its listener at once, on the caller's thread and before returning:
 * onStart first, then onComplete with UNAVAILABLE and a null entity. The SDK, by contrast, sends
 * the share. The setup, image, board, dialog and release calls do nothing, and isInitialized is
 * always false.
 */
final class ShareActions {
    private ShareActions() {
    }

    private static void failed(SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
        if (listener != null) {
            listener.onStart();
            listener.onComplete(platform, MultiStatus.UNAVAILABLE, null);
        }
    }

    static void setup(Context context) {
    }

    static void shareImage(Activity activity, String imageUrl, byte[] imageBitmapByte) {
    }

    static void shareImageToPlatform(Activity activity, SHARE_MEDIA platform, String imageUrl, byte[] imageBitmapByte) {
    }

    static void postToPlatform(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
        failed(platform, listener);
    }

    static void postToPlatforms(Context context, SocializeListeners.MulStatusListener listener, SHARE_MEDIA... platforms) {
        if (listener != null) {
            listener.onStart();
            listener.onComplete(new MultiStatus(MultiStatus.UNAVAILABLE), MultiStatus.UNAVAILABLE, null);
        }
    }

    static void directShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
        failed(platform, listener);
    }

    static void postImage(Context context, String content, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
        failed(platform, listener);
    }

    static void postWithContent(Context context, String content, String title, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
        failed(platform, listener);
    }

    static void shareMessage(Context context, String smsText, String title, UMShareMsg shareMsg, SocializeListeners.SnsPostListener listener) {
        failed(SHARE_MEDIA.SMS, listener);
    }

    static void openShareDialog(Activity activity, SocializeListeners.SnsPostListener listener) {
        // No platform has been chosen, so the listener gets a null platform here.
        failed(null, listener);
    }

    static void openShareBoard(SocializeListeners.UMShareBoardListener listener) {
    }

    static void setDialogEnabled(Activity activity, boolean enabled) {
    }

    static void reset() {
    }

    static void release(Context context) {
    }

    static boolean isInitialized() {
        return false;
    }
}
