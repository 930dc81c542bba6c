/*
 * Decides how a user's name and avatar are shown, with special handling only when the given uid
 * equals the logged-in uid from BlogApplication. For that user, getDisplayName swaps in the nick
 * saved in UserInfoSP. appendConfigSuffix and loadImage add the remote avatar version from
 * DataConfig2 to the URL. loadImage also gives Glide a signature built from the self avatar
 * version, so a new version maps to a new cache key. Every other case in loadImage loads the URL
 * as given: as a network address or as a local file.
 */
package com.sina.sinablog.util;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.config.DataConfig2;
import com.sina.sinablog.models.jsonui.UserInfo;
import com.sina.sinablog.ui.account.UserInfoSP;

import java.io.File;

public class DisplayUtil {

    /**
     * Shows the locally stored nick for the current user, else originName. getLoginUid() must not
     * be null, since equals is called on it.
     */
    public static String getDisplayName(String originName, String uid) {
        String name = originName;
        if (!TextUtils.isEmpty(uid) && BlogApplication.getInstance().getLoginUid().equals(uid)) {
            UserInfo info = UserInfoSP.getInstance().loadUserInfo();
            String userName = null == info ? null : info.getUser_nick();
            if (!TextUtils.isEmpty(userName)) {
                name = userName;
            }
        }
        return name;
    }

    /**
     * Example: url "avatar" with version "7" for the logged-in uid gives "avatar/7". For another
     * uid, an empty uid or an empty version, the url comes back unchanged.
     */
    public static String appendConfigSuffix(String url, String uid) {
        String filePath = url;
        if (!TextUtils.isEmpty(uid) && BlogApplication.getInstance().getLoginUid().equals(uid)) {
            String version = DataConfig2.getRemoteAvatarVersion();
            if (!TextUtils.isEmpty(version)) {
                filePath += "/" + version;
            }
        }
        return filePath;
    }

    public static void loadAvatar(com.bumptech.glide.RequestManager requestManager,
                                  com.bumptech.glide.load.Transformation<Bitmap> transformation,
                                  ImageView imageView, String url, String uid, int placeholderId) {
        // uid goes straight into equals without the emptiness check the other methods use, so a
        // null uid just selects the non-self path.
        loadImage(requestManager, transformation, imageView, BlogApplication.getInstance().getLoginUid().equals(uid), url, placeholderId);
    }

    public static void loadImage(com.bumptech.glide.RequestManager requestManager,
                                 com.bumptech.glide.load.Transformation<Bitmap> transformation,
                                 ImageView imageView,
                                 boolean isSelf, String url, int placeholderId) {
        // With a version set, the self path loads url + "/" + version and returns before the
        // branches below.
        if (isSelf) {
            String version = DataConfig2.getRemoteAvatarVersion();
            if (!TextUtils.isEmpty(version)) {
                // The long becomes the signature's date-modified value while the mime type and
                // orientation stay fixed. Changing only this number is enough to stop Glide from
                // reusing a cached self avatar.
                long versionName = DataConfig2.getSelfAvatarVersion();
                requestManager.load(url + "/" + version)
                        .signature(new com.bumptech.glide.signature.MediaStoreSignature("image/*", versionName, 0))
                        .placeholder(placeholderId)
                        .bitmapTransform(transformation)
                        .dontAnimate()
                        .into(imageView);
                return;
            }
        }
        try {
            // Strings accepted by DeviceUtils.isHttpUrl load as URLs and any other non-empty value
            // is read as a file path. An empty url starts no request, so the view keeps whatever
            // it showed before, not even the placeholder.
            if (DeviceUtils.isHttpUrl(url)) {
                requestManager.load(url)
                        .placeholder(placeholderId)
                        .bitmapTransform(transformation)
                        .dontAnimate()
                        .into(imageView);
            } else if (!TextUtils.isEmpty(url)) {
                requestManager.load(new File(url))
                        .placeholder(placeholderId)
                        .bitmapTransform(transformation)
                        .dontAnimate()
                        .into(imageView);
            }
        } catch (Exception e) {
        }
    }
}
