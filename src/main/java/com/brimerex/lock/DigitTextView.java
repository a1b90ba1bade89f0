/*
 * Text view that disables the lock screen's view pager while a touch is under way and enables it
 * again when the finger lifts.
 */
package com.brimerex.lock;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class DigitTextView extends TextView
{

    public DigitTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public DigitTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public DigitTextView(Context context)
    {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Skipped when no lock activity instance exists; the event is still passed to the normal
        // text view handling.
        if ( LockActivity.sInst != null)
        {
            int action = event.getAction();
            LockActivity.sInst.mViewPager.setEnabled(action == MotionEvent.ACTION_UP);
        }

        return super.onTouchEvent(event);
    }

}
