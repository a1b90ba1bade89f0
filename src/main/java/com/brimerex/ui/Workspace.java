package com.brimerex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A horizontal pager of its child screens.
 */
public class Workspace extends FrameLayout {
    // TODO issue 4
    public interface OnViewChangedListener {
        void onViewChanged(int viewIdx);

        void onScroll(int x, int y);
    }

    public Workspace(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnViewChangedListener(OnViewChangedListener l) {
    }

    public void snapToScreen(int whichScreen) {
    }
}
