// Stand-in for the Umeng social SDK 4.x (com.umeng.socialize, not served by any registry): the listeners
// of the service's requests.
package com.umeng.socialize.controller.listener;

import android.os.Bundle;

import com.umeng.socialize.bean.MultiStatus;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SnsAccount;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.SocializeUser;
import com.umeng.socialize.bean.UMComment;
import com.umeng.socialize.exception.SocializeException;

import java.util.List;
import java.util.Map;

public interface SocializeListeners {

    interface SnsPostListener {
        void onStart();

        void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity);
    }

    interface UMAuthListener {
        void onError(SocializeException e, SHARE_MEDIA platform);
    }

    interface UMDataListener {
        void onStart();

        void onComplete(int status, Map<String, Object> info);
    }

    interface FetchFriendsListener {
        void onStart();

        void onComplete(int status, List<SnsAccount> friends);
    }

    interface FetchUserListener {
        void onStart();

        void onComplete(int status, SocializeUser user);
    }

    interface MulStatusListener {
        void onStart();

        void onComplete(MultiStatus status, int stCode, SocializeEntity entity);
    }

    interface SocializeClientListener {
        void onStart();

        void onComplete(int status, SocializeEntity entity);
    }

    interface FetchCommetsListener {
        void onStart();

        void onComplete(int status, List<UMComment> comments, SocializeEntity entity);
    }

    interface PlatformListener {
    }

    interface UMShareBoardListener {
        void onShow();

        void onDismiss();
    }
}
