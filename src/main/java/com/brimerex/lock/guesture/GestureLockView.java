package com.brimerex.lock.guesture;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A 3x3 pattern view.
 */
public class GestureLockView extends View {
    // TODO issue 3
    public interface CycleTouchedListener {
        void onCycleTouched(MotionEvent evt);
    }

    public interface OnGestureFinishListener {
        void OnGestureFinish(String result);
    }

    public GestureLockView(Context context) {
        super(context);
    }

    public GestureLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setKey(String key) {
    }

    public void reset() {
    }

    public void setCycleTouchedListener(CycleTouchedListener l) {
    }

    public void setOnGestureFinishListener(OnGestureFinishListener l) {
    }
}
