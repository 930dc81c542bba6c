// Stand-in for the Umeng social SDK 4.x (com.umeng.socialize, not served by any registry): what is
// shared under one descriptor: text, media, share type and the entity's own configuration.
package com.umeng.socialize.bean;

import android.content.Context;

import com.umeng.socialize.media.UMediaObject;

import java.util.EnumMap;
import java.util.Map;

public class SocializeEntity {
    private static final Map<SHARE_MEDIA, String> APP_WEB_SITES = new EnumMap<>(SHARE_MEDIA.class);

    public final String mDescriptor;
    public String mCustomID;
    private String shareContent;
    private String nickName;
    private UMediaObject media;
    private ShareType shareType;
    private SocializeConfig config;

    public SocializeEntity(String descriptor) {
        this.mDescriptor = descriptor;
    }

    public static void setAppWebSite(SHARE_MEDIA media, String url) {
        APP_WEB_SITES.put(media, url);
    }

    public String getShareContent() {
        return shareContent;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public UMediaObject getMedia() {
        return media;
    }

    public void setMedia(UMediaObject media) {
        this.media = media;
    }

    public void setShareType(ShareType shareType) {
        this.shareType = shareType;
    }

    public SocializeConfig getEntityConfig() {
        return config;
    }

    public void setConfig(SocializeConfig config) {
        this.config = config;
    }

    /** Share statistics go to the SDK's server, which can't be reached here: nothing is recorded. */
    public void addStatisticsData(Context context, SHARE_MEDIA platform, int action) {
    }
}
