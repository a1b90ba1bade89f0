/*
 * Application subclass that adds launcher behaviour on top of the lock-screen base. It resolves
 * app icons from the launcher icon cache and enables SMS and call-log handling outside remote
 * mode. Its init sets up the shared launcher state, icon preloading, side drawers, floating
 * circles and Umeng update checks. Package install and removal broadcasts keep the side drawers
 * current, and a silent update check is scheduled three minutes after init.
 */
package com.android.launcher3;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateConfig;
import com.brimerex.utils.BaseUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class LauncherApplication extends LockApp {
	public static LauncherApplication sInst;
	
    /**
     * Picks the first activity of the package that resolves under CATEGORY_LAUNCHER and returns
     * that component's preloaded icon from the icon cache. Any exception is swallowed, including
     * the one from iterating a null activities array. When no launcher activity is found, the
     * superclass icon is returned.
     */
    public Drawable getAppIcon(PackageManager pm, PackageInfo pkg) {
    	try {
    		String pkgname = pkg.packageName;
        	String clzname = null;
    		for(ActivityInfo info : pkg.activities) {
    			Intent i = new Intent();
    			i.setClassName(pkgname, info.name);
    			i.addCategory(Intent.CATEGORY_LAUNCHER);
    			List<ResolveInfo> resl = pm.queryIntentActivities(i, 0);
    			if (resl != null && resl.size() > 0) {
    				clzname = info.name;
    				break;
    			}
    		}
    		if (clzname != null) {
    			ComponentName cn = new ComponentName(pkgname, clzname);
    			LauncherAppState st = LauncherAppState.getInstance();
    			Bitmap bmp = st.getIconCache().getPreloadedIcon(cn, null);
    			return new BitmapDrawable(bmp);
    		}
    	} catch(Exception e) {}
    	
    	return super.getAppIcon(pm, pkg);
    }
    
    /**
     * Enabled only when BaseUtils.isRemote() is false, whereas the LockApp versions of doSMS and
     * doCalllog always return false.
     */
    protected boolean doSMS() {
		return !BaseUtils.isRemote();
	}
	protected boolean doCalllog() {
		return !BaseUtils.isRemote();
	}
    
    public void onTerminate() {
    	super.onTerminate();
        LauncherAppState.getInstance().onTerminate();
    }
    
    private Runnable testRunalbe;
    /**
     * Appends a timestamp line to a file, first after 10 s and then every 600000 ms (ten minutes),
     * because each run reposts itself on sHandler.
     */
    private void doTest() {
    	final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	testRunalbe = new Runnable() {
			@Override
			public void run() {
				File f = new File("/sdcard/test_handler.txt");
				try {
					if (!f.exists()) {
						f.createNewFile();
					}
					FileOutputStream fout = new FileOutputStream(f, true);
					String s = sdf.format(new Date(System.currentTimeMillis())) + "\n";
					fout.write(s.getBytes());
					fout.close();
				} catch (Exception e) {
				}
				
				sHandler.postDelayed(testRunalbe, 1000*60*10);
			}
		};
    	sHandler.postDelayed(testRunalbe, 10000);
    }
    
    
	protected void init() {
		// Assigned before super.init(), so the static is already set during the base
		// initialisation and the later steps of this method.
		sInst = this;
		super.init();
		
		// The application context is handed to LauncherAppState before the first getInstance()
		// call, and both happen before icon preloading and drawer setup.
		LauncherAppState.setApplicationContext(this);
        LauncherAppState.getInstance();
        ZhiweiUtils.doPreloadIcon();
        
        ZhiweiSlideDrawer.setup();
        // installed or removed apps refresh the side drawers
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // ACTION_PACKAGE_ADDED and ACTION_PACKAGE_REMOVED carry package: data URIs, so without
        // this scheme the filter would match neither broadcast.
        filter.addDataScheme("package");
        registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				ZhiweiSlideDrawer.updateApps();
			}
		}, filter);
        // The first get() builds the singleton and places the floating circles.
        ZhiweiCircleObject.get();
        
        // Update checks run only on Wi-Fi, with rich notifications and the automatic popup
        // enabled; delta updates are turned off below.
        UmengUpdateAgent.setUpdateOnlyWifi(true);
    	UmengUpdateAgent.setRichNotification(true);
    	UmengUpdateAgent.setUpdateAutoPopup(true);
    	
    	UmengUpdateAgent.setUpdateListener(null);
        UmengUpdateAgent.setDialogListener(null);
        UmengUpdateAgent.setDownloadListener(null);
        UmengUpdateAgent.setUpdateCheckConfig(true);
        UmengUpdateAgent.setDeltaUpdate(false);
        UpdateConfig.setDebug(true);
		// 1000*60*3L is 180000 ms, so the silent update check runs three minutes after init.
		sHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				UmengUpdateAgent.silentUpdate(sInst);
			}
		}, 1000*60*3L);
	}
	
	public void onCreate() {
		super.onCreate();
		// After the base onCreate, sInst is re-read from LockApp.sInst and cast, so it refers to
		// the same object as the base class static.
		sInst = (LauncherApplication) LockApp.sInst;
	}
}
