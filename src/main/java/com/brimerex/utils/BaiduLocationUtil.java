/*
 * A lazily created single instance that runs one-shot locates through the Baidu LocationClient and
 * caches the last fix. getLocation returns the cached fix while it is under ten minutes old;
 * otherwise it calls beginLocate and returns null. beginLocate builds a new client with its
 * options and requests a fix. onReceiveLocation stores the fix and its time, stops and drops the
 * client, and sends ACTION_LOCATION_CHANGED through LocalBroadcastManager. isLocating keeps a
 * second locate from starting while one is pending.
 */
package com.brimerex.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.brimerex.TheApp;

public class BaiduLocationUtil implements BDLocationListener {

    public static final String sBDAK = "YOUR_BAIDU_AK";
    private static BaiduLocationUtil mBaiduLocationUtil = null;
    private String TAG = BaiduLocationUtil.class.getName();
    private LocationClient mLocationClient = null;
    private boolean isLocating = false;
    private BDLocation mLocation = null;
    private long mLastLocateTime = 0;
    public static final String ACTION_LOCATION_CHANGED = "com.brimerex.ACTION_LOCATION_CHANGED";

    public static BaiduLocationUtil get() {
        if (mBaiduLocationUtil == null) {
            mBaiduLocationUtil = new BaiduLocationUtil();
        }
        return mBaiduLocationUtil;
    }

    public void beginLocate() {
        // While a locate is pending this does nothing; stopLocation or onReceiveLocation clears
        // the flag.
        if (!isLocating) {
            Context context = TheApp.sInst;
            try {
                // A client left from a locate without a fix is stopped before it is replaced.
                stopLocation();
                // 初始化LocationClient类
                mLocationClient = new LocationClient(context);
                // 注册监听函数
                mLocationClient.registerLocationListener(this);
                LocationClientOption option = new LocationClientOption();
                option.setCoorType("bd09ll"); // 设置坐标类型
                option.setAddrType("all");
                option.setScanSpan(100);// 设置定位模式，小于1秒则一次定位;大于等于1秒则定时定位
                option.disableCache(false);
                option.setPoiNumber(20); // 最多返回POI个数
                // These later calls are the ones left in effect: the cache is disabled and 15 POIs
                // are requested.
                option.disableCache(true);
                option.setPoiNumber(15); // 最多返回POI个数
                option.setPoiDistance(1000); // poi查询距离
                option.setPoiExtraInfo(true); // 是否需要POI的电话和地址等详细信息
                mLocationClient.setLocOption(option);
                if (!mLocationClient.isStarted())
                    mLocationClient.start();
                mLocationClient.requestLocation();
                // Cleared so getLocation returns null instead of an old fix until the new one
                // arrives.
                mLocation = null;
                isLocating = true;
                LogUtils.d("start bd location");
            } catch (Exception e) {
                LogUtils.e("百度定位开启失败");
            }
        }
    }

    public void stopLocation() {
        if (mLocationClient != null) {
            if (mLocationClient.isStarted())
                try {
                    mLocationClient.stop(); // 关闭百度定位
                } catch (Exception e) {
                    Log.e(TAG, "stop baidu locate failed!");
                }
            mLocationClient = null;
        }
        // Reset even when no client exists, so beginLocate can always start afresh.
        isLocating = false;
    }

    public BDLocation getLocation() {
        BDLocation location = null;
        // The first call returns null and starts locating; the fix arrives later through
        // onReceiveLocation.
        if (mLocation == null) {
            beginLocate();
        } else {
            long now = System.currentTimeMillis();
            // E.g. a fix taken 11 minutes ago starts a new locate, clears the cache and returns
            // null.
            if (now - mLastLocateTime > 10 * 60 * 1000) { // 十分钟之后需要重新定位
                beginLocate();
                mLocation = null;
            }
            location = mLocation;
        }
        return location;
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // Cleared before the check, so a result whose latitude is Double.MIN_VALUE ends this
        // locate but leaves the client running until the next beginLocate stops it.
        isLocating = false;
        if (location.getLatitude() == Double.MIN_VALUE)
            return;
        mLocation = location;
        mLastLocateTime = System.currentTimeMillis();
        stopLocation();
        LogUtils.d("Got Location");
        // The broadcast carries no extras; receivers must read the fix through getLocation.
        Intent i = new Intent(ACTION_LOCATION_CHANGED);
        LocalBroadcastManager lbm = LocalBroadcastManager
                .getInstance(TheApp.sInst);
        lbm.sendBroadcast(i);
    }

    @Override
    public void onReceivePoi(BDLocation poi) {
    }

}
