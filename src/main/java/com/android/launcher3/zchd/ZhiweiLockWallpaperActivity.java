/*
 * Maps the tapped option to a crop target and opens ZhiweiSetWallpaperActivity, passing the
 * target's enum ordinal as the targetType extra.
 */
package com.android.launcher3.zchd;

import android.content.Intent;

import com.android.launcher3.WallpaperCropActivity;
import com.brimerex.home.R;
import com.brimerex.lock.LockWallpaperActivity;

public class ZhiweiLockWallpaperActivity extends LockWallpaperActivity
{
    @Override
    protected void doWallpaper(int id){
        Intent i = new Intent();
        if (id == R.id.tv_set_lock_wallpaper){
            i.putExtra("targetType", WallpaperCropActivity.TargetType.lock.ordinal());
        }
        else if (id == R.id.tv_set_both_wallpaper){
            i.putExtra("targetType", WallpaperCropActivity.TargetType.both.ordinal());
        }
        else {
            i.putExtra("targetType", WallpaperCropActivity.TargetType.wallpaper.ordinal());
        }
        i.setClass(this, ZhiweiSetWallpaperActivity.class);
        startActivity(i);
    }
}
