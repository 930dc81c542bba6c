/*
 * Requests the device's OAID through MdidSdk, passes a changed value to a caller callback, and
 * logs SDK setup errors as analytics events. requestOaid lazily creates one shared MdidSdk, starts
 * it with a listener and returns the SDK's init code. The listener compares the reported id with
 * the one stored in DataConfig2 and calls back only when they differ. reportOaidError uses
 * getManufacturerTag to label an event carrying the device's brand, model, OS version and network
 * type.
 */
package com.sina.sinablog.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.core.MdidSdk;
import com.bun.miitmdid.supplier.IdSupplier;
import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.config.DataConfig2;
import com.sina.sinablog.utils.NetworkUtils;

public class OaidHelper {

    public interface OaidCallback {
        void onOaid(String oaid);
    }

    private static MdidSdk sdk = null;

    /**
     * Lower-cases Build.MANUFACTURER, so "Xiaomi" and "XIAOMI" both map to "XIAOMI"; any brand not
     * listed maps to "OTHERS".
     */
    private static String getManufacturerTag(){
        String brand = Build.MANUFACTURER.toLowerCase();
        switch (brand) {
            case "xiaomi":
                return "XIAOMI";
            case "huawei":
                return "HUAWEI";
            case "vivo":
                return "VIVO";
            case "oppo":
                return "OPPO";
            default:
                return "OTHERS";
        }
    }

    private static void reportOaidError(Context context, int errorCode, String errorName) {
        Log.d("oaid_debug", "oaidError: ERROR_" + getManufacturerTag());
        BlogApplication.sinaLogger.logEvent("OAID_", "ERROR_", getManufacturerTag(), new String[][]{
                {"code", "" + errorCode},
                {"name", errorName},
                {"brand", Build.BRAND},
                {"model", Build.MODEL},
                {"version", Build.VERSION.RELEASE},
                {"network", NetworkUtils.getNetworkType(context)},
        });
    }

    public static int requestOaid(@NonNull final Context context, final OaidCallback callback) {
        int errorCode = 0;
        // Devices below Android 10 return -1 without creating or starting the SDK.
        if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
            Log.d("oaid_debug", "reqOaid: sdk_version < 29, 不是系统10+ 不能获取 oaid");
            return -1;
        }
        // The shared SDK is created once under the class lock; later calls reuse it and start it
        // again with a new listener.
        if (sdk == null) {
            synchronized (OaidHelper.class) {
                if (sdk == null) {
                    sdk = new MdidSdk();
                }
            }
        }
        try {
            errorCode = sdk.InitSdk(context, new IIdentifierListener() {
                @Override
                public void OnSupport(boolean isSupported, IdSupplier idSupplier) {
                    try {
                        // A null supplier, or an id equal to the stored one, ends here with no
                        // callback and no shutDown. An empty id is only logged and still goes on
                        // to the comparison, so an empty id that differs from the stored one is
                        // saved and passed to the callback.
                        if (idSupplier == null) {
                            return;
                        }
                        String oaId = idSupplier.getOAID();
                        if (TextUtils.isEmpty(oaId)) {
                            BlogApplication.sinaLogger.logEvent("OaidUtil", "", "oaidNull", null);
                        }
                        if (TextUtils.equals(oaId, DataConfig2.getLastOaid())) {
                            // 保存的oaid和当前的oaid相同
                            return;
                        }
                        DataConfig2.setLastOaid(oaId);
                        if(callback != null) callback.onOaid(oaId);
                        else {
                            BlogApplication.sinaLogger.logEvent("OaidUtil", "", "ioaidListenerNull", null);
                        }
                        idSupplier.shutDown();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Only the four listed codes are reported, each with the name paired to it here; any
            // other code is simply returned.
            switch (errorCode) {
                case 1008611:
                    reportOaidError(context, errorCode, "INIT_ERROR_MANUFACTURER_NOSUPPORT");
                    Log.d("oaid_debug", "reqOaid: ERROR: INIT_ERROR_MANUFACTURER_NOSUPPORT");
                    break;
                case 1008612:
                    reportOaidError(context, errorCode, "INIT_ERROR_DEVICE_NOSUPPORT");
                    Log.d("oaid_debug", "reqOaid: ERROR: INIT_ERROR_DEVICE_NOSUPPORT");
                    break;
                case 1008613:
                    reportOaidError(context, errorCode, "INIT_ERROR_LOAD_CONFIGFILE");
                    Log.d("oaid_debug", "reqOaid: ERROR: INIT_ERROR_LOAD_CONFIGFILE");
                    break;
                case 1008610:
                    reportOaidError(context, errorCode, "INIT_ERROR_BEGIN");
                    Log.d("oaid_debug", "reqOaid: ERROR: INIT_ERROR_BEGIN");
                    break;
                default:
            }
        } catch (UnsatisfiedLinkError e) {
            // This error arrives before errorCode is assigned, so the method returns 0 in this
            // case.
            Log.d("oaid_debug", "reqOaid: UnsatisfiedLinkError");
            e.printStackTrace();
            BlogApplication.sinaLogger.logEvent("OaidUtil", "UnsatisfiedLinkError", "", null);
        }
        return errorCode;
    }
}
