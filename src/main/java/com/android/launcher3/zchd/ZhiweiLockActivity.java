/*
 * Lock-screen activity that names its lock service and clears LockApp's background bitmap on
 * teardown. It acts as a lock screen only when launched with a screenOn extra. Without that extra
 * it forwards the same intent to Launcher, and if an instance is already running the new one
 * closes.
 */
package com.android.launcher3.zchd;

import android.content.Intent;
import android.os.Bundle;

import com.android.launcher3.Launcher;
import com.android.launcher3.LockApp;
import com.android.launcher3.lock.ZhiweiLockService;
import com.brimerex.lock.LockActivity;
import com.brimerex.utils.LogUtils;

public class ZhiweiLockActivity extends LockActivity
{
	@Override
	protected String getLockServiceClassName()
	{
		return ZhiweiLockService.class.getName();
	}

    @Override
    protected void doDestory(){
        LockApp.sInst.clearBackgroundBmp();
    }

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Only the presence of the extra is checked, not its value.
		boolean valid = getIntent().hasExtra("screenOn");
		if (!valid)
		{
			LogUtils.LOGW("skip for not screen");
			Intent i = getIntent();
			i.setClass(this, Launcher.class);
			startActivity(i);
			finish();
		}
		else if (sInst != null)
		{
			LogUtils.LOGW("skip for lock is running");
			finish();
		}
		// super.onCreate still runs on both skip paths, because an activity must call through to
		// it even when it is finishing.
		super.onCreate(savedInstanceState);
	}

}
