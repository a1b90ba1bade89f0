/*
 * Opening the activity sends a pick intent. A 200x100 JPEG tagged in EXIF as turned 90 degrees is
 * handed back as the pick's result. The activity is expected to keep 90 in its degree field and to
 * hold a bitmap scaled so its width matches the screen height. Native graphics mode lets Bitmap
 * really encode and decode the JPEG.
 */
package com.android.launcher3.test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;

import com.brimerex.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TestWallpaperActivityTest {
    @Test
    public void aPickedJpegTurnedAQuarterLoadsScaledToTheScreenHeightAndRecordsTheTurn() throws Exception {
        TestWallpaperActivity act = Robolectric.buildActivity(TestWallpaperActivity.class).setup().get();
        Intent gallery = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());

        File jpg = new File(act.getCacheDir(), "turned.jpg");
        FileOutputStream out = new FileOutputStream(jpg);
        // The JPEG is 200 wide and 100 high, a 2:1 ratio.
        Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        ExifInterface exif = new ExifInterface(jpg.getPath());
        // Only the EXIF orientation changes, so the pixels stay 200x100 while the file says turned
        // a quarter.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        // The result reaches onActivityResult as if the gallery had returned this file URI.
        shadowOf(act).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpg)));
        assertEquals(90, (int) ReflectionHelpers.getField(act, "degree"));
        Bitmap bmp = ReflectionHelpers.getField(act, "bmp");
        // The stored bitmap keeps the 2:1 ratio with its width at the screen height; with sHeight
        // 800 it is 800x400.
        assertEquals(Global.sHeight, bmp.getWidth());
        assertEquals(Global.sHeight / 2, bmp.getHeight());
    }
}
