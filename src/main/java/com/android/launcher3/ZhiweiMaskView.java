/*
 * A view that consumes every touch while it is clickable, which stops touches from reaching
 * whatever lies beneath it; when it is not clickable it uses normal View handling.
 */
package com.android.launcher3;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ZhiweiMaskView extends View {
	public ZhiweiMaskView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ZhiweiMaskView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ZhiweiMaskView(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent evt) {
		// 有绑定事件的当前窗口拦截事件
		if(isClickable()){
			return true;
		}
		return super.onTouchEvent(evt);
	}
}
