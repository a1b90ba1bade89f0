package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the Umeng analytics agent: page and event reports go nowhere.
 */
public class MobclickAgent {
    public static void onResume(Context ctx) {
    }

    public static void onPause(Context ctx) {
    }

    public static void onEvent(Context ctx, String event, String label) {
    }
}
