/*
 * Singleton that manages the floating circle views added to windows and reacts to gestures on
 * them. Their positions are stored through FileUtils under the class name in two slots, which
 * setup reads and pads and save writes back, while colours come from CircleConfig. A click opens
 * Launcher and a double click opens the recent-apps screen with the list that onStartApp builds.
 * Direction clicks start fixed activities, and direction long clicks step the music volume or the
 * screen brightness.
 */
package com.android.launcher3;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import com.android.launcher3.zchd.CircleConfig;
import com.brimerex.Global;
import com.brimerex.TheApp;
import com.brimerex.lock.SPUtils;
import com.brimerex.utils.FileUtils;
import com.brimerex.utils.LogUtils;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class ZhiweiCircleObject implements View.OnClickListener {

	private static final String sFile = ZhiweiCircleObject.class.getName();
	/**
	 * Circles currently added to windows, in the same order as the position slots used by setup
	 * and save.
	 */
	private List<ZhiweiCircleView> mCircles = new LinkedList<>();
	private static ZhiweiCircleObject sInst;
	/**
	 * Started components, newest first, without duplicates and capped at 100 by onStartApp.
	 */
	private List<ComponentName> startApps = new LinkedList<>();
	private ZhiweiCircleObject() {
	}
	
	public void colorChanged() {
		CircleConfig cc = CircleConfig.get();
		for (ZhiweiCircleView v : mCircles) {
			v.setColor(cc.colors, cc.alpha);
		}
	}

	public void clearAllCircles() {
		for (ZhiweiCircleView v : mCircles) {
			v.removeFromWindow();
		}
		mCircles.clear();
	}
	
	/**
	 * Removes any existing circles, then adds circle_cnt circles at their stored positions;
	 * circle_cnt defaults to 1, and 0 adds none.
	 */
	public void setup() {
		clearAllCircles();
		
		Context ctx = TheApp.sInst.getApplicationContext();
		CircleConfig cc = CircleConfig.get();
		int cnt = 1;
		cnt = SPUtils.get().getInt("circle_cnt", 1);
		if (cnt != 0) {
			// Default positions sit at x 0, with y at 4/5 of a quarter and of half the screen
			// width: 216 and 432 for a width of 1080.
			ObjInfo[] defInfo = new ObjInfo[] {
					new ObjInfo(0, 4*(Global.sWidth>>2)/5),
					new ObjInfo(0, 4*(Global.sWidth>>1)/5)
			};
			ObjInfo[] infos = (ObjInfo[]) FileUtils.getObject(sFile, ObjInfo[].class);
			
			boolean needToSave = false;
			if (infos == null) {
				infos = defInfo;
				needToSave = true;
			} else if (infos.length == 1) {
				infos = new ObjInfo[] {
						infos[0],
						defInfo[0]
				};
				needToSave = true;
			}

			if (needToSave) {
				FileUtils.saveObject(sFile, infos);
			}
			
			// Assumes circle_cnt is no larger than the number of stored positions, which is two
			// after padding.
			for (int i=0; i<cnt; i++) {
				ZhiweiCircleView v = new ZhiweiCircleView(ctx); 
				mCircles.add(v);
				v.setOnClickListener(this);
				v.addToWindow(infos[i].x, infos[i].y);
				v.setColor(cc.colors, cc.alpha);
			}
		}
	}

	/**
	 * The first call creates the instance and runs setup; later calls return the same instance.
	 */
	public static ZhiweiCircleObject get() {
		if (sInst == null) {
			sInst = new ZhiweiCircleObject();
			sInst.setup();
		}
		return sInst;
	}
	
	/**
	 * Writes two slots from the window layout positions of the first two circles. A slot with no
	 * circle stays null unless the second slot can be taken from the stored file.
	 */
	void save() {
		if (mCircles != null) {
			ObjInfo[] info = new ObjInfo[2];
			for (int i=0; i<info.length; i++) {
				if (i < mCircles.size()) {
					WindowManager.LayoutParams lp =
							(android.view.WindowManager.LayoutParams) 
							mCircles.get(i).getLayoutParams();
					info[i] = new ObjInfo(lp.x, lp.y);
				}
			}
			// keep the stored second position when only one circle is shown
			if (info[1] == null) {
				ObjInfo[] oldInfos = (ObjInfo[]) 
						FileUtils.getObject(sFile, ObjInfo[].class);
				if (oldInfos != null && oldInfos.length == 2) {
					info[1] = oldInfos[1];
				}
			}
			FileUtils.saveObject(sFile, info);
		}
	}
	
	/**
	 * Returns the live list rather than a copy, so later onStartApp calls show through it.
	 */
	public List<ComponentName> getStartApps() {
		return startApps;
	}
	
	/**
	 * Intents without a component are ignored, and a component already in the list stays where it
	 * is rather than moving to the front. New components go to the front, and the oldest entries
	 * are dropped beyond 100.
	 */
	public void onStartApp(Intent i) {
		try {
			ComponentName cn = i.getComponent();
			if (cn != null) {
				for (ComponentName c : startApps) {
					if (c.equals(cn)) {
						return;
					}
				}
				startApps.add(0, i.getComponent());
				while (startApps.size() > 100) {
					startApps.remove(startApps.size()-1);
				}
			}
		} catch (Exception e) {
		}
	}
	

	public enum DirClickType {
		top, left, right, bottom
	}
	
	public void onDirLongClick(View v, DirClickType type, long duringMs) {
		if (type == DirClickType.top
				|| type == DirClickType.bottom) {
			
			try {
				AudioManager mAudioManager = (AudioManager) TheApp.sInst.getSystemService(Context.AUDIO_SERVICE);  
		        int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);  
		        int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		        // The volume moves by a seventh of the maximum. A maximum of 15 gives steps of 2,
		        // so 14 raised by one step is clamped to 15. With a maximum under 7 the step is 0,
		        // and nothing changes.
		        int step = maxVolume / 7;
		        int newVolume = currentVolume;
		        if (currentVolume < maxVolume && type == DirClickType.top) {
		        	newVolume += step;
		        } else if (currentVolume > 0 && type == DirClickType.bottom) {
		        	newVolume -= step; 
		        } else {
		        	return;
		        }
		        
		        if (newVolume > maxVolume) {
		        	newVolume = maxVolume;
		        } else if (newVolume < 0) {
		        	newVolume = 0;
		        }
		        if (newVolume != currentVolume) {
		        	mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);  
		        }
			} catch (Exception e) {}
	    	
		} else if (type == DirClickType.left
				|| type == DirClickType.right) {
			// 1 is SCREEN_BRIGHTNESS_MODE_AUTOMATIC, so if the mode cannot be read it is treated
			// as automatic and switched to manual before the brightness value is written.
			int mLightMode = 1;
			try {
				mLightMode = Settings.System.getInt(TheApp.sInst.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
			} catch (Exception e) {}
			if (mLightMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
				// This write is not inside a try, so an exception from it reaches the caller.
				Settings.System.putInt(TheApp.sInst.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
			} 
			
			try {
				int mCurLight = Settings.System.getInt(TheApp.sInst.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
				int newLight = mCurLight;
				// Brightness moves by 30 within 0..255; for example, 240 raised becomes 255 after
				// clamping.
				if (mCurLight < 255 && type == DirClickType.right) {
		        	newLight += 30;
		        } else if (mCurLight > 0 && type == DirClickType.left) {
		        	newLight -= 30; 
		        } else {
		        	return;
		        }
		        
		        if (newLight > 255) {
		        	newLight = 255;
		        } else if (newLight < 0) {
		        	newLight = 0;
		        }
		        if (newLight != mCurLight) {
		        	Settings.System.putInt(TheApp.sInst.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, newLight);
		        }
		        
			} catch (Exception e) {}
		}
	}

	public void onDirClick(View v, DirClickType type) {
		LogUtils.LOGD("Dir click " + type);
		Intent i = new Intent();
		// NEW_TASK is needed because these activities are started from the application object
		// rather than from an activity.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK 
				| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS 
				| Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		try {
			if (type == DirClickType.top) {
				i.setClass(TheApp.sInst, ZhiweiBottomDrawerActivity.class);
				TheApp.sInst.startActivity(i);
			} else if (type == DirClickType.left) {
				// If the recent-calls action cannot be started, CALL_BUTTON is tried, and a
				// failure of that fallback is logged by the outer catch.
				i.setAction("com.android.phone.action.RECENT_CALLS");
				
				try {
					TheApp.sInst.startActivity(i);
				} catch (Exception e) {
					i.setAction("android.intent.action.CALL_BUTTON");
					TheApp.sInst.startActivity(i);
				}
			} else if (type == DirClickType.right) {
				i.setAction("android.media.action.IMAGE_CAPTURE");
				TheApp.sInst.startActivity(i);
			} else if (type == DirClickType.bottom) {
				// An explicit component in another package is tried first, with the CONVERSATION
				// action as the fallback.
				ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
				i.setComponent(cmp);
				try {
					TheApp.sInst.startActivity(i);
				} catch (Exception e) {
					i.setComponent(null);
					i.setAction("android.intent.action.CONVERSATION");
					TheApp.sInst.startActivity(i);
				}
			}
		} catch (Exception e) {
			LogUtils.LOGE(e);
		}
	}

	@Override
	public void onClick(View v) {
		try {
			Intent i = new Intent();
			// Brings Launcher forward, and CLEAR_TOP removes any activities above an existing
			// instance in its task.
			i.setClass(TheApp.sInst, Launcher.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK 
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			TheApp.sInst.startActivity(i);
		} catch (Exception e) {
		}
	}

	public void onDoubleClick(ZhiweiCircleView v) {
		try {
			Intent i = new Intent();
			i.setClass(TheApp.sInst, ZhiweiRecentAppsActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK 
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// startApps is a LinkedList, which is Serializable, so the cast holds and the list
			// travels as the list extra.
			i.putExtra("list", (Serializable) startApps);
			TheApp.sInst.startActivity(i);
		} catch (Exception e) {
		}
	}

	/**
	 * Serializable x, y pair holding a circle's window position as stored in the file.
	 */
	private static class ObjInfo implements Serializable {
		public final int x, y;
		ObjInfo(int xx, int yy) {
			x = xx;
			y = yy;
		}
	}
}
