/*
 * Checks of how HomeSettingActivity routes home and launcher intents and picks a default home. A
 * home intent goes to the lock screen while one shows, and otherwise to the Launcher. Below API 17
 * a launcher tap is passed to the stored def_home_intent, or the home is asked for again.
 * chooseDefHome stores the app's own Launcher or shows a list, and resuming the screen may prompt
 * about the system default home. nextStarted idles the main looper before taking a start, and
 * LockActivity.sInst is static, so the @After hook clears it.
 */
package com.android.launcher3.zchd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Build;

import com.android.launcher3.Launcher;
import com.brimerex.TheApp;
import com.brimerex.home.R;
import com.brimerex.lock.LockActivity;
import com.brimerex.lock.SPUtils;
import com.brimerex.lock.SettingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

/** Home intents, the settings entry's routing and the default-home choice. */
@RunWith(RobolectricTestRunner.class)
public class HomeRoutingTest {
    private static final ComponentName OTHER = new ComponentName("com.other.home", "com.other.home.Home");

    @After
    public void tearDown() {
        LockActivity.sInst = null;
    }

    private static Intent home() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
    }

    private static Intent nextStarted() {
        // Starts that are posted to the looper are recorded only once it runs.
        ShadowLooper.idleMainLooper();
        return shadowOf((Application) TheApp.sInst).getNextStartedActivity();
    }

    private static ShadowPackageManager pm() {
        return shadowOf(TheApp.sInst.getPackageManager());
    }

    private static void installOtherHome() {
        // With MAIN, HOME and DEFAULT in its filter, OTHER resolves as a second home app.
        pm().addActivityIfNotPresent(OTHER);
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(Intent.CATEGORY_HOME);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        pm().addIntentFilterForActivity(OTHER, f);
    }

    @Test
    public void homeGoesToTheLockScreenWhileItShowsElseToTheHomeScreen() {
        Activity a = Robolectric.buildActivity(HomeSettingActivity.class, home()).setup().get();
        // With no lock showing, the screen finishes and the Launcher starts.
        assertTrue(a.isFinishing());
        assertEquals(Launcher.class.getName(), nextStarted().getComponent().getClassName());

        // the lock that shows is brought back, not a second, plain LockActivity
        LockActivity.sInst = Robolectric.buildActivity(ZhiweiLockActivity.class).get();
        a = Robolectric.buildActivity(HomeSettingActivity.class, home()).setup().get();
        assertTrue(a.isFinishing());
        assertEquals(ZhiweiLockActivity.class.getName(), nextStarted().getComponent().getClassName());

        ActivityController<HomeSettingActivity> c = Robolectric.buildActivity(HomeSettingActivity.class).setup();
        // The lock-setting entry's own start is discarded. A home intent later delivered to the
        // same open screen still finishes it and brings back the showing lock.
        c.get().findViewById(R.id.tv_set_lock).performClick();
        nextStarted();
        c.newIntent(home());
        assertTrue(c.get().isFinishing());
        assertEquals(ZhiweiLockActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** Below API 17 a launcher tap while the settings show is passed on to the default home. */
    private static Intent launcherTapBelowApi17(String defHome) {
        SPUtils.get().setString(SPUtils.SPKey.def_home_intent.name(), defHome);
        // Opening the settings once and discarding its start leaves the start queue empty for the
        // tap.
        Robolectric.buildActivity(HomeSettingActivity.class).setup();
        nextStarted();
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is set to 16 only while the tap's activity is created, and the finally block
        // puts the real level back for later checks.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 16);
        try {
            Intent tap = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            Activity a = Robolectric.buildActivity(HomeSettingActivity.class, tap).create().get();
            assertTrue(a.isFinishing());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        return nextStarted();
    }

    @Test
    public void settingsRoutingGoesToTheStoredDefaultHome() {
        // flattenToString gives package/class, which routes to OTHER as a HOME intent.
        Intent i = launcherTapBelowApi17(OTHER.flattenToString());
        assertEquals(OTHER, i.getComponent());
        assertTrue(i.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void aStoredHomeWithoutItsClassAsksForTheHomeAgain() {
        // A stored value that holds only a package does not route there; the settings screen opens
        // again with do_def set.
        Intent i = launcherTapBelowApi17("com.other.home");
        assertEquals(HomeSettingActivity.class.getName(), i.getComponent().getClassName());
        assertTrue(i.getBooleanExtra("do_def", false));
    }

    @Test
    public void chooseDefHomeTakesOwnLauncherElseAsks() {
        // With the app's own Launcher registered, chooseDefHome stores it directly. Once it is
        // removed and OTHER installed, it shows a one-item list and stores the picked home, and
        // the screen finishes.
        ComponentName own = new ComponentName(TheApp.sInst, Launcher.class);
        pm().addActivityIfNotPresent(own);
        Activity a = Robolectric.buildActivity(HomeSettingActivity.class).setup().get();
        SettingActivity.chooseDefHome(a);
        assertEquals(own.flattenToString(), SPUtils.get().getString(SPUtils.SPKey.def_home_intent.name()));

        pm().removeActivity(own);
        installOtherHome();
        SettingActivity.chooseDefHome(a);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(1, shadowOf(d).getItems().length);
        shadowOf(d).clickOnItem(0);
        assertEquals(OTHER.flattenToString(), SPUtils.get().getString(SPUtils.SPKey.def_home_intent.name()));
        assertTrue(a.isFinishing());
    }

    /** The message that opening the settings shows when the system's default home is defHomePkg. */
    private static CharSequence resumePrompt(String defHomePkg) {
        // Resetting means a dialog left by an earlier call is not taken for this one.
        ShadowAlertDialog.reset();
        Intent homeDef = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                .addCategory(Intent.CATEGORY_DEFAULT);
        // Earlier resolvers for both packages are removed, so only the one added now answers the
        // default-home query; with null nothing answers.
        pm().removeResolveInfosForIntent(homeDef, "android");
        pm().removeResolveInfosForIntent(homeDef, "com.other.home");
        if (defHomePkg != null) {
            ResolveInfo ri = new ResolveInfo();
            ri.activityInfo = new android.content.pm.ActivityInfo();
            ri.activityInfo.packageName = defHomePkg;
            ri.activityInfo.name = defHomePkg + ".Home";
            pm().addResolveInfoForIntent(homeDef, ri);
        }
        Robolectric.buildActivity(HomeSettingActivity.class).setup();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null ? null : shadowOf(d).getMessage();
    }

    @Test
    public void resumePromptsForTheDefaultHome() {
        Activity a = Robolectric.buildActivity(HomeSettingActivity.class).get();
        // "android" is what the platform resolves to while no default home is set
        String setHome = a.getString(R.string.tip_set_home, a.getString(R.string.lock_app_name),
                a.getString(R.string.lock_app_name));
        assertEquals(setHome, resumePrompt("android"));
        assertEquals(a.getString(R.string.clear_def_home), resumePrompt("com.other.home"));
        assertNull(resumePrompt(null));
        // With pass_type set to no unlock, no prompt appears even while the default resolves to
        // "android".
        SPUtils.get().setInt(SPUtils.SPKey.pass_type.name(), SPUtils.sNoneUnlock);
        assertNull(resumePrompt("android"));
    }
}
