/*
 * A ViewPager that ignores touches while disabled and reports gesture start and end to the running
 * LockActivity. The down event is seen in onInterceptTouchEvent before child views take it. Up and
 * cancel are reported from both onInterceptTouchEvent and onTouchEvent, so onTouchUp can run more
 * than once per gesture.
 */
package com.brimerex.lock;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class LockViewPager extends ViewPager {
    private OnTouchListener mTListener;
    public void setTouchListener(OnTouchListener l){
        mTListener = l;
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent evt) {
        if(!isEnabled()) return false;

        boolean result = super.onInterceptTouchEvent(evt);
        int act = evt.getAction();
        if(act == MotionEvent.ACTION_DOWN) {
            if(LockActivity.sInst != null) {
                LockActivity.sInst.onTouchDown(evt);
            }
        }else if(act == MotionEvent.ACTION_CANCEL
                || act == MotionEvent.ACTION_UP) {
            if(LockActivity.sInst != null) {
                LockActivity.sInst.onTouchUp();
            }
        }
        return result;
    }

    public LockViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public LockViewPager(Context context) {
        super(context);
    }
    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        if(! isEnabled()) return false;
        int act = evt.getAction();
        if(LockActivity.sInst != null && (act == MotionEvent.ACTION_CANCEL || act == MotionEvent.ACTION_UP)) {
            // Any exception from onTouchUp is swallowed, so the pager still handles the event.
            try {
                LockActivity.sInst.onTouchUp();
            }catch (Exception e) {}
        }
        return super.onTouchEvent(evt);
    }
}
