/*
 * Packs a Baidu PoiInfo into one string, "longitude|latitude|name·address", and reads the parts
 * back out. Each reader splits the string through splitLocation and signals malformed input with
 * null or -1.0.
 */
package com.sina.sinablog.util;

import android.text.TextUtils;

import com.baidu.mapapi.search.core.PoiInfo;

public class PoiLocationUtil {
    public static String poiInfoToString(PoiInfo info) {
        StringBuilder sb = new StringBuilder();
        if (info != null) {
            String address = info.name + "·" + info.address;
            sb.append(info.location.longitude).append("|")
                    .append(info.location.latitude).append("|")
                    .append(address);
        } else {
            // A null PoiInfo encodes as "||". The readers treat it as malformed, because Java's
            // split drops trailing empty strings and returns zero parts here.
            sb.append("||");
        }
        return sb.toString();
    }


    public static String[] splitLocation(String location) {
        if (TextUtils.isEmpty(location)) {
            return null;
        }
        // Example: "116.4|39.9|Park·Road" splits into three parts. "116.4|39.9|" yields only two
        // parts, and a name containing "|" yields more than three; both return null.
        String[] result = location.split("\\|");
        if (result.length != 3) {
            return null;
        }
        return result;
    }


    public static double getLatitude(String location) {
        if (TextUtils.isEmpty(location)) {
            return -1.0;
        }
        String[] locationArray = splitLocation(location);
        if (locationArray == null || locationArray.length != 3 || TextUtils.isEmpty(locationArray[1])) {
            return -1.0;
        }
        // Throws NumberFormatException when the part is not a number, e.g. "abc|x|y".
        return Double.parseDouble(locationArray[1]);
    }


    public static double getLongitude(String location) {
        if (TextUtils.isEmpty(location)) {
            return -1.0;
        }
        String[] locationArray = splitLocation(location);
        if (locationArray == null || locationArray.length != 3 || TextUtils.isEmpty(locationArray[0])) {
            return -1.0;
        }
        return Double.parseDouble(locationArray[0]);
    }


    public static String getAddress(String location) {
        if (TextUtils.isEmpty(location)) {
            return null;
        }
        String[] locationArray = splitLocation(location);
        if (locationArray == null || locationArray.length != 3) {
            return null;
        }
        // The address part is the PoiInfo name and address joined by "·".
        return locationArray[2];
    }
}
