package com.dalralor.view.colorpicker;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * The checkerboard behind the alpha bar.
 */
public class AlphaPatternDrawable extends Drawable {
    // TODO issue 8
    public AlphaPatternDrawable(int squareSize) {
    }

    @Override
    public void draw(Canvas canvas) {
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }
}
