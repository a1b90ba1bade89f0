/*
 * Positions a handle and a content child along one axis from a single offset, mPos, which only
 * onLayout and moveTo change, with place then re-laying both children. A drag starts only when a
 * down lands inside the handle; moves follow the finger, and release picks open or closed by fling
 * speed or the halfway point. animateTo drives a ValueAnimator through moveTo and ends in settle,
 * the one place mExpanded flips and the open or close listener fires. Animations asked for before
 * the first layout are queued in mPendingAnim and started by onLayout.
 */
package com.brimerex.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.brimerex.home.R;

/**
 * A sliding drawer whose handle and content come from its own attributes (R.styleable.MySlidingDrawer).
 * Opened, the handle sits at topOffset with the content right after it; closed, only the handle
 * shows at the far end (moved by bottomOffset). Dragging the handle moves both, and the scroll
 * listener hears the open fraction, 0 closed to 1 open.
 */
public class MySlidingDrawer extends FrameLayout {
    /**
     * Duration of every open or close animation, in milliseconds.
     */
    private static final int sAnimDuration = 250;

    public interface OnDrawerOpenListener {
        void onDrawerOpened();
    }

    public interface OnDrawerCloseListener {
        void onDrawerClosed();
    }

    public interface OnDrawerScrollListener {
        void onScrollStarted();

        void onScrollEnded();

        void onScrolled(float fraction);
    }

    private final int mHandleId;
    private final int mContentId;
    private final boolean mVertical;
    private final int mBottomOffset;
    private final int mTopOffset;
    private final boolean mAllowSingleTap;
    private final boolean mAnimateOnClick;

    private View mHandle;
    private View mContent;
    /**
     * Becomes true only when settle finishes an open; drags and animations leave it unchanged
     * until then.
     */
    private boolean mExpanded;
    /**
     * Set while a handle drag is under way, so onLayout keeps the current offset instead of
     * snapping to an end.
     */
    private boolean mTracking;
    /** The handle's offset from the drawer's start edge; -1 until laid out. */
    private int mPos = -1;
    /**
     * Finger coordinate along the axis at the down, with mTouchPos holding the handle offset at
     * that moment; a move puts the handle at mTouchPos plus the finger's travel.
     */
    private int mTouchDown;
    private int mTouchPos;
    /**
     * Turns true once the finger passes the touch slop and stays true until the next down; still
     * false at release means a tap.
     */
    private boolean mMoved;
    /** 1 to open, -1 to close once laid out, 0 none. */
    private int mPendingAnim;
    private VelocityTracker mVelocity;
    private ValueAnimator mAnim;

    private OnDrawerOpenListener mOpenListener;
    private OnDrawerCloseListener mCloseListener;
    private OnDrawerScrollListener mScrollListener;

    public MySlidingDrawer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MySlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MySlidingDrawer, defStyle, 0);
        mHandleId = a.getResourceId(R.styleable.MySlidingDrawer_handle, 0);
        mContentId = a.getResourceId(R.styleable.MySlidingDrawer_content, 0);
        // An orientation value of 1, which is also the default, means vertical; any other value
        // lays the drawer out horizontally.
        mVertical = a.getInt(R.styleable.MySlidingDrawer_orientation, 1) == 1;
        mBottomOffset = (int) a.getDimension(R.styleable.MySlidingDrawer_bottomOffset, 0);
        mTopOffset = (int) a.getDimension(R.styleable.MySlidingDrawer_topOffset, 0);
        mAllowSingleTap = a.getBoolean(R.styleable.MySlidingDrawer_allowSingleTap, true);
        mAnimateOnClick = a.getBoolean(R.styleable.MySlidingDrawer_animateOnClick, true);
        a.recycle();
        // getResourceId returns 0 for an absent attribute, so a missing handle or content id stops
        // construction.
        if (mHandleId == 0 || mContentId == 0) {
            throw new IllegalArgumentException("MySlidingDrawer needs its handle and content attributes");
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Both views are looked up in this view's own subtree, so they must be declared inside the
        // drawer.
        mHandle = findViewById(mHandleId);
        mContent = findViewById(mContentId);
        if (mHandle == null || mContent == null) {
            throw new IllegalArgumentException("MySlidingDrawer: handle or content view not found");
        }
    }

    public void setOnDrawerOpenListener(OnDrawerOpenListener l) {
        mOpenListener = l;
    }

    public void setOnDrawerCloseListener(OnDrawerCloseListener l) {
        mCloseListener = l;
    }

    public void setOnDrawerScrollListener(OnDrawerScrollListener l) {
        mScrollListener = l;
    }

    public boolean isOpened() {
        return mExpanded;
    }

    public View getHandle() {
        return mHandle;
    }

    public View getContent() {
        return mContent;
    }

    private int size(View v) {
        return mVertical ? v.getMeasuredHeight() : v.getMeasuredWidth();
    }

    private int openPos() {
        return mTopOffset;
    }

    private int closedPos() {
        // Leaves only the handle in view: a height of 800, a handle of 60 and bottomOffset 0 give
        // 740; a positive bottomOffset pushes the handle further out.
        return (mVertical ? getHeight() : getWidth()) - size(mHandle) + mBottomOffset;
    }

    private float fraction() {
        int range = closedPos() - openPos();
        // 1 at openPos, 0 at closedPos: with topOffset 100 and closedPos 740 the range is 640, so
        // mPos 420 gives (740 - 420) / 640 = 0.5. An empty or inverted range falls back to the
        // settled state.
        return range <= 0 ? (mExpanded ? 1f : 0f) : Math.max(0f, Math.min(1f, (closedPos() - mPos) / (float) range));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int hs = size(mHandle);
        int cs = size(mContent);
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        // Only when the parent leaves the main axis free is the drawer sized to hold offset,
        // handle, content and padding, e.g. 0 + 60 + 500 + 0 = 560, capped by an AT_MOST limit;
        // the cross axis keeps FrameLayout's measure.
        if (mVertical && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            h = mTopOffset + hs + cs + getPaddingTop() + getPaddingBottom();
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                h = Math.min(h, MeasureSpec.getSize(heightMeasureSpec));
            }
        } else if (!mVertical && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            w = mTopOffset + hs + cs + getPaddingLeft() + getPaddingRight();
            if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
                w = Math.min(w, MeasureSpec.getSize(widthMeasureSpec));
            }
        }
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // A layout pass during a drag or animation must not snap mPos to an end, so the children
        // are only re-placed at the current offset.
        if (mTracking || (mAnim != null && mAnim.isRunning())) {
            place();
            return;
        }
        mPos = mExpanded ? openPos() : closedPos();
        place();
        if (mPendingAnim != 0) {
            final boolean open = mPendingAnim > 0;
            // Cleared before animateTo, so one request starts one animation; animateTo queues it
            // again itself if the view still has no size.
            mPendingAnim = 0;
            animateTo(open);
        }
    }

    /** Lays out the handle at mPos and the content right after it. */
    private void place() {
        int hs = size(mHandle);
        if (mVertical) {
            mHandle.layout(0, mPos, mHandle.getMeasuredWidth(), mPos + hs);
            mContent.layout(0, mPos + hs, mContent.getMeasuredWidth(), mPos + hs + mContent.getMeasuredHeight());
        } else {
            mHandle.layout(mPos, 0, mPos + hs, mHandle.getMeasuredHeight());
            mContent.layout(mPos + hs, 0, mPos + hs + mContent.getMeasuredWidth(), mContent.getMeasuredHeight());
        }
        invalidate();
    }

    private void moveTo(int pos) {
        // Every offset is clamped between the open and closed ends before the children move, so a
        // drag past either end stops there, and the listener hears the clamped fraction.
        mPos = Math.max(openPos(), Math.min(closedPos(), pos));
        place();
        if (mScrollListener != null) {
            mScrollListener.onScrolled(fraction());
        }
    }

    public void animateOpen() {
        animateTo(true);
    }

    public void animateClose() {
        animateTo(false);
    }

    private void animateTo(final boolean open) {
        // mPos stays -1 until the first onLayout, and with a zero size closedPos has no meaning
        // yet.
        if (mPos < 0 || getWidth() == 0 || getHeight() == 0) {
            // not laid out yet: runs from onLayout
            mPendingAnim = open ? 1 : -1;
            requestLayout();
            return;
        }
        // Cancelling sets the old animation's own cancel flag, so its settle never runs and the
        // new animation starts from wherever mPos stopped.
        if (mAnim != null) {
            mAnim.cancel();
        }
        if (mScrollListener != null) {
            mScrollListener.onScrollStarted();
        }
        int target = open ? openPos() : closedPos();
        // ofInt yields Integer values, which the update listener sends through moveTo, so each
        // frame is clamped and reported like a drag.
        mAnim = ValueAnimator.ofInt(mPos, target);
        mAnim.setDuration(sAnimDuration);
        mAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveTo((Integer) animation.getAnimatedValue());
            }
        });
        mAnim.addListener(new AnimatorListenerAdapter() {
            // One flag per animation; ValueAnimator calls onAnimationEnd after a cancel too, and
            // this flag keeps that call from settling.
            private boolean mCanceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCanceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!mCanceled) {
                    settle(open);
                }
            }
        });
        mAnim.start();
    }

    private void settle(boolean open) {
        // The final moveTo lands exactly on the end even if the last frame did not; then mExpanded
        // changes and the listeners fire: scroll ended, then opened or closed.
        moveTo(open ? openPos() : closedPos());
        mExpanded = open;
        if (mScrollListener != null) {
            mScrollListener.onScrollEnded();
        }
        if (open && mOpenListener != null) {
            mOpenListener.onDrawerOpened();
        } else if (!open && mCloseListener != null) {
            mCloseListener.onDrawerClosed();
        }
    }

    private boolean inHandle(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        // Event coordinates and the handle's bounds are both relative to this view; right and
        // bottom edges are exclusive.
        return x >= mHandle.getLeft() && x < mHandle.getRight() && y >= mHandle.getTop() && y < mHandle.getBottom();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only a down on the handle is taken from the children, after which the gesture comes to
        // onTouchEvent; touches elsewhere reach the content as usual.
        return ev.getAction() == MotionEvent.ACTION_DOWN && inHandle(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // getAction is compared whole, so pointer actions carrying an index match no case and
        // return false.
        int at = (int) (mVertical ? ev.getY() : ev.getX());
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // Returning false for a down outside the handle, or before the first layout, declines
            // the whole gesture.
            if (!inHandle(ev) || mPos < 0) {
                return false;
            }
            // Grabbing the handle mid-animation cancels it without settling, so mExpanded keeps
            // its old value during the drag.
            if (mAnim != null) {
                mAnim.cancel();
            }
            mTracking = true;
            mMoved = false;
            mTouchDown = at;
            mTouchPos = mPos;
            mVelocity = VelocityTracker.obtain();
            mVelocity.addMovement(ev);
            if (mScrollListener != null) {
                mScrollListener.onScrollStarted();
            }
            return true;
        case MotionEvent.ACTION_MOVE:
            if (!mTracking) {
                return false;
            }
            mVelocity.addMovement(ev);
            if (Math.abs(at - mTouchDown) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                mMoved = true;
            }
            if (mMoved) {
                // Grabbed at offset 740 with the finger down at 760, a finger at 600 puts the
                // handle at 740 + 600 - 760 = 580.
                moveTo(mTouchPos + at - mTouchDown);
            }
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (!mTracking) {
                return false;
            }
            mTracking = false;
            mVelocity.addMovement(ev);
            // Pixels per second along the axis; the tracker is recycled and the field cleared, so
            // the next down obtains a fresh one.
            mVelocity.computeCurrentVelocity(1000);
            float v = mVertical ? mVelocity.getYVelocity() : mVelocity.getXVelocity();
            mVelocity.recycle();
            mVelocity = null;
            // An UP with no slop-crossing move toggles when single taps are allowed, animated or
            // at once; a cancel, or a disallowed tap, only ends the scroll begun at the down.
            if (!mMoved) {
                if (ev.getAction() == MotionEvent.ACTION_UP && mAllowSingleTap) {
                    if (mAnimateOnClick) {
                        animateTo(!mExpanded);
                    } else {
                        settle(!mExpanded);
                    }
                } else if (mScrollListener != null) {
                    mScrollListener.onScrollEnded();
                }
            } else if (Math.abs(v) > ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity()) {
                // a fling toward the start edge opens
                animateTo(v < 0);
            } else {
                // A slow release opens from the halfway point on, so offset 420 between 100 and
                // 740, fraction 0.5, opens.
                animateTo(fraction() >= 0.5f);
            }
            return true;
        }
        return false;
    }
}
