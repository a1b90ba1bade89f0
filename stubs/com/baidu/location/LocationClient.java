package com.baidu.location;

import android.content.Context;

/**
 * Stand-in for the Baidu location client (a device and its server).
 */
public class LocationClient {
    // TODO issue 6
    public LocationClient(Context ctx) {
    }

    public void registerLocationListener(BDLocationListener l) {
    }

    public void setLocOption(LocationClientOption option) {
    }

    public boolean isStarted() {
        return false;
    }

    public void start() {
    }

    public void stop() {
    }

    public int requestLocation() {
        return 0;
    }
}
