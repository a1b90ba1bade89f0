/*
 * Static helpers for lock-screen code: checking whether the system lock is secure, setting a
 * bitmap as a view background, scaling a bitmap to a target width, and matching the device
 * manufacturer.
 */
package com.brimerex.lock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.brimerex.TheApp;
import com.brimerex.utils.BaseUtils;
import com.brimerex.utils.LogUtils;

public class Utils extends BaseUtils {
    public static boolean isSysLocked() {
        Context ctx = TheApp.sInst;
        try {
            // LockPatternUtils is an internal class, so it is reached through reflection
            Class<?> clz = Class.forName("com.android.internal.widget.LockPatternUtils");
            // The first public constructor is taken and called with the application context.
            Object util = clz.getConstructors()[0].newInstance(ctx);
            // Any reflection failure, such as a missing class or method or a mismatched
            // constructor, is caught below and reported as not locked.
            return (Boolean) clz.getMethod("isSecure").invoke(util);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @SuppressWarnings("deprecation")
    public static void setBG(View v, Bitmap bitmap) {
        // A recycled bitmap is refused with a logged stack trace, since drawing it would throw; a
        // null bitmap is passed on to BitmapDrawable.
        if (bitmap != null && bitmap.isRecycled()) {
            LogUtils.e("recycled bmp");
            Thread.dumpStack();
            return;
        }
        if (Build.VERSION.SDK_INT < 16) {
            v.setBackgroundDrawable(new BitmapDrawable(TheApp.sInst.getResources(), bitmap));
        } else {
            v.setBackgroundDrawable(new BitmapDrawable(TheApp.sInst.getResources(), bitmap));
        }
    }

    public static Bitmap resizeBitmap(Bitmap bitmap, int toWidth, boolean recycle) {
        if (bitmap == null) {
            return null;
        }
        Bitmap newbm = null;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scale = ((float) height) / width;
        // Height follows the source aspect ratio: a 400x300 bitmap resized to width 200 gives
        // scale 0.75 and height 150, so both scale factors come out at 0.5.
        int toHeight = (int) (toWidth * scale);
        // 计算缩放比例
        float scaleWidth = ((float) toWidth) / width;
        float scaleHeight = ((float) toHeight) / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        newbm = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        // createBitmap can return the source itself when nothing changes, so recycling is skipped
        // then to keep the returned bitmap usable.
        if (recycle && newbm != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return newbm;
    }

    public static boolean isVendor(String s) {
        boolean vendor = false;
        if (!TextUtils.isEmpty(s)) {
            String bd = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
            // Substring match against the lowercased manufacturer name; s is not lowercased, so
            // only a lowercase s can match, and a null or empty s returns false.
            vendor |= bd.toLowerCase().indexOf(s) >= 0;
        }
        return vendor;
    }
}
