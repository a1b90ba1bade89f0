/*
 * Draws a translucent band whose width follows a scroll offset, from the left edge when the offset
 * is positive and from the right edge when it is negative, each sign with its own color. onScroll
 * stores the offset and requests a redraw.
 */
package com.brimerex.lock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class BGMaksView extends View
{
    private int mOffset = 0;
    private Rect rect = new Rect();
    private Paint mPaint = new Paint();

    public BGMaksView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public BGMaksView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public BGMaksView(Context context)
    {
        super(context);
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        if (mOffset == 0)
        {
            return;
        }

        int color;
        if (mOffset > 0)
        {
            color = 0x88FF0000;
        } else
        {
            color = 0x8800FF00;
        }
        mPaint.setColor(color);

        int width = this.getWidth();
        int height = this.getHeight();

        // With offset 30 on a 200-wide view the band spans x 0 to 30; with -30 it spans 170 to
        // 200.
        if (mOffset > 0)
        {
            canvas.drawRect(0, 0, mOffset, height, mPaint);
        } else
        {
            canvas.drawRect(mOffset + width, 0, width, height, mPaint);
        }

    }

    public void onScroll(int off)
    {
        this.mOffset = off;
        invalidate();
    }
}
