package com.brimerex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A sliding drawer whose handle and content come from its own attributes.
 */
public class MySlidingDrawer extends FrameLayout {
    // TODO issue 7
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

    public MySlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MySlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnDrawerOpenListener(OnDrawerOpenListener l) {
    }

    public void setOnDrawerCloseListener(OnDrawerCloseListener l) {
    }

    public void setOnDrawerScrollListener(OnDrawerScrollListener l) {
    }

    public boolean isOpened() {
        return false;
    }

    public void animateOpen() {
    }

    public void animateClose() {
    }

    public View getHandle() {
        return null;
    }

    public View getContent() {
        return null;
    }
}
