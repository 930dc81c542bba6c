/*
 * Starts repeating AMap location updates as soon as it is constructed and keeps the latest
 * successful fix in two fields that the getters read. Failed updates are only logged. `stop` halts
 * the updates and nothing here restarts them.
 */
package app.util;

import android.content.Context;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

public class LocationHelper {

    /**
     * Stays 0.0 until the first successful callback. A later failure leaves the last good value in
     * place.
     */
    double latitude = 0.0;
    double longitude = 0.0;

    //声明AMapLocationClient类对象
    private AMapLocationClient locationClient = null;
    //声明定位回调监听器
    public AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            // The buffer is filled only on failure, so a successful fix logs an empty message
            // under "LBSUtil".
            StringBuffer sb = new StringBuffer();
            //errCode等于0代表定位成功，其他的为定位失败
            if (amapLocation.getErrorCode() == 0) {
                latitude = amapLocation.getLatitude();
                longitude = amapLocation.getLongitude();
            } else {
                sb.append("定位失败" + "\n");
                sb.append("错误码:" + amapLocation.getErrorCode() + "\n");
                sb.append("错误信息:" + amapLocation.getErrorInfo() + "\n");
                sb.append("错误描述:" + amapLocation.getLocationDetail() + "\n");
            }
            Log.e("LBSUtil", sb.toString());
        }
    };
    //声明AMapLocationClientOption对象
    public AMapLocationClientOption clientOption = null;

    /**
     * The client gets the application context rather than the caller's, so it is not bound to an
     * Activity's lifetime. The option and listener are set before `startLocation`, so the first
     * request already uses them.
     */
    public LocationHelper(Context context) {
        //初始化client
        locationClient = new AMapLocationClient(context.getApplicationContext());
        clientOption = createOption();
        locationClient.setLocationOption(clientOption);
        //设置定位回调监听
        locationClient.setLocationListener(locationListener);
        locationClient.startLocation();
    }

    private AMapLocationClientOption createOption() {
        //初始化AMapLocationClientOption对象
        AMapLocationClientOption option = new AMapLocationClientOption();
        //设置定位模式为高精度
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

        //其他定位参数
        option.setGpsFirst(false);
        // Network requests time out after 30000 ms.
        option.setHttpTimeOut(30000L);

        // Together with `setOnceLocation(false)`, this requests a new fix every 2000 ms until
        // `stop` is called.
        option.setInterval(2000L);

        option.setNeedAddress(true);

        option.setOnceLocation(false);

        option.setOnceLocationLatest(false);

        //设置定位协议
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);

        option.setSensorEnable(false);

        option.setWifiScan(true);

        option.setLocationCacheEnable(true);

        //设置SDK返回地址信息时使用的语言
        option.setGeoLanguage(AMapLocationClientOption.GeoLanguage.DEFAULT);

        return option;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Only stops the updates. The getters keep returning the last stored coordinates.
     */
    public void stop() {
        locationClient.stopLocation();
    }
}
