// Stand-in for the Umeng social SDK 4.x (com.umeng.socialize, not served by any registry): the share
// configuration. No platform's sign-in handler is added by the app, so getSsoHandler finds none.
package com.umeng.socialize.bean;

import android.content.Context;

import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.List;

public class SocializeConfig {
    private static final SocializeConfig DEFAULT = new SocializeConfig();
    private static SHARE_MEDIA selectedPlatform;

    private final List<SHARE_MEDIA> platforms = new ArrayList<>();
    private final List<CallbackConfig.ICallbackListener> listeners = new ArrayList<>();
    private boolean syncUserInfo;

    public static SocializeConfig getSocializeConfig() {
        return DEFAULT;
    }

    public static void setSelectedPlatfrom(SHARE_MEDIA platform) {
        selectedPlatform = platform;
    }

    public List<SHARE_MEDIA> getPlatforms() {
        return platforms;
    }

    /** The share board's platforms: none can share here. */
    public List<SnsPlatform> getAllPlatforms(Context context, UMSocialService service) {
        return new ArrayList<>();
    }

    public UMSsoHandler getSsoHandler(int requestCode) {
        return null;
    }

    public boolean isSyncUserInfo() {
        return syncUserInfo;
    }

    public boolean registerListener(CallbackConfig.ICallbackListener listener) {
        return listeners.add(listener);
    }

    public boolean registerListener(CallbackConfig.ICallbackListener listener, int startCallbackId) {
        return listeners.add(listener);
    }

    public boolean unregisterListener(CallbackConfig.ICallbackListener listener) {
        return listeners.remove(listener);
    }

    public void cleanListeners() {
        listeners.clear();
    }
}
