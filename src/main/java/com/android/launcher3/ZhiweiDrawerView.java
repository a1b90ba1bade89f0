/*
 * A ListView that puts itself into an overlay window at the left or right screen edge and acts as
 * a pull-out drawer. Closed, it is an invisible strip sMinWidth wide; opened, it is sMaxWidth wide
 * at alpha 0.9. addToWindow must run before any touch arrives, because onTouchEvent and animOpen
 * cast getLayoutParams to WindowManager.LayoutParams and resize the window through
 * updateViewLayout. Drags change the window's width and alpha directly. On release, a posted task
 * snaps the drawer open or closed and can forward a quick tap to the attached ZhiweiSlideDrawer as
 * a row index.
 */
package com.android.launcher3;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ListView;

import com.brimerex.TheApp;
import com.brimerex.home.R;
import com.brimerex.lock.Utils;
import com.brimerex.utils.BaseUtils;
import com.brimerex.utils.LogUtils;

public class ZhiweiDrawerView extends ListView {
	private WindowManager mWindowManager;
	/**
	 * Holds the last scroll state from the listener; a release counts as a click only while this
	 * is SCROLL_STATE_IDLE.
	 */
	private int mScrollStatus = 0;
	
	private boolean mIsLeft = true; //默认在左边

	/**
	 * These are the closed and open window widths in pixels; drags keep lp.width within this range
	 * and scale alpha over it.
	 */
	private static final int sMinWidth = BaseUtils.dip2px(15);
	private static final int sMaxWidth = BaseUtils.dip2px(150);
	/**
	 * Pixel threshold on the accumulated drag offsets that separates a vertical swipe from a
	 * horizontal drag.
	 */
	private static final int sMaxDelta = 10;

	/**
	 * is_touching lasts from down until release, is_anim lasts from release until the posted snap,
	 * and closed and opened are set by animOpen and addToWindow.
	 */
	public enum Status {
		is_touching,
		closed,
		opened,
		is_anim,
	}

	private ZhiweiSlideDrawer mSd;
	private View btnGoHome;

	public ZhiweiDrawerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ZhiweiDrawerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ZhiweiDrawerView(Context context) {
		super(context);
		init();
	}

	private void init() {
		Context ctx = getContext();
		mWindowManager = (WindowManager) ctx.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		
		setOnScrollListener(new OnScrollListener(){

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				mScrollStatus = scrollState;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}});
		
		// The button is inflated without a parent and is never added as a child, so onLayout and
		// dispatchDraw place and paint it by hand, and onTouchEvent hit-tests its bounds itself.
		btnGoHome = LayoutInflater.from(ctx).inflate(R.layout.zhiwei_btn_gohome, null);
		LayoutParams lp = new LayoutParams(Utils.dip2px(40), Utils.dip2px(40));
		btnGoHome.setLayoutParams(lp);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if(btnGoHome != null){
			int height = b - t;
			int width = r - l;
			ViewGroup.LayoutParams lp = btnGoHome.getLayoutParams();
			int left = l;
			// On the right edge the button is shifted to the view's right side, so it always sits
			// on the screen-edge side; top centres it vertically.
			if(!isLeft()){
				left = left + (width - lp.width);
			}
			int top = t + (height - lp.height)/2;
			btnGoHome.layout(left, top, left + lp.width, top + lp.height);
		}
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if(btnGoHome != null){
			// It is drawn after the rows so the button stays on top of them.
			drawChild(canvas, btnGoHome, getDrawingTime());
		}
	}
	
	public void setSlideDrawer(ZhiweiSlideDrawer sd) {
		mSd = sd;
	}

	public Status getStatus() {
		return mStatus;
	}

	public void removeFromWindow() {
		try {
			mWindowManager.removeView(this);
		}
		catch(Exception e) {
			LogUtils.LOGE(e);
		}
	}
	
	public boolean isLeft(){
		return mIsLeft;
	}
	
	/**
	 * The strip is invisible (alpha 0) and narrow but still catches touches, while
	 * FLAG_NOT_FOCUSABLE leaves key input to the windows beneath it.
	 */
	public void addToWindow(boolean isLeft) {
		mIsLeft = isLeft;
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.type = WindowManager.LayoutParams.TYPE_PHONE;
		lp.format = PixelFormat.RGBA_8888;
		lp.alpha = 0.0f;
		lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		lp.gravity = (mIsLeft ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER;
		lp.width = sMinWidth;
		lp.x = 0;
		lp.y = 0;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		mStatus = Status.closed;
		mWindowManager.addView(this, lp);
	}

	private int mLastx = 0;
	private int mLasty = 0;
	/**
	 * Returns the window to the closed strip; a down in any non-closed state cancels a pending
	 * run.
	 */
	private Runnable mRestoreAlpahTask = new Runnable() {
		public void run() {
			WindowManager.LayoutParams lp = (WindowManager.LayoutParams) getLayoutParams();
			lp.alpha = 0.0f;
			lp.width = sMinWidth;
			mStatus = Status.closed;
			mWindowManager.updateViewLayout(ZhiweiDrawerView.this, lp);
		}
	};

	/**
	 * Ignored while a finger is down; the release path sets is_anim before posting, so its call
	 * gets past this check.
	 */
	private void animOpen(boolean isOpen) {
		if(mStatus == Status.is_touching) {
			LogUtils.d("skip anim: " + isOpen + " for is touching");
			return;
		}
		WindowManager.LayoutParams lp = (WindowManager.LayoutParams) getLayoutParams();
		if (isOpen) {
			ZhiweiSlideDrawer.onOpen(this);
			lp.alpha = 0.9f;
			lp.width = sMaxWidth;
			mStatus = Status.opened;
		} else {
			lp.alpha = 0.0f;
			lp.width = sMinWidth;
			mStatus = Status.closed;
		}
		mWindowManager.updateViewLayout(this, lp);
	}

	private long mLastDownTime = 0;
	
	private Status mStatus = Status.closed;
	private Status lastStatus = Status.closed;
	private boolean isTouchBtn = false;
	
	@Override
	public boolean onTouchEvent(MotionEvent evt) {
		// 如果当前禁用触摸或执行中动画, 不干涉按键消息
		if(!isEnabled() || mStatus == Status.is_anim){
			return true;
		}
		
		final int action = evt.getAction();
		int x = (int) evt.getX();
		int y = (int) evt.getY();
		
		boolean needUpdate = false;
		WindowManager.LayoutParams lp = (WindowManager.LayoutParams) getLayoutParams();
		// 按下处理
		if (action == MotionEvent.ACTION_DOWN) {
			if(btnGoHome != null){
				int top = btnGoHome.getTop();
				int w = btnGoHome.getWidth();
				int h = btnGoHome.getHeight();
				int left = btnGoHome.getLeft();
				if(x > left && x < left + w
						&& y > top && y < top + h){
					isTouchBtn = true;
					return true;
				}
			}
			isTouchBtn = false;
			// The state at down selects the snap thresholds used on release.
			lastStatus = mStatus;
			mOffY = 0;
			mOffX = 0;
			LogUtils.d("status: " + mStatus);
			if(mStatus == Status.opened){
				// 窗口展开状态时标记按下时间
				mLastDownTime = System.currentTimeMillis();
			}else{
				mLastDownTime = 0;
			}
			// Full alpha at minimum width makes the strip visible as soon as dragging starts.
			if(mStatus == Status.closed){
				// 关闭状态时直接激活拖动
				mStatus = Status.is_touching;
				lp.alpha = 1.0f;
				lp.width = sMinWidth;
				mLastx = x;
				mLasty = y;
				LogUtils.d("dual drag");
				mWindowManager.updateViewLayout(this, lp);
			}
			// 非关闭状态时, 拖动恢复
			else{
				mStatus = Status.is_touching;
				removeCallbacks(mRestoreAlpahTask);
				mLastx = x;
				mLasty = y;
			}
		}
		// 拖动处理
		else if (MotionEvent.ACTION_MOVE == action) {
			if(isTouchBtn){
				return true;
			}
			if(mStatus != Status.is_touching){
				return true;
			}
			// The mOffY test is signed. Once a vertical swipe pins mOffY to sMaxDelta + 1 while
			// mOffX stays below sMaxDelta, both clauses fail, so later moves in that gesture are
			// ignored.
			if(mOffY <= sMaxDelta || Math.abs(mOffX) >= sMaxDelta){
				int width;
				int moveX;
				// On the right edge both deltas are mirrored, so a positive moveX always means
				// widening away from the screen edge.
				if(mIsLeft){
					moveX = x - mLastx;
				}else{
					moveX = mLastx - x;
				}
				int moveY;
				if(mIsLeft){
					moveY = y - mLasty;
				}else{
					moveY = mLasty - y;
				}
				mOffY += moveY;
				mOffX += moveX;
				if(Math.abs(mOffX) < sMaxDelta && Math.abs(mOffY) > sMaxDelta){
					mOffY = sMaxDelta + 1;
					animOpen(lastStatus == Status.opened);
				}
				else{
					// For example, width 100 with moveX 20 gives 120, which is applied if it lies
					// in range; a step that would overshoot is dropped rather than clamped.
					width = lp.width + moveX;
					if(width <= sMaxWidth && width >= sMinWidth){
						needUpdate = true;
						lp.width = width;
					}
					mLastx = x;
					mLasty = y;
				}
			}
		}
		// 起来处理
		else {
			// This branch handles every action other than down and move. Releasing inside the
			// button starts Launcher in a new task and closes the drawer.
			if(isTouchBtn){
				int top = btnGoHome.getTop();
				int w = btnGoHome.getWidth();
				int h = btnGoHome.getHeight();
				int left = btnGoHome.getLeft();
				if(x > left && x < left + w
						&& y > top && y < top + h){
					Intent intent = new Intent();
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setClass(TheApp.sInst, Launcher.class);
					TheApp.sInst.startActivity(intent);
					close();
					return true;
				}
			}
			isTouchBtn  = false;
			final int width = lp.width;
			// 0.15s内快速抬起手指, 判为一次点击
			final int idx = mScrollStatus == OnScrollListener.SCROLL_STATE_IDLE && mStatus == Status.is_touching && width >= .95f * sMaxWidth
					&& System.currentTimeMillis() - mLastDownTime < 150 && mSd != null ? getClickIndex(evt, x, y) : -10000 - 1;
			mStatus = Status.is_anim;
			// 自动对齐状态, 判为展开动画
			post(new Runnable() {
				@Override
				public void run() {
					LogUtils.LOGD("Last w: " + width);
					// Starting from closed, the drawer opens past one third of max; starting from
					// opened, it stays open only past two thirds. With sMaxWidth 300, a release at
					// 150 opens from closed but closes from opened.
					animOpen(lastStatus == Status.closed ? width > sMaxWidth/3 : width > sMaxWidth * 2/3);
					if(idx >= 0){
						mSd.doClick(idx);
					}
				}
			});
		}
		if(needUpdate) {
			// 控制透明度
			lp.alpha = (float)(lp.width - sMinWidth) / (sMaxWidth - sMinWidth);
			if(lp.alpha > 0.9f){
				lp.alpha = 0.9f;
			}
			else if(lp.alpha < 0.3f){
				lp.alpha = 0.3f;
			}
			mWindowManager.updateViewLayout(this, lp);
			LogUtils.d("width: " + lp.width + "  x: " + lp.x + "  all: " + (lp.width + lp.x));
		}

		return super.onTouchEvent(evt);
	}

	public void close(){
		animOpen(false);
	}

	public void open(){
		animOpen(true);
	}
	

	private int mOffX;
	private int mOffY;

	/**
	 * Assumes rows of equal height. With the first child's top at -20, height 100 and y 250, the
	 * row is 270/100 = 2, plus the first visible position. With no children the result is -10000
	 * plus that position.
	 */
	private int getClickIndex(MotionEvent evt, int x, int y) {
		int idx = -10000;
		if(getChildCount() > 0) {
			View v = getChildAt(0);
			int top = v.getTop();
			idx = (y - top) / v.getHeight();
		}
		return idx + getFirstVisiblePosition();
	}

	/**
	 * Returns true only when the window is exactly sMaxWidth wide, that is, fully open.
	 */
	public boolean doClick() {
		WindowManager.LayoutParams lp = (WindowManager.LayoutParams) getLayoutParams();
		final int width = lp.width;
		return width == sMaxWidth ? true : false;
	}
}
