package com.umeng.update;

import android.content.Context;

/**
 * Stand-in for the Umeng update service: its settings are taken and the update check finds no
 * update.
 */
public class UmengUpdateAgent {
    public static void setUpdateOnlyWifi(boolean onlyWifi) {
    }

    public static void setRichNotification(boolean rich) {
    }

    public static void setUpdateAutoPopup(boolean autoPopup) {
    }

    public static void setUpdateListener(Object listener) {
    }

    public static void setDialogListener(Object listener) {
    }

    public static void setDownloadListener(Object listener) {
    }

    public static void setUpdateCheckConfig(boolean check) {
    }

    public static void setDeltaUpdate(boolean delta) {
    }

    /** The check runs and finds no newer version, so nothing is shown or downloaded. */
    public static void silentUpdate(Context ctx) {
    }
}
