package com.brimerex.lock;

import android.view.View;

import com.brimerex.TheApp;

/**
 * The built-in wallpapers and the blurred copies of the lock background.
 */
public class BlurUtils {
    // TODO issue 3
    public static int[] sBGIds = TheApp.sInst.getWallpaperBGIds();
    public static int sBGIdx = 0;

    public static class BlurManager {
        private static BlurManager sInst;

        public static BlurManager get() {
            if (sInst == null) {
                sInst = new BlurManager();
            }
            return sInst;
        }

        public void prepare() {
        }

        public boolean prepared() {
            return false;
        }

        public void clear() {
        }

        public void doFade(boolean toClear, View root) {
        }
    }
}
