package com.android.launcher3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.brimerex.Global;
import com.brimerex.lock.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZhiweiCircleTest {
    /** The circles in the window after a start (the circle object is created once per process, by LauncherApplication.init). */
    static List<ZhiweiCircleView> startCircles() throws Exception {
        Field f = ZhiweiCircleObject.class.getDeclaredField("sInst");
        f.setAccessible(true);
        f.set(null, null);
        ZhiweiCircleObject.get();
        return circlesInWindow();
    }

    static List<ZhiweiCircleView> circlesInWindow() {
        ShadowLooper.idleMainLooper();
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        List<ZhiweiCircleView> ret = new ArrayList<>();
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v instanceof ZhiweiCircleView) {
                ret.add((ZhiweiCircleView) v);
            }
        }
        return ret;
    }

    static void touch(View v, int action, int x, int y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    static void tap(View v) {
        touch(v, MotionEvent.ACTION_DOWN, 100, 100);
        touch(v, MotionEvent.ACTION_UP, 100, 100);
    }

    static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    private static WindowManager.LayoutParams lp(View v) {
        return (WindowManager.LayoutParams) v.getLayoutParams();
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void oneCircleAtTheDefaultPlaceInConfigColoursAndATapBringsTheLauncher() throws Exception {
        List<ZhiweiCircleView> circles = startCircles();
        assertEquals(1, circles.size());
        ZhiweiCircleView v = circles.get(0);
        assertEquals(0, lp(v).x);
        assertEquals(4 * (Global.sWidth >> 2) / 5, lp(v).y);

        Bitmap bmp = Bitmap.createBitmap(lp(v).width, lp(v).height, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bmp));
        int c = lp(v).width / 2;
        assertEquals(72, Color.alpha(bmp.getPixel(c, c)));
        // the ring starts (to the right) in the first configured colour, green
        int ring = bmp.getPixel(c + (int) (lp(v).width * 2 / 3 * 2 / 5.3) * 40 / 55, c);
        assertTrue(Integer.toHexString(ring), Color.green(ring) > 2 * Color.red(ring) && Color.green(ring) > 2 * Color.blue(ring));

        tap(v);
        assertNull(nextStarted());
        idle(300);
        Intent i = nextStarted();
        assertEquals(Launcher.class.getName(), i.getComponent().getClassName());
        assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        SPUtils.get().setInt("circle_cnt", 0);
        ZhiweiCircleObject.get().setup();
        assertEquals(0, circlesInWindow().size());
    }

    private static void addActivity(Intent i, String pkg) {
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = pkg;
        ri.activityInfo.name = pkg + ".Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(i, ri);
    }

    private static void drag(View v, int dx, int dy) {
        touch(v, MotionEvent.ACTION_DOWN, 100, 100);
        touch(v, MotionEvent.ACTION_MOVE, 100 + dx / 3, 100 + dy / 3);
        touch(v, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy);
        touch(v, MotionEvent.ACTION_UP, 100 + dx, 100 + dy);
    }

    @Test
    public void innerDragsOpenTheDrawerCallsCameraAndWeChatOrItsFallback() throws Exception {
        ZhiweiCircleView v = startCircles().get(0);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).checkActivities(true);
        addActivity(new Intent("com.android.phone.action.RECENT_CALLS"), "calls");
        addActivity(new Intent("android.media.action.IMAGE_CAPTURE"), "camera");
        addActivity(new Intent("android.intent.action.CONVERSATION"), "talk");

        drag(v, 0, -30);
        assertEquals(ZhiweiBottomDrawerActivity.class.getName(), nextStarted().getComponent().getClassName());
        drag(v, -30, 0);
        assertEquals("com.android.phone.action.RECENT_CALLS", nextStarted().getAction());
        drag(v, 30, 0);
        assertEquals("android.media.action.IMAGE_CAPTURE", nextStarted().getAction());
        // WeChat is not installed: the conversation screen instead
        drag(v, 0, 30);
        assertEquals("android.intent.action.CONVERSATION", nextStarted().getAction());
        // a diagonal drag is no direction
        drag(v, 30, 30);
        assertNull(nextStarted());
    }

    @Test
    public void holdingRightRaisesBrightnessAndHoldingUpRaisesVolume() throws Exception {
        ZhiweiCircleView v = startCircles().get(0);
        Context ctx = RuntimeEnvironment.getApplication();
        Settings.System.putInt(ctx.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        Settings.System.putInt(ctx.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
        touch(v, MotionEvent.ACTION_DOWN, 100, 100);
        touch(v, MotionEvent.ACTION_MOVE, 110, 100);
        touch(v, MotionEvent.ACTION_MOVE, 130, 100);
        idle(999);
        assertEquals(100, Settings.System.getInt(ctx.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        idle(1);
        assertEquals(130, Settings.System.getInt(ctx.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, Settings.System.getInt(ctx.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
        idle(500);
        assertEquals(160, Settings.System.getInt(ctx.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        // releasing after a held step is no click, and the steps stop
        touch(v, MotionEvent.ACTION_UP, 130, 100);
        idle(2000);
        assertEquals(160, Settings.System.getInt(ctx.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        assertNull(nextStarted());

        AudioManager am = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        int step = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 7;
        touch(v, MotionEvent.ACTION_DOWN, 100, 100);
        touch(v, MotionEvent.ACTION_MOVE, 100, 90);
        touch(v, MotionEvent.ACTION_MOVE, 100, 70);
        idle(1500);
        touch(v, MotionEvent.ACTION_UP, 100, 70);
        assertEquals(5 + 2 * step, am.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void aLongPressThenMoveMovesTheCircleAndTheNextStartUsesThePlace() throws Exception {
        ZhiweiCircleView v = startCircles().get(0);
        int x = lp(v).x;
        int y = lp(v).y;
        touch(v, MotionEvent.ACTION_DOWN, 100, 100);
        idle(500);
        assertEquals(ZhiweiCircleView.Status.global_dragging, v.getStatus());
        touch(v, MotionEvent.ACTION_MOVE, 80, 130);
        touch(v, MotionEvent.ACTION_MOVE, 60, 160);
        touch(v, MotionEvent.ACTION_UP, 60, 160);
        assertEquals(x - 40, lp(v).x);
        assertEquals(y + 60, lp(v).y);
        assertNull(nextStarted());

        // the next start places the circles again from what was saved
        ZhiweiCircleObject.get().setup();
        List<ZhiweiCircleView> again = circlesInWindow();
        assertEquals(1, again.size());
        assertEquals(x - 40, lp(again.get(0)).x);
        assertEquals(y + 60, lp(again.get(0)).y);
    }
}
