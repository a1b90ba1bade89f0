package com.brimerex;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.brimerex.beans.CallLogBean;
import com.brimerex.sms.SMSBean;

import java.util.List;

/**
 * The application base: the shared instance and main-thread handler, and what the lock and data
 * code ask of the app. LockApp and LauncherApplication fill in the rest.
 */
public class TheApp extends Application
{
	public static TheApp sInst;
	public static Handler sHandler;

	@Override
	public void onCreate()
	{
		super.onCreate();
		sInst = this;
		sHandler = new Handler(Looper.getMainLooper());
		init();
	}

	protected void init()
	{
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		tm.listen(new PhoneListener(), PhoneStateListener.LISTEN_CALL_STATE);
	}

	/**
	 * Returns whether a start of the home screen was requested.
	 */
	public boolean startRealLauncher(Context ctx)
	{
		return false;
	}

	public Bitmap getBackgroundBmp(boolean force)
	{
		return null;
	}

	public Drawable getAppIcon(PackageManager pm, PackageInfo pkg)
	{
		return pkg.applicationInfo.loadIcon(pm);
	}

	public void checkLockKey()
	{
	}

	public int[] getWallpaperBGIds()
	{
		return new int[0];
	}

	protected boolean doSMS()
	{
		return false;
	}

	protected boolean doCalllog()
	{
		return false;
	}

	public List<List<CallLogBean>> getCallLogList()
	{
		return null;
	}

	public List<SMSBean> getSMSList()
	{
		return null;
	}
}
