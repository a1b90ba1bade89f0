/*
 * Robolectric checks of the floating circle. Each check resets the circle singletons and lets the
 * main looper run so the circle's view reaches the shadow window manager. It then drives that view
 * with synthetic touch events and reads back the window position, the drawn pixels, the started
 * activities and the system settings. The clock moves only through idle, so the delays checked
 * here are exact: 300 ms before the launcher starts, 1000 ms before the first held step and 500 ms
 * per later step. The static helpers are imported by the clean-up, drawer and settings classes.
 */
package com.android.launcher3;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.SystemClock;
import android.provider.Settings.System;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.brimerex.Global;
import com.brimerex.lock.SPUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZhiweiCircleTest {
    @After
    public void noCirclesLeft() {
        // Circle windows stay in the shadow window manager across checks, so without this a later
        // windowViews call would also count views from an earlier check.
        ZhiweiCircleObject.get().clearAllCircles();
    }

    /**
     * The start: the circle object and its config are made once per process, by
     * LauncherApplication.init; each test is a new start.
     */
    static List<ZhiweiCircleView> startCircles() throws Exception {
        // Nulling sInst on both classes makes the next get() build a fresh circle object and
        // config, so it reads again the stored settings an earlier step wrote, such as circle_cnt
        // or a moved place.
        for (Class<?> c : new Class<?>[] {ZhiweiCircleObject.class, com.android.launcher3.zchd.CircleConfig.class}) {
            Field f = c.getDeclaredField("sInst");
            f.setAccessible(true);
            f.set(null, null);
        }
        // get() builds the object and adds its views. windowViews then idles first, so any
        // addition posted to the looper is in place before the list is read.
        ZhiweiCircleObject.get();
        return windowViews(ZhiweiCircleView.class);
    }

    public static <T extends View> List<T> windowViews(Class<T> clz) {
        // Runs 10 ms of posted main-looper work, so views added through a post are already in
        // getViews.
        idle(10);
        Object wm = RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        List<T> ret = new ArrayList<>();
        // getViews lists every view currently added. Only views of the asked class are kept, in
        // the order the shadow returns them.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (clz.isInstance(v)) {
                ret.add(clz.cast(v));
            }
        }
        return ret;
    }

    static void touch(View v, int action, int x, int y) {
        long t = SystemClock.uptimeMillis();
        // The down time and the event time are the same instant and metaState is 0. The event goes
        // straight to the view, not through a window.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    static void tap(View v) {
        // Down and up at the same point with no move in between, so the circle sees no drag
        // direction.
        touch(v, ACTION_DOWN, 100, 100);
        touch(v, ACTION_UP, 100, 100);
    }

    static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    static Intent nextStarted() {
        // getNextStartedActivity removes and returns the oldest recorded start, so each call uses
        // up one intent and gives null once none are left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static WindowManager.LayoutParams lp(View v) {
        return (WindowManager.LayoutParams) v.getLayoutParams();
    }

    @Test
    public void oneCircleAtTheDefaultPlaceInConfigColoursAndATapBringsTheLauncher() throws Exception {
        List<ZhiweiCircleView> circles = startCircles();
        assertEquals(1, circles.size());
        ZhiweiCircleView v = circles.get(0);
        // Default place: x 0 and y = 4 * (sWidth >> 2) / 5. With sWidth 480 that is 480 >> 2 =
        // 120, 4 * 120 = 480, and 480 / 5 = 96.
        assertEquals(0, lp(v).x);
        assertEquals(4 * (Global.sWidth >> 2) / 5, lp(v).y);
        int w = lp(v).width;
        Bitmap bmp = Bitmap.createBitmap(w, w, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bmp));
        // The centre of the disc is drawn with alpha 72 out of 255.
        assertEquals(72, Color.alpha(bmp.getPixel(w / 2, w / 2)));
        // the ring starts (to the right) in the first colour, green
        int ring = bmp.getPixel(w / 2 + (int) (w * 2 / 3 * 2 / 5.3) * 40 / 55, w / 2);
        assertTrue(Color.green(ring) > 2 * Color.red(ring) && Color.green(ring) > 2 * Color.blue(ring));

        // Right after the tap nothing has started. The launcher comes only when the 300 ms wait
        // has run out, and a second tap inside it leads to the recent-apps screen instead.
        tap(v);
        assertNull(nextStarted());
        idle(300);
        assertEquals(Launcher.class.getName(), nextStarted().getComponent().getClassName());

        // A count of 0 followed by setup leaves no circle window at all.
        SPUtils.get().setInt("circle_cnt", 0);
        ZhiweiCircleObject.get().setup();
        assertEquals(0, windowViews(ZhiweiCircleView.class).size());
    }

    /**
     * Down at (100,100), a move a third of the way, the full move, then up. Returns the one
     * activity the gesture started, or null.
     */
    private static Intent drag(View v, int dx, int dy) {
        touch(v, ACTION_DOWN, 100, 100);
        touch(v, ACTION_MOVE, 100 + dx / 3, 100 + dy / 3);
        touch(v, ACTION_MOVE, 100 + dx, 100 + dy);
        touch(v, ACTION_UP, 100 + dx, 100 + dy);
        return nextStarted();
    }

    @Test
    public void innerDragsOpenTheDrawerCallsCameraAndWeChatOrItsFallback() throws Exception {
        ZhiweiCircleView v = startCircles().get(0);
        // With checkActivities on, starting an intent no activity resolves throws, so the three
        // actions below are given resolvers first.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        for (String act : new String[] {"com.android.phone.action.RECENT_CALLS", "android.media.action.IMAGE_CAPTURE",
                "android.intent.action.CONVERSATION"}) {
            ZhiweiCleanUpTest.resolve(new Intent(act), "p", act);
        }

        // Up opens the bottom drawer, left recent calls, right the camera and down the
        // conversation screen. A diagonal of 30 in both axes starts nothing.
        assertEquals(ZhiweiBottomDrawerActivity.class.getName(), drag(v, 0, -30).getComponent().getClassName());
        assertEquals("com.android.phone.action.RECENT_CALLS", drag(v, -30, 0).getAction());
        assertEquals("android.media.action.IMAGE_CAPTURE", drag(v, 30, 0).getAction());
        // WeChat is not installed: the conversation screen instead
        assertEquals("android.intent.action.CONVERSATION", drag(v, 0, 30).getAction());
        assertNull(drag(v, 30, 30));
    }

    @Test
    public void holdingRightRaisesBrightnessAndHoldingUpRaisesVolume() throws Exception {
        ZhiweiCircleView v = startCircles().get(0);
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        // Automatic mode at level 100. Held 30 px to the right: at 999 ms nothing has changed, at
        // 1000 ms the level is 130 and the mode is manual, at 1500 ms it is 160, and after the
        // release it stays 160.
        System.putInt(cr, System.SCREEN_BRIGHTNESS_MODE, System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        System.putInt(cr, System.SCREEN_BRIGHTNESS, 100);
        touch(v, ACTION_DOWN, 100, 100);
        touch(v, ACTION_MOVE, 110, 100);
        touch(v, ACTION_MOVE, 130, 100);
        idle(999);
        assertEquals(100, System.getInt(cr, System.SCREEN_BRIGHTNESS));
        idle(1);
        assertEquals(130, System.getInt(cr, System.SCREEN_BRIGHTNESS));
        assertEquals(System.SCREEN_BRIGHTNESS_MODE_MANUAL, System.getInt(cr, System.SCREEN_BRIGHTNESS_MODE));
        idle(500);
        // releasing after a held step is no click, and the steps stop
        touch(v, ACTION_UP, 130, 100);
        idle(2000);
        assertEquals(160, System.getInt(cr, System.SCREEN_BRIGHTNESS));
        assertNull(nextStarted());

        AudioManager am = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        touch(v, ACTION_DOWN, 100, 100);
        touch(v, ACTION_MOVE, 100, 90);
        touch(v, ACTION_MOVE, 100, 70);
        idle(1500);
        touch(v, ACTION_UP, 100, 70);
        // Held up for 1500 ms, the volume gives two steps (at 1000 and 1500 ms) of max / 7 each.
        // With a max of 15 that is 15 / 7 = 2, so 5 + 2 * 2 = 9.
        assertEquals(5 + 2 * (am.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 7), am.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void aLongPressThenMoveMovesTheCircleAndTheNextStartUsesThePlace() throws Exception {
        ZhiweiCircleView v = startCircles().get(0);
        int x = lp(v).x;
        int y = lp(v).y;
        touch(v, ACTION_DOWN, 100, 100);
        // Holding the down still for 500 ms switches the circle into global dragging before any
        // move.
        idle(500);
        assertEquals(ZhiweiCircleView.Status.global_dragging, v.getStatus());
        touch(v, ACTION_MOVE, 80, 130);
        touch(v, ACTION_MOVE, 60, 160);
        touch(v, ACTION_UP, 60, 160);
        // The window moves by the finger's offset from the down point, (80,130)-(100,100) then
        // (60,160)-(100,100), giving -40 in x and +60 in y. No activity is started.
        assertEquals(x - 40, lp(v).x);
        assertEquals(y + 60, lp(v).y);
        assertNull(nextStarted());

        // A second setup reads the stored place, so the new circle appears where the moved one was
        // left.
        ZhiweiCircleObject.get().setup();
        List<ZhiweiCircleView> again = windowViews(ZhiweiCircleView.class);
        assertEquals(1, again.size());
        assertEquals(x - 40, lp(again.get(0)).x);
        assertEquals(y + 60, lp(again.get(0)).y);
    }
}
