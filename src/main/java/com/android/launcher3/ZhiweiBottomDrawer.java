/*
 * Controller for a sliding bottom drawer that listens to the drawer's scroll, open and close
 * events. It fades a black overlay and the drawer's handle and content with the scroll position,
 * and forwards open and close to an optional DrawerListener. The event handler is built against
 * the activity's mask_view, activated when the drawer opens and torn down when it closes. While
 * the drawer is open, a touch on the overlay away from the drawer closes it.
 */
package com.android.launcher3;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.brimerex.home.R;
import com.brimerex.ui.MySlidingDrawer;

@SuppressLint("NewApi")
public class ZhiweiBottomDrawer implements MySlidingDrawer.OnDrawerScrollListener, 
	MySlidingDrawer.OnDrawerCloseListener, MySlidingDrawer.OnDrawerOpenListener {

	private final ZhiweiBottomDrawerEvtHandler evtHandler;
	private final ZhiweiBottomDrawerView mDrawer;
	private final Activity mAct;
	private final DrawerListener mDrawerListener;
	
	public ZhiweiBottomDrawer(Activity act, final ZhiweiBottomDrawerView d, DrawerListener listener) {
		mAct = act;
		mDrawer = d;
		mDrawerListener = listener;
		
		d.setOnDrawerScrollListener(this);
		d.setOnDrawerOpenListener(this);
		d.setOnDrawerCloseListener(this);
		
		// Activity launches from the handler go through mAct, and any exception they throw is
		// swallowed.
		evtHandler = new ZhiweiBottomDrawerEvtHandler(d, mAct.findViewById(R.id.mask_view)) {
			@Override
			protected void startActivity(Intent i) {
				try {
					mAct.startActivity(i);
				} catch (Exception e) {
				}
			}
		};
	}
	
	void onDestroy() {
		evtHandler.onDestroy();
	}

	@Override
	public void onScrollStarted() {
	}

	@Override
	public void onScrollEnded() {
	}
	
	boolean isOpen() {
		return mDrawer.isOpened();
	}
	
	void open() {
		// open and close only animate when the drawer is in the opposite state.
		if (!mDrawer.isOpened()) {
			mDrawer.animateOpen();
		}
	}
	
	void close() {
		if (mDrawer.isOpened()) {
			mDrawer.animateClose();
		}
	}

	@Override
	public void onScrolled(float scrollY) {
		// scrollY scales the maximum alpha into the top byte of an ARGB colour: 0.5 gives 85, so
		// the overlay becomes 0x55000000.
		int alpha = (int) (sMaxAlpha * scrollY);
		evtHandler.mBGAlphaView.setBackgroundColor(alpha<<24);
		mDrawer.getHandle().setAlpha(scrollY);
		mDrawer.getContent().setAlpha(scrollY);
	}

	@Override
	public void onDrawerOpened() {
		evtHandler.onCreate();
		// The same black at sMaxAlpha that onScrolled reaches at full scroll.
		final int color = 0xaa000000;
		mDrawer.getHandle().setAlpha(1.0f);
		mDrawer.getContent().setAlpha(1.0f);
		View mBGAlphaView = evtHandler.mBGAlphaView;
		mBGAlphaView.setBackgroundColor(color);
		mBGAlphaView.setClickable(true);
		mBGAlphaView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent evt) {
            	// myh - y is the touch's distance from the overlay's bottom. With a 1920 px
            	// overlay and a 600 px drawer, y = 1500 gives 420, which lies over the drawer, so
            	// the touch is passed on by returning false.
            	int measureHeight = mDrawer.getMeasuredHeight();
                int y = (int)evt.getY();
                int myh = v.getHeight();
                // touches outside the drawer area close it
                if(myh - y < measureHeight) {
                	return false;
                }               
                mDrawer.animateClose();  
                return true;
			}
		});
		if (mDrawerListener != null) {
			mDrawerListener.onDrawerOpen();
		}
	}

	@Override
	public void onDrawerClosed() {
		mDrawer.getHandle().setAlpha(0);
		mDrawer.getContent().setAlpha(0);
		View mBGAlphaView = evtHandler.mBGAlphaView;
		mBGAlphaView.setBackgroundColor(0);
		mBGAlphaView.setClickable(false);
		mBGAlphaView.setOnTouchListener(null);
		// Closing tears down the event handler that onDrawerOpened activated, before the listener
		// is told.
		onDestroy();
		if (mDrawerListener != null) {
			mDrawerListener.onDrawerClose();
		}
		
	}
	
	public interface DrawerListener {
		void onDrawerOpen();
		void onDrawerClose();
	}
	
	private static final int sMaxAlpha = 0xAA;
}
