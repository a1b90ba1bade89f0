package com.android.launcher3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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

    /** Installs a user app with a main activity, running in its own process when running is set. */
    private void install(String pkg, String label, List<RunningAppProcessInfo> running) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pi.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(pi);
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = pkg;
        ri.activityInfo.name = pkg + ".Main";
        ri.activityInfo.applicationInfo = pi.applicationInfo;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_DEFAULT), ri);
        if (running != null) {
            RunningAppProcessInfo p = new RunningAppProcessInfo(pkg, running.size() + 100, new String[] {pkg});
            running.add(p);
        }
    }

    private static List<String> names(View list) {
        List<String> ret = new ArrayList<>();
        ZhiweiCleanUpHorListView lv = (ZhiweiCleanUpHorListView) list;
        for (int i = 0; i < lv.getChildCount(); i++) {
            ret.add(((TextView) lv.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }
        return ret;
    }

    private static void fling(View v, int x, int fromY, int toY) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 4; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 4, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, toY, 0));
    }

    private static void tapAt(View v, int x, int y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
    }

    private Activity cleanUp() {
        List<RunningAppProcessInfo> running = new ArrayList<>();
        install("com.example.mail", "邮件", running);
        install("com.example.game", "游戏", running);
        install("com.example.idle", "闲置", null);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(running);
        Activity a = Robolectric.buildActivity(ZhiweiCleanUpActivity.class).setup().get();
        ZhiweiCircleTest.idle(100);
        return a;
    }

    @Test
    public void cleanupListsTheRunningUserAppsAndATapOpensOne() {
        Activity a = cleanUp();
        View lv = a.findViewById(R.id.listview);
        assertEquals(List.of("邮件", "游戏"), names(lv));
        View second = ((ZhiweiCleanUpHorListView) lv).getChildAt(1);
        tapAt(lv, second.getLeft() + 5, second.getTop() + 60);
        Intent i = shadowOf(a.getApplication()).getNextStartedActivity();
        assertEquals(new ComponentName("com.example.game", "com.example.game.Main"), i.getComponent());
        assertTrue(a.isFinishing());
    }

    @Test
    public void anUpwardFlingKillsOneAppAndTheButtonKillsAll() {
        Activity a = cleanUp();
        ZhiweiCleanUpHorListView lv = (ZhiweiCleanUpHorListView) a.findViewById(R.id.listview);
        int h = lv.getHeight();
        // a fling that stops short of the top quarter is no kill
        fling(lv, 10, h - 5, h / 2);
        ZhiweiCircleTest.idle(500);
        assertEquals(2, lv.getChildCount());
        fling(lv, lv.getChildAt(0).getWidth() + 10, h - 5, 5);
        ZhiweiCircleTest.idle(500);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        assertEquals("com.example.game", shadowOf(am).getBackgroundPackage());
        assertEquals(List.of("邮件"), names(lv));
        assertFalse(a.isFinishing());

        a.findViewById(R.id.btn_cleanup).performClick();
        assertEquals("清理了1个后台程序", ShadowToast.getTextOfLatestToast());
        assertEquals("com.example.mail", shadowOf(am).getBackgroundPackage());
        assertTrue(a.isFinishing());
    }

    @Test
    public void recentAppsListTheAppsStartedFromTheDesktopNewestFirst() throws Exception {
        install("com.example.mail", "邮件", null);
        install("com.example.game", "游戏", null);
        ZhiweiCircleView circle = ZhiweiCircleTest.startCircles().get(0);
        ZhiweiCircleObject.get().getStartApps().clear();
        ZhiweiCircleObject.get().onStartApp(new Intent().setClassName("com.example.mail", "com.example.mail.Main"));
        ZhiweiCircleObject.get().onStartApp(new Intent().setClassName("com.example.game", "com.example.game.Main"));
        ZhiweiCircleObject.get().onStartApp(new Intent().setClassName("com.example.mail", "com.example.mail.Main"));
        ZhiweiCircleTest.tap(circle);
        ZhiweiCircleTest.tap(circle);
        ZhiweiCircleTest.idle(400);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ZhiweiRecentAppsActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() == null);

        Activity a = Robolectric.buildActivity(ZhiweiRecentAppsActivity.class, started).setup().get();
        ZhiweiCircleTest.idle(100);
        ZhiweiCleanUpHorListView lv = (ZhiweiCleanUpHorListView) a.findViewById(R.id.listview);
        assertEquals(List.of("游戏", "邮件"), names(lv));
        fling(lv, 10, lv.getHeight() - 5, 5);
        ZhiweiCircleTest.idle(500);
        assertEquals(List.of("邮件"), names(lv));
        tapAt(lv, 10, 60);
        Intent i = shadowOf(a.getApplication()).getNextStartedActivity();
        assertNotNull(i);
        assertEquals(new ComponentName("com.example.mail", "com.example.mail.Main"), i.getComponent());
        assertTrue(a.isFinishing());
    }
}
