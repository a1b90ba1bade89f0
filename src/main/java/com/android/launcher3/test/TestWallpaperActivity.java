/*
 * Opens the gallery as soon as it is created, and when a picture comes back it loads it, reads its
 * EXIF orientation and scales it to fit the screen. The bitmap and its rotation are kept in
 * fields. A result that is not an image goes to the superclass, and any failure while loading
 * finishes the activity.
 */
package com.android.launcher3.test;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.os.Bundle;

import com.brimerex.Global;
import com.brimerex.utils.CameraUtils;
import com.brimerex.utils.ImageUtils;

public class TestWallpaperActivity extends Activity{
    private Bitmap bmp;
    /**
     * Rotation in degrees from EXIF; for unrotated or unknown orientations it keeps its earlier
     * value, 0 at first.
     */
    private int degree;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String path = CameraUtils.getPicutre(data, requestCode, resultCode, this, null);
        if(!ImageUtils.isImage(path)){
            super.onActivityResult(requestCode, resultCode, data);
        }else{
            try {
                bmp=ImageUtils.getFileBmp(path);
                ExifInterface exif=new ExifInterface(path);
                int orientation=exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_UNDEFINED);
                switch (orientation){
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degree=90;
                        // Quarter turns are scaled against Global.sHeight, while 180-degree and
                        // unrotated pictures use Global.sWidth.
                        bmp=ImageUtils.resizeBitmap(bmp,Global.sHeight);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degree=270;
                        bmp=ImageUtils.resizeBitmap(bmp,Global.sHeight);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degree=180;
                        bmp=ImageUtils.resizeBitmap(bmp,Global.sWidth);
                        break;
                    default:
                        bmp=ImageUtils.resizeBitmap(bmp,Global.sWidth);
                }
            }catch(Exception e){
                // Any exception from decoding, reading EXIF or resizing closes the activity.
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The picked image comes back through onActivityResult above.
        CameraUtils.doGallery(this);
    }
}
