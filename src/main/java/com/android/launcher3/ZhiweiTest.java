/*
 * Supplies the launcher's options menu with four entries, ids 100 to 103. Selecting 100 starts the
 * launcher's long-click handling on the workspace, and selecting 102 opens the system settings
 * activity.
 */
package com.android.launcher3;

import android.content.ComponentName;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

public class ZhiweiTest {
	public static boolean onCreateOptionsMenu(Menu menu) {
		menu.clear();
		menu.add(0, 100, 0, "桌面编辑");
		menu.add(0, 101, 0, "壁纸设置");
		menu.add(0, 102, 0, "手机设置");
		menu.add(0, 103, 0, "新系统设置");
		return true;
	}
	public static boolean onOptionsItemSelected(Launcher launcher, MenuItem item) {
		int id = item.getItemId();
		if(100 == id) {
			launcher.onLongClick(launcher.getWorkspace());
		} else if(102 == id) {
			try {
				Intent intent = new Intent();  
		        ComponentName cm = new ComponentName("com.android.settings", "com.android.settings.Settings");  
		        intent.setComponent(cm);
		        // NEW_TASK with ACTION_MAIN starts settings as a new task; if no such activity
		        // exists the exception is swallowed and true is still returned.
		        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        intent.setAction(Intent.ACTION_MAIN);
	            launcher.startActivity(intent);
			} catch (Exception e) {
			}
		}
		return true;
	}
}
