/*
 * A Gallery that sends item selection on to a listener set from outside. It turns each fling into
 * one DPAD step and can stop a chosen parent from intercepting its touches. When auto slide is on,
 * mPicChangeTask runs every 5000 ms and either jumps back to item 0 at the end or fakes a leftward
 * drag through simuSlide. Any touch removes the pending task, and UP or CANCEL queues it again
 * after 3000 ms. Detaching from the window removes it.
 */
package com.brimerex.ui;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Gallery;

import com.brimerex.Global;

public class PicGallery extends Gallery implements OnItemSelectedListener {
    private boolean mAudoSlide = false;
    private final int sAutoSlideTime = 5000;
    private OnItemSelectedListener mOutSelected = null;
    private ViewGroup mVp;
    private Runnable mPicChangeTask = new Runnable() {

        @Override
        public void run() {
            // Drops any other queued copy so at most one run stays pending.
            removeCallbacks(this);
            int curIdx = getSelectedItemPosition();
            int max = getCount();
            // At or beyond the last item the gallery wraps to the first item instead of sliding.
            if (curIdx >= max - 1) {
                // reset
                curIdx = 0;
                setSelection(curIdx, true);
            } else {
                simuSlide(false);
            }
            // simuSlide's UP queued a 3000 ms copy in onTouchEvent; only the repost stays.
            removeCallbacks(this);
            postDelayed(this, sAutoSlideTime);
        }
    };

    public PicGallery(Context context) {
        super(context);
        // Registers itself through super so that the override below only stores the outside
        // listener and this forwarding stays in place.
        super.setOnItemSelectedListener(this);
    }

    public PicGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnItemSelectedListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(mPicChangeTask);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Asks mVp not to intercept this gesture, so horizontal drags stay with the gallery.
        if (mVp != null)
            mVp.requestDisallowInterceptTouchEvent(true);
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mVp != null) {
            mVp.requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mAudoSlide) {
            int act = event.getAction();
            // Every event clears the pending task, so auto slide pauses while a finger is down.
            removeCallbacks(mPicChangeTask);
            if (act == MotionEvent.ACTION_CANCEL || act == MotionEvent.ACTION_UP)
                postDelayed(mPicChangeTask, 3000); // 3s后开始自动滚动
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        boolean handled = false;
        // With either event null the fling is left unhandled.
        if (e1 != null && e2 != null) {
            int kEvent;
            if (isScrollingLeft(e1, e2)) {
                // Check if scrolling left
                kEvent = KeyEvent.KEYCODE_DPAD_LEFT;
            } else {
                // Otherwise scrolling right
                kEvent = KeyEvent.KEYCODE_DPAD_RIGHT;
            }
            // Sending a key press instead of scrolling moves one item per fling, whatever the
            // velocity.
            onKeyDown(kEvent, null);
            handled = true;
        }
        return handled;
    }

    public void setInterceptView(ViewGroup vp) {
        mVp = vp;
    }

    private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
        // A finger moving right (e2.x > e1.x) brings in the previous item, which counts as "left"
        // in key terms.
        return e2.getX() > e1.getX();
    }

    @Override
    public void setOnItemSelectedListener(OnItemSelectedListener selListener) {
        // The listener is kept here rather than passed to super; onItemSelected and
        // onNothingSelected relay to it.
        mOutSelected = selListener;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
            long id) {
        if (mOutSelected != null)
            mOutSelected.onItemSelected(parent, view, position, id);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        if (mOutSelected != null)
            mOutSelected.onNothingSelected(parent);
    }

    public void simuSlide(boolean left) {
        // A leftward drag, which shows the next item, starts at x 50, and a rightward one starts
        // at 300; y is fixed at 10.
        int x = 50, y = 10;
        if (left) {
            x = 300;
        }
        MotionEvent ev = MotionEvent.obtain(SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, y, 0);
        dispatchTouchEvent(ev);
        // 模拟滑屏
        int xstep = Global.sWidth / 200;
        if (xstep <= 0) {
            xstep = 2;
        } else if (xstep > 4) {
            xstep = 4;
        }
        for (int i = 0; i < 20; i++) { // 滑屏20次
            if (!left) {
                x -= xstep;
            } else {
                x += xstep;
            }
            ev = MotionEvent.obtain(SystemClock.uptimeMillis(),
                    SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y,
                    0);
            dispatchTouchEvent(ev);
            // The calling thread blocks for about 200 ms over the 20 moves.
            try {
                Thread.sleep(10); // 10ms
            } catch (InterruptedException e) {
            }
        }
        // One more step before UP, so UP lands 21 steps from the start.
        if (!left)
            x -= xstep;
        else
            x += xstep;
        ev = MotionEvent.obtain(SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0);
        dispatchTouchEvent(ev);
    }

    public void setAutoSlide(boolean enabled) {
        mAudoSlide = enabled;
        // Clearing before re-arming keeps a single pending task across repeated calls.
        removeCallbacks(mPicChangeTask);
        if (enabled)
            postDelayed(mPicChangeTask, sAutoSlideTime);
    }
}
