package com.brimerex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Vertical strip of one label per index character; touches report the touched label's position to
 * an IndexListener.
 */
public class IndexedView extends LinearLayout {

    private List<Character> mIdxList;

    private IndexListener mListener;

    public IndexedView(Context context) {
        super(context);
        init();
    }

    public IndexedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IndexedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Rebuilds all labels. A null or empty list leaves the strip empty, and touches are then
     * ignored.
     */
    public void setIndex(List<Character> idxList, IndexListener listener) {
        mIdxList = idxList;
        mListener = listener;
        removeAllViews();
        if (mIdxList == null || mIdxList.isEmpty())
            return;
        Context ctx = getContext();
        // Weight 1 on every label gives each an equal share of the height, which the equal bands
        // in onTouchEvent rely on.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        lp.weight = 1;
        for (Character c : mIdxList) {
            TextView tv = new TextView(ctx);
            tv.setTextSize(14);
            tv.setTextColor(0xffffffff);
            tv.setText(c.toString());
            tv.setGravity(Gravity.CENTER);
            addView(tv, lp);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        // Returns true even when nothing is reported, so the gesture is still consumed here.
        if (mIdxList == null || mIdxList.isEmpty() || mListener == null)
            return true;
        // Only DOWN and MOVE report an index; lifting the finger reports nothing.
        if (evt.getAction() == MotionEvent.ACTION_UP) {
            return true;
        }
        int y = (int) evt.getY();
        int h = getHeight();
        // Equal bands of the height, e.g. h = 520 with 26 labels gives bands of 20, so y = 135 maps
        // to index 6; a touch beyond either end reports that end's label.
        int i = Math.max(0, Math.min(mIdxList.size() - 1, y * mIdxList.size() / h));
        mListener.onIndex(i);
        return true;
    }

    public static interface IndexListener {
        public void onIndex(int index);
    }
}
