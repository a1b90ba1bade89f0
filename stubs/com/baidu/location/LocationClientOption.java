package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's options (see LocationClient).
 */
public class LocationClientOption {
    // TODO issue 6
    public void setCoorType(String type) {
    }

    public void setAddrType(String type) {
    }

    public void setScanSpan(int span) {
    }

    public void disableCache(boolean disable) {
    }

    public void setPoiNumber(int number) {
    }

    public void setPoiDistance(float distance) {
    }

    public void setPoiExtraInfo(boolean extra) {
    }
}
