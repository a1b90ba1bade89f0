package com.brimerex.utils;

import android.app.Activity;
import android.content.Intent;

/**
 * Picking an image from the system gallery.
 */
public class CameraUtils {
    // TODO issue 8
    public static void doGallery(Activity act) {
    }

    public static String getPicutre(Intent data, int requestCode, int resultCode, Activity act, Object extra) {
        return null;
    }
}
