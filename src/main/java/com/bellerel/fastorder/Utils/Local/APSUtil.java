/*
 * Runs continuous AMap location updates through one static client: getLocation replaces any
 * earlier client and reports to the listener every 10 seconds, and stopLocation pauses it.
 */
package com.bellerel.fastorder.Utils.Local;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bellerel.fastorder.Utils.ApplicationUtils;

/**
 * 高德定位：连续定位，每次定位结果交给监听器
 */
public class APSUtil {

    /** 定位间隔（毫秒） */
    private static final long INTERVAL = 10 * 1000;

    /**
     * Shared across calls; stopLocation keeps it, and only the next getLocation destroys it.
     */
    private static AMapLocationClient locationClient;

    /**
     * 开始连续定位。再次调用时先销毁上一次的定位客户端。
     */
    public static void getLocation(AMapLocationListener listener) {
        if (locationClient != null) {
            // Destroying first keeps an earlier client from still delivering to an old listener.
            locationClient.onDestroy();
        }
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setInterval(INTERVAL);
        option.setNeedAddress(false);
        locationClient = new AMapLocationClient(ApplicationUtils.getContext());
        locationClient.setLocationOption(option);
        locationClient.setLocationListener(listener);
        locationClient.startLocation();
    }

    public static void stopLocation() {
        if (locationClient != null) {
            locationClient.stopLocation();
        }
    }
}
