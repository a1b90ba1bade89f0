/*
 * Settings screen that also acts as a target for home intents. When it is started or re-delivered
 * with a MAIN/HOME intent, it finishes itself and relaunches Launcher through the app's shared
 * handler. When a LockActivity instance exists, it hands control back to that lock screen instead.
 * Otherwise it shows a menu of setting entries, and each entry opens another settings activity.
 * ZhiweiLockWallpaperActivity is given to the base class as the lock-wallpaper screen.
 */
package com.android.launcher3.zchd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.android.launcher3.Launcher;
import com.brimerex.TheApp;
import com.brimerex.home.R;
import com.brimerex.lock.LockActivity;
import com.brimerex.lock.LockSettingActivity;
import com.brimerex.lock.SettingActivity;
import com.brimerex.lock.SettingSMSActivity;

public class HomeSettingActivity extends SettingActivity
{
	
	/**
	 * Returns true and finishes act only when act's current intent is ACTION_MAIN with
	 * CATEGORY_HOME; dumpToHome then restarts the launcher after this call returns. Any other
	 * intent leaves act running and returns false.
	 */
	public static boolean checkDefHome(Activity act)
	{
        boolean isHome = false;
		Intent intent = act.getIntent();
		if (Intent.ACTION_MAIN.equals(intent.getAction()) && intent.getCategories().contains(Intent.CATEGORY_HOME))
		{
			isHome = true;
			act.finish();
			dumpToHome();
		}
		return isHome;
	}

	public static void dumpToHome()
	{
		// The launch is posted to the shared handler, so it runs after the current call has
		// returned, for example after finish() in checkDefHome.
		TheApp.sHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.setFlags(intent.getFlags() & ~Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				// NEW_TASK is required because the activity is started from the application
				// context, not from an activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClass(TheApp.sInst, Launcher.class);
				TheApp.sInst.startActivity(intent);
			}
		});
	}

	@Override
	public void onNewIntent(Intent intent)
	{
		// Stores the new intent first, because checkDefHome reads getIntent() and must inspect
		// this delivery rather than the original one.
		setIntent(intent);
		// While a lock screen instance exists, the lock activity is brought to the front and this
		// screen closes.
		if (LockActivity.sInst != null)
		{
			Intent in = new Intent();
			in.setClass(TheApp.sInst, LockActivity.sInst.getClass());
			in.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			TheApp.sInst.startActivity(in);
			finish();
		}
		else if (!checkDefHome(this))
		{
			super.onNewIntent(intent);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The home check is skipped while the lock screen exists; if the check finishes the
		// activity, isFinishing() below stops the layout setup.
		if (LockActivity.sInst == null)
		{
			checkDefHome(this);
		}
		super.onCreate(savedInstanceState);
		Window win = getWindow();
		// These flags let the window show over the keyguard and dismiss it.
		win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		win.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		if (isFinishing())
			return ;
		setContentView(R.layout.zhiwei_home_setting);

        // All these views share this activity as their listener, and onClick dispatches on the
        // view id.
        int [] click = {R.id.tv_set_lock,R.id.tv_set_wallpaper,R.id.tv_set_home,
                R.id.tv_set_call,R.id.tv_set_sms,R.id.tv_sys_update,R.id.tv_sys_intro};
        for (int id : click){
            findViewById(id).setOnClickListener(this);
        }
	}

    @Override
    protected Class getLockWallpaperClass(){
        return ZhiweiLockWallpaperActivity.class;
    }

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if (R.id.tv_set_lock == id)
		{
			Intent i = new Intent();
			i.setClass(this, LockSettingActivity.class);
			startActivity(i);
		}
		else if (R.id.tv_set_wallpaper == id)
		{
			Intent i = new Intent();
			i.setClass(this, ZhiweiLockWallpaperActivity.class);
			startActivity(i);
		}
		else if (R.id.tv_set_home == id)
		{
			Intent i = new Intent();
			i.setClass(this, HomeSetting2Activity.class);
			startActivity(i);
		}
		else if (R.id.tv_set_sms == id)
		{
			Intent i = new Intent();
			i.setClass(this, SettingSMSActivity.class);
			startActivity(i);
		}
	}

}
