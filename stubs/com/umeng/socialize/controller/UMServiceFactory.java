// Stand-in for the Umeng social SDK 4.x (com.umeng.socialize, not served by any registry): makes the
// share service for a descriptor; SocializeServiceImpl is the service.
package com.umeng.socialize.controller;

import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.impl.SocializeServiceImpl;

public final class UMServiceFactory {
    private UMServiceFactory() {
    }

    public static UMSocialService getUMSocialService(String descriptor) {
        return new SocializeServiceImpl(new SocializeEntity(descriptor));
    }
}
