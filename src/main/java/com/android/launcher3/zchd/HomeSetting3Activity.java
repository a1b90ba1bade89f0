/*
 * A two-tab settings screen: a wallpaper tab with a thumbnail grid and a gallery button, and a
 * function tab holding lock, home and circle panels. Each tab is a TabInfo; onClick shows one and
 * hides the other, and code elsewhere relies on tabs[0] being the wallpaper tab. onCreate builds
 * the tabs, shows the wallpaper tab, and decodes thumbnails on a pool thread behind a modal
 * progress dialog, attaching them on the main thread. A grid pick or gallery image goes to the
 * set-wallpaper activity for a result, and an OK result closes this screen.
 */
package com.android.launcher3.zchd;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimerex.Global;
import com.brimerex.TheApp;
import com.brimerex.home.R;
import com.brimerex.lock.BlurUtils;
import com.brimerex.lock.LockActivity;
import com.brimerex.lock.LockSettingObject;
import com.brimerex.lock.SettingActivity;
import com.brimerex.ui.BetterPopupWindow;
import com.brimerex.utils.CameraUtils;
import com.brimerex.utils.ImageUtils;

public class HomeSetting3Activity extends SettingActivity implements View.OnClickListener {
	/**
	 * Static, so shared by every instance; dismissed and cleared on pause, on wallpaper tab hide
	 * and on gallery click.
	 */
	private static BetterPopupWindow mPopup;

	@Override
	public void onPause() {
		super.onPause();

		if (mPopup != null) {
			mPopup.dismiss();
			mPopup = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Hiding each tab lets TabFunc save the circle config if its panel is visible; the adapter
		// is detached before the bitmaps are recycled, and recycle failures are ignored.
		for (TabInfo ti : tabs) {
			ti.hide();
		}

		TabWallpaper tw = (TabWallpaper) tabs[0];

		if (tw.gv != null) {
			tw.gv.setAdapter(null);
		}

		if (tw.mInnerBmps != null) {
			for (Bitmap bmp : tw.mInnerBmps) {
				try {
					bmp.recycle();
				} catch (Exception e) {
				}
			}

			tw.mInnerBmps = null;
		}
	}

	private static final int sWallpaperReq = 145980;
	private ImageView iv_right;
	private View red_dot;
	private TextView tv_title;

	private static final int sTabColor = 0xff80deb4;

	/**
	 * Three panels shown one at a time by iv_func1..3. Choosing panel 1 or 2 saves the circle
	 * config, so edits made on panel 3 are kept when leaving it; hide() saves when panel 3 is the
	 * one visible.
	 */
	private static class TabFunc extends TabInfo implements View.OnClickListener {
		View v_func1;

		LockSettingObject lockObj;
		View v_func2;

		HomeSetting2Object setObj;
		View v_func3;
		CircleSettingObject cirObj;

		TabFunc(View tab, TextView tv, TextView tv_title, View main_view) {
			super(tab, tv, tv_title, main_view);

			for (int id : new int[] { R.id.iv_func1, R.id.iv_func2, R.id.iv_func3 }) {
				main_view.findViewById(id).setOnClickListener(this);
			}

			v_func1 = main_view.findViewById(R.id.v_func1);
			lockObj = new LockSettingObject(v_func1);

			v_func2 = main_view.findViewById(R.id.v_func2);
			setObj = new HomeSetting2Object(v_func2);

			v_func3 = main_view.findViewById(R.id.v_func3);
			cirObj = new CircleSettingObject(v_func3);

			// Starts on panel 1, which also saves the circle config once.
			onClick(main_view.findViewById(R.id.iv_func1));
		}

		@Override
		void updateTitle() {
			tv_title.setText("功能设置");
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (R.id.iv_func1 == id) {
				v_func1.setVisibility(View.VISIBLE);
				v_func2.setVisibility(View.GONE);
				v_func3.setVisibility(View.GONE);
				cirObj.save();
			} else if (R.id.iv_func2 == id) {
				v_func1.setVisibility(View.GONE);
				v_func2.setVisibility(View.VISIBLE);
				v_func3.setVisibility(View.GONE);
				cirObj.save();
			} else if (R.id.iv_func3 == id) {
				v_func1.setVisibility(View.GONE);
				v_func2.setVisibility(View.GONE);
				v_func3.setVisibility(View.VISIBLE);
			}
		}

		@Override
		void hide() {
			if (v_func3.getVisibility() == View.VISIBLE)
				cirObj.save();
			super.hide();
		}
	}

	/**
	 * Shared tab state: indicator, tab label, common title view and content; show() highlights the
	 * label with sTabColor and sets the title, hide() restores the txt_color color.
	 */
	private abstract static class TabInfo {
		final View tab_indicator;
		final TextView tv_tab;
		final TextView tv_title;
		final View main_view;

		TabInfo(View tab, TextView title, TextView tv_title, View main) {
			this.tab_indicator = tab;
			this.tv_tab = title;
			this.tv_title = tv_title;
			this.main_view = main;
		}

		void show() {
			tab_indicator.setVisibility(View.VISIBLE);
			tv_tab.setTextColor(sTabColor);

			main_view.setVisibility(View.VISIBLE);

			updateTitle();
		}

		void hide() {
			main_view.setVisibility(View.GONE);
			tab_indicator.setVisibility(View.INVISIBLE);
			tv_tab.setTextColor(TheApp.sInst.getResources().getColor(com.brimerex.R.color.txt_color));
		}

		abstract void updateTitle();
	}

	static class TabWallpaper extends TabInfo implements View.OnClickListener, AdapterView.OnItemClickListener {
		Bitmap[] mInnerBmps;

		/**
		 * Reads mInnerBmps, so the adapter is attached only after the array is assigned.
		 */
		private BaseAdapter mInnerAdapter = new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = convertView;
				if (v == null) {
					v = LayoutInflater.from(main_view.getContext()).inflate(R.layout.wallpaper_item, null);
				}
				ImageView iv = (ImageView) v.findViewById(R.id.iv_wallpaper);
				iv.setImageBitmap(mInnerBmps[position]);
				return v;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public Object getItem(int position) {
				return mInnerBmps[position];
			}

			@Override
			public int getCount() {
				return mInnerBmps.length;
			}
		};
		private final ImageView iv_right;

		private GridView gv;

		TabWallpaper(View tab, TextView title_view, TextView tv_title, View main_view, ImageView right) {
			super(tab, title_view, tv_title, main_view);
			iv_right = right;
			gv = (GridView) main_view.findViewById(R.id.gv_inner);
			gv.setOnItemClickListener(this);
		}

		@Override
		public void show() {
			super.show();

			// The right button acts only while this tab is shown; hide() clears its listener and
			// images.
			iv_right.setOnClickListener(this);
			iv_right.setImageResource(com.brimerex.R.drawable.ic_more);
			iv_right.setBackgroundResource(com.brimerex.R.drawable.sel_pressed);
		}

		@Override
		public void hide() {
			super.hide();

			iv_right.setOnClickListener(null);
			iv_right.setImageResource(0);
			iv_right.setBackgroundResource(0);

			if (mPopup != null) {
				mPopup.dismiss();
				mPopup = null;
			}
		}

		@Override
		void updateTitle() {
			tv_title.setText("壁纸设置");
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (R.id.iv_right == id) {
				if (mPopup != null) {
					mPopup.dismiss();
					mPopup = null;
				}

				// Opens the gallery; the picked image comes back through onActivityResult.
				CameraUtils.doGallery((Activity) v.getContext());
			}
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int subIdx, long id) {
			Intent i = new Intent();
			Activity act = (Activity) main_view.getContext();
			i.setClass(act, ZhiweiSetWallpaperActivity.class);
			// Grid position indexes sBGIds directly, since thumbnails were built in that order.
			i.putExtra("sKeyInnerRes", BlurUtils.sBGIds[subIdx]);
			act.startActivityForResult(i, sWallpaperReq);
		}
	}

	private TabInfo[] tabs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhiwei_home_setting3);

		tv_title = (TextView) findViewById(R.id.tv_title);

		iv_right = (ImageView) findViewById(R.id.iv_right);

		red_dot = findViewById(R.id.red_dot);

		// Order matters: index 0 is the wallpaper tab and 1 the function tab; onDestroy and the
		// loader cast tabs[0].
		tabs = new TabInfo[] {//
				new TabWallpaper(findViewById(R.id.tab1), (TextView) findViewById(R.id.tv_tab1), tv_title, findViewById(R.id.tab_wallpaper), iv_right),//
				new TabFunc(findViewById(R.id.tab2), (TextView) findViewById(R.id.tv_tab2), tv_title, findViewById(R.id.tab_func)),//
		};

		for (TabInfo ti : tabs) {
			ti.tv_tab.setOnClickListener(this);
		}

		// Acts like a tap on the first label: wallpaper shown, function tab hidden.
		onClick(tabs[0].tv_tab);

		updateRedDot();

		final ProgressDialog pd = new ProgressDialog(this);
		// Cannot be cancelled, so the screen stays blocked until the thumbnails are attached.
		pd.setCancelable(false);
		pd.setMessage("Loading...");
		pd.show();
		Global.sThreadPool.execute(new Runnable() {

			@Override
			public void run() {
				final TabWallpaper tw = (TabWallpaper) tabs[0];

				int[] bgIds = BlurUtils.sBGIds;
				final Bitmap[] bmps = new Bitmap[bgIds.length];
				// Each resource is decoded and shrunk through resizeBitmap with 100, off the main
				// thread. The thumbnails and the adapter are then attached through sHandler on the
				// main thread, unless the screen has been destroyed by then.
				for (int i = 0; i < bgIds.length; i++) {
					Bitmap bmp = ImageUtils.getResBmp(bgIds[i]);
					// 转为缩略图
					bmp = ImageUtils.resizeBitmap(bmp, 100);
					bmps[i] = bmp;
				}

				TheApp.sHandler.post(new Runnable() {

					@Override
					public void run() {
						// If the screen was destroyed meanwhile, nothing is attached and the
						// dialog is left alone.
						if (isDestroyed()) {
							return;
						}
						tw.mInnerBmps = bmps;
						tw.gv.setAdapter(tw.mInnerAdapter);
						pd.dismiss();
					}
				});
			}
		});
	}

	@Override
	protected Class getLockWallpaperClass() {
		// Supplies the lock wallpaper activity class to SettingActivity.
		return ZhiweiLockWallpaperActivity.class;
	}

	private void updateRedDot() {
		// The red dot is always hidden.
		red_dot.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (v == tabs[0].tv_tab) {
			tabs[0].show();
			tabs[1].hide();
		}

		else if (v == tabs[1].tv_tab) {
			tabs[1].show();
			tabs[0].hide();
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		setIntent(intent);
		
		// If a lock activity instance exists, it is brought to front in a new task and this screen
		// closes; otherwise super runs only when checkDefHome returns false.
		if(LockActivity.sInst != null) {
        	Intent lockIntent = new Intent();
            lockIntent.setClass(TheApp.sInst, LockActivity.sInst.getClass());
            lockIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            TheApp.sInst.startActivity(lockIntent);
            finish();
        }
		else if(!HomeSettingActivity.checkDefHome(this)) {
			super.onNewIntent(intent);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// 壁纸已设置
		if (requestCode == sWallpaperReq && resultCode == RESULT_OK) {
			finish();
			return;
		}

		// Any other result is handed to CameraUtils.getPicutre; a non-empty path is forwarded with
		// the same request code, so that activity's OK result also closes this screen.
		String picPath = CameraUtils.getPicutre(data, requestCode, resultCode, this, null);

		if (!TextUtils.isEmpty(picPath)) {
			Intent i = new Intent();
			i.setClass(this, ZhiweiSetWallpaperActivity.class);
			i.putExtra("sKeyPicPath", picPath);
			startActivityForResult(i, sWallpaperReq);
		}
	}
}
