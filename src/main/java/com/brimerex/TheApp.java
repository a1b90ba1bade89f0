package com.brimerex;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.provider.CallLog;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.brimerex.beans.CallLogBean;
import com.brimerex.sms.SMSBean;
import com.brimerex.sms.SMSConstant;
import com.brimerex.sms.SMSDataManager;
import com.brimerex.sms.SMSThreadBean;
import com.brimerex.utils.LogUtils;
import com.brimerex.utils.StringUtils;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * The application base: the shared instance and main-thread handler, and what the lock and data
 * code ask of the app. LockApp and LauncherApplication fill in the rest.
 */
public class TheApp extends Application
{
	public static TheApp sInst;
	public static Handler sHandler;
	/** Local broadcasts sent after the call log or the SMS list was reloaded. */
	public static final String sActMissCall = "sActMissCall";
	public static final String sActUnreadSMS = "sActUnreadSMS";

	private volatile List<List<CallLogBean>> mCallLogList;
	private volatile List<SMSBean> mSMSList;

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
		if (doCalllog())
		{
			getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, new ContentObserver(sHandler)
			{
				@Override
				public void onChange(boolean selfChange)
				{
					loadCallLog();
				}
			});
			loadCallLog();
		}
		if (doSMS())
		{
			LocalBroadcastManager.getInstance(this).registerReceiver(new BroadcastReceiver()
			{
				@Override
				public void onReceive(Context context, Intent intent)
				{
					loadSMS();
				}
			}, new IntentFilter(SMSConstant.sKeySMSChanged));
			SMSDataManager.get();
		}
	}

	/**
	 * Reads the call log off the main thread into groups of consecutive calls with the same number
	 * and type, oldest group first, each group newest first; then sends sActMissCall.
	 */
	private void loadCallLog()
	{
		Global.sThreadPool.execute(new Runnable()
		{
			@Override
			public void run()
			{
				List<List<CallLogBean>> groups = new LinkedList<List<CallLogBean>>();
				try
				{
					Cursor c = getContentResolver().query(CallLog.Calls.CONTENT_URI, new String[] { CallLog.Calls._ID,
							CallLog.Calls.NUMBER, CallLog.Calls.DATE, CallLog.Calls.TYPE }, null, null, CallLog.Calls.DATE + " desc");
					List<CallLogBean> group = null;
					while (c != null && c.moveToNext())
					{
						CallLogBean b = new CallLogBean();
						b._id = c.getLong(0);
						b.phone = c.getString(1);
						b.date = c.getLong(2);
						b.type = c.getInt(3);
						if (group == null || group.get(0).type != b.type || !StringUtils.sameString(group.get(0).phone, b.phone))
						{
							group = new LinkedList<CallLogBean>();
							groups.add(group);
						}
						group.add(b);
					}
					if (c != null)
					{
						c.close();
					}
				} catch (Exception e)
				{
					LogUtils.e(e);
				}
				Collections.reverse(groups);
				mCallLogList = groups;
				LocalBroadcastManager.getInstance(TheApp.this).sendBroadcast(new Intent(sActMissCall));
			}
		});
	}

	/**
	 * Takes the newest message of each of SMSDataManager's threads, newest thread first; then
	 * sends sActUnreadSMS.
	 */
	private void loadSMS()
	{
		List<SMSBean> list = new LinkedList<SMSBean>();
		List<SMSThreadBean> threads = SMSDataManager.get().getThreads();
		if (threads != null)
		{
			for (SMSThreadBean t : threads)
			{
				list.add(t.smsList.get(0));
			}
		}
		mSMSList = list;
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(sActUnreadSMS));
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
		return mCallLogList;
	}

	public List<SMSBean> getSMSList()
	{
		return mSMSList;
	}
}
