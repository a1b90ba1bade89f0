/*
 * Preference accessor for the lock module. SPKey names the stored keys by enum name, and the two
 * groups of int codes are display choices (sShow*) and unlock types (s*Unlock).
 */
package com.brimerex.lock;

import com.brimerex.utils.BaseSPUtils;

public class SPUtils extends BaseSPUtils {

  public static enum SPKey {
    pass_string, pass_type, show_time, show_noti, show_statusbar, show_left_type, customize_string,
    last_weather_time, auto_wall_paper, def_home_intent, sms_light, sms_popup, hide_top_statusbar,
    slide_drawer, sms_ringtone, sms_font
  }

  public static final int sShowLunar = 1;
  public static final int sShowWeather = 2;
  public static final int sShowCustomize = 3;
  public static final int sShowNone = 4;

  public static final int sSlideUnlock = 1;
  public static final int sGestureUnlock = 2;
  public static final int sPassUnlock = 3;
  public static final int sNoneUnlock = 4;

  public static SPUtils get() {
    // Creates the shared instance lazily in the inherited config field and calls reload on every
    // call before returning it.
    if (config == null) {
      config = new SPUtils();
    }
    SPUtils sp = (SPUtils) config;
    sp.reload();
    return sp;
  }
}
