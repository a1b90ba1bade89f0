package com.brimerex.ui;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A popup built on an activity, shown above its anchor. A touch outside it dismisses it.
 */
public class BetterPopupWindow {
    private final PopupWindow mWindow;

    public BetterPopupWindow(Activity act) {
        mWindow = new PopupWindow(act);
        mWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mWindow.setFocusable(true);
        mWindow.setOutsideTouchable(true);
        mWindow.setBackgroundDrawable(new ColorDrawable(0));
    }

    public void setContentView(View v) {
        mWindow.setContentView(v);
    }

    /**
     * The popup's bottom edge sits on the anchor's top edge, moved by the offsets: a negative
     * yOffset lifts it higher.
     */
    public void showUp(View anchor, int xOffset, int yOffset) {
        View content = mWindow.getContentView();
        content.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int[] loc = new int[2];
        anchor.getLocationOnScreen(loc);
        mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, loc[0] + xOffset,
                loc[1] - content.getMeasuredHeight() + yOffset);
    }

    public void dismiss() {
        mWindow.dismiss();
    }
}
