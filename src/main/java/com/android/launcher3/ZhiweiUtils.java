/*
 * Registers custom desktop objects keyed by intent action, each with a span and an implementing
 * class, creates their views by reflection and tracks the live objects by view until they are
 * removed. Maps launcher components to icon resource names through fixed and excluded tables and
 * the set of icon_ drawables that doPreloadIcon() has copied into private files. Builds the set of
 * basic-app components and sorts shortcuts into two default desktop folders, creating and saving
 * each folder the first time it is needed. Also holds screen metrics and dp/px conversion.
 */
package com.android.launcher3;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Settings;
import android.util.Pair;
import android.view.View;

import com.android.launcher3.zchd.HomeSettingActivity;
import com.brimerex.TheApp;
import com.brimerex.home.R;
import com.brimerex.utils.LogUtils;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ZhiweiUtils {
	
	/**
	 * Returns the span of the first registered object whose action equals the intent's; for
	 * example, "noti" gives (4, 2), and an unknown action gives the default 4×1.
	 */
	public static Pair<Integer, Integer> getZhiweiViewXY(Intent intent) {
		String act = intent.getAction();
		for(ZhiweiObjectMeta info : zhiweiInfos) {
			if(act.equals(info.action)) {
				return new Pair<Integer, Integer>(info.spanx, info.spany);
			}
		}
		return new Pair<Integer, Integer>(4, 1);
	}
	/**
	 * Parses a stored intent URI; a malformed URI falls back to 4×1, the same as an unmatched
	 * action.
	 */
	public static Pair<Integer, Integer> getZhiweiViewXY(String intent) {
		try {
			Intent i = Intent.parseUri(intent, 0);
			return getZhiweiViewXY(i);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		return new Pair<Integer, Integer>(4, 1);
	}

	/**
	 * Keyed by each object's main view, so removeZhiweiView() can find an object from its view
	 * alone.
	 */
	private static Map<View, ZhiweiObject> zhiweiObjMap = new HashMap<View, ZhiweiObject>();
	
	/**
	 * Each tracked view's object gets onRemove() once; a second call, or a view that never held an
	 * object, finds nothing and does nothing.
	 */
	public static void removeZhiweiView(View v) {
		ZhiweiObject obj = zhiweiObjMap.remove(v);
		if(obj != null) {
			LogUtils.d("create myview: " + obj.getClass().getSimpleName());
			obj.onRemove();
		}
	}
	public static boolean isZhiweiView(ShortcutInfo si) {
		String act = si.intent.getAction();
		boolean found = false;
		for(ZhiweiObjectMeta info : zhiweiInfos) {
			if(act.equals(info.action)) {
				found = true;
				break;
			}
		}
		return found;
	}
	/**
	 * Iterates the live map's values, covering every object created and not yet removed.
	 */
	public static Iterator<ZhiweiObject> getZhiweiObject() {
		return zhiweiObjMap.values().iterator();
	}
	
	public static View createZhiweiView(ZhiweiObjectInfo info, Launcher ctx) {
		try {
			// The class must declare a public constructor that takes a Launcher; any reflection
			// failure is rethrown as an unchecked exception.
			Constructor<? extends ZhiweiObject> ctor = info.meta.c.getConstructor(Launcher.class);
			ZhiweiObject obj = ctor.newInstance(ctx);
			View v = obj.getMainView();
			zhiweiObjMap.put(v, obj);
			// Forces column 0, while the row, page and spans come from info unchanged.
			info.cellX = 0;
			info.itemType = LauncherSettings.Favorites.ITEM_TYPE_ZHIWEI;
			// The tag carries the info, marked with the object item type, to whoever later holds
			// the view.
			v.setTag(info);
			return v;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Builds the info from the first registered action that matches the shortcut's, taking over
	 * its position and id; returns null when no action matches.
	 */
	public static View createZhiweiView(ShortcutInfo si, Launcher ctx) {
		String act = si.intent.getAction();
		LogUtils.d("create myview: " + act);
		for(ZhiweiObjectMeta info : zhiweiInfos) {
			if(act.equals(info.action)) {
				ZhiweiObjectInfo objInfo = ZhiweiObjectInfo.fromShortCut(si, info);
				return createZhiweiView(objInfo, ctx);
			}
		}
		return null;
	}
	
	/**
	 * Names of icon_ drawables that doPreloadIcon() copied in full; a name from IconCache's naming
	 * is returned only if it is in this set.
	 */
	private static Set<String> sPreloadPkgs = new HashSet<String>();
	/**
	 * Maps a package name to the one class of that package that gets no icon file.
	 */
	private static Map<String, String> sExcluded = new HashMap<String, String>();
	/**
	 * Maps a "package-class" key to a resource name that is returned without checking
	 * sPreloadPkgs.
	 */
	private static Map<String, String> sFixed = new HashMap<String, String>();
	/**
	 * Checks the fixed table first, then the exclusion, then IconCache's name, which is returned
	 * only if that file was preloaded. For example, com.android.gallery3d with
	 * com.android.camera.CameraActivity hits the fixed table and yields icon_com_android_camera.
	 * Any exception yields null.
	 */
	public static String getResourceFilename(ComponentName cn) {
		try {
			String pkgName = cn.getPackageName();
			String className = cn.getClassName();
			if(pkgName == null || className == null) {
				return null;
			}
			// 特殊类名
			String fix = sFixed.get(pkgName + "-" + className);
			if(fix != null) {
				LogUtils.LOGD("preload fixed: " + cn);
				return fix;
			}
			// 不参加匹配
			if(className.equals(sExcluded.get(pkgName))) {
				LogUtils.LOGD("preload exclude: " + cn);
				return null;
			}
			String ret = IconCache.getResourceFilename(cn);
			if(ret != null) {
				// 先查看资源是否已经提取
				boolean exist = sPreloadPkgs.contains(ret);
				if(exist) {
					LogUtils.LOGD("preload OK: " + pkgName + "-" + className);
				}
				return exist ? ret : null;
			}
		} catch (Exception e) {
		}
		return null;
	}
	public static void doPreloadIcon() {
		Context ctx = LauncherApplication.sInst;
        // Reads drawable ids by reflection over the generated R.drawable class, so every field
        // whose name starts with icon_ is copied.
        final Class<?> c = R.drawable.class;
        final byte[] buf = new byte[1024 * 8];
        for(Field f : c.getFields()) {
        	final String name = f.getName();
        	if(name.startsWith("icon_")) {
            	FileOutputStream fos = null;
            	InputStream is = null;
	        	try {
					// The field is static, so the object argument is ignored.
					int resourceId = f.getInt(c);
					// Each icon goes to a private file named after the resource, overwriting any
					// earlier copy.
					fos = ctx.openFileOutput(name, Context.MODE_MULTI_PROCESS);
					is = ctx.getResources().openRawResource(resourceId);
					while(true) {
						int l = is.read(buf);
						// read() returns -1 at the end of the stream, which ends the copy; data
						// moves in 8 KB chunks.
						if(l <= 0) {
							break;
						}
						fos.write(buf, 0, l);
					}
					// Recorded only after a full copy; a failed resource is logged and left out,
					// so getResourceFilename() won't return it.
					sPreloadPkgs.add(name);
				} catch (Exception e) {
					LogUtils.e(e);
				} finally {
					if(fos != null) {
						try {
							fos.close();
						} catch (Exception e) {
						}
					}
					if(is != null) {
						try {
							is.close();
						} catch (Exception e) {
						}
					}
				}
        	}
        }
	}
	
	/**
	 * 全局屏幕大小
	 */
	public static int sWidth = -1;
	public static int sHeight = -1;
	public static float sDensity = -1;
	public static float sDensityDpi = -1;
	/**
	 * Rounds dp × sDensity to the nearest pixel; for example, 10.3 dp at density 2.0 gives 20.6,
	 * so 21.
	 */
	public static int dip2px(float dpValue) {
        return Math.round(dpValue * sDensity);
	}
	/**
	 * The inverse of dip2px: 21 px at density 2.0 gives 10.5, which rounds to 11.
	 */
	public static int px2dip(float pxValue) {
        return Math.round(pxValue / sDensity);
	}
	static {
		// Fills both lookup tables at class load, before getResourceFilename() can read them.
		sExcluded.put("com.android.contacts", "com.sec.android.app.contacts.RecntcallEntryActivity");
		sFixed.put("com.android.contacts-com.android.contacts.activities.DialtactsActivity", "icon_com_android_phone_aaa");
		sFixed.put("com.android.contacts-com.android.contacts.activities.PeopleActivity", "icon_com_android_contacts");
		// 图库和相机
		sFixed.put("com.android.gallery3d-com.android.gallery3d.app.Gallery", "icon_com_android_gallery");
		sFixed.put("com.android.gallery3d-com.android.camera.CameraActivity", "icon_com_android_camera");
	}
	/**
	 * 检索属于基础应用的条目
	 * 1. Tel
	 * 2. Msg
	 * 3. Email
	 * 4. Setting
	 * 5. Calc,Gallery,Cam,Clock,Recorder,Calendar,Contacts
	 * @return
	 */
	public static Set<String> prepareInitAppInfo() {
		// This app's own package, used for its settings and clean-up activities in the table
		// below.
		String pkgName = TheApp.sInst.getPackageName();
		PackageManager pm = TheApp.sInst.getPackageManager();
		List<ResolveInfo> list = new LinkedList<ResolveInfo>(); 
		// 电话簿
		Intent intent = new Intent(Intent.ACTION_DIAL);
		list.addAll(pm.queryIntentActivities(intent, 0));
		// 彩信
		intent = new Intent(Intent.ACTION_SENDTO);
		// The same intent is reused below, where setData() replaces sms: with mailto: before the
		// email query.
		intent.setData(Uri.parse("sms:"));
		list.addAll(pm.queryIntentActivities(intent, 0));
		// 邮件
		intent.setData(Uri.parse("mailto:"));
		list.addAll(pm.queryIntentActivities(intent, 0));
		// 设置
		intent = new Intent(Settings.ACTION_SETTINGS);
		list.addAll(pm.queryIntentActivities(intent, 0));
		// names and clazNames are parallel: entry i of each forms one explicit component, so both
		// arrays must keep the same length and order.
		String[] names = new String[]{
			"com.sec.android.app.popupcalculator", // 计算器
			"com.sec.android.gallery3d", // 图库
			"com.sec.android.app.camera", // 相机
			"com.android.deskclock", // 闹钟
			"com.sec.android.app.clockpackage", // 时钟
			pkgName, // 设置(本身)
			pkgName, // 清理(本身)
			"com.android.gallery3d", // 图库
			"com.android.calculator2", // 计算器2
			"com.android.soundrecorder", // 录音器
			"com.android.calendar", // 日历
			"com.android.contacts", // 通话记录
			"com.android.contacts", // 拨号
			"com.android.contacts", // 联系人
		};
		String[] clazNames = new String[]{
			"com.sec.android.app.popupcalculator.Calculator",
			"com.sec.android.gallery3d.app.Gallery",
			"com.sec.android.app.camera.Camera",
			"com.android.deskclock.DeskClock",
			"com.sec.android.app.clockpackage.ClockPackage",
			HomeSettingActivity.class.getName(),
			ZhiweiCleanUpActivity.class.getName(),
			"com.android.gallery3d.app.Gallery",
			"com.android.calculator2.Calculator",
			"com.android.soundrecorder.SoundRecorder",
			"com.android.calendar.AllInOneActivity",
			"com.android.contacts.RecntcallEntryActivity",
			"com.android.contacts.activities.DialtactsActivity",
			"com.android.contacts.activities.PeopleActivity",
		};
		for(int i=0; i<names.length; ++i) {
			Intent in = new Intent();
			in.setClassName(names[i], clazNames[i]);
			// An explicit component resolves to nothing when that app is not installed, so absent
			// apps add no entry.
			list.addAll(pm.queryIntentActivities(in, 0));
		}
		Set<String> ret = new HashSet<String>();
		for(ResolveInfo ri : list) {
			// Entries have the form "package/class", and duplicates from overlapping queries
			// collapse in the set.
			ret.add(ri.activityInfo.packageName + "/" + ri.activityInfo.name);
		}
		return ret;
	}
	/**
	 * Returns the folder si was added to. Components in initList go to the basic folder at cell
	 * (0, 3); otherwise shortcuts with the top bit of flags set go to the second folder at (1, 3),
	 * both on desktop page 0. Returns null for a null si or initList, a shortcut without a full
	 * component, or one matching neither.
	 */
	public static FolderInfo isInPrepareFolder(Context context, ShortcutInfo si, Set<String> initList, Map<String, FolderInfo> folders) {
		if(si != null && initList != null) {
			FolderInfo folderInfo = null;
			ComponentName cn = si.getIntent().getComponent();
			if(cn == null || cn.getPackageName() == null || cn.getClassName() == null) {
				LogUtils.LOGW("isInPrepareFolder: bad intent: " + si.getIntent());
				return null;
			}
			String pkgClz = cn.getPackageName() + "/" + cn.getClassName();
			if(initList.contains(pkgClz)) {
				// folders caches created folders by title, so each folder is created and written
				// to the database only once per map.
				folderInfo = folders.get("基础应用");
				if(folderInfo == null) {
					folderInfo = new FolderInfo();
					folderInfo.title = "基础应用";
					folderInfo.cellX = 0;
					folderInfo.cellY = 3;
					folderInfo.container = LauncherSettings.Favorites.CONTAINER_DESKTOP;
					folderInfo.screenId = 0;
					folders.put(folderInfo.title.toString(), folderInfo);
					LauncherModel.addItemToDatabase(context, folderInfo,
							folderInfo.container, folderInfo.screenId, folderInfo.cellX,
							folderInfo.cellY, false);
				}
				folderInfo.add(si);
			} else if((si.flags & 0x80000000) != 0) {
				folderInfo = folders.get("预装应用");
				if(folderInfo == null) {
					folderInfo = new FolderInfo();
					folderInfo.title = "预装应用";
					folderInfo.cellX = 1;
					folderInfo.cellY = 3;
					folderInfo.container = LauncherSettings.Favorites.CONTAINER_DESKTOP;
					folderInfo.screenId = 0;
					folders.put(folderInfo.title.toString(), folderInfo);
					LauncherModel.addItemToDatabase(context, folderInfo,
							folderInfo.container, folderInfo.screenId, folderInfo.cellX,
							folderInfo.cellY, false);
				}
				folderInfo.add(si);
			}
			return folderInfo;
		}
		return null;
		
	}

    /**
     * The contract for a custom desktop object: getMainView() supplies the view that
     * createZhiweiView() tags and tracks, and onRemove() runs when removeZhiweiView() drops it.
     */
    public interface ZhiweiObject {
        public View getMainView();
        public void onStop();
        public void onResume();
        public void onRemove();
    }

    /**
     * Describes one kind of object: its label and icon, the intent action that identifies it in
     * shortcuts, the implementing class and its span in cells.
     */
    public static class ZhiweiObjectMeta {
        public final String name;
        public final Drawable icon;
        public final String action;
        public final Class<? extends ZhiweiObject> c;
        public final int spanx;
        public final int spany;
        ZhiweiObjectMeta(String name, Drawable icon, String action, Class<? extends ZhiweiObject> c, int spanx, int spany) {
            this.name = name;
            this.icon = icon;
            this.action = action;
            this.c = c;
            this.spanx = spanx;
            this.spany = spany;
        }
    }

    /**
     * These actions are matched against shortcut intents by the lookups above.
     */
    public static final String sZhiweiWeather = "weather";

    public static final String sZhiweiNoti = "noti";

    public static final boolean sWallpaperScoll = false;

    /**
     * Item info for a custom object, whose spans and item type come from its meta.
     */
    public static class ZhiweiObjectInfo extends ItemInfo {
        public final ZhiweiObjectMeta meta;
        /**
         * Copies position, page, id and container so the object takes the shortcut's place.
         */
        static ZhiweiObjectInfo fromShortCut(ShortcutInfo si, ZhiweiObjectMeta m) {
            ZhiweiObjectInfo ret = new ZhiweiObjectInfo(m);
            ret.cellX = si.cellX;
            ret.cellY = si.cellY;
            ret.screenId = si.screenId;
            ret.id = si.id;
            ret.container = si.container;
            return ret;
        }
        /**
         * The minimum and current spans both start at the meta's span, for example 4×2 for the
         * noti entry.
         */
        public ZhiweiObjectInfo(ZhiweiObjectMeta m) {
            super();
            this.meta = m;
            this.minSpanX = m.spanx;
            this.minSpanY = m.spany;
            this.spanX = minSpanX;
            this.spanY = minSpanY;
            this.itemType = LauncherSettings.Favorites.ITEM_TYPE_ZHIWEI;
        }
        /**
         * Stores the action as an intent URI, which getZhiweiViewXY(String) parses back into the
         * span, along with the current spans.
         */
        @Override
        public void updateValuesWithCoordinates(ContentValues values, int cellX, int cellY) {
            super.updateValuesWithCoordinates(values, cellX, cellY);
            values.put("intent", new Intent(meta.action).toUri(0));
            values.put("spanX", spanX);
            values.put("spanY", spanY);
        }
    }

    /**
     * Built at class load from TheApp.sInst's resources, so the app instance must exist before
     * this class is first used; weather maps to 4×1 and noti to 4×2.
     */
    public static final ZhiweiObjectMeta[] zhiweiInfos = new ZhiweiObjectMeta[] {
        new ZhiweiObjectMeta(TheApp.sInst.getString(R.string.dalralor_weather), TheApp.sInst.getResources().getDrawable(R.drawable.app_icon), sZhiweiWeather, ZhiweiWeatherObject.class, 4, 1),
        new ZhiweiObjectMeta(TheApp.sInst.getString(R.string.dalralor_msg), TheApp.sInst.getResources().getDrawable(R.drawable.app_icon), sZhiweiNoti, ZhiweiNotiObject.class, 4, 2),
        
    };
}
