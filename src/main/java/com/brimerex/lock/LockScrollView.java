/*
 * A ScrollView that, when a finger lifts, asks the running LockActivity to fade back in and tells
 * its notification page to restore the shine and hide the arrows, then scrolls as usual.
 */
package com.brimerex.lock;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class LockScrollView extends ScrollView {

	public LockScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LockScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LockScrollView(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent evt) {
		int act = evt.getAction();
		if(act == MotionEvent.ACTION_UP) {
			if(LockActivity.sInst != null) {
				LockActivity.sInst.doFade(true);
				LockActivity.sInst.mNotiPage.onTouchUp();
			}
		}
		return super.onTouchEvent(evt);
	}
}
