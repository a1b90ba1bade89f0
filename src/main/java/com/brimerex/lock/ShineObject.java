/*
 * Wraps a view whose background is set to a looping frame animation, started at construction. It
 * also manages the view's visibility and a delayed callback on the shared TheApp.sHandler. show
 * makes the view visible and schedules the callback, while stop cancels it and optionally hides
 * the view.
 */
package com.brimerex.lock;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;

import com.brimerex.R;
import com.brimerex.TheApp;

public class ShineObject implements Runnable {
    private static final int sStepDivider = 25;
    int offset = 0;
    int step = 10;
    int maskWidth = 0;
    private View mRootView;

    ShineObject(View rootView) {
        mRootView = rootView;
        mRootView.setBackgroundResource(R.anim.unlock);
        AnimationDrawable anim = (AnimationDrawable) mRootView.getBackground();
        anim.setOneShot(false);
        anim.start();
    }

    public void start() {
        // Removing any pending post first means repeated start calls leave at most one callback
        // queued, 500 ms after the latest call.
        TheApp.sHandler.removeCallbacks(this);
        TheApp.sHandler.postDelayed(this, 500l);
    }

    @Override
    public void run() {
    }


    public void show() {
        mRootView.setVisibility(View.VISIBLE);
        start();
    }

    public void stop(boolean close) {
        TheApp.sHandler.removeCallbacks(this);
        if (close) {
            mRootView.setVisibility(View.INVISIBLE);
        }
    }
}
