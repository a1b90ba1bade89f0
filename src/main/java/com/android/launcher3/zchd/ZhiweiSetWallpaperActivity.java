/*
 * Wallpaper picker that previews one image given by the caller, either a bundled resource id or a
 * file path. The user can apply it to the lock screen, to the home wallpaper (plain or blurred),
 * or to both. The chosen target goes into the inherited mTarget, and the selected tile's onSave
 * does the saving. If neither extra is present, the screen closes and opens HomeSetting3Activity
 * instead. The wallpaper option opens a popup whose two entries choose the plain or the blurred
 * variant.
 */
package com.android.launcher3.zchd;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.android.launcher3.LauncherWallpaperPickerActivity;
import com.android.launcher3.WallpaperCropActivity;
import com.android.launcher3.WallpaperPickerActivity;
import com.brimerex.home.R;
import com.brimerex.lock.Utils;
import com.brimerex.ui.BetterPopupWindow;

public class ZhiweiSetWallpaperActivity extends LauncherWallpaperPickerActivity implements View.OnClickListener
{
	/**
	 * Non-null only while the wallpaper popup is shown; it is cleared on dismissal, so a later
	 * pause doesn't dismiss it again.
	 */
	private BetterPopupWindow mPopup;
    public static final String sKeyInnerRes = "sKeyInnerRes";
    public static final String sKeyPicPath = "sKeyPicPath";
    /**
     * -1 means no resource id was passed, and any negative value is treated the same way.
     */
    private int innerRes = -1;
    private String picPath = null;

	@Override
	protected void onPause()
	{
		super.onPause();
		if (mPopup != null)
		{
			mPopup.dismiss();
			mPopup = null;
		}
	}

	@Override
	protected int getContentId()
	{
		return R.layout.zhiwei_wallpaper_picker;
	}

	@Override
	protected void init()
	{
		super.init();
		// The action bar is hidden; the iv_back view handles navigating back instead.
		getActionBar().hide();
        int [] opts = {R.id.iv_back,R.id.tv_lock,R.id.tv_wallpaper,R.id.tv_both};
        for (int id : opts){
            findViewById(id).setOnClickListener(this);
        }
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        // A non-negative resource id takes precedence over a file path.
        innerRes = getIntent().getIntExtra(sKeyInnerRes,-1);
        if(innerRes < 0){
            picPath = getIntent().getStringExtra(sKeyPicPath);
            if(picPath == null){
                // finish() does not end this method, so the startActivity call below still runs.
                finish();
                Intent i = new Intent();
                i.setClass(this, HomeSetting3Activity.class);
                startActivity(i);
            }
            else {
                // The path is used as-is after a file: prefix; for example, /x/a.jpg becomes
                // file:/x/a.jpg.
                Uri contentUri= Uri.parse("file:"+picPath);
                addTemporaryWallpaperTile(contentUri,false);
            }
        }
        else {
            Uri contentUri= Uri.parse("res:"+innerRes);
            addTemporaryWallpaperTile(contentUri,false);
        }
	}

	@Override
	public void onClick(View v)
	{
        int id = v.getId();
		if(R.id.iv_back == id){
			// RESULT_CANCELED tells the caller that nothing was applied.
			setResult(RESULT_CANCELED);
            finish();
		}
		else if(id == R.id.tv_lock){
			mTarget = WallpaperCropActivity.TargetType.lock;
			doAction();
		}
		else if(R.id.tv_wallpaper == id){
            mPopup = new BetterPopupWindow(this);
			View popView = LayoutInflater.from(this).inflate(R.layout.zhiwei_popup_wallpaper, null);
			mPopup.setContentView(popView);
			popView.findViewById(R.id.tv_menu1).setOnClickListener(this);
			popView.findViewById(R.id.tv_menu2).setOnClickListener(this);
			// The popup is anchored to the tapped view and shifted up by 20dp, converted to
			// pixels.
			mPopup.showUp(v, 0, -Utils.dip2px(20));
		}
		else if(id == R.id.tv_both){
			mTarget = WallpaperCropActivity.TargetType.both;
			doAction();
		}
		else if(id == R.id.tv_menu1 || id == R.id.tv_menu2){
			if (mPopup != null)
			{
				mPopup.dismiss();
				mPopup = null;
			}
			// menu1 selects the plain wallpaper and menu2 the blurred one.
			mTarget = (id == R.id.tv_menu1 ? WallpaperCropActivity.TargetType.wallpaper : WallpaperCropActivity.TargetType.wallpaper_blur);
			doAction();
		}
	}

	private void doAction()
	{
		try
		{
			// mSelectedTile is inherited. A null tile, a tag of another type, or an exception from
			// onSave all end in the catch block, which shows an error toast and closes with
			// RESULT_CANCELED.
			WallpaperPickerActivity.WallpaperTileInfo tile = (WallpaperPickerActivity.WallpaperTileInfo) mSelectedTile.getTag();
			tile.onSave(this);
		}
		catch (Exception e)
		{
			Utils.toast("出现错误，无法设置！");
			setResult(RESULT_CANCELED);
			finish();
		}
	}
}
