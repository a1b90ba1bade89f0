package com.brimerex.lock;

import android.graphics.Bitmap;
import android.view.View;

import com.brimerex.TheApp;
import com.brimerex.utils.GuassUtils;

/**
 * The built-in wallpapers and the blurred copies of the lock background.
 */
public class BlurUtils {
    public static int[] sBGIds = TheApp.sInst.getWallpaperBGIds();
    public static int sBGIdx = 0;

    /**
     * Holds the background and its ever smaller copies (GuassUtils.toGuassBmps); stretched over the
     * root view, a smaller copy looks more blurred. doFade steps the root's background through
     * them, one copy per frame.
     */
    public static class BlurManager {
        private static final int sCount = 10;
        private static final long sFrameTime = 30;
        private static BlurManager sInst;

        private Bitmap[] mBmps;
        private int mIdx = 0;
        private int mTarget = 0;
        private View mRoot;

        public static BlurManager get() {
            if (sInst == null) {
                sInst = new BlurManager();
            }
            return sInst;
        }

        private Runnable mStep = new Runnable() {
            @Override
            public void run() {
                if (mBmps == null || mRoot == null) {
                    return;
                }
                if (mIdx < mTarget) {
                    mIdx++;
                } else if (mIdx > mTarget) {
                    mIdx--;
                }
                Utils.setBG(mRoot, mBmps[mIdx]);
                if (mIdx != mTarget) {
                    TheApp.sHandler.postDelayed(this, sFrameTime);
                }
            }
        };

        /**
         * Builds the copies of the current background; nothing when there is none.
         */
        public void prepare() {
            clear();
            Bitmap bmp = TheApp.sInst.getBackgroundBmp(false);
            if (bmp == null) {
                return;
            }
            Bitmap[] bmps = new Bitmap[sCount];
            GuassUtils.toGuassBmps(bmp, bmps);
            mBmps = bmps;
        }

        public boolean prepared() {
            return mBmps != null;
        }

        /**
         * Stops a fade and recycles the copies; the background itself (entry 0) belongs to the app.
         */
        public void clear() {
            TheApp.sHandler.removeCallbacks(mStep);
            if (mBmps != null) {
                for (int i = 1; i < mBmps.length; i++) {
                    Bitmap b = mBmps[i];
                    if (b != null && b != mBmps[0] && !b.isRecycled()) {
                        b.recycle();
                    }
                }
            }
            mBmps = null;
            mIdx = 0;
            mTarget = 0;
            mRoot = null;
        }

        /**
         * Fades root's background to the most blurred copy, or with toClear back to the clear one,
         * from wherever the last fade stopped.
         */
        public void doFade(boolean toClear, View root) {
            if (mBmps == null) {
                return;
            }
            mRoot = root;
            mTarget = toClear ? 0 : mBmps.length - 1;
            TheApp.sHandler.removeCallbacks(mStep);
            TheApp.sHandler.post(mStep);
        }
    }
}
