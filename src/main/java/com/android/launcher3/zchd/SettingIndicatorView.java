/*
 * Custom view that draws an indicator: a white 3px baseline near the bottom edge and two green
 * strokes that meet in a peak at the top centre.
 */
package com.android.launcher3.zchd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class SettingIndicatorView extends View
{
	private Paint mPaint;

	public SettingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public SettingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	public SettingIndicatorView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public SettingIndicatorView(Context context)
	{
		super(context);
	}
	
	@Override
	public void onDraw(Canvas canvas)
	{
		// The paint is created on the first draw and then reused, so later frames don't allocate.
		if(mPaint == null)
		{
			//创建画笔
			mPaint = new Paint();
			mPaint.setStrokeWidth(3.0f);
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setStrokeCap(Paint.Cap.BUTT);
		}
		int w=getWidth();
		int h=getHeight();
		mPaint.setColor(0xffffffff);
		// The baseline sits at h-3, so the 3px stroke, which is centred on that y, stays inside
		// the view.
		canvas.drawLine(0, h-3, w, h-3, mPaint);
		mPaint.setColor(0xff8cc4ac);
		// w>>1 halves the width; for w=100 and h=20 the strokes run from (0,20) to (50,0) and from
		// (50,0) to (100,20).
		canvas.drawLine(0, h, w>>1, 0, mPaint);
		canvas.drawLine(w>>1, 0, w, h, mPaint);
	}

}
