/*
 * Answers network questions through the context that SnBaseLib holds. Each method returns a
 * default (false, "" or "N/A") when the context or the system service is missing. The connectivity
 * checks ask ConnectivityManager, while getApnName and configureProxy read the preferred APN row
 * from the telephony provider. configureProxy first calls isWifiConnecting to decide whether a
 * carrier proxy applies; it then sets that proxy on the given Apache HttpClient and returns the
 * matching auth header text.
 */
package app.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;

import androidx.annotation.NonNull;

import app.util.common.Base64Util;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRoutePNames;

public class NetworkUtils {


    /**
     * Content URI of the preferred APN row; both getApnName and configureProxy query it.
     */
    private static Uri preferApnUri = Uri.parse("content://telephony/carriers/preferapn");

    /**
     * Returns "" when there is no context or the name is null or empty. Returns "N/A" when the
     * query fails or finds no row. Otherwise returns the name trimmed and lowercased.
     */
    @NonNull
    public static String getApnName() {
        Context context = SnBaseLib.getInstance().getContext();
        if (null == context) return "";
        Cursor cursor = null;
        try {
            // Query exceptions are swallowed; the cursor then stays null and the result is "N/A".
            cursor = context.getContentResolver().query(preferApnUri, null, null, null, null);
        } catch (Exception exp) {
        }
        if (cursor == null) {
            return "N/A";
        }
        // On an empty cursor, moveToFirst leaves the position after the last row, and isAfterLast
        // detects that case.
        cursor.moveToFirst();
        String apn = "";
        if (cursor.isAfterLast()) {
            apn = "N/A";
        } else {
            // Only the first row is read; any further rows are ignored.
            apn = cursor.getString(cursor.getColumnIndex("name"));
            if (null == apn || apn.equals("")) {
                apn = "";
            } else {
                // For example, " Net " becomes "net".
                apn = apn.trim().toLowerCase();
            }
        }
        cursor.close();
        return apn;
    }

    /**
     * Looks at every interface, not only the active one, and counts a network that is still
     * connecting.
     */
    public static boolean isAnyNetworkConnected() {
        Context context = SnBaseLib.getInstance().getContext();
        if(null != context) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (null != cm) {
                NetworkInfo[] ns = cm.getAllNetworkInfo();
                if (null != ns) {
                    for (NetworkInfo n : ns) {
                        // Returns true at the first interface that is connected or connecting, for
                        // example Wi-Fi still connecting while mobile data is down.
                        if (n.isConnectedOrConnecting()) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Checks only the active network, which must be available, connected and of mobile type.
     */
    public static boolean isMobile() {
        Context context = SnBaseLib.getInstance().getContext();
        if(null == context)
            return false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(null == cm)
            return false;
        NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
        // isAvailable and isConnected must both hold, so a mobile network that is still connecting
        // gives false.
        if (activeNetInfo != null && activeNetInfo.isAvailable() && activeNetInfo.isConnected()
                && activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Unlike isAnyNetworkConnected, a network that is still connecting counts as unavailable here.
     */
    public static boolean isNetworkAvailable() {
        Context context = SnBaseLib.getInstance().getContext();
        if(null == context) return false;
        ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(null == connManager) return false;
        NetworkInfo netInfo = connManager.getActiveNetworkInfo();
        if(null == netInfo) return false;
        return netInfo.isAvailable() && netInfo.isConnected();
    }

    /**
     * Makes the same checks as isMobile but matches the Wi-Fi type instead. It gives false when
     * the active network is mobile, even if Wi-Fi is also up.
     */
    public static boolean isWifi() {
        Context context = SnBaseLib.getInstance().getContext();
        if(null == context)
            return false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(null == cm)
            return false;
        NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
        if (activeNetInfo != null && activeNetInfo.isAvailable() && activeNetInfo.isConnected()
                && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Gives false when there is no context, no manager, or READ_PHONE_STATE is not granted. Before
     * API 23 the permission check always passes.
     */
    @SuppressLint("MissingPermission")
    public static boolean isWifiConnecting() {
        Context context = SnBaseLib.getInstance().getContext();
        NetworkInfo netInfo = null;
        if(null != context) {
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Asks for the Wi-Fi interface itself rather than the active network, so Wi-Fi that is
            // up but not active still counts.
            if(PermissionUtils.hasPermissions(context, Manifest.permission.READ_PHONE_STATE) && null != connManager)
                netInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        }

        // Connecting counts, so a Wi-Fi link that is still coming up already gives true.
        return null == netInfo ? false : netInfo.isConnectedOrConnecting();
    }

    /**
     * Leaves the client unchanged and returns "" while Wi-Fi is connected or connecting, or when
     * there is no context. Otherwise it may set a proxy and returns an auth header only if the APN
     * row has a non-empty user.
     */
    @NonNull
    public static String configureProxy(HttpClient httpClient) {
        // Checked first, so while Wi-Fi is up or coming up the APN is never read and no proxy is
        // set.
        boolean isWifiConnecting = isWifiConnecting();
        if (isWifiConnecting) {
            return "";
        }
        String authHeader = "";
        Context context = SnBaseLib.getInstance().getContext();
        if (null == context) return "";
        String host = null;
        Cursor cursor = null;
        try {
            // The same query as getApnName. A failure leaves cursor null, so host falls back to
            // the system default below.
            cursor = context.getContentResolver().query(preferApnUri, null, null, null, null);
        } catch (Exception ex) {
        }
        if (cursor != null) {
            // Only the first row is read; an empty result leaves host null.
            if (cursor.moveToFirst()) {
                int iHost = cursor.getColumnIndex("proxy");
                // Without a proxy column, host stays null and the system default host is used
                // instead.
                if (-1 != iHost) {
                    host = cursor.getString(iHost);
                    // user and password are read only when the proxy column exists.
                    String user = cursor.getString(cursor.getColumnIndex("user"));
                    String password = cursor.getString(cursor.getColumnIndex("password"));

                    if (user != null && !user.equals("")) {
                        // The value starts with a space before "Basic". For user "a" and password
                        // "b" the encoded text is "a:b". A null password becomes the text "null".
                        authHeader = " Basic " + String.valueOf(Base64Util.encode((user + ":" + password).getBytes()));
                    }
                }
            }
            // The cursor is closed whether or not a row was found.
            cursor.close();
        }

        // An empty host from the APN row is not null, so the default is not consulted and no proxy
        // is set.
        if (null == host) {
            // The system default host, which can itself be null when none is set.
            host = Proxy.getDefaultHost();
        }

        // A blank host such as "  " is skipped. No proxy parameter is set then, and any proxy the
        // client already had stays.
        if (null != host && host.trim().length() > 0) {
            // The port always comes from the system default, never from the APN row. It falls back
            // to 80 when that default is not positive, such as -1.
            HttpHost proxy = new HttpHost(host, (Proxy.getDefaultPort() > 0 ? Proxy.getDefaultPort() : 80));
            // Sets the proxy as the client's default route, so it applies to the client's later
            // requests.
            httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
        }
        // Stays empty unless the APN row named a user, even when a proxy was set.
        return authHeader;
    }

}
