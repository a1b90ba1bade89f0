/*
 * Extends the horizontal list so that a quick upward swipe on an item goes to a ClingUpListener
 * instead of scrolling; other flings go to the parent class.
 */
package com.android.launcher3;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.brimerex.ui.HorizontalListView;
import com.brimerex.utils.LogUtils;

public class ZhiweiCleanUpHorListView extends HorizontalListView{
	private ClingUpListener listener;
	public ZhiweiCleanUpHorListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		int XFrom = (int) e1.getX();
		int XTo   = (int) e2.getX();
		int YFrom = (int) e1.getY();
		int YTo   = (int) e2.getY();
		int h = getHeight();
		// Shift binds before comparison. With h = 300 a fling counts when it ends above y 75,
		// moves more than 100 px vertically at a speed above 300, and drifts less than 75 px
		// sideways.
		if (YTo < h>>2 && Math.abs(YFrom - YTo) > h/3 && Math.abs(velocityY) > 300) {
			if (h>>2 > Math.abs(XFrom - XTo)) {
				if (YFrom > YTo) {
					// 根据滑动起点计算被上滑的条目位置
					int child = getChildCount();
					if(child>0){
						View v = getChildAt(0);
						// Assumes equal child widths. XFrom 250 plus mCurrentX 400, divided by a
						// width of 200, gives index 3.
						int curX = XFrom+mCurrentX;
						int clickIdx = curX/v.getWidth();
						if(listener!=null)
						listener.onClingUp(clickIdx);
					}
					return true;
				}else{
					LogUtils.w("fling up1");
				}
			}else{
				LogUtils.w("fling up2");
			}
		}else{
			LogUtils.w("fling up3 YTo:"+YTo+"  YFrom:"+YFrom+"  verY:"+velocityY+"  height: "+h);
		}
		return super.onFling(e1, e2, velocityX, velocityY);
	}
	
	public void setClingUpListener(ClingUpListener l){
		this.listener = l;
	}
	
	
	public interface ClingUpListener{
		public void onClingUp(int position);
	}

}
