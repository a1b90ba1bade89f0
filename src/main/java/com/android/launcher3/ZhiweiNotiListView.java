/*
 * A ListView of notification rows with long-press and swipe-to-delete. attchNoti must be called
 * before any touch, because touch handling reads mLauncher and mNoti. A down schedules a
 * long-click task 500 ms later on the shared handler. A leftward drag picks the row under the
 * finger and slides its dragView left by up to sMaxSpace while fading in its delete icon. On
 * release, a row moved past half of sMaxSpace goes to ZhiweiNotiObject.onSwipeToDelete; otherwise
 * it is restored.
 */
package com.android.launcher3;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.brimerex.Global;
import com.brimerex.TheApp;

public class ZhiweiNotiListView extends ListView {
	private Launcher mLauncher;
	/**
	 * sMinSpace is the slop in pixels, and sMaxSpace, a quarter of Global.sWidth, is the farthest
	 * a row slides.
	 */
	private static final int sMinSpace = 2;
	private static final int sMaxSpace = Global.sWidth >> 2;

	private int initX = -1;
	private int initY = -1;
	private int curX, curY, lastx;
	/**
	 * Long-clicks the notification's main view, but not if the workspace is touch-active, the
	 * gesture has ended (initX reset to -1), or the finger has moved more than sMinSpace on either
	 * axis.
	 */
	private Runnable mLongClickTask = new Runnable() {
		public void run() {
			TheApp.sHandler.removeCallbacks(mLongClickTask);
			if(!mLauncher.getWorkspace().isTouchActive() && initX >= 0 && initY >= 0){
				int x = Math.abs(initX - curX);
				int y = Math.abs(initY - curY);
				if(x > sMinSpace || y > sMinSpace) {
					return;
				}
				mNoti.getMainView().performLongClick();
			}
		}
	};

	public void cleanLongClick(){
		TheApp.sHandler.removeCallbacks(mLongClickTask);
	}
	
	private int lasty, offx, offy;
	private ZhiweiNotiObject mNoti;

	public ZhiweiNotiListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ZhiweiNotiListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ZhiweiNotiListView(Context context) {
		super(context);
	}

	public void attchNoti(ZhiweiNotiObject noti) {
		mLauncher = noti.mLauncher;
		mNoti = noti;
	}

	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		if(action == MotionEvent.ACTION_DOWN) {
			initX = (int) event.getX();
			initY = (int) event.getY();
			curX = initX;
			curY = initY;
			lastx = curX;
			lasty = curY;
			offy = offx = 0;
			TheApp.sHandler.removeCallbacks(mLongClickTask);
			TheApp.sHandler.postDelayed(mLongClickTask, 500);
			mCurVH = null;
		}
		else if(getChildCount() <= 0) {
			// With no rows, any event other than down or move cancels the long click and the list
			// handles the event.
			if(action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE){
				TheApp.sHandler.removeCallbacks(mLongClickTask);
			}
			return super.onTouchEvent(event);
		}
		else if(action == MotionEvent.ACTION_MOVE) {
			curX = (int) event.getX();
			curY = (int) event.getY();
			if(mCurVH != null){
				offx += curX - lastx;
				offy += curY - lasty;
				lastx = curX;
				lasty = curY;
				// ox is the leftward offset clamped to 0..sMaxSpace. With sMaxSpace 270 and offx
				// -135, alpha is 0.4, so the row shows at 0.6 and the icon at 0.4.
				int ox = -offx;
				if(ox > sMaxSpace){
					ox = sMaxSpace;
				}
				else if(ox < 0){
					ox = 0;
				}
				float alpha = .8f*ox/sMaxSpace;
				mCurVH.dragView.setAlpha(1-alpha);
				mCurVH.iv_del.setAlpha(alpha);
				mCurVH.dragView.setLeft(-ox);
				return true;
			}
		
			// Once vertical travel passes sMinSpace, the offsets stop accumulating and the gesture
			// stays a plain scroll.
			if(Math.abs(offy) > sMinSpace) {
			}
			else if(-offx < sMinSpace) {
				offx += curX - lastx;
				offy += curY - lasty;
				lastx = curX;
				lasty = curY;
			}
			else {
				// 开始横向滑动手指下的条目
				offy = 0;
				// The workspace must not steal the swipe. The row index assumes equal row heights;
				// an index past the child count leaves mCurVH null.
				TheApp.sHandler.removeCallbacks(mLongClickTask);
				mLauncher.getWorkspace().requestDisallowInterceptTouchEvent(true);
				View v = getChildAt(0);
				int top = v.getTop();
				int idx = (curY - top) / v.getHeight();
				if(idx < getChildCount()){
					mCurVH = (ZhiweiNotiObject.ViewHolder) getChildAt(idx).getTag();
				}
			}
		}
		else {
			TheApp.sHandler.removeCallbacks(mLongClickTask);
			if(mCurVH != null){
				mLauncher.getWorkspace().requestDisallowInterceptTouchEvent(false);
				int x = -mCurVH.dragView.getLeft();
				// The delete decision reads the row's actual left position against half of
				// sMaxSpace.
				boolean delete = x > (sMaxSpace >> 1);
				if(delete){
					mNoti.onSwipeToDelete(mCurVH);
				}
				else{
					mCurVH.dragView.setLeft(0);
					mCurVH.iv_del.setAlpha(0);
					mCurVH.dragView.setAlpha(1);
				}
				mCurVH = null;
			}
			// The -1 values tell a pending long-click task that the gesture is over.
			initX = -1;
			initY = -1;
			lasty = lastx = offx = offy = 0;
		}
		super.onTouchEvent(event);
		// Always returning true keeps the rest of the gesture coming to this view.
		return true;
	}

	private ZhiweiNotiObject.ViewHolder mCurVH;
}
