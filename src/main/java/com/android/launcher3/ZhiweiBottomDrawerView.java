/*
 * Thin MySlidingDrawer subclass whose two AttributeSet constructors pass straight through, as
 * layout inflation requires.
 */
package com.android.launcher3;

import android.content.Context;
import android.util.AttributeSet;

import com.brimerex.ui.MySlidingDrawer;

public class ZhiweiBottomDrawerView extends MySlidingDrawer {

	public ZhiweiBottomDrawerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ZhiweiBottomDrawerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
