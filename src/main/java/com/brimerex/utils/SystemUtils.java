package com.brimerex.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.brimerex.TheApp;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SystemUtils {
	
	/**
	 * Result is in whole megabytes, truncated; for example 1,610,612,736 bytes gives 1536.
	 */
	private static long getAvailMemory() {
		ActivityManager am = (ActivityManager) TheApp.sInst.getSystemService(Context.ACTIVITY_SERVICE);
		MemoryInfo outInfo = new MemoryInfo();
		am.getMemoryInfo(outInfo);
		LogUtils.d("可用内存---->>>" + outInfo.availMem / (1024 * 1024));
		return outInfo.availMem / (1024 * 1024);
	}

	/**
	 * Lists running user apps that have an ACTION_MAIN/DEFAULT activity. It skips system apps,
	 * apps with an empty label, and this app. A package running in several processes appears once
	 * per process.
	 */
	public static List<RunningInfo> getRunningApps() {
		Context ctx = TheApp.sInst;
		ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		PackageManager pm = ctx.getPackageManager();
		List<RunningAppProcessInfo> infoList = am.getRunningAppProcesses();
		List<RunningInfo> list = new LinkedList<RunningInfo>();
		Intent i = new Intent();
		i.setAction(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		List<ResolveInfo> acts = pm.queryIntentActivities(i, 0);
		Map<String, String> allActs = new HashMap<String, String>();
		if (acts != null) {
			for (ResolveInfo ri : acts) {
				if (ri.activityInfo != null && ri.activityInfo.name != null) {
					// Only the first activity seen for a package is kept.
					if (!allActs.containsKey(ri.activityInfo.packageName)) {
						allActs.put(ri.activityInfo.packageName, ri.activityInfo.name);
					}
				}
			}
		}
		for (RunningAppProcessInfo app : infoList) {
			String[] pkgs = app.pkgList;
			if (pkgs == null || pkgs.length == 0) {
				continue;
			}
			// Only the first package of each process is considered.
			String pkg = pkgs[0];
			try {
				if (allActs.containsKey(pkg)) {
					PackageInfo pi = pm.getPackageInfo(pkg, 0);
					if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
						// 是系统应用
						continue;
					}
					RunningInfo ri = new RunningInfo();
					ri.activityName = allActs.get(pkg);
					ri.pkgName = pkg;
					ri.name = pi.applicationInfo.loadLabel(pm).toString();
					if (!TextUtils.isEmpty(ri.pkgName) && !TextUtils.isEmpty(ri.name) && !ri.pkgName.equals(ctx.getPackageName())) {
						ri.runInfo = app;
						list.add(ri);
					}
				}
			} catch (NameNotFoundException e) {
				LogUtils.e(e);
			}
		}
		return list;
	}

	/**
	 * Returns how many kill calls did not throw, not how many processes ended. Null gives 0, and
	 * duplicates are counted each time. A failure for one package does not stop the rest.
	 */
	public static int killApps(List<RunningInfo> list) {
		int ret = 0;
		if (list == null) {
			return ret;
		}
		ActivityManager am = (ActivityManager) TheApp.sInst.getSystemService(Context.ACTIVITY_SERVICE);
		for (RunningInfo ri : list) {
			try {
				am.killBackgroundProcesses(ri.pkgName);
				ret++;
			} catch (Throwable e) {
				LogUtils.e(e);
			}
		}
		return ret;
	}
	
	/**
	 * Same counting rules as killApps, keyed by package name.
	 */
	public static int killAppsByPkg(List<String> list) {
		int ret = 0;
		if (list == null) {
			return ret;
		}
		ActivityManager am = (ActivityManager) TheApp.sInst.getSystemService(Context.ACTIVITY_SERVICE);
		for (String s : list) {
			try {
				am.killBackgroundProcesses(s);
				ret++;
			} catch (Throwable e) {
				LogUtils.e(e);
			}
		}
		return ret;
	}

	public static class RunningInfo {
		public String name;
		public String pkgName;
		public String activityName;
		/**
		 * Process record the entry was built from.
		 */
		public RunningAppProcessInfo runInfo;
	}
}
