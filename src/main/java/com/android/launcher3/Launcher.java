package com.android.launcher3;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

/**
 * The home screen.
 */
public class Launcher extends Activity implements View.OnLongClickListener {
    // TODO issue 5
    public static Launcher sInst;
    public LayoutInflater mInflater;
    private Workspace mWorkspace;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sInst = this;
        mInflater = getLayoutInflater();
    }

    public Workspace getWorkspace() {
        return mWorkspace;
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    public void onClickWallpaperPicker(View v) {
    }
}
