/*
 * A full-screen translucent dialog of five launcher menu entries. Each click dismisses the dialog
 * first and then acts on the owning Launcher, while a touch that no entry consumes reaches the
 * root listener and dismisses it. Whether the window is full screen follows the hide_top_statusbar
 * preference, which defaults to hidden.
 */
package com.android.launcher3;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.android.launcher3.zchd.HomeSetting3Activity;
import com.brimerex.home.R;
import com.brimerex.lock.SPUtils;

public class ZhiweiMenuDialog extends Dialog implements View.OnClickListener {

	Launcher launcher;
	public ZhiweiMenuDialog(Launcher context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		launcher = context;

		setContentView(R.layout.zhiwei_menu_dialog);
		//初始化按键事件
		int[] arrBtnId = new int[]{
				R.id.tv_menu1,
				R.id.tv_menu2,
				R.id.tv_menu3,
				R.id.tv_menu4,
				R.id.tv_menu5,
		};
		for(int id:arrBtnId){
			View v = findViewById(id);
			v.setOnClickListener(this);
		}
		root = findViewById(R.id.root);
		root.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dismiss();
				// Returning false lets the root's own touch handling continue after the dismiss.
				return false;
			}});
		
		boolean hideStatsBar = SPUtils.get().getBool(SPUtils.SPKey.hide_top_statusbar.name(), true);
		if(!hideStatsBar){
			//clear FLAG_FULLSCREEN window manager flag
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}else{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}
	
	private View root;
	@Override
	public void onClick(View v) {
		dismiss();
		int id = v.getId();
		// menu1 enters overview mode, menu2 opens the wallpaper picker, menu3 does nothing, menu4
		// opens system settings and menu5 opens HomeSetting3Activity; failures to launch are
		// ignored.
		if(R.id.tv_menu1 == id){
			launcher.getWorkspace().enterOverviewMode();
		}
		else if(R.id.tv_menu2 == id){
			launcher.onClickWallpaperPicker(null);
		}
		else if(R.id.tv_menu3 == id){
		}
		else if(R.id.tv_menu4 == id){
			Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
			try {
				launcher.startActivity(intent);
			} catch (Exception e) {
			}
		}
		else if(R.id.tv_menu5 == id){
			Intent intent = new Intent(launcher, HomeSetting3Activity.class);
			try {
				launcher.startActivity(intent);
			} catch (Exception e) {
			}
		}
	}
}
