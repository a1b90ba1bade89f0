package com.baidu.location;

import android.content.Context;
import android.os.Handler;

import java.util.LinkedList;
import java.util.List;

/**
 * Stand-in for the Baidu location client (a device and its server). After requestLocation on a
 * started client it hands its listeners, on the main thread, the fix that the run configures with
 * setFix, or the no-fix answer (latitude Double.MIN_VALUE) when none is configured.
 */
public class LocationClient {
    private static BDLocation sFix;

    /** The fix every locate of this run gives; a null city leaves only the coordinates. */
    public static void setFix(double latitude, double longitude, String city) {
        sFix = new BDLocation(latitude, longitude, city);
    }

    /** From now on no fix is found. */
    public static void clearFix() {
        sFix = null;
    }

    private final Handler mHandler;
    private final List<BDLocationListener> mListeners = new LinkedList<BDLocationListener>();
    private boolean mStarted;

    public LocationClient(Context ctx) {
        mHandler = new Handler(ctx.getMainLooper());
    }

    public void registerLocationListener(BDLocationListener l) {
        mListeners.add(l);
    }

    public void setLocOption(LocationClientOption option) {
    }

    public boolean isStarted() {
        return mStarted;
    }

    public void start() {
        mStarted = true;
    }

    public void stop() {
        mStarted = false;
    }

    /** Returns 0 when a locate was started, 6 when the client is not started. */
    public int requestLocation() {
        if (!mStarted) {
            return 6;
        }
        final BDLocation fix = sFix != null ? sFix : new BDLocation(Double.MIN_VALUE, Double.MIN_VALUE, null);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mStarted) {
                    for (BDLocationListener l : new LinkedList<BDLocationListener>(mListeners)) {
                        l.onReceiveLocation(fix);
                    }
                }
            }
        });
        return 0;
    }
}
