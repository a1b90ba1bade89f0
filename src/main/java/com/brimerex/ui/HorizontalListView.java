/*
 * Lays all adapter views out side by side from the left, shifted by mCurrentX. mCurrentX is
 * clamped between 0 and mMaxX, the width by which the row overflows the view. Touches go to the
 * children first and then to a GestureDetector: drags change mCurrentX directly and flings start
 * mScroller. Each change only requests layout. onLayout rebuilds the children when the data
 * changed, measures them, reads the scroller and places them, and keeps requesting layout while a
 * fling runs.
 */
package com.brimerex.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A horizontally scrolling list. Every adapter item is a child, in adapter order, so child i is
 * item i; mCurrentX is how far the row is scrolled. A tap on an item is an item click, and a fling
 * goes through the overridable onFling.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    protected int mCurrentX;
    private int mMaxX;
    private ListAdapter mAdapter;
    private boolean mDataChanged;
    private final Scroller mScroller;
    private final GestureDetector mGesture;

    /**
     * Any change or invalidation of the data marks the children for rebuilding on the next layout.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops a running fling where it is.
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is positive when the finger moves left, which scrolls further right;
                // the bound is applied in onLayout.
                mCurrentX += (int) distanceX;
                requestLayout();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return HorizontalListView.this.onFling(e1, e2, velocityX, velocityY);
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()
                            && e.getY() >= child.getTop() && e.getY() < child.getBottom()) {
                        // The child index is passed as the adapter position and used to look up
                        // the item id.
                        performItemClick(child, i, mAdapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Scrolls the row by the fling; subclasses may read the fling first.
     */
    protected boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // The velocity is negated because a leftward fling, with negative velocity, scrolls right.
        // The scroller runs from mCurrentX within 0 to mMaxX.
        mScroller.fling(mCurrentX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
        requestLayout();
        return true;
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The observer moves from the old adapter to the new one, and a full rebuild is forced
        // even when the same adapter is set again.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        mDataChanged = true;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        // Children see the event first, and the detector sees every event even when a child
        // handled it, so a drag that starts on an item still scrolls.
        return mGesture.onTouchEvent(ev) || handled;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mAdapter == null) {
            return;
        }
        int height = bottom - top;
        if (mDataChanged) {
            mDataChanged = false;
            // A rebuild discards all children and asks the adapter for fresh views with no view to
            // reuse. Children without layout params get wrap width and full height.
            removeAllViewsInLayout();
            for (int i = 0; i < mAdapter.getCount(); i++) {
                View child = mAdapter.getView(i, null, this);
                LayoutParams lp = child.getLayoutParams();
                if (lp == null) {
                    lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                }
                addViewInLayout(child, -1, lp, true);
            }
        }
        int total = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Width is unconstrained so each item keeps its natural width; height is at most the
            // row's.
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
            total += child.getMeasuredWidth();
        }
        // Items totalling 1500 in a 1080 row give mMaxX 420. A row narrower than the view gives 0,
        // so it cannot scroll.
        mMaxX = Math.max(0, total - (right - left));
        // While a fling runs, its current position replaces mCurrentX before clamping.
        if (mScroller.computeScrollOffset()) {
            mCurrentX = mScroller.getCurrX();
        }
        mCurrentX = Math.max(0, Math.min(mMaxX, mCurrentX));
        // Children start at -mCurrentX and follow one another, so a scroll of 420 puts the first
        // item 420 pixels past the left edge.
        int x = -mCurrentX;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        if (!mScroller.isFinished()) {
            // The scroller advances only when read here, so another layout is posted after each
            // pass until the fling finishes.
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }
}
