/*
 * Binds the home setting controls inside a given view: the sw_44/sw_45 grid radio pair, a checkbox
 * that hides the status bar, a slide drawer chooser and an optional back button. The constructor
 * reads stored state from LauncherProvider and SPUtils and reflects it in the controls. A grid
 * change asks for confirmation, stores the new grid and exits the process. Status bar and drawer
 * changes are written to SPUtils and applied at once.
 */
package com.android.launcher3.zchd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.launcher3.LauncherProvider;
import com.android.launcher3.ZhiweiSlideDrawer;
import com.brimerex.home.R;
import com.brimerex.lock.SPUtils;

class HomeSetting2Object implements View.OnClickListener {
	private RadioButton sw_44;
	private RadioButton sw_45;
	/**
	 * Read once in the constructor; a confirmed grid change exits the process, so it is never
	 * refreshed here.
	 */
	private boolean is45;
	private CheckBox cb_top_statusbar;
	private TextView tv_slide_drawer;
	private final View mainView;

	public HomeSetting2Object(View mainView) {
		this.mainView = mainView;

		sw_44 = (RadioButton) this.mainView.findViewById(R.id.sw_44);
		sw_45 = (RadioButton) this.mainView.findViewById(R.id.sw_45);
		sw_44.setOnClickListener(this);
		sw_45.setOnClickListener(this);

		View v = this.mainView.findViewById(R.id.iv_back);
		if (v != null)
			v.setOnClickListener(this);

		is45 = LauncherProvider.isGrid45(this.mainView.getContext());

		// 是否隐藏顶部状态栏
		cb_top_statusbar = (CheckBox) this.mainView.findViewById(R.id.cb_top_statusbar);
		// Registered before updateHideTop, so when the stored value is checked the initial
		// setChecked fires this, stores the same value and applies the flag; the view's context
		// must be an Activity.
		cb_top_statusbar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean hideTop) {
				SPUtils.get().setBool(SPUtils.SPKey.hide_top_statusbar.name(), hideTop);

				final Activity act = (Activity) HomeSetting2Object.this.mainView.getContext();
				if (!hideTop) {
					act.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				} else {
					act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}
			}
		});

		// 侧拉栏: the stored slide_drawer value indexes ZhiweiSlideDrawer.sTxtDrawer
		tv_slide_drawer = (TextView) this.mainView.findViewById(R.id.tv_slide_drawer);
		tv_slide_drawer.setOnClickListener(this);
		updateSlideDrawer();

		updateCheck();

		updateHideTop();
	}

	private void updateHideTop() {
		// Defaults to true when never stored.
		boolean hideTop = SPUtils.get().getBool(SPUtils.SPKey.hide_top_statusbar.name(), true);
		cb_top_statusbar.setChecked(hideTop);
	}

	private void updateSlideDrawer() {
		int slide = SPUtils.get().getInt(SPUtils.SPKey.slide_drawer.name(), 0);
		// The stored value (0 when unset) indexes sTxtDrawer directly; the dialog stores the index
		// of the chosen item from that same array.
		tv_slide_drawer.setText("侧拉栏: " + ZhiweiSlideDrawer.sTxtDrawer[slide]);
	}

	private void chooseSlideDrawer() {
		new AlertDialog.Builder(mainView.getContext())
		.setTitle("侧拉栏")
		.setItems(ZhiweiSlideDrawer.sTxtDrawer, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				SPUtils.get().setInt(SPUtils.SPKey.slide_drawer.name(), which);
				// setup() runs after the value is stored, so it sees the new choice.
				ZhiweiSlideDrawer.setup();
				updateSlideDrawer();
			}
		})
		.show();
	}

	private void updateCheck() {
		// Forces the radios back to the stored grid, so a tap does not leave the other button
		// checked before the change is confirmed.
		if (is45) {
			sw_45.setChecked(true);
			sw_44.setChecked(false);
		} else {
			sw_44.setChecked(true);
			sw_45.setChecked(false);
		}
	}

	private void toogleGrid() {
		final Activity act = (Activity) mainView.getContext();
		AlertDialog.Builder b = new AlertDialog.Builder(act);
		final DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				// OK stores the opposite grid and exits the process; cancel only resyncs the
				// radios.
				if (which == DialogInterface.BUTTON_POSITIVE) {
					LauncherProvider.setGrid45(!is45, act);
					System.exit(0);
				}

				updateCheck();
			}
		};
		b.setTitle("布局设置")
		.setMessage("重设布局需要重启桌面, 确定要重设吗？")
		.setPositiveButton(android.R.string.ok, click)
		.setNegativeButton(android.R.string.cancel, click)
		.show();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		updateCheck();

		final Activity act = (Activity) mainView.getContext();
		if (R.id.iv_back == id) {
			act.finish();
		} else if (R.id.tv_slide_drawer == id) {
			chooseSlideDrawer();
		} else if ((R.id.sw_44 == id && is45)
				|| R.id.sw_45 == id && !is45) {
			toogleGrid();
		}
	}

}
