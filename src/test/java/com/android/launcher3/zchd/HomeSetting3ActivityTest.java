/*
 * Drives HomeSetting3Activity under Robolectric with native graphics, so decoded wallpapers have
 * real pixels to compare. The open helper builds the screen and pumps the main looper until the
 * thumbnail grid gets its adapter, which is filled from the background pool; three of the four
 * tests start from it. The tests follow a thumbnail click into ZhiweiSetWallpaperActivity and back
 * through the activity result, then the gallery pick round trip. The last test covers the function
 * tab, where a checkbox, a slider, the colour picker and the swatches edit the shared CircleConfig
 * and the circle windows counted in the shadow window manager.
 */
package com.android.launcher3.zchd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.launcher3.ZhiweiCircleView;
import com.brimerex.Global;
import com.brimerex.TheApp;
import com.brimerex.home.R;
import com.brimerex.lock.BlurUtils;
import com.brimerex.lock.SPUtils;
import com.brimerex.utils.FileUtils;
import com.dalralor.view.colorpicker.ColorPickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;

/**
 * Native graphics mode makes Bitmap.getPixel and compress work on real pixel data, which the
 * centre-pixel comparisons rely on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeSetting3ActivityTest {

    /**
     * Builds and resumes the screen, then polls up to 200 times at 20 ms (about four seconds) for
     * the grid's adapter. Sleeping lets the worker threads run, and idleMainLooper runs the
     * callback they post. If the adapter never arrives the method still returns, and callers then
     * fail on a null adapter.
     */
    static HomeSetting3Activity open() throws Exception {
        HomeSetting3Activity act = Robolectric.buildActivity(HomeSetting3Activity.class).setup().get();
        GridView gv = (GridView) act.findViewById(R.id.gv_inner);
        for (int i = 0; i < 200 && gv.getAdapter() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return act;
    }

    /**
     * Samples one pixel at the integer centre, for example (20, 30) on a 40×60 bitmap, so two
     * images are compared by a single colour rather than by size.
     */
    static int centerPixel(Bitmap b) {
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /**
     * Counts the ZhiweiCircleView instances currently added to the application's window manager,
     * as recorded by ShadowWindowManagerImpl, so tests see the floating circles without reaching
     * into the activity.
     */
    private static int circles() {
        int n = 0;
        Object wm = TheApp.sInst.getSystemService(Context.WINDOW_SERVICE);
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v instanceof ZhiweiCircleView) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void aThumbnailOpensTheSetterWhoseLockEntrySetsTheLockBackground() throws Exception {
        HomeSetting3Activity act = open();
        GridView gv = (GridView) act.findViewById(R.id.gv_inner);
        assertEquals(9, gv.getAdapter().getCount());
        assertEquals("壁纸设置", ((TextView) act.findViewById(R.id.tv_title)).getText().toString());

        // Position 2 is the third thumbnail, so the setter's intent must carry wallpaper03 as its
        // inner resource; a null view still reaches the grid's item click listener.
        gv.performItemClick(null, 2, 0);
        ShadowActivity.IntentForResult started = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(ZhiweiSetWallpaperActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(R.drawable.wallpaper03, started.intent.getIntExtra("sKeyInnerRes", -1));

        // The setter is built from the exact intent the grid started, and its preview's centre
        // colour must equal that of the resource decoded directly.
        ZhiweiSetWallpaperActivity setter = Robolectric.buildActivity(ZhiweiSetWallpaperActivity.class, started.intent).setup().get();
        ImageView image = (ImageView) setter.findViewById(R.id.wallpaper_image);
        int colour = centerPixel(((BitmapDrawable) image.getDrawable()).getBitmap());
        assertEquals(centerPixel(((BitmapDrawable) act.getResources().getDrawable(R.drawable.wallpaper03)).getBitmap()), colour);

        // The lock entry writes the image to wall_paper in the files directory and turns
        // auto_wall_paper off. The app's lock background then decodes to the same centre colour as
        // the preview.
        setter.findViewById(R.id.tv_lock).performClick();
        assertTrue(setter.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(setter).getResultCode());
        assertTrue(new File(act.getFilesDir(), "wall_paper").length() > 0);
        assertFalse(SPUtils.get().getBool(SPUtils.SPKey.auto_wall_paper.name(), true));
        assertEquals(colour, centerPixel(TheApp.sInst.getBackgroundBmp(false)));

        // Feeding RESULT_OK back to the settings screen makes it finish as well, so a successful
        // set closes both screens.
        shadowOf(act).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertTrue(act.isFinishing());
    }

    @Test
    public void thumbnailsReadyAfterTheScreenIsGoneAreNotShown() throws Exception {
        // the pool's two threads are busy, so the thumbnails come after the screen is gone
        CountDownLatch busy = new CountDownLatch(1);
        // Both blockers wait on the one latch, so a single countDown releases them together once
        // the screen is destroyed.
        for (int i = 0; i < 2; i++) {
            Global.sThreadPool.execute(() -> { try { busy.await(); } catch (InterruptedException e) { } });
        }
        ActivityController<HomeSetting3Activity> c = Robolectric.buildActivity(HomeSetting3Activity.class).setup();
        // The screen goes all the way to destroyed and its queue is drained before the latch
        // opens.
        c.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        busy.countDown();
        // Polls while the main looper stays idle, that is until a worker posts its result back,
        // for at most 200 × 20 ms. The final idle runs that callback, which must leave the
        // destroyed screen's grid without an adapter.
        for (int i = 0; i < 200 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
        assertNull(((GridView) c.get().findViewById(R.id.gv_inner)).getAdapter());
    }

    @Test
    public void theMoreButtonPicksFromTheGalleryAndOpensTheSetterWithThePickedFile() throws Exception {
        HomeSetting3Activity act = open();
        // A real 40×60 PNG in the cache gives the returned file URI something readable behind it.
        File pic = new File(act.getCacheDir(), "pic.png");
        FileOutputStream out = new FileOutputStream(pic);
        Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        act.findViewById(R.id.iv_right).performClick();
        Intent gallery = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());

        // A cancelled pick starts nothing.
        shadowOf(act).receiveResult(gallery, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(act).getNextStartedActivity());

        // The returned data URI is turned into its file path and handed to the setter under
        // sKeyPicPath.
        shadowOf(act).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
        Intent setter = shadowOf(act).getNextStartedActivity();
        assertEquals(ZhiweiSetWallpaperActivity.class.getName(), setter.getComponent().getClassName());
        assertEquals(pic.getPath(), setter.getStringExtra("sKeyPicPath"));
    }

    @Test
    public void theFunctionTabSwitchesPanelsAndEditsTheCircles() throws Exception {
        HomeSetting3Activity act = open();
        // The second tab hides the wallpaper tab and changes the title text.
        act.findViewById(R.id.tv_tab2).performClick();
        assertEquals(View.GONE, act.findViewById(R.id.tab_wallpaper).getVisibility());
        assertEquals("功能设置", ((TextView) act.findViewById(R.id.tv_title)).getText().toString());
        View[] panels = { act.findViewById(R.id.v_func1), act.findViewById(R.id.v_func2), act.findViewById(R.id.v_func3) };
        // The icons and shown arrays run in parallel. Step 0 clicks nothing and expects panel 0;
        // then iv_func2 shows panel 1, iv_func1 shows panel 0 and iv_func3 shows panel 2. The
        // inner loop checks that exactly that one panel is visible.
        int[] icons = { 0, R.id.iv_func2, R.id.iv_func1, R.id.iv_func3 };
        int[] shown = { 0, 1, 0, 2 };
        for (int i = 0; i < icons.length; i++) {
            if (icons[i] != 0) {
                act.findViewById(icons[i]).performClick();
            }
            for (int p = 0; p < panels.length; p++) {
                assertEquals(p == shown[i], panels[p].getVisibility() == View.VISIBLE);
            }
        }
        // Runs whatever the panel switches posted before the circle state is read.
        ShadowLooper.idleMainLooper();

        // the circle box and the one/two choice
        CompoundButton cb = (CompoundButton) act.findViewById(R.id.cb_circle);
        // The circle box starts checked. Unchecking stores a count of 0, hides the container and
        // removes every circle window; checking again stores 1 and shows one window.
        assertTrue(cb.isChecked());
        cb.performClick();
        assertEquals(0, SPUtils.get().getInt(CircleConfig.key_circle_cnt, 1));
        assertEquals(View.GONE, act.findViewById(R.id.circle_container).getVisibility());
        assertEquals(0, circles());
        cb.performClick();
        assertEquals(1, SPUtils.get().getInt(CircleConfig.key_circle_cnt, 1));
        assertEquals(View.VISIBLE, act.findViewById(R.id.circle_container).getVisibility());
        assertEquals(1, circles());
        // Choosing the second container stores 2, moves the visible indicator from the first to
        // the second and adds a second circle window.
        act.findViewById(R.id.circle2_container).performClick();
        assertEquals(2, SPUtils.get().getInt(CircleConfig.key_circle_cnt, 1));
        assertEquals(View.VISIBLE, act.findViewById(R.id.indicator2).getVisibility());
        assertEquals(View.INVISIBLE, act.findViewById(R.id.indicator1).getVisibility());
        assertEquals(2, circles());

        // the alpha slider keeps 10..250
        SeekBar sk = (SeekBar) act.findViewById(R.id.sk_alpha);
        // Progress outside the kept range is clamped into CircleConfig's alpha: 3 becomes 10 and
        // 255 becomes 250.
        sk.setProgress(3);
        assertEquals(10, CircleConfig.get().alpha);
        sk.setProgress(255);
        assertEquals(250, CircleConfig.get().alpha);

        // a touch in the picker colours the selected swatch; another swatch loads its colour
        ColorPickerView cpv = (ColorPickerView) act.findViewById(R.id.cpv);
        // The picker must already be laid out, or the touch coordinates taken from its size would
        // all be 0.
        assertTrue(cpv.getWidth() > 0);
        int before = CircleConfig.get().colors[0];
        long t = SystemClock.uptimeMillis();
        // A down and an up at a third of the width and a quarter of the height select a new
        // colour. It is written to colors[0] and painted as the first swatch's background.
        cpv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cpv.getWidth() / 3f, cpv.getHeight() / 4f, 0));
        cpv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, cpv.getWidth() / 3f, cpv.getHeight() / 4f, 0));
        int picked = cpv.getColor();
        assertNotEquals(before, picked);
        assertEquals(picked, CircleConfig.get().colors[0]);
        View swatch1 = ((ViewGroup) act.findViewById(R.id.c1_container)).getChildAt(0);
        assertEquals(picked, ((ColorDrawable) swatch1.getBackground()).getColor());
        // Selecting another swatch loads that swatch's stored colour into the picker.
        act.findViewById(R.id.c2_container).performClick();
        assertEquals(CircleConfig.get().colors[1], cpv.getColor());
        // back on the first swatch the picker has the pale colour picked there
        act.findViewById(R.id.c1_container).performClick();
        assertEquals(picked, cpv.getColor());

        // leaving the panel saves the config
        act.findViewById(R.id.iv_func1).performClick();
        CircleConfig saved = (CircleConfig) FileUtils.getObject("CircleConfig", CircleConfig.class);
        assertEquals(picked, saved.colors[0]);
        assertEquals(250, saved.alpha);
    }
}
