/*
 * Hosts the bottom drawer as its own activity. A full-screen FrameLayout serves as the mask, the
 * drawer is added at the bottom and opened at once, and the activity finishes when the drawer
 * closes.
 */
package com.android.launcher3;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.brimerex.UmengBaseActivity;
import com.brimerex.home.R;

public class ZhiweiBottomDrawerActivity extends UmengBaseActivity 
	implements ZhiweiBottomDrawer.DrawerListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater li = LayoutInflater.from(this);
		fl = new FrameLayout(this);
		setContentView(fl);
		
		// The id is set before the ZhiweiBottomDrawer is built, because its constructor looks the
		// mask up with findViewById(R.id.mask_view).
		fl.setId(R.id.mask_view);
        fl.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Every touch on the mask is consumed, and it closes the drawer if the drawer is
				// open.
				if (drawer.isOpen()) {
					drawer.close();
				}
				return true;
			}
		});
		
		ZhiweiBottomDrawerView view = (ZhiweiBottomDrawerView) 
				li.inflate(R.layout.zhiwei_btm_drawer, null);
		drawer = new ZhiweiBottomDrawer(this, view, this);
		
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams( 
				FrameLayout.LayoutParams.MATCH_PARENT, 
				FrameLayout.LayoutParams.WRAP_CONTENT, 
				Gravity.BOTTOM);
		fl.addView(view, lp);
		drawer.open();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		drawer.onDestroy();
	}

	@Override
	public void onDrawerOpen() {
		
	}

	@Override
	public void onDrawerClose() {
		// Closing the drawer by any route ends this activity.
		finish();
	}
	
	
	private ZhiweiBottomDrawer drawer;
	private FrameLayout fl;
}
