/*
 * Checks of the clean-up and recent-apps screens, both of which show apps as rows in a
 * ZhiweiCleanUpHorListView. install fakes an installed app that is running in its own process, and
 * resolve registers a labelled activity for an intent; the circle and drawer checks reuse resolve
 * too. swipe sends a tap or an upward fling with timed events and then idles 500 ms. The checks
 * read the row labels, the started component, the package last passed to the shadow activity
 * manager's kill and whether the screen finishes.
 */
package com.android.launcher3;

import static com.android.launcher3.ZhiweiCircleTest.idle;
import static com.android.launcher3.ZhiweiCircleTest.nextStarted;
import static com.android.launcher3.ZhiweiCircleTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.brimerex.home.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ZhiweiCleanUpTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
    /**
     * setProcesses replaces the whole process list, so installs add to this list and pass it again
     * each time.
     */
    private final List<RunningAppProcessInfo> running = new ArrayList<>();

    /** A user app with a main activity, running in its own process. */
    private void install(String pkg, String label) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pi.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(pi);
        // The MAIN/DEFAULT resolver carries the label that a row shows as its name.
        resolve(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_DEFAULT), pkg, label);
        // The pid is the list size + 100, so the first app gets 100 and the second 101.
        running.add(new RunningAppProcessInfo(pkg, running.size() + 100, new String[] {pkg}));
        shadowOf(am).setProcesses(running);
    }

    /** An activity pkg.Main, labelled, that the intent finds. */
    static void resolve(Intent i, String pkg, String label) {
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = pkg;
        // Started components are expected to be pkg/pkg.Main, matching this name.
        ri.activityInfo.name = pkg + ".Main";
        ri.activityInfo.applicationInfo = new ApplicationInfo();
        ri.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(i, ri);
    }

    private static List<String> names(ZhiweiCleanUpHorListView lv) {
        List<String> ret = new ArrayList<>();
        for (int i = 0; i < lv.getChildCount(); i++) {
            // Each row's tv_name text, in child order.
            ret.add(((TextView) lv.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }
        return ret;
    }

    /** A swipe up (or a tap, from == to) over 50 ms. */
    private static void swipe(View v, int x, int fromY, int toY) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        // Four moves 10 ms apart, each a further quarter of the way, in int division. From 195 to
        // 5: 195-47=148, 195-95=100, 195-142=53, then 5. When fromY equals toY no move is sent,
        // which makes the gesture a tap.
        for (int i = 1; i <= 4 && fromY != toY; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 4, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, toY, 0));
        idle(500);
    }

    private Activity cleanUp() {
        install("com.example.mail", "邮件");
        install("com.example.game", "游戏");
        // setup runs create, start and resume. The 100 ms idle lets the list fill before it is
        // read.
        Activity a = Robolectric.buildActivity(ZhiweiCleanUpActivity.class).setup().get();
        idle(100);
        return a;
    }

    @Test
    public void cleanupListsTheRunningUserAppsAndATapOpensOne() {
        Activity a = cleanUp();
        ZhiweiCleanUpHorListView lv = (ZhiweiCleanUpHorListView) a.findViewById(R.id.listview);
        assertEquals(List.of("邮件", "游戏"), names(lv));
        // 5 px inside the second row, so the tap lands on the game.
        swipe(lv, lv.getChildAt(1).getLeft() + 5, 60, 60);
        assertEquals(new ComponentName("com.example.game", "com.example.game.Main"), nextStarted().getComponent());
        assertTrue(a.isFinishing());
    }

    @Test
    public void anUpwardFlingKillsOneAppAndTheButtonKillsAll() {
        Activity a = cleanUp();
        ZhiweiCleanUpHorListView lv = (ZhiweiCleanUpHorListView) a.findViewById(R.id.listview);
        int h = lv.getHeight();
        // a fling that stops short of the top quarter is no kill
        swipe(lv, 10, h - 5, h / 2);
        assertEquals(2, lv.getChildCount());
        // x just past the first row's width puts the fling on the second row, the game. It ends at
        // y 5, inside the top quarter, so the game is killed and only mail is left.
        swipe(lv, lv.getChildAt(0).getWidth() + 10, h - 5, 5);
        assertEquals("com.example.game", shadowOf(am).getBackgroundPackage());
        assertEquals(List.of("邮件"), names(lv));
        assertFalse(a.isFinishing());

        // The button kills the one app that is left and reports a count of 1. The screen then
        // finishes.
        a.findViewById(R.id.btn_cleanup).performClick();
        assertEquals("清理了1个后台程序", ShadowToast.getTextOfLatestToast());
        assertEquals("com.example.mail", shadowOf(am).getBackgroundPackage());
        assertTrue(a.isFinishing());
    }

    @Test
    public void recentAppsListTheAppsStartedFromTheDesktopNewestFirst() throws Exception {
        install("com.example.mail", "邮件");
        install("com.example.game", "游戏");
        ZhiweiCircleView circle = ZhiweiCircleTest.startCircles().get(0);
        // The start list is emptied and then given three starts, with mail twice. The list
        // expected below has each app once, game before mail.
        ZhiweiCircleObject.get().getStartApps().clear();
        for (String pkg : new String[] {"com.example.mail", "com.example.game", "com.example.mail"}) {
            ZhiweiCircleObject.get().onStartApp(new Intent().setClassName(pkg, pkg + ".Main"));
        }
        // Two quick taps followed by a 400 ms idle start the recent-apps screen once and start no
        // launcher.
        tap(circle);
        tap(circle);
        idle(400);
        Intent started = nextStarted();
        assertEquals(ZhiweiRecentAppsActivity.class.getName(), started.getComponent().getClassName());
        assertNull(nextStarted());
        // The circle windows are removed before the screen is built from the intent the circle
        // sent.
        ZhiweiCircleObject.get().clearAllCircles();

        Activity a = Robolectric.buildActivity(ZhiweiRecentAppsActivity.class, started).setup().get();
        idle(100);
        ZhiweiCleanUpHorListView lv = (ZhiweiCleanUpHorListView) a.findViewById(R.id.listview);
        assertEquals(List.of("游戏", "邮件"), names(lv));
        swipe(lv, 10, lv.getHeight() - 5, 5);
        assertEquals("com.example.game", shadowOf(am).getBackgroundPackage());
        assertEquals(List.of("邮件"), names(lv));
        swipe(lv, 10, 60, 60);
        assertEquals(new ComponentName("com.example.mail", "com.example.mail.Main"), nextStarted().getComponent());
        assertTrue(a.isFinishing());
    }
}
