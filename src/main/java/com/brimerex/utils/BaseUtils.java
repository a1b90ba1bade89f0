/*
 * Static helpers shared by the app for touch geometry, dialing and SMS intents, time formatting,
 * process-name checks, hex and MD5 strings, toasts, dp/px conversion, character tests and the soft
 * keyboard. Most of them use TheApp.sInst as their Context, so it must be set before they are
 * called. The dp/px conversions depend on Global.sDensity.
 */
package com.brimerex.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.brimerex.Global;
import com.brimerex.TheApp;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BaseUtils {
    /**
     * Distance in px between the first two pointers, truncated to ints, e.g. (0,0) and (30,40)
     * give 50. The event must hold two pointers; below API 5 it returns 0.
     */
    public static int spacing(MotionEvent event) {
        int ret = 0;
        if (Build.VERSION.SDK_INT >= 5) {
            int x = (int) event.getX(0) - (int) event.getX(1);
            int y = (int) event.getY(0) - (int) event.getY(1);
            ret = (int) Math.sqrt(x * x + y * y);
        }
        return ret;
    }

    public static void call(String phone) {
        try {
            // DIAL only opens the dialer with the number filled in; a null phone gives an empty
            // "tel:". NEW_TASK is needed because the start comes from the application context, not
            // an activity.
            Intent i = new Intent("android.intent.action.DIAL");
            i.setData(Uri.parse("tel:" + (phone == null ? "" : phone)));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            TheApp.sInst.startActivity(i);
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    public static void sms(String phone) {
        try {
            // It first tries an explicit compose activity; if starting it throws, it falls back to
            // a generic SENDTO intent.
            Intent i = new Intent();
            i.setData(Uri.parse("smsto:" + phone));
            i.setClassName("com.brimerex.home", // 包名
                    "com.brimerex.sms.ComposeMessageActivity"); // 类名
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            TheApp.sInst.startActivity(i);

        } catch (Exception e) {
            try {
                Intent i = new Intent(Intent.ACTION_SENDTO);
                i.setData(Uri.parse("smsto:" + phone));
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                TheApp.sInst.startActivity(i);
            } catch (Exception ie) {
                LogUtils.e(ie);
            }
        }
    }

    /**
     * Formats to minute precision in the default time zone.
     */
    public static final SimpleDateFormat sd = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm");

    public static String getDisplayTime(long time) {
        return sd.format(new Date(time));
    }

    public static boolean isRemote() {
        String pn = getProcessName();
        // indexOf > 0 needs ":remote" after at least one character, matching names like
        // "pkg:remote" case-insensitively.
        return pn != null && pn.toLowerCase().indexOf(":remote") > 0;
    }

    public static String getProcessName() {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) TheApp.sInst
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Returns null when no running process has this pid.
        for (ActivityManager.RunningAppProcessInfo appProcess : am
                .getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    public static String bytesToHexString(byte src[]) {
        if (src != null) {
            StringBuffer stringBuilder = new StringBuffer();
            int int_b;
            for (byte b : src) {
                int_b = b;
                // Bytes below 16 get a leading zero so each byte gives two chars, e.g. 10 gives
                // "0a" and -1 (0xFF) gives "ff"; null input gives "".
                if ((int_b & 0xFF) < 16)
                    stringBuilder.append("0");
                stringBuilder.append(Integer.toHexString(int_b & 0xFF));
            }
            return stringBuilder.toString();
        } else {
            return "";
        }
    }

    /**
     * 32 lowercase hex chars, or "" if MD5 is unavailable. The text is encoded in the platform
     * default charset, and text must not be null.
     */
    public static String md5(String text) {
        StringBuffer buffer = new StringBuffer();
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] digest = md5.digest(text.getBytes());
            buffer.append(bytesToHexString(digest));
        } catch (NoSuchAlgorithmException e) {
            LogUtils.e(e.toString());
        }
        return buffer.toString();
    }

    /**
     * Same as md5(String) but hashes the raw bytes, and a failure is logged as a warning.
     */
    public static String md5(byte[] bs) {
        StringBuffer buffer = new StringBuffer();
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] digest = md5.digest(bs);
            buffer.append(bytesToHexString(digest));
        } catch (NoSuchAlgorithmException e) {
            LogUtils.w(e.toString());
        }
        return buffer.toString();
    }

    public static void toast(int id) {
        Toast.makeText(TheApp.sInst, TheApp.sInst.getString(id),
                Toast.LENGTH_SHORT).show();
    }

    public static void toast(String text) {
        Toast.makeText(TheApp.sInst, text, Toast.LENGTH_SHORT).show();
    }

    public static int dip2px(float dpValue) {
        // Rounded to the nearest pixel, e.g. density 1.5 turns 10 dp into 15 px, and px2dip turns
        // 15 back into 10.
        return Math.round(Global.sDensity * dpValue);
    }

    public static int px2dip(float pxValue) {
        return Math.round(pxValue / Global.sDensity);
    }

    /**
     * Only ASCII '0' to '9'; other Unicode digits fail.
     */
    public static boolean isNumber(char c) {
        return c >= '0' && c <= '9';
    }

    /**
     * True for the CJK unified ideographs U+4E00..U+9FFF; e.g. 0x4E2D (中) passes, while 'a'
     * fails.
     */
    public static boolean isHanzi(char c) {
        return c >= 0x4e00 && c <= 0x9fff;
    }

    public static void hideIME(Activity ctx) {

        // With no focused view a null token is passed.
        View v = ctx.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) ctx
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v == null ? null : v.getWindowToken(),
                InputMethodManager.RESULT_UNCHANGED_SHOWN);
    }

    public static void showIME(TextView tv) {
        InputMethodManager imm = (InputMethodManager) TheApp.sInst
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard up until it is hidden explicitly.
        imm.showSoftInput(tv, InputMethodManager.SHOW_FORCED);
    }

    public static void hideIME(Activity act, View v) {
        InputMethodManager imm = (InputMethodManager) act
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Unlike the one-argument form, v must not be null here.
        imm.hideSoftInputFromWindow(v.getWindowToken(),
                InputMethodManager.RESULT_UNCHANGED_SHOWN);
    }
}
