/*
 * Checks of the edge drawers. Storing slide_drawer and calling ZhiweiSlideDrawer.setup adds none,
 * one or two ZhiweiDrawerView windows, and windowViews collects them. drag mirrors x for a
 * right-side strip, so the same numbers always mean a move toward the screen's middle. The checks
 * read the open or closed status, the open width, the app rows, the launches and the reaction to
 * the lock broadcasts. The @After hook calls setup(0) so no drawer window outlives a check.
 */
package com.android.launcher3;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static com.android.launcher3.ZhiweiCircleTest.idle;
import static com.android.launcher3.ZhiweiCircleTest.nextStarted;
import static com.android.launcher3.ZhiweiCircleTest.touch;
import static com.android.launcher3.ZhiweiDrawerView.Status.closed;
import static com.android.launcher3.ZhiweiDrawerView.Status.opened;
import static org.junit.Assert.assertEquals;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.brimerex.Global;
import com.brimerex.home.R;
import com.brimerex.lock.SPUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ZhiweiSlideDrawerTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void noDrawersLeft() {
        setup(0);
    }

    private static List<ZhiweiDrawerView> setup(int slide) {
        // 1 gives a left strip, 2 a right strip and 3 both, as the first check asserts.
        SPUtils.get().setInt(SPUtils.SPKey.slide_drawer.name(), slide);
        ZhiweiSlideDrawer.setup();
        return ZhiweiCircleTest.windowViews(ZhiweiDrawerView.class);
    }

    private static WindowManager.LayoutParams lp(View v) {
        return (WindowManager.LayoutParams) v.getLayoutParams();
    }

    /** Drags from x to x + dx (toward the screen's middle when dx > 0). */
    private static void drag(ZhiweiDrawerView v, int x, int dx) {
        int dir = v.isLeft() ? 1 : -1;
        // On a right strip, x is counted from the window's right edge and dir is -1, so a positive
        // dx moves left, toward the middle.
        x = v.isLeft() ? x : lp(v).width - x;
        touch(v, ACTION_DOWN, x, 20);
        touch(v, ACTION_MOVE, x + dir * dx / 2, 20);
        touch(v, ACTION_MOVE, x + dir * dx, 20);
        touch(v, ACTION_UP, x + dir * dx, 20);
        idle(100);
    }

    private static void tap(View v, int x, int y) {
        touch(v, ACTION_DOWN, x, y);
        touch(v, ACTION_UP, x, y);
        idle(100);
    }

    @Test
    public void theSettingGivesLeftRightOrBothEdgeStrips() {
        assertEquals(0, setup(0).size());
        List<ZhiweiDrawerView> d = setup(1);
        assertEquals(1, d.size());
        // The mask keeps only the horizontal bits, so any vertical gravity does not matter.
        assertEquals(Gravity.LEFT, lp(d.get(0)).gravity & Gravity.HORIZONTAL_GRAVITY_MASK);
        d = setup(2);
        assertEquals(1, d.size());
        assertEquals(Gravity.RIGHT, lp(d.get(0)).gravity & Gravity.HORIZONTAL_GRAVITY_MASK);
        d = setup(3);
        assertEquals(2, d.size());
        // The two gravities are ORed because the order of the two windows is not fixed.
        assertEquals(Gravity.LEFT | Gravity.RIGHT, (lp(d.get(0)).gravity | lp(d.get(1)).gravity) & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertEquals(closed, d.get(0).getStatus());
    }

    @Test
    public void aDraggedOpenDrawerListsTheAppsAndATapLaunchesOneAndCloses() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ZhiweiCleanUpTest.resolve(main, "com.example.mail", "邮件");
        ZhiweiCleanUpTest.resolve(main, "com.example.game", "游戏");
        ZhiweiDrawerView v = setup(2).get(0);
        // Up to 40 rounds of a 50 ms real sleep plus a looper idle, about 2 s in all, until the
        // adapter holds both resolved apps.
        for (int i = 0; i < 40 && v.getAdapter().getCount() < 2; i++) {
            Thread.sleep(50);
            idle(10);
        }
        // A 100 px pull from x 5 opens the drawer. The window then widens to 150 dp, for example
        // 225 px at a density of 1.5.
        drag(v, 5, 100);
        assertEquals(opened, v.getStatus());
        assertEquals(Math.round(150 * Global.sDensity), lp(v).width);
        assertEquals("邮件", ((TextView) v.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("游戏", ((TextView) v.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());

        View row = v.getChildAt(0);
        // The tap is at the middle of the first row's height, so mail is launched and the drawer
        // closes.
        tap(v, lp(v).width / 2, row.getTop() + row.getHeight() / 2);
        assertEquals(new ComponentName("com.example.mail", "com.example.mail.Main"), nextStarted().getComponent());
        assertEquals(closed, v.getStatus());

        // short of a third from closed, or back under two thirds from open, it closes
        drag(v, 5, 20);
        assertEquals(closed, v.getStatus());
        drag(v, 5, 100);
        drag(v, 130, -60);
        assertEquals(closed, v.getStatus());

        drag(v, 5, 100);
        // On this right strip, a tap 10 px inside the window's right edge at half height starts
        // the launcher and closes the drawer.
        tap(v, lp(v).width - 10, v.getHeight() / 2);
        assertEquals(Launcher.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(closed, v.getStatus());
    }

    @Test
    public void whileTheLockScreenShowsTheDrawersDoNotOpen() {
        List<ZhiweiDrawerView> d = setup(3);
        // The idle lets the broadcast reach the drawers' receiver before the drags.
        app.sendBroadcast(new Intent(Global.sKeyLockIsOn));
        idle(10);
        for (ZhiweiDrawerView v : d) {
            drag(v, 5, 100);
            assertEquals(closed, v.getStatus());
        }
        app.sendBroadcast(new Intent(Global.sKeyLockIsOff));
        idle(10);
        for (ZhiweiDrawerView v : d) {
            drag(v, 5, 100);
            assertEquals(opened, v.getStatus());
        }
        // the lock comes over the open drawer: it closes
        app.sendBroadcast(new Intent(Global.sKeyLockIsOn));
        idle(10);
        // d.get(1) is one of the two open drawers, and the lock-on broadcast closes it.
        assertEquals(closed, d.get(1).getStatus());
    }
}
