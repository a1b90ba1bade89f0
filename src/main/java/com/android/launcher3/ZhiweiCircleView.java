/*
 * Draws a floating ring in its own overlay window and turns touches on it into clicks, double
 * clicks, directional clicks and long clicks, and window drags, which it reports to
 * ZhiweiCircleObject. onTouchEvent runs a state machine over Status. A press enters begin_touch;
 * holding it still for 500 ms enters global_dragging, which moves the window, while moving more
 * than 5 px enters inner_dragging, which picks a direction from the finger offset. Delayed work
 * runs on TheApp.sHandler through mLongClickTask, mClickTask and DirLongClick. The window layout
 * params hold both the position and the drawing size, so addToWindow must run before setColor or
 * drawing.
 */
package com.android.launcher3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.brimerex.Global;
import com.brimerex.TheApp;
import com.brimerex.lock.Utils;
import com.brimerex.utils.LogUtils;

public class ZhiweiCircleView extends View {
	
	/**
	 * Base size in pixels. The window is 1.5 times this and the ring radius is about 0.38 times
	 * it, so an 80 px base gives a 120 px window and a radius of 30.
	 */
	private static final int sWidth1 = Utils.dip2px(40.0f);
	/**
	 * Releases closer together than this many milliseconds form a double click; a single click is
	 * held back by the same delay.
	 */
	private static long sDoubleClickInterval = 300;
	/**
	 * Hold time before a still press becomes a global drag. It is also the repeat period of
	 * directional long clicks, whose first firing waits twice as long.
	 */
	private static long sLongClickInterval = 500;
	private Shader mShader;
	private Status mStatus = Status.idle;
	private Paint mPaint;
	
	/**
	 * Previous raw touch point, used for the per-move step while dragging globally.
	 */
	private int mLastx = 0;
	private int mLasty = 0;
	
	/**
	 * Raw point of ACTION_DOWN. Inner offsets and the tap tolerance are measured from it.
	 */
	private int mFirstx = 0;
	private int mFirsty = 0;
	private int mInnerOffx;
	private int mInnerOffy;
	
	private Runnable mLongClickTask = new Runnable() {
		
		@Override
		public void run() {
			TheApp.sHandler.removeCallbacks(this);
			// Only a press that has not moved past 5 px and has not been released becomes a global
			// drag.
			if(mStatus == Status.begin_touch){
				mDirLongClickTask.end();
				setStatus(Status.global_dragging);
				((Vibrator)getContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(20);
				// Unary minus binds before the shift, so an 80 px base moves the window 20 px up
				// and left; release shifts it back by the same amount.
				offset(-sWidth1>>2, -sWidth1>>2);
			}
		}
	};
	

	private DirLongClick mDirLongClickTask = new DirLongClick();
	
	private WindowManager mWindowManager;
	
	public ZhiweiCircleView(Context context, AttributeSet attrs, int defStyle,
			int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
	}

	public ZhiweiCircleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ZhiweiCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * This constructor creates the paint and the window manager that onDraw and the window methods
	 * use.
	 */
	public ZhiweiCircleView(Context context) {
		super(context);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mWindowManager = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
	}
	
	 /**
	  * colors must be non-empty, and the view must already have window layout params because the
	  * centre comes from lp.width. The first colour is repeated at the end, so {A,B} sweeps A, B,
	  * A.
	  */
	 private void updateColor(int[] colors){
	    	final int[] sweepColors = new int[colors.length+1];
	    	for(int i=0;i<colors.length;i++){
	    		sweepColors[i] =colors[i];
	    	}
	    	// 首尾颜色相同，使环形渐变无缝衔接
	    	sweepColors[colors.length] = colors[0];
	    	LayoutParams lp = (LayoutParams) getLayoutParams();
	    	int center = lp.width>>1;
	    	mShader = new SweepGradient(center, center, sweepColors, null);
	    }
    
	 private int alpha;
    /**
     * A null alpha keeps the earlier background alpha. That alpha starts at 0, so the idle
     * background is invisible until an alpha is given.
     */
    public void setColor(int[] colors,Integer alpha) {
    	if(alpha!=null){
    		this.alpha = alpha;
    	}
		updateColor(colors);
    	invalidate();
	}
    
    public Status getStatus(){
    	return mStatus;
    }
    
    /**
     * Exceptions from WindowManager, such as removing a view that is not attached, are logged
     * instead of thrown.
     */
    public void removeFromWindow(){
    	try {
			mWindowManager.removeView(this);
		} catch (Exception e) {
			LogUtils.LOGE(e);
		}
    }
    
    /**
     * offset(0,0) only re-clamps the position and reapplies the layout.
     */
    private void offset(int offx,int offy){
    	LayoutParams lp = (LayoutParams) getLayoutParams();
    	lp.x += offx;
    	lp.y += offy;
    	check(lp);
    	mWindowManager.updateViewLayout(this, lp);
    }
    
    /**
     * Treats lp.x and lp.y as offsets from the screen centre and keeps the whole ring on screen.
     * On a 1080 px wide screen with radius 30, x stays within -510..510.
     */
    private void check(LayoutParams lp){
    	int radis = getRadis();
    	int halfWidth = (Global.sWidth>>1);
    	int halfHeight = (Global.sHeight>>1);
    	if(lp.x<-halfWidth+radis){
        	lp.x = -halfWidth+radis;
        }else if(lp.x > halfWidth-radis){
        	lp.x = halfWidth-radis;
        }
    	if(lp.y<-halfHeight+radis){
        	lp.y = -halfHeight+radis;
        }else if(lp.y > halfHeight-radis){
        	lp.y = halfHeight-radis;
        }
    }
    
    public void addToWindow(int x,int y){
    	LayoutParams lp = new LayoutParams();
		lp.type = LayoutParams.TYPE_PHONE;
        lp.format = PixelFormat.RGBA_8888;
        lp.gravity = Gravity.NO_GRAVITY;
        lp.flags=LayoutParams.FLAG_NOT_FOCUSABLE ;
        lp.width = sWidth1*3/2;
        lp.height = lp.width;
        lp.x=x;
        lp.y=y;
        check(lp);
        setStatus(Status.idle);
        mWindowManager.addView(this, lp);
	}
    
    /**
     * Redraws only on a real change, because the fill alpha depends on the state.
     */
    private void setStatus(Status cur){
    	if(mStatus!=cur){
    		mStatus = cur;
    		postInvalidate();
    	}
    }
    
    
    public static enum Status{
    	// 空闲
    	idle,
    	// 已按下尚未移动，长按进入全局拖动，移动则进入局部拖动
    	begin_touch,
    	// 局部拖动，上下左右
    	inner_dragging,
    	// 全局拖动
    	global_dragging,
    }
    /**
     * Example: an 80 px base gives 160/5.3 = 30.19, truncated to 30.
     */
    private int getRadis(){
    	return (int)(sWidth1*2/5.3);
    }
    @Override
    public void onDraw(Canvas canvas) {
    	int radis = getRadis();
    	int cx ;
    	int cy;
    	ViewGroup.LayoutParams lp = getLayoutParams();
    	cx = lp.width>>1;
    	cy = lp.width>>1;
    	
    	// 背景白色
    	mPaint.setShader(null);
    	mPaint.setStyle(Paint.Style.FILL);
    	mPaint.setColor(0xffffffff);
    	if(mStatus==Status.idle){
    		mPaint.setAlpha(alpha);
    	}else{
    		mPaint.setAlpha(255);
    	}
    	canvas.drawCircle(cx, cy, radis, mPaint);
    	
    	// 先绘制外圈 灰色边 
    	mPaint.setStyle(Paint.Style.STROKE);
    	// One sixth of the radius, e.g. 5 px for radius 30.
    	mPaint.setStrokeWidth(radis*10/60);
    	mPaint.setColor(Color.GRAY);
    	mPaint.setAlpha(0x88);
    	canvas.drawCircle(cx, cy, radis, mPaint);
    	
    	 // 彩色圆环
    	mPaint.setStrokeWidth(radis*10/60);
    	mPaint.setAlpha(0x88);
	    mPaint.setShader(mShader);
	    boolean maxx = false;
    	boolean minx = false;
    	boolean maxy = false;
    	boolean miny = false;
    	// With an 80 px base, an offset beyond 15 px on an axis slides the ring 30 px that way. A
    	// horizontal shift wins when both axes pass the threshold.
    	if(mStatus==Status.inner_dragging){
    		final int max = sWidth1*10/26;
    		final int min = -(max>>1);
    		int maxtall = max>>1;
    		if(mInnerOffx<min){
    			minx = true;
    		}else if(mInnerOffx>maxtall){
    			maxx = true;
    		}
    		if(mInnerOffy<min){
    			miny = true;
    		}
    		if(mInnerOffy>maxtall){
    			maxy = true;
    		}
    		int off = cx>>1;
    		if(maxx){
    			cx+=off;
    		}
    		else if(minx){
    			cx-=off;
    		}else if(maxy){
    			cy+=off;
    		}else if(miny){
    			cy-=off;
    		}
    	}
    	canvas.drawCircle(cx, cy, radis*40/55, mPaint);
    }
	
	/**
	 * begin waits 1000 ms, then run fires every 500 ms and passes clickTime 0, 500, 1000 and so
	 * on. A non-zero clickTime therefore shows that a long click has already fired, and release
	 * then skips the directional click.
	 */
	private class DirLongClick implements Runnable{

		ZhiweiCircleObject.DirClickType dir = null;
		long clickTime = 0;
		@Override
		public void run() {
			Handler h = TheApp.sHandler;
			h.removeCallbacks(this);
			if(dir!=null){
				ZhiweiCircleObject.get().onDirLongClick(ZhiweiCircleView.this, dir,clickTime);
				clickTime+=sLongClickInterval;
				h.postDelayed(this, sLongClickInterval);
			}
		}
		
		/**
		 * Does nothing unless a direction is active, so callers may call it at any time.
		 */
		void end(){
			if(dir!=null){
				clickTime = 0;
				dir = null;
				TheApp.sHandler.removeCallbacks(this);
			}
		}
		
		/**
		 * Reposting restarts the delay, so each change of direction waits afresh.
		 */
		void begin(ZhiweiCircleObject.DirClickType clickType){
			dir = clickType;
			Handler h = TheApp.sHandler;
			h.removeCallbacks(this);
			h.postDelayed(this, sLongClickInterval<<1);
			clickTime = 0;
		}
	}
	
	/**
	 * Uses the same thresholds as onDraw but needs exactly one axis past them. (+20, 0) gives
	 * right, while a diagonal such as (+20, -20) gives null.
	 */
	private ZhiweiCircleObject.DirClickType getDirClickType(){
		LayoutParams lp = (LayoutParams)getLayoutParams();
		int cx = lp.width>>1;
		int max = sWidth1*10/26;
		int min = -(max>>1);
		boolean maxx = false;
    	boolean minx = false;
    	boolean maxy = false;
    	boolean miny = false;
		int maxtall = max>>1;
		if(mInnerOffx<min){
			minx = true;
		}else if(mInnerOffx>maxtall){
			maxx = true;
		}
		if(mInnerOffy<min){
			miny = true;
		}
		if(mInnerOffy>maxtall){
			maxy = true;
		}
		return maxx&&!maxy&&!miny
				?ZhiweiCircleObject.DirClickType.right:
				minx&&!maxy&&!miny
				?ZhiweiCircleObject.DirClickType.left
				:maxy&&!maxx&&!minx
				?ZhiweiCircleObject.DirClickType.bottom
				:miny&&!maxx&&!minx
				?ZhiweiCircleObject.DirClickType.top
				:null;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent evt) {
		if(!isEnabled()){
			return false;
		}
		boolean ret  = true;
		int act = evt.getAction();
		int x = (int) evt.getRawX();
		int y = (int) evt.getRawY();
		// A new press cancels any pending hold or directional repeat and arms the 500 ms hold.
		if(act==MotionEvent.ACTION_DOWN){
			TheApp.sHandler.removeCallbacks(mLongClickTask);
			setStatus(Status.begin_touch);
			mLastx = x;
			mLasty = y;
			mFirstx = x;
			mFirsty = y;
			mInnerOffx = 0;
			mInnerOffy = 0;
			
			mDirLongClickTask.end();
			TheApp.sHandler.postDelayed(mLongClickTask, sLongClickInterval);
		}else if(act==MotionEvent.ACTION_MOVE){
			if(mStatus==Status.begin_touch){
				int off1x = x-mFirstx;
				int off1y = y-mFirsty;
				if(Math.abs(off1x)>5||Math.abs(off1y)>5){
					TheApp.sHandler.removeCallbacks(mLongClickTask);
					setStatus(Status.inner_dragging);
				}
			}else if(mStatus==Status.inner_dragging){
				mInnerOffx = x-mFirstx;
				mInnerOffy = y-mFirsty;
				invalidate();
				ZhiweiCircleObject.DirClickType dt = getDirClickType();
				if(dt==null){
					mDirLongClickTask.end();
				}else{
					if(dt!=mDirLongClickTask.dir){
						mDirLongClickTask.begin(dt);
					}
				}
			}else if(mStatus==Status.global_dragging){
				int offx = x-mLastx;
				int offy = y-mLasty;
				offset(offx,offy);
			}
			// Kept current on every move, so the next global step is relative to this point.
			mLastx = x;
			mLasty = y;
		}else{
			
			// Any action other than down or move ends the gesture, but only a real up can click.
			// doTouchUp must run first because it reads the status, the down point and clickTime,
			// which are reset below.
			if(act==MotionEvent.ACTION_UP){
				doTouchUp(x,y);
			}
			if(mStatus==Status.global_dragging){
				offset(sWidth1>>2,sWidth1>>2);
			}else{
				offset(0,0);
			}
			setStatus(Status.idle);
			mDirLongClickTask.end();
			TheApp.sHandler.removeCallbacks(mLongClickTask);
			mLastx = 0;
			mLasty = 0;
			
			mFirstx = 0;
			mFirsty = 0;
			
			mInnerOffx = 0;
			mInnerOffy = 0;
			ZhiweiCircleObject.get().save();
		}
		return ret;
	}
	
	private long mLastClickTime = 0;
	/**
	 * Fires the single click once no second tap has come within the double-click window;
	 * mLastClickTime 0 means no tap is pending.
	 */
	private Runnable mClickTask = new Runnable() {
		
		@Override
		public void run() {
			TheApp.sHandler.removeCallbacks(mClickTask);
			mLastClickTime = 0;
			performClick();
		}
	};
	
	/**
	 * A tap needs begin_touch and a release within Global.sWidth/50 of the down point, e.g. 21 px
	 * on a 1080 px screen. Taps at 0 and 200 ms give one double click, while taps at 0 and 400 ms
	 * give two single clicks.
	 */
	private void doTouchUp(int x,int y){
		int tolerance = Global.sWidth/50;
		boolean distOk = mStatus==Status.begin_touch&&Math.abs(x-mFirstx)<tolerance&&Math.abs(y-mFirsty)<tolerance;
		if(distOk){

			long now = System.currentTimeMillis();
			long delta = now-mLastClickTime;
			TheApp.sHandler.removeCallbacks(mClickTask);
			if(delta<sDoubleClickInterval){
				ZhiweiCircleObject.get().onDoubleClick(this);
				mLastClickTime = 0;
			}else{
				mLastClickTime = now;
				TheApp.sHandler.postDelayed(mClickTask, sDoubleClickInterval);
			}
		}else{
			// 局部拖拽：方向长按尚未触发时才执行方向点击
			if(mStatus==Status.inner_dragging&&mDirLongClickTask.clickTime==0){
				ZhiweiCircleObject.DirClickType dt = getDirClickType();
				if(dt!=null){
					ZhiweiCircleObject.get().onDirClick(this, dt);
				}
			}
		}
	}
}
