/*
 * Paints a two-colour checkerboard across the drawable's bounds. Colours alternate along each row,
 * and each new row starts with the opposite colour. Alpha and colour filter are applied to both
 * paints alike.
 */
package com.dalralor.view.colorpicker;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The checkerboard behind the alpha bar: white and grey squares of squareSize pixels, starting
 * with white at the top-left corner of the bounds.
 */
public class AlphaPatternDrawable extends Drawable
{
	private final int mSquareSize;
	private final Paint mPaintWhite = new Paint();
	private final Paint mPaintGray = new Paint();

	public AlphaPatternDrawable(int squareSize)
	{
		mSquareSize = squareSize;
		mPaintWhite.setColor(0xffffffff);
		mPaintGray.setColor(0xffcbcbcb);
	}

	@Override
	public void draw(Canvas canvas)
	{
		Rect b = getBounds();
		boolean grayRow = false;
		// mSquareSize must be positive, or y and x never advance. Math.min clips the last square
		// in each row and column, so bounds that are not a multiple of the size still end exactly
		// at right and bottom.
		for (int y = b.top; y < b.bottom; y += mSquareSize)
		{
			// Each row starts with the opposite colour to the row above: row 0 is white, grey,
			// white; row 1 is grey, white, grey.
			boolean gray = grayRow;
			for (int x = b.left; x < b.right; x += mSquareSize)
			{
				canvas.drawRect(x, y, Math.min(x + mSquareSize, b.right), Math.min(y + mSquareSize, b.bottom), gray ? mPaintGray : mPaintWhite);
				gray = !gray;
			}
			grayRow = !grayRow;
		}
	}

	@Override
	public void setAlpha(int alpha)
	{
		mPaintWhite.setAlpha(alpha);
		mPaintGray.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter cf)
	{
		mPaintWhite.setColorFilter(cf);
		mPaintGray.setColorFilter(cf);
		invalidateSelf();
	}

	@Override
	public int getOpacity()
	{
		return PixelFormat.OPAQUE;
	}
}
