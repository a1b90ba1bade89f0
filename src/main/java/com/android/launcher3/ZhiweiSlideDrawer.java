/*
 * Builds one or two edge drawers that list every launcher activity, chosen by a stored setting,
 * and keeps them in a static array that the static helpers loop over. setup() detaches the old
 * drawer views, creates new drawers and re-registers a lock-screen receiver. Each drawer inflates
 * its view, attaches it to the window and fills its adapter off the main thread. Opening one
 * drawer closes the others, and tapping a row closes the drawer and launches the chosen activity.
 */
package com.android.launcher3;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brimerex.Global;
import com.brimerex.TheApp;
import com.brimerex.home.R;
import com.brimerex.lock.SPUtils;
import com.brimerex.ui.list.AbstractAdapter;
import com.brimerex.utils.LogUtils;

import java.util.List;

public class ZhiweiSlideDrawer {
	/**
	 * Labels indexed by the slide_drawer setting as setup() reads it: 0 none, 1 left only, 2 right
	 * only, 3 both.
	 */
	public static final String[] sTxtDrawer = new String[] {"不显示", "左边侧拉栏", "右边侧拉栏", "左右两边侧拉栏"};
	/**
	 * Starts empty, so the static helpers do nothing before setup(); setup() replaces the whole
	 * array each time it runs.
	 */
	private static ZhiweiSlideDrawer[] mDrawers = new ZhiweiSlideDrawer[]{};
	public static void updateApps() {
		for(ZhiweiSlideDrawer drawer : mDrawers) {
			drawer.updateApp();
		}
	}
	public static void enableDrawer(boolean en) {
		for(ZhiweiSlideDrawer dr : mDrawers) {
			dr.setEnable(en);
		}
	}
	public static void closeDrawer(){
		for(ZhiweiSlideDrawer drawer : mDrawers) {
			drawer.close();
		}

	}

	/**
	 * Called with the drawer view being opened; closes every drawer whose view differs, so at most
	 * one stays open.
	 */
	static void onOpen(ZhiweiDrawerView v) {
		for(ZhiweiSlideDrawer dr : mDrawers) {
			if(v != dr.mMainView) {
				dr.close();
			}
		}
	}
	
	/**
	 * The lock screen sends sKeyLockIsOn when it shows and sKeyLockIsOff when it goes: an open
	 * drawer closes, and no drawer opens in between.
	 */
	private static final BroadcastReceiver sLockReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctx, Intent in) {
			// Any action other than sKeyLockIsOn counts as the lock going away and re-enables the
			// drawers.
			boolean lockOn = Global.sKeyLockIsOn.equals(in.getAction());
			if(lockOn) {
				closeDrawer();
			}
			enableDrawer(!lockOn);
		}
	};

	public static void setup() {
		// Detaches the previous drawers' views before the constructors below add new ones to the
		// window.
		if(mDrawers != null) {
			for(ZhiweiSlideDrawer drawer : mDrawers) {
				drawer.mMainView.removeFromWindow();
			}
			mDrawers = null;
		}
		// A missing setting reads as 0, and any value above 2 gives both drawers; for example, 3
		// builds a left (true) drawer and then a right (false) one.
		int slide = SPUtils.get().getInt(SPUtils.SPKey.slide_drawer.name(), 0);
		if(slide == 0) {
			mDrawers = new ZhiweiSlideDrawer[0];
		} else if(slide == 1) {
			mDrawers = new ZhiweiSlideDrawer[] {new ZhiweiSlideDrawer(true)};
		} else if(slide == 2) {
			mDrawers = new ZhiweiSlideDrawer[] {new ZhiweiSlideDrawer(false)};
		} else {
			mDrawers = new ZhiweiSlideDrawer[] {new ZhiweiSlideDrawer(true), new ZhiweiSlideDrawer(false)};
		}
		// unregisterReceiver throws when the receiver is not registered, as on the first call;
		// swallowing that lets repeated setup() calls end with one registration.
		try {
			TheApp.sInst.unregisterReceiver(sLockReceiver);
		} catch (Exception e) {
		}
		IntentFilter ifi = new IntentFilter(Global.sKeyLockIsOn);
		ifi.addAction(Global.sKeyLockIsOff);
		TheApp.sInst.registerReceiver(sLockReceiver, ifi);
	}
	
	private ZhiweiDrawerView mMainView;
	/**
	 * Each drawer has its own adapter, and row ids are the positions.
	 */
	private AbstractAdapter<ResolveInfo> mAdapter = new AbstractAdapter<ResolveInfo>() {
		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ResolveInfo ri = getItem(position);
			View v = convertView;
			ViewHolder vh;
			// Side-dependent layout rules are set only when a row is inflated and recycled rows
			// keep them, which works because each adapter serves a single drawer.
			if(v == null) {
				v = LayoutInflater.from(parent.getContext()).inflate(R.layout.zhiwei_slide_drawer_item, null);
				vh = new ViewHolder();
				vh.iv = (ImageView)v.findViewById(R.id.iv_app);
				vh.tv = (TextView)v.findViewById(R.id.tv_name);
				// 根据侧栏类型,设置视图位置
				boolean isLeft = mMainView.isLeft();
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) vh.iv.getLayoutParams();
				// Mirrors the row: a left drawer puts the icon at the right edge with the label to
				// its left, and a right drawer does the reverse.
				lp.addRule(isLeft ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT);
				vh.iv.setLayoutParams(lp);
				lp = (RelativeLayout.LayoutParams) vh.tv.getLayoutParams();
				lp.addRule(isLeft ? RelativeLayout.LEFT_OF : RelativeLayout.RIGHT_OF, R.id.iv_app);
				vh.tv.setLayoutParams(lp);
				v.setTag(vh);
			}
			vh = (ViewHolder) v.getTag();
			vh.tv.setText(ri.loadLabel(mPkgManger));
			// 优先使用workspace下的缓存
			String pkg = ri.activityInfo.packageName;
			String clz = ri.activityInfo.name;
			ComponentName cn = new ComponentName(pkg, clz);
			LauncherAppState appState = LauncherAppState.getInstance();
			// Uses the icon cache's preloaded bitmap when it returns one, otherwise the activity's
			// own icon from the package manager.
			Bitmap bmp = appState.getIconCache().getPreloadedIcon(cn, null);
			if(bmp == null) {
				Drawable d = ri.loadIcon(mPkgManger);
				vh.iv.setImageDrawable(d);
			} else {
				vh.iv.setImageBitmap(bmp);
			}
			return v;
		}
		
	};
	/**
	 * Cached in each row's tag so reused rows skip findViewById.
	 */
	private static class ViewHolder {
		ImageView iv;
		TextView tv;
	}
	private PackageManager mPkgManger;
	public ZhiweiDrawerView getMainView() {
		return mMainView;
	}
	
	@SuppressLint("InflateParams")
	public ZhiweiSlideDrawer(boolean left) {
		mMainView = (ZhiweiDrawerView) LayoutInflater.from(LauncherApplication.sInst).inflate(R.layout.zhiwei_slide_drawer, null);
		mMainView.addToWindow(left);
		mMainView.setAdapter(mAdapter);
		mMainView.setSlideDrawer(this);
		// Must be set before updateApp() below, whose background task reads it; mAdapter already
		// exists because field initializers run first.
		mPkgManger = LauncherApplication.sInst.getPackageManager();
		updateApp();
	}
	public void setEnable(boolean enable) {
		mMainView.setEnabled(enable);
		LogUtils.d("enable: " + enable);
	}
	public void updateApp() {
		// Queries all ACTION_MAIN/CATEGORY_LAUNCHER activities on the pool thread, then posts the
		// list to TheApp.sHandler, which updates the adapter instead of the worker.
		Global.sThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				Intent i = new Intent(Intent.ACTION_MAIN);        
				i.addCategory(Intent.CATEGORY_LAUNCHER);        
				final List<ResolveInfo> list = mPkgManger.queryIntentActivities(i, 0);
				TheApp.sHandler.post(new Runnable() {
					@Override
					public void run() {
						mAdapter.setData(list);
					}
				});
			}
		});
	}
	/**
	 * 执行应用启动动作
	 * @param ri 应用信息
	 */
	private void doAppClick(ResolveInfo ri){
		// Launches only when the view's doClick() returns true; a failed start is swallowed and
		// the drawer still closes.
		if(mMainView.doClick()){
			try {
				Intent i = new Intent(Intent.ACTION_MAIN);
				i.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				i.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				LauncherApplication.sInst.startActivity(i);
			} catch (Exception e) {
			}
			close();
		}
	}
	/**
	 * idx indexes the adapter's data; an out-of-range idx or a failed launch is swallowed.
	 */
	public void doClick(int idx) {
		close();
		try {
			ResolveInfo ri = mAdapter.getItem(idx);
			doAppClick(ri);
		} catch (Exception e) {
		}
	}
	public void close() {
		// Posting queues the close on the view's UI thread, so close() can be called from any
		// thread.
		mMainView.post(new Runnable() {
			@Override
			public void run() {
				mMainView.close();
			}
		});
	}
}
