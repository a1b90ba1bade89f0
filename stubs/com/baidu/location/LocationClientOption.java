package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's options (see LocationClient). The stand-in answers every
 * request the same way, so the options change nothing.
 */
public class LocationClientOption {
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
