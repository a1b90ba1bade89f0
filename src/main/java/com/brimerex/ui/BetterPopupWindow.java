package com.brimerex.ui;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

/**
 * A popup built on an activity, shown above its anchor.
 */
public class BetterPopupWindow {
    // TODO issue 8
    private final PopupWindow mWindow;

    public BetterPopupWindow(Activity act) {
        mWindow = new PopupWindow(act);
    }

    public void setContentView(View v) {
        mWindow.setContentView(v);
    }

    public void showUp(View anchor, int xOffset, int yOffset) {
    }

    public void dismiss() {
        mWindow.dismiss();
    }
}
