package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's fix (see LocationClient).
 */
public class BDLocation {
    // TODO issue 6
    public double getLatitude() {
        return Double.MIN_VALUE;
    }

    public double getLongitude() {
        return Double.MIN_VALUE;
    }

    public String getCity() {
        return null;
    }
}
