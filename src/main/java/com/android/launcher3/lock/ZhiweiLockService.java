/*
 * Lock service whose showLockActivity opens ZhiweiLockActivity and passes whether the screen is on
 * as the "screenOn" extra. It starts the activity from Launcher.sInst when that is set, and
 * otherwise from TheApp.sInst.
 */
package com.android.launcher3.lock;

import android.content.Context;
import android.content.Intent;

import com.android.launcher3.Launcher;
import com.android.launcher3.zchd.ZhiweiLockActivity;
import com.brimerex.TheApp;
import com.brimerex.lock.LockService;

/**
 * 锁屏
 *
 */
public class ZhiweiLockService extends LockService {
	@Override
	protected void showLockActivity(boolean isOn) {
		Context aContext = Launcher.sInst == null ? TheApp.sInst
				: Launcher.sInst;
		Intent i = new Intent(aContext, ZhiweiLockActivity.class);
		// Android needs FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that is
		// not an activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra("screenOn", isOn);
		aContext.startActivity(i);

	}
}
