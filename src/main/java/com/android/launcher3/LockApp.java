/*
 * Base application for the lock screen. It starts the real launcher activity on request, supplies
 * the bundled wallpaper ids, initialises the image loader, starts the lock service and keeps one
 * cached background bitmap. getBackgroundBmp loads that bitmap from a saved wallpaper file or,
 * failing that, from the rotating built-in backgrounds, retrying with larger sample sizes when
 * decoding throws, and shrinks the result to 80% of the screen width. clearBackgroundBmp releases
 * the bitmap together with the blur cache.
 */
package com.android.launcher3;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.launcher3.lock.ZhiweiLockService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.brimerex.Global;
import com.brimerex.TheApp;
import com.brimerex.home.R;
import com.brimerex.lock.BlurUtils;
import com.brimerex.lock.SPUtils;
import com.brimerex.utils.ImageUtils;
import com.brimerex.utils.LogUtils;

import java.io.FileInputStream;

public class LockApp extends TheApp{
	public static LockApp sInst;
	public static boolean sLauncherRunning = false;
	private KeyguardManager.KeyguardLock keyguardLock;
	
	@Override
	public boolean startRealLauncher(Context ctx) {
		if (sLauncherRunning) {
			return false;
		}
		
		Intent i = new Intent(ctx, Launcher.class);
		ctx.startActivity(i);
		return true;
	}
	
	protected boolean doSMS() {
		return false;
	}
	
	protected boolean doCalllog() {
		return false;
	}
	
	/**
	 * Returns a new array of nine wallpaper drawable ids on each call.
	 */
	public int[] getWallpaperBGIds() {
		return new int[] {
				R.drawable.wallpaper01,
				R.drawable.wallpaper02,
				R.drawable.wallpaper03,
				R.drawable.wallpaper04,
				R.drawable.wallpaper05,
				R.drawable.wallpaper06,
				R.drawable.wallpaper07,
				R.drawable.wallpaper08,
				R.drawable.wallpaper09,
		};
	}
	
	/**
	 * After the base init, the image loader is configured before the lock service is started.
	 */
	protected void init() {
		super.init();
		
		ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(this);
		ImageLoader.getInstance().init(config);
		
		checkLockKey();
		
		Intent i = new Intent(this, ZhiweiLockService.class);
		startService(i);
	}
	

	public void onCreate() {
		super.onCreate();
		sInst = (LockApp) TheApp.sInst;
	}
	
	public void checkLockKey() {
		
	}
	
	private Bitmap mBGBmp = null;
	/**
	 * Recycles the cached bitmap unless it is already recycled, clears the blur manager and drops
	 * the reference, so the next getBackgroundBmp call decodes again.
	 */
	public void clearBackgroundBmp() {
		if (mBGBmp != null && !mBGBmp.isRecycled()) {
			mBGBmp.recycle();
		}
		BlurUtils.BlurManager.get().clear();
		mBGBmp = null;
		LogUtils.LOGD("remove back bmp");
	}
	
	/**
	 * Returns the cached bitmap, decoding a new one only when none is cached or force is true;
	 * returns null if every decode attempt fails.
	 */
	public Bitmap getBackgroundBmp(boolean force) {
		if (force) {
			clearBackgroundBmp();
		}
		if (mBGBmp == null) {
			Throwable e = null;
			// auto_wall_paper defaults to true, so the saved wall_paper file is read only after
			// that setting is turned off.
			boolean autoWallPaper = SPUtils.get().getBool(SPUtils.SPKey.auto_wall_paper.name(), true);
			if (!autoWallPaper) {
				try {
					FileInputStream in = openFileInput("wall_paper");
					int sampleSize = ImageUtils.getBmpInSampleSize(in);
					LogUtils.d("sampleSize: " + sampleSize);
					
					int cnt = 0;
					BitmapFactory.Options op = new BitmapFactory.Options();
					op.inJustDecodeBounds = false;
					op.inSampleSize = sampleSize;
					
					// Each attempt reopens the file, since the stream above was consumed to
					// measure it. A failed decode raises inSampleSize by one and retries, for at
					// most five attempts. The finally block closes the stream before continue
					// takes effect.
					while (true) {
						try {
							in = openFileInput("wall_paper");
							mBGBmp = BitmapFactory.decodeStream(in, null, op);
						} catch(Throwable err) {
							mBGBmp = null;
							e = err;
							op.inSampleSize++;
							if (++cnt < 5) {
								continue;
							}
						} finally {
							try {
								in.close();
							} catch (Exception e2) {
							}
						}
						break;
					}
				} catch (Throwable err) {
					mBGBmp = null;
					e = err;
				}
			}

			if (mBGBmp == null) {
				try {
					int cnt = 0;
					BitmapFactory.Options op = new BitmapFactory.Options();
					op.inJustDecodeBounds = true;
					// This bounds-only decode reads the size of the first built-in background
					// without allocating its pixels.
					BitmapFactory.decodeResource(getResources(), BlurUtils.sBGIds[0], op);
					int sampleSize = 1;
					// Integer division gives one sample step per 1000 pixels of width: 2160 px
					// becomes 2, and anything under 1000 px becomes 0, which is raised to 1.
					sampleSize = op.outWidth / 1000;
					sampleSize = sampleSize == 0 ? 1 : sampleSize;
					
					LogUtils.d("sampleSize: " + sampleSize);
					
					op.inJustDecodeBounds = false;
					op.inSampleSize = sampleSize;
					while (true) {
						try {
							// sBGIdx is post-incremented on every attempt, retries included, so
							// successive calls and retries cycle through the built-in backgrounds.
							mBGBmp = BitmapFactory.decodeResource(getResources(), BlurUtils.sBGIds[(BlurUtils.sBGIdx++) % (BlurUtils.sBGIds.length)], op);
							break;
						} catch (Throwable err) {
							e = err;
							mBGBmp = null;
							op.inSampleSize++;
							if (++cnt < 5) {
								continue;
							}
							break;
						}
					}
					
				} catch (Throwable err) {
					e = err;
				}
			}
			
			if (mBGBmp == null) {
				LogUtils.e("Null BaseBMP");
				if (e != null) {
					LogUtils.LOGE(e);
				}
				return null;
			} else {
				int w = mBGBmp.getWidth();
				// Bitmaps wider than 80% of Global.sWidth are resized; a 1080 px screen, for
				// example, gives an 864 px limit.
				int maxWidth = (int) (Global.sWidth * 0.8);
				if (w > maxWidth) {
					LogUtils.d("Resize: " + w + " -> " + maxWidth);
					mBGBmp = ImageUtils.resizeBitmap(mBGBmp, maxWidth);	
				}
			}
		}
		return mBGBmp;
	}
}
