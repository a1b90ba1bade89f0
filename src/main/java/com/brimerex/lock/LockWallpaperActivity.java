/*
 * Base screen for wallpaper settings: it shows the setting_wallpaper layout and sends the back
 * button and four wallpaper-target buttons to one click handler. Back closes the screen, and each
 * target button hands its view id to the subclass through doWallpaper.
 */
package com.brimerex.lock;

import android.os.Bundle;
import android.view.View;

import com.brimerex.R;
import com.brimerex.UmengBaseActivity;

public abstract class LockWallpaperActivity extends UmengBaseActivity implements View.OnClickListener {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.setting_wallpaper);
    findViewById(R.id.tv_set_lock_wallpaper).setOnClickListener(this);
    findViewById(R.id.iv_back).setOnClickListener(this);

    findViewById(R.id.tv_set_desk_wallpaper).setOnClickListener(this);
    findViewById(R.id.tv_set_both_wallpaper).setOnClickListener(this);
    findViewById(R.id.tv_set_call_wallpaper).setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (R.id.iv_back == id) {
      finish();
    } else if (R.id.tv_set_lock_wallpaper == id ||
        R.id.tv_set_desk_wallpaper == id ||
        R.id.tv_set_both_wallpaper == id ||
        R.id.tv_set_call_wallpaper == id) {
      // The raw view id is passed on, so subclasses must compare it with the same four R.id
      // constants to tell the targets apart.
      doWallpaper(id);
    }
  }

  protected abstract void doWallpaper(int id);
}
