package com.android.launcher3;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The desktop's pages.
 */
public class Workspace extends FrameLayout {
    // TODO issue 5: pages of the grid, swiping, overview mode, dragging
    public Workspace(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isTouchActive() {
        return false;
    }

    public void enterOverviewMode() {
    }
}
