package com.umeng.socialize.controller.d;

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

import f.o.b.a.j_2;
import f.o.b.a.m;
import f.o.b.a.z;

import java.util.HashMap;

public class b extends a {

    public b(SocializeEntity entity) {
        super(entity);
    }

    /**
     * When b0 fails, nothing is called and the listener never hears back, unlike the other guarded
     * listener methods here, which report -104.
     */
    public void B(Context context, SHARE_MEDIA[] platforms, SocializeListeners.UMDataListener listener) {
        if (b0(context)) {
            e.B(context, platforms, listener);
        }
    }

    protected void E(final Context context,
            final SocializeListeners.SocializeClientListener listener) {
        d.E(context, listener);
    }

    protected void J(final Context context,
            final SocializeListeners.SocializeClientListener listener) {
        d.J(context, listener);
    }

    protected void W(Context context, boolean enabled) {
        c_3.W(context, enabled);
    }

    public void Z(final Context context, final UMComment comment,
            final SocializeListeners.MulStatusListener listener, final SHARE_MEDIA... platforms) {
        c_3.Z(context, comment, listener, platforms);
    }

    @Override
    public MultiStatus d0(Context context, SNSPair platform,
            String... keys) {
        if (b0(context)) {
            // A null result from the superclass is turned into status -102 and a failed b0 check
            // into -104, so callers never get null from this method.
            MultiStatus status = super.d0(context, platform, keys);
            if (status == null) {
                status = new MultiStatus(-102);
            }
            return status;
        } else {
            return new MultiStatus(-104);
        }
    }

    @Override
    public m e0(Context context,
            SHARE_MEDIA platform, String platformContent) throws SocializeException {
        if (b0(context)) {
            return super.e0(context, platform, platformContent);
        } else {
            return null;
        }
    }

    protected void f(Context context, SocializeListeners.SocializeClientListener listener) {
        d.f(context, listener);
    }

    @Override
    public z f0(Context context,
            SNSPair platform) {
        if (b0(context)) {
            return super.f0(context, platform);
        } else {
            return null;
        }
    }

    @Override
    public j_2 h0(Context context)
            throws SocializeException {
        if (b0(context)) {
            return super.h0(context);
        } else {
            return null;
        }
    }

    /**
     * Returns an empty string, not null, when b0 fails.
     */
    @Override
    public String i0(Context context, UMediaObject media,
            String platformContent) {
        if (b0(context)) {
            return super.i0(context, media, platformContent);
        } else {
            return "";
        }
    }

    /**
     * Returns -102, not -104, when b0 fails.
     */
    @Override
    public int j0(Context context) {
        if (b0(context)) {
            return super.j0(context);
        } else {
            return -102;
        }
    }

    /**
     * Returns -102, not -104, when b0 fails.
     */
    @Override
    public int l0(Context context) {
        if (b0(context)) {
            return super.l0(context);
        } else {
            return -102;
        }
    }

    /**
     * No b0 check here; the time argument is passed after the listener.
     */
    protected void m0(final Context context, final long time,
            final SocializeListeners.FetchCommetsListener listener) throws SocializeException {
        c_3.C(context, listener, time);
    }

    /**
     * The listener must be non-null: the failure branch calls it without a check, unlike o.
     */
    protected void n0(Context context, SHARE_MEDIA platform,
            SocializeListeners.SocializeClientListener listener) {
        if (b0(context)) {
            f.n(context, platform, listener);
        } else {
            listener.b(-104, a_4);
        }
    }

    protected void o(Context context, SHARE_MEDIA platform,
            SocializeListeners.SocializeClientListener listener) {
        if (b0(context)) {
            e.o(context, platform, listener);
        } else {
            // Here a null listener is allowed, and a failed b0 check then reports nothing.
            if (listener != null) {
                listener.b(-104, a_4);
            }
        }
    }

    /**
     * The listener must be non-null: the failure branch calls it without a check.
     */
    protected void o0(Context context, SnsAccount sp,
            SocializeListeners.SocializeClientListener listener) {
        if (b0(context)) {
            f.j(context, sp, listener);
        } else {
            listener.b(-104, a_4);
        }
    }

    /**
     * The listener must be non-null: the failure branch calls it without a check.
     */
    protected void p0(Context context,
            SocializeListeners.SocializeClientListener listener) {
        if (b0(context)) {
            f.r(context, listener);
        } else {
            listener.b(-104, a_4);
        }
    }

    /**
     * The listener must be non-null: the failure branch calls it without a check.
     */
    public void q0(Context context,
            UMToken umToken, SocializeListeners.SocializeClientListener listener) {
        if (b0(context)) {
            e.V(context, umToken, listener);
        } else {
            listener.b(-104, a_4);
        }
    }

    /**
     * On failure the listener gets -104 with an empty map, never null.
     */
    public void t(Context context, SocializeListeners.UMDataListener listener) {
        if (b0(context)) {
            e.t(context, listener);
        } else {
            listener.a(-104, new HashMap<>());
        }
    }

}
