/*
 * Places each child by its ItemInfo tag on a row of full-width pages side by side, and scrolls
 * horizontally so the current page fills the view. onInterceptTouchEvent lets a child keep a
 * gesture until the finger moves sideways past the touch slop; after that, onTouchEvent drags the
 * scroll and snaps to a page on release. Once startDrag sets mDragView, both touch methods hand
 * each event to onDragEvent until the finger lifts or the gesture is cancelled. The swipe and the
 * drag share the down point in mDownX and mDownY. setup must run before items are added, overview
 * mode is toggled or a drag starts, because those paths use mLauncher.
 */
package com.android.launcher3;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.android.launcher3.LauncherSettings.Favorites;
import com.brimerex.home.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The desktop's pages: a grid of 4 columns and 4 or 5 rows (LauncherProvider.isGrid45) a page,
 * each child placed by its ItemInfo tag; swiping turns the pages, overview mode shows the editing
 * panel, a dragged item is dropped at a free cell or on the remove target.
 */
public class Workspace extends ViewGroup {
    private static final float sOverviewScale = 0.85f;
    private Launcher mLauncher;
    private final int mCountX = 4;
    private final int mCountY;
    private final int mTouchSlop;
    private int mCurrentPage;
    private float mDownX, mDownY, mLastX;
    private boolean mScrolling;
    private boolean mOverview;
    private View mDragView;

    public Workspace(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCountY = LauncherProvider.isGrid45(context) ? 5 : 4;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    void setup(Launcher launcher) {
        mLauncher = launcher;
        setOnLongClickListener(launcher);
    }

    public int getCountX() {
        return mCountX;
    }

    public int getCountY() {
        return mCountY;
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    /** The items on the desktop, from the children's tags. */
    public List<ItemInfo> getItems() {
        List<ItemInfo> ret = new ArrayList<ItemInfo>();
        for (int i = 0; i < getChildCount(); i++) {
            // Every child must carry an ItemInfo tag, because measuring, layout, paging and
            // dropping all cast and read it.
            ret.add((ItemInfo) getChildAt(i).getTag());
        }
        return ret;
    }

    void addItem(View v) {
        v.setOnLongClickListener(mLauncher);
        addView(v);
    }

    private int getPageCount() {
        // Pages run from 0 to the highest screenId among the children. With no children there is
        // still one page, and an empty page before a used one still counts.
        long max = 0;
        for (ItemInfo info : getItems()) {
            max = Math.max(max, info.screenId);
        }
        return (int) max + 1;
    }

    public void snapToPage(int page) {
        // Clamps into the page range before scrolling: with three pages, -1 becomes 0 and 5
        // becomes 2.
        mCurrentPage = Math.max(0, Math.min(page, getPageCount() - 1));
        scrollTo(mCurrentPage * getWidth(), 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(w, h);
        for (int i = 0; i < getChildCount(); i++) {
            ItemInfo info = (ItemInfo) getChildAt(i).getTag();
            // The integer division comes first. A 1080-pixel width gives 270-pixel cells, so an
            // item spanning 2 columns is measured 540 wide; rows work the same way on the height.
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(w / mCountX * info.spanX, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h / mCountY * info.spanY, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l;
        int cw = w / mCountX;
        int ch = (b - t) / mCountY;
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            ItemInfo info = (ItemInfo) v.getTag();
            // Each screen sits screenId full widths to the right: with w 1080, cellX 2 on screen 1
            // starts at 1080 + 540 = 1620.
            int left = (int) info.screenId * w + info.cellX * cw;
            int top = info.cellY * ch;
            v.layout(left, top, left + v.getMeasuredWidth(), top + v.getMeasuredHeight());
        }
        // Layout can change the width, so the scroll is set again to the current page's left edge.
        scrollTo(mCurrentPage * w, 0);
    }

    /** True while the workspace's own swipe runs. */
    public boolean isTouchActive() {
        return mScrolling;
    }

    private void beginScroll() {
        mScrolling = true;
        // cancelLongPress stops the workspace's own pending long press once the finger has moved
        // into a swipe. ZhiweiNotiObject.cleanLongClick is called at the same point.
        cancelLongPress();
        ZhiweiNotiObject.cleanLongClick();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mDragView != null) {
            // a drag begun inside a child's gesture: the event taken from the child is the drag's
            onDragEvent(ev);
            return true;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = mLastX = ev.getX();
            mDownY = ev.getY();
            // Each new gesture starts as not scrolling, so children keep it until the slop is
            // crossed.
            mScrolling = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !mScrolling
                && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
            beginScroll();
        }
        // Returning true on the move that crosses the slop takes the rest of the gesture away from
        // the child.
        return mScrolling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mDragView != null) {
            onDragEvent(ev);
            return true;
        }
        if (!mScrolling) {
            // the workspace's own long press
            super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownX = mLastX = ev.getX();
            mDownY = ev.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            if (!mScrolling && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                beginScroll();
            }
            if (mScrolling) {
                // The scroll follows the finger by the distance since the last event. It is held
                // between page 0 and the last page's left edge.
                int x = getScrollX() + (int) (mLastX - ev.getX());
                scrollTo(Math.max(0, Math.min(x, (getPageCount() - 1) * getWidth())), 0);
            }
            mLastX = ev.getX();
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (mScrolling) {
                float dx = mDownX - ev.getX();
                // A release more than a quarter width from the down point turns one page. With
                // width 1080, dx 300 goes to the next page, dx -300 to the previous one, and dx
                // 200 snaps back; snapToPage clamps at either end.
                snapToPage(dx > getWidth() / 4 ? mCurrentPage + 1 : dx < -getWidth() / 4 ? mCurrentPage - 1 : mCurrentPage);
                mScrolling = false;
            }
            break;
        }
        // Always true, so the workspace keeps receiving the rest of any gesture that reaches it
        // here.
        return true;
    }

    public boolean isInOverviewMode() {
        return mOverview;
    }

    public void enterOverviewMode() {
        mOverview = true;
        // Overview mode only scales the pages to 85% and shows the panel; exitOverviewMode undoes
        // both.
        setScaleX(sOverviewScale);
        setScaleY(sOverviewScale);
        mLauncher.findViewById(R.id.overview_panel).setVisibility(View.VISIBLE);
    }

    public void exitOverviewMode() {
        mOverview = false;
        setScaleX(1f);
        setScaleY(1f);
        mLauncher.findViewById(R.id.overview_panel).setVisibility(View.GONE);
    }

    /** The item follows the touch from where it was pressed until it is dropped. */
    void startDrag(View v) {
        mDragView = v;
        // bringToFront makes the dragged item draw over the other items as it moves.
        v.bringToFront();
        v.setAlpha(0.6f);
        mLauncher.findViewById(R.id.delete_target_text).setVisibility(View.VISIBLE);
    }

    private void onDragEvent(MotionEvent ev) {
        View v = mDragView;
        v.setTranslationX(ev.getX() - mDownX);
        v.setTranslationY(ev.getY() - mDownY);
        int action = ev.getActionMasked();
        if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
            return;
        }
        View target = mLauncher.findViewById(R.id.delete_target_text);
        int[] loc = new int[2];
        // The finger and the delete target are both turned into screen coordinates so they can be
        // compared.
        getLocationOnScreen(loc);
        int x = loc[0] + (int) ev.getX();
        int y = loc[1] + (int) ev.getY();
        target.getLocationOnScreen(loc);
        Rect r = new Rect(loc[0], loc[1], loc[0] + target.getWidth(), loc[1] + target.getHeight());
        ItemInfo info = (ItemInfo) v.getTag();
        // Only a lift over the delete target removes the item; a cancel neither deletes nor moves
        // it.
        if (action == MotionEvent.ACTION_UP && r.contains(x, y)) {
            if (info instanceof ZhiweiUtils.ZhiweiObjectInfo) {
                ZhiweiUtils.removeZhiweiView(v);
            }
            // The item leaves the database as well as the view.
            LauncherModel.deleteItemFromDatabase(mLauncher, info);
            removeView(v);
        } else if (action == MotionEvent.ACTION_UP) {
            // the cell nearest to the item's new top left corner
            int cw = getWidth() / mCountX;
            int ch = getHeight() / mCountY;
            // Subtracting the current page's offset gives a page-relative x, and adding half a
            // cell rounds to the nearest cell. With cw 270, left 1350 on page 1 and translation
            // 200, this gives (270 + 200 + 135) / 270 = 2.24, so cell 2.
            int cellX = (int) Math.floor((v.getLeft() - mCurrentPage * getWidth() + v.getTranslationX() + cw / 2) / cw);
            int cellY = (int) Math.floor((v.getTop() + v.getTranslationY() + ch / 2) / ch);
            // The move is stored, on the current page, only when LauncherModel.isFree accepts the
            // cell, the span and the grid size.
            if (LauncherModel.isFree(getItems(), info, mCurrentPage, cellX, cellY, info.spanX, info.spanY, mCountX, mCountY)) {
                LauncherModel.moveItemInDatabase(mLauncher, info, Favorites.CONTAINER_DESKTOP, mCurrentPage, cellX, cellY);
            }
        }
        // Every up or cancel ends the drag: the offsets and alpha are undone, the target is
        // hidden, and a new layout puts the view where its tag's cells say.
        v.setTranslationX(0);
        v.setTranslationY(0);
        v.setAlpha(1f);
        target.setVisibility(View.INVISIBLE);
        mDragView = null;
        requestLayout();
    }
}
