/*
 * Lays child screens side by side, each measured and placed at the pager's full size, and moves
 * between them by changing the horizontal scroll offset. Touches become a drag once past the slop,
 * and release picks a screen that snapToScreen reaches through a Scroller stepped each frame by
 * mScrollStep. Every scroll change goes to the listener's onScroll, and the end of a snap to
 * onViewChanged.
 */
package com.brimerex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * A horizontal pager of its child screens. Each child fills the pager; a drag moves between them
 * and settles on the nearest one (or the next one after a fling). The listener hears every scroll
 * position and the screen it settles on.
 */
public class Workspace extends ViewGroup {
    public interface OnViewChangedListener {
        void onViewChanged(int viewIdx);

        void onScroll(int x, int y);
    }

    /**
     * Horizontal fling speed, in pixels per second, above which a release moves one screen past
     * the current one.
     */
    private static final int SNAP_VELOCITY = 600;

    private final Scroller mScroller;
    private final int mTouchSlop;
    private OnViewChangedListener mListener;
    private VelocityTracker mVelocityTracker;
    /**
     * Screen the last snap aimed at; layout scrolls back to it whenever no snap is running.
     */
    private int mCurScreen = 0;
    private float mLastX;
    private float mDownX;
    private boolean mDragging;

    private final Runnable mScrollStep = new Runnable() {
        @Override
        public void run() {
            // Each frame advances the Scroller and reposts the runnable; the first run after it
            // finishes reports the settled screen once.
            if (mScroller.computeScrollOffset()) {
                scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
                postOnAnimation(this);
            } else if (mListener != null) {
                mListener.onViewChanged(mCurScreen);
            }
        }
    };

    public Workspace(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnViewChangedListener(OnViewChangedListener l) {
        mListener = l;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(w, h);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            // Child i starts at i times the width: with a width of 480, child 2 covers 960 to
            // 1440.
            getChildAt(i).layout(i * w, 0, (i + 1) * w, b - t);
        }
        // Unless a snap is moving, the offset is reset to the current screen, so a size change
        // keeps that screen in view.
        if (mScroller.isFinished()) {
            scrollTo(mCurScreen * w, 0);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mListener != null) {
            mListener.onScroll(l, t);
        }
    }

    public void snapToScreen(int whichScreen) {
        // Clamped to the existing screens; with no children the bounds give 0.
        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        mCurScreen = whichScreen;
        int dx = whichScreen * getWidth() - getScrollX();
        removeCallbacks(mScrollStep);
        mScroller.forceFinished(true);
        // Duration grows with distance and caps at 600 ms: 480 pixels take 580 ms, 960 take 600.
        // Any earlier snap is stopped first, so only one runs.
        mScroller.startScroll(getScrollX(), 0, dx, 0, Math.min(600, Math.abs(dx) + 100));
        postOnAnimation(mScrollStep);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = mLastX = ev.getX();
            // A down while a snap is still moving is taken at once, so the finger can catch the
            // moving pages.
            mDragging = !mScroller.isFinished();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !mDragging) {
            // Past the slop the rest of the gesture goes to onTouchEvent, until release there
            // resets mDragging.
            mDragging = Math.abs(ev.getX() - mDownX) > mTouchSlop;
            mLastX = ev.getX();
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mVelocityTracker == null) {
            // Obtained lazily, since an intercepted gesture can reach here with a move rather than
            // a down.
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        float x = ev.getX();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                removeCallbacks(mScrollStep);
                mScroller.forceFinished(true);
                mLastX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                int max = Math.max(0, (getChildCount() - 1) * getWidth());
                // The pages follow the finger, so moving left raises scrollX, kept between 0 and
                // the last screen, e.g. 960 with three screens of 480.
                int nx = (int) (getScrollX() + mLastX - x);
                scrollTo(Math.max(0, Math.min(max, nx)), 0);
                mLastX = x;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mVelocityTracker.computeCurrentVelocity(1000);
                float vx = mVelocityTracker.getXVelocity();
                int w = Math.max(1, getWidth());
                // Nearest screen by rounding: scrollX 700 at width 480 gives (700 + 240) / 480 =
                // 1; the width is at least 1 so this never divides by zero.
                int target = (getScrollX() + w / 2) / w;
                // A fast fling goes one screen on in its direction when rounding has not already:
                // on screen 1 at scrollX 500 rounding gives 1, and vx 800 picks 0.
                if (vx > SNAP_VELOCITY && mCurScreen > 0 && target >= mCurScreen) {
                    target = mCurScreen - 1;
                } else if (vx < -SNAP_VELOCITY && mCurScreen < getChildCount() - 1 && target <= mCurScreen) {
                    target = mCurScreen + 1;
                }
                snapToScreen(target);
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                mDragging = false;
                break;
        }
        // Every event is consumed, so this view keeps receiving the gesture.
        return true;
    }
}
