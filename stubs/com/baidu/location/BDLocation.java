package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's fix (see LocationClient): latitude, longitude and city.
 * Latitude Double.MIN_VALUE means no fix.
 */
public class BDLocation {
    private final double mLatitude;
    private final double mLongitude;
    private final String mCity;

    public BDLocation(double latitude, double longitude, String city) {
        mLatitude = latitude;
        mLongitude = longitude;
        mCity = city;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public String getCity() {
        return mCity;
    }
}
