/*
 * Lists the running apps from SystemUtils horizontally and lets the user act on them. The clean-up
 * button kills every listed app, tapping an item launches it, and flinging an item upward fades it
 * out and kills only that app. A touch that reaches the root layout closes the screen, as do a
 * successful launch, a full clean-up and removing the last item. The list view reports flung
 * positions back through ClingUpListener.onClingUp.
 */
package com.android.launcher3;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimerex.TheApp;
import com.brimerex.UmengBaseActivity;
import com.brimerex.home.R;
import com.brimerex.ui.list.AbstractAdapter;
import com.brimerex.utils.BaseUtils;
import com.brimerex.utils.LogUtils;
import com.brimerex.utils.SystemUtils;

import java.util.LinkedList;
import java.util.List;

public class ZhiweiCleanUpActivity extends UmengBaseActivity implements View.OnClickListener ,AdapterView.OnItemClickListener,ZhiweiCleanUpHorListView.ClingUpListener{

	private ZhiweiCleanUpHorListView lv;
	private PackageManager pm;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pm = getPackageManager();
		setContentView(R.layout.zhiwei_running_app);
		// Only touches that no child consumes reach the root, so tapping empty space closes the
		// screen.
		findViewById(R.id.root).setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				finish();
				return true;
			}
		});
		findViewById(R.id.btn_cleanup).setOnClickListener(this);
		lv = (ZhiweiCleanUpHorListView)findViewById(R.id.listview);
		lv.setAdapter(adapter);
		lv.setClingUpListener(this);
		lv.setOnItemClickListener(this);
		adapter.setData(SystemUtils.getRunningApps());
	}
	private AbstractAdapter<SystemUtils.RunningInfo> adapter = new AbstractAdapter<SystemUtils.RunningInfo>(){

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				convertView = LayoutInflater.from(ZhiweiCleanUpActivity.this).inflate(R.layout.zhiwei_cleanup_item, null);
			}
			// Rows are recycled, so the tag is reset to the current position on every bind.
			convertView.setTag(position);
			ImageView iv = (ImageView) convertView.findViewById(R.id.iv_app);
			TextView tv = (TextView) convertView.findViewById(R.id.tv_name);
			SystemUtils.RunningInfo ri = getItem(position);
			
			LauncherAppState st = LauncherAppState.getInstance();
			IconCache ic = st.getIconCache();
			ComponentName cn = new ComponentName(ri.pkgName, ri.activityName);
			// Prefers the launcher's icon cache, falling back to the package manager. If the
			// package is not found, the row shows no image.
			Bitmap bmp = ic.getPreloadedIcon(cn, null);
			if(bmp==null){
				try {
					PackageInfo pi =  pm.getPackageInfo(ri.pkgName,0);
					iv.setImageDrawable(pi.applicationInfo.loadIcon(pm));
				} catch (PackageManager.NameNotFoundException e) {
					iv.setImageDrawable(null);
				}
				
			}else{
				iv.setImageBitmap(bmp);
			}
				
			
			tv.setText(ri.name);
			return convertView;
		}

	};
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(R.id.btn_cleanup==id){
			// Kills every app in the adapter data and reports the count in a toast.
			int cnt = SystemUtils.killApps(adapter.getData());
			BaseUtils.toast(String.format("清理了%d个后台程序", cnt));
			finish();
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
			SystemUtils.RunningInfo ri = adapter.getItem(position);
			// Builds a launcher intent for the stored activity. If starting it fails, the error is
			// logged, a toast names the app and the screen stays open.
			Intent i=new Intent(Intent.ACTION_MAIN);
			i.addCategory(Intent.CATEGORY_DEFAULT);
			i.addCategory(Intent.CATEGORY_LAUNCHER);
		    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    i.setClassName(ri.pkgName, ri.activityName);
			try{
			TheApp.sInst.startActivity(i); 
			finish();
			}catch (Exception e) {
				LogUtils.e(e);
				BaseUtils.toast("无法打开"+ri.name);
			}
	}
	@Override
	public void onClingUp(int position) {
		try {
			final View v = lv.getChildAt(position);
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_out_fast);
			v.startAnimation(anim);
			// Copied to a final local so the animation listener can use it.
			final int idx = position;
			anim.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					try {
						// Removes the entry before notifying the adapter, so the row disappears
						// once the fade ends.
						SystemUtils.RunningInfo ri = adapter.getData().remove(idx);
						List<SystemUtils.RunningInfo> list = new LinkedList<SystemUtils.RunningInfo>();
						list.add(ri);
						SystemUtils.killApps(list);
						adapter.notifyDataSetChanged();
						if(adapter.isEmpty()){
							// apps 是空, finish
							finish();
						}
					} catch (Exception e) {
						LogUtils.e(e);
					}
				}
			});
		} catch (Exception e) {
			LogUtils.e(e);
		}
	}
}
