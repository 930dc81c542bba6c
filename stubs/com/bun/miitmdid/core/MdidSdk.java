// Stand-in for the MSA OAID SDK (com.bun.miitmdid, not served by any registry). It answers as on a
// device without an OAID provider: InitSdk returns INIT_ERROR_DEVICE_NOSUPPORT and calls no listener.
package com.bun.miitmdid.core;

import android.content.Context;

public class MdidSdk {
    public static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;

    public int InitSdk(Context context, IIdentifierListener listener) {
        return INIT_ERROR_DEVICE_NOSUPPORT;
    }
}
