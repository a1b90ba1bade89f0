/*
 * Main settings screen that also routes home-screen intents for the lock app. On creation and on
 * new intents it inspects the incoming intent. A do_def extra, or a HOME intent with no saved
 * default home, opens a picker of other home apps. A HOME intent while LockActivity.sInst is set
 * reopens the lock screen; otherwise the HOME intent is forwarded to the saved home component. The
 * settings layout, whose two buttons open lock and wallpaper settings, appears only when no
 * redirect happens, and onResume prompts about the system default home.
 */
package com.brimerex.lock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import com.brimerex.R;
import com.brimerex.TheApp;
import com.brimerex.UmengBaseActivity;
import com.brimerex.utils.FileUtils;
import com.brimerex.utils.LogUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public abstract class SettingActivity extends UmengBaseActivity implements View.OnClickListener {
  /**
   * Set when onCreate shows the settings layout and cleared in onDestroy. checkIntentLower
   * forwards a LAUNCHER intent to the default home only while this flag is true.
   */
  private static boolean isShowing = false;
  /**
   * The builders are cached so that repeated onResume calls show the same dialog again instead of
   * building a new one.
   */
  private AlertDialog.Builder mSetDefDailog;
  private AlertDialog.Builder mClearDefDialog;
  /**
   * Package for the clear-default dialog. It is updated on every clearDefHome call because the
   * cached dialog's listener reads this field, not the method argument.
   */
  private String mClearDefPkg;
  /**
   * Cleared after a do_def intent, so onResume stops the default-home prompts once the picker has
   * been opened.
   */
  private boolean mShowCheckBox = true;

  /*
   * @see android.app.Activity#onStart()
   */
  @Override
  public void onStart() {
    super.onStart();
    LogUtils.d("onStart");
  }

  @Override
  public void onStop() {
    super.onStop();
    LogUtils.d("onStop");
  }

  @Override
  public void onPause() {
    super.onPause();
    LogUtils.d("onPause");
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    isShowing = false;
    LogUtils.d("onDestroy");
  }

  /**
   * Saves which activity should receive HOME presses under def_home_intent, in package/class form.
   * If this app contains com.android.launcher3.Launcher, that activity is chosen silently.
   * Otherwise a non-cancelable list of the other home apps is shown, the user's pick is saved and
   * ctx is finished. Both paths also save an init_check object through FileUtils.
   */
  public static void chooseDefHome(final Activity ctx) {

    PackageManager pm = ctx.getPackageManager();

    // check custom default home
    Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
    ComponentName cn = new ComponentName(ctx.getPackageName(), "com.android.launcher3.Launcher");
    launcherIntent.setComponent(cn);
    try {
      List<ResolveInfo> list = pm.queryIntentActivities(launcherIntent, 0);
      // Exactly one match means the bundled launcher activity exists. A failed lookup falls
      // through to the picker.
      if (list != null && list.size() == 1) {
        String key = cn.getPackageName() + "/" + cn.getClassName();
        SPUtils.get().setString(SPUtils.SPKey.def_home_intent.name(), key);
        FileUtils.saveObject("init_check", "s");
        LogUtils.d("set default home : " + key);
        return;
      }
    } catch (Exception e) {
    }

    Intent homeIntent = new Intent(Intent.ACTION_MAIN);
    homeIntent.addCategory(Intent.CATEGORY_DEFAULT);
    homeIntent.addCategory(Intent.CATEGORY_HOME);
    List<ResolveInfo> list = pm.queryIntentActivities(homeIntent, 0);
    final List<ResolveInfo> otherHomes = new LinkedList<ResolveInfo>();
    for (ResolveInfo ri : list) {
      // This app's own home activities are left out, so a pick can never route HOME back to
      // itself.
      if (ri.activityInfo != null &&
          !ri.activityInfo.packageName.equals(ctx.getPackageName())) {
        otherHomes.add(ri);
      }
    }

    AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
    DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        ActivityInfo ai = otherHomes.get(which).activityInfo;
        String key = ai.packageName + "/" + ai.name;
        SPUtils.get().setString(SPUtils.SPKey.def_home_intent.name(), key);
        FileUtils.saveObject("init_check", "s");
        LogUtils.d("set default home : " + key);
        ctx.finish();
      }
    };
    // Labels are built in otherHomes order, so the dialog's which index maps into otherHomes.
    CharSequence[] labels = new CharSequence[otherHomes.size()];
    for (int idx = 0; idx < labels.length; ++idx) {
      labels[idx] = otherHomes.get(idx).activityInfo.loadLabel(pm);
    }
    builder.setItems(labels, click).setCancelable(false);
    builder.setTitle(R.string.select_def_home);
    builder.show();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    LogUtils.d("onActivityResult " + data);
  }

  /**
   * Opens the system app details page for packageName in a new task that is kept out of recents;
   * any failure is ignored.
   */
  public static void showAppDetailsForProfile(final Activity act, String packageName) {
    try {
      Intent intent =
          new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
              Uri.fromParts("package", packageName, null));
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
      act.startActivity(intent);
    } catch (Exception e) {
    }
  }

  /**
   * get default home package
   * 
   * @return default home package
   */
  public static String getDefHomePkg(Activity act) {
    // Asks the package manager which activity a HOME intent resolves to by default. When no
    // default is set, the platform resolves to its own chooser in package "android", so both that
    // case and an empty result return null.
    Intent homeIntent = new Intent(Intent.ACTION_MAIN);
    homeIntent.addCategory(Intent.CATEGORY_HOME);
    homeIntent.addCategory(Intent.CATEGORY_DEFAULT);
    ResolveInfo resolveInfo =
        act.getPackageManager().resolveActivity(homeIntent, PackageManager.MATCH_DEFAULT_ONLY);
    String pkgName = null;
    if (resolveInfo != null && resolveInfo.activityInfo != null) {
      pkgName = resolveInfo.activityInfo.packageName;
    }
    return (TextUtils.isEmpty(pkgName) || pkgName.toLowerCase().equals("android")) ? null : pkgName;
  }

  /**
   * Asks the user to make this app the default home. Pressing OK sends a HOME intent carrying
   * do_def; if this activity receives it, checkIntent sees do_def and opens the picker.
   */
  private void setDefHome() {

    if (mSetDefDailog != null) {
      mSetDefDailog.show();
      return;
    }

    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        try {
          dialog.dismiss();
          Intent i = new Intent(Intent.ACTION_MAIN);
          i.addCategory(Intent.CATEGORY_DEFAULT);
          i.addCategory(Intent.CATEGORY_HOME);
          i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
          i.putExtra("do_def", true);
          startActivity(i);
        } catch (Exception e) {
        }
      }
    };
    builder
        .setCancelable(false)
        .setTitle(R.string.tip)
        .setMessage(
            String.format(getString(R.string.tip_set_home), getString(R.string.lock_app_name),
                getString(R.string.lock_app_name))).setPositiveButton(android.R.string.ok, click)
        .show();

    // Cached after it is first shown, so later calls reuse it through the early return.
    mSetDefDailog = builder;
  }

  /**
   * pkg is the package of the current default home. OK opens its app details page so its defaults
   * can be cleared there.
   */
  private void clearDefHome(final String pkg) {
    // Stored before the early return, so a reused dialog acts on the latest package.
    mClearDefPkg = pkg;
    if (mClearDefDialog != null) {
      mClearDefDialog.show();
      return;
    }
    AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
    DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        try {
          dialog.dismiss();
          // One listener serves both buttons, and only OK opens the details page.
          if (which == AlertDialog.BUTTON_POSITIVE) {
            showAppDetailsForProfile(SettingActivity.this, mClearDefPkg);
          }
        } catch (Exception e) {
        }
      }
    };
    builder.setCancelable(false).setTitle(R.string.tip).setMessage(getString(R.string.clear_def_home))
        .setPositiveButton(android.R.string.ok, click)
        .setNegativeButton(android.R.string.cancel, click).show();
    mClearDefDialog = builder;
  }

  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Routing depends on API level. On API 17+ outside the vendor match, checkIntent runs and the
    // activity stays alive when nothing redirects. Below 17, a true result from checkIntentLower
    // finishes the activity here. On API 17+ with the vendor match, new intents are ignored.
    if (!isFinishing()) {
      if (Build.VERSION.SDK_INT >= 17 && !Utils.isVendor("xiaomi")) {
        if (checkIntent(intent)) {
          return;
        }
      } else if (Build.VERSION.SDK_INT < 17) {
        if (checkIntentLower(intent)) {
          finish();
        }
      }
    } else {
      LogUtils.LOGD("skip onNewIntent for finishing");
    }
  }

  /**
   * Routing before API 17. A LAUNCHER tap while settings are showing goes to the saved home. A
   * HOME press reopens the lock activity when LockActivity.sInst exists and goes to the saved home
   * otherwise. LAUNCHER is tested first, so an intent with both categories is handled as a
   * launcher tap.
   */
  private boolean checkIntentLower(Intent intent) {
    if (Intent.ACTION_MAIN.equals(intent.getAction())) {
      boolean hasLauncher = false;
      boolean hasHome = false;
      Set<String> set = intent.getCategories();
      for (String s : set) {
        if (Intent.CATEGORY_LAUNCHER.equals(s)) {
          hasLauncher = true;
        } else if (Intent.CATEGORY_HOME.equals(s)) {
          hasHome = true;
        }
      }
      if (hasLauncher) {
        if (isShowing) {
          return toDefHome(intent);
        }
      } else if (hasHome) {
        if (LockActivity.sInst != null) {
          LogUtils.e("skip home!");
          Intent i = new Intent();
          i.setClass(this, LockActivity.sInst.getClass());
          startActivity(i);
          finish();
          return true;
        } else {
          return toDefHome(intent);
        }
      }
    }
    return false;
  }

  /**
   * Forwards the intent to the component saved in def_home_intent, splitting the value at the
   * first '/'. Example: "pkg.a/pkg.a.Home" becomes package pkg.a and class pkg.a.Home. With
   * nothing saved, it opens the picker and returns false, so the caller continues normally.
   */
  private boolean toDefHome(Intent intent) {
    String defHomeCN = SPUtils.get().getString(SPUtils.SPKey.def_home_intent.name());
    if (defHomeCN == null) {
      LogUtils.e("no def home!");
      setTheme(android.R.style.Theme_Translucent_NoTitleBar);
      chooseDefHome(this);
      return false;
    } else {
      // The incoming intent is copied, so its action, categories and extras reach the real home
      // app.
      final Intent i = new Intent(intent);
      try {
        int idx = defHomeCN.indexOf('/');
        ComponentName cn =
            new ComponentName(defHomeCN.substring(0, idx), defHomeCN.substring(idx + 1));
        i.setComponent(cn);
        i.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addCategory(Intent.CATEGORY_HOME);
        LogUtils.d("use default home : " + System.currentTimeMillis() + " -> " + i);
        TheApp.sInst.startActivity(i);
        // The same intent is sent a second time, 100 ms later, with FLAG_ACTIVITY_BROUGHT_TO_FRONT
        // removed.
        TheApp.sHandler.postDelayed(new Runnable() {

          @Override
          public void run() {
            i.setFlags(i.getFlags() & ~Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            TheApp.sInst.startActivity(i);
          }
        }, 100);
      } catch (Exception e) {
        // If the saved value cannot be parsed or started, this activity is relaunched with do_def
        // so the user picks a home again.
        Intent fallbackIntent = new Intent();
        fallbackIntent.setClass(TheApp.sInst, getClass());
        fallbackIntent.putExtra("do_def", true);
        fallbackIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        TheApp.sInst.startActivity(fallbackIntent);
      }
      // The activity finishes on both the success path and the fallback path, so a true result
      // here always means it is closing.
      finish();
      return true;
    }
  }

  /**
   * Routing on API 17+. A do_def extra opens the picker at once. A MAIN intent with HOME either
   * reopens the lock activity or goes to the saved home. Any true result means the settings layout
   * must not be shown.
   */
  private boolean checkIntent(Intent intent) {
    boolean do_def = intent.getBooleanExtra("do_def", false);
    if (do_def) {
      mShowCheckBox = false;
      setTheme(android.R.style.Theme_Translucent_NoTitleBar);
      chooseDefHome(this);
      return true;
    } else {
      if (Intent.ACTION_MAIN.equals(intent.getAction())) {
        boolean hasHome = false;
        Set<String> set = intent.getCategories();
        if (set != null) {
          for (String s : set) {
            if (Intent.CATEGORY_HOME.equals(s)) {
              hasHome = true;
              break;
            }
          }
        }
        if (hasHome) {
          if (LockActivity.sInst != null) {
            LogUtils.e("skip home!");
            Intent i = new Intent();
            i.setClass(this, LockActivity.sInst.getClass());
            startActivity(i);
            finish();
            return true;
          } else {
            return toDefHome(intent);
          }
        }
      }
    }
    return false;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (!isFinishing()) {
      LogUtils.LOGD("intent : " + getIntent());
      // checkIntent is used on API 17+ outside the vendor match, and checkIntentLower below API
      // 17. On API 17+ with the vendor match, the condition is true without looking at the intent.
      // The layout and isShowing are set only when routing did not take over.
      if (((Build.VERSION.SDK_INT >= 17 && !Utils.isVendor("xiaomi")) ?
          !checkIntent(getIntent()) : (Build.VERSION.SDK_INT >= 17 || !checkIntentLower(getIntent())))) {
        setContentView(R.layout.setting);
        int[] ids = {
            R.id.tv_set_lock, R.id.tv_set_wallpaper
        };
        for (int id : ids) {
          findViewById(id).setOnClickListener(this);
        }
        isShowing = true;
      }
    } else {
      LogUtils.LOGD("skip oncreate for finishing");
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    int passType = SPUtils.get().getInt(SPUtils.SPKey.pass_type.name(), SPUtils.sSlideUnlock);
    // The default-home prompts run only when mShowCheckBox is set, the saved lock type is not
    // sNoneUnlock, and the device is on API 17+ outside the vendor match. With no resolved default
    // home, setDefHome runs; with a different default, clearDefHome runs so that app's default can
    // be cleared.
    if (mShowCheckBox
        && SPUtils.sNoneUnlock != passType
        && Build.VERSION.SDK_INT >= 17
        && !Utils.isVendor("xiaomi")) {
      String mypkg = this.getPackageName();
      final String defHomePkg = getDefHomePkg(this);
      if (defHomePkg == null) {
        setDefHome();
      } else if (!mypkg.equals(defHomePkg)) {
        clearDefHome(defHomePkg);
      }
    }
  }

  /**
   * Subclasses supply the wallpaper screen class that the tv_set_wallpaper button opens.
   */
  protected abstract Class getLockWallpaperClass();

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (R.id.tv_set_lock == id) {
      Intent i = new Intent();
      i.setClass(this, LockSettingActivity.class);
      startActivity(i);
    } else if (R.id.tv_set_wallpaper == id) {
      Intent i = new Intent();
      i.setClass(this, getLockWallpaperClass());
      startActivity(i);
    }
  }
}
