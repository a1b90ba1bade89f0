/*
 * Checks the lock wallpaper screen and the wallpaper picker under Robolectric with native
 * graphics. The first test clicks each button of ZhiweiLockWallpaperActivity and reads the target
 * handed to the setter. The other two tests go through pickDeviceImage, which seeds one device
 * image of a given colour, waits for the picker's local grid, moves to the local page and confirms
 * the preview dialog. Whether the pick lands in the lock file or in the system wallpaper depends
 * on the command id passed as the id extra.
 */
package com.android.launcher3.zchd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.GridView;

import com.android.launcher3.WallpaperCropActivity;
import com.brimerex.StandIns;
import com.brimerex.TheApp;
import com.brimerex.home.R;
import com.brimerex.lock.BlurUtils;
import com.brimerex.lock.SPUtils;
import com.brimerex.lock.WallpaperSelectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

/** The lock wallpaper screen's buttons and the wallpaper picker with its preview. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LockWallpaperTest {
    /**
     * The four buttons map in order to lock, wallpaper, both and wallpaper, so the call button
     * shares the desk target. The intent carries the enum as an int, which is why targets are
     * compared by ordinal.
     */
    @Test
    public void eachButtonOpensTheSetterWithItsTarget() {
        Activity a = Robolectric.buildActivity(ZhiweiLockWallpaperActivity.class).setup().get();
        int[] ids = {R.id.tv_set_lock_wallpaper, R.id.tv_set_desk_wallpaper, R.id.tv_set_both_wallpaper,
                R.id.tv_set_call_wallpaper};
        WallpaperCropActivity.TargetType[] targets = {WallpaperCropActivity.TargetType.lock,
                WallpaperCropActivity.TargetType.wallpaper, WallpaperCropActivity.TargetType.both,
                WallpaperCropActivity.TargetType.wallpaper};
        for (int i = 0; i < ids.length; i++) {
            a.findViewById(ids[i]).performClick();
            Intent started = shadowOf(a).getNextStartedActivity();
            assertEquals(ZhiweiSetWallpaperActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(targets[i].ordinal(), started.getIntExtra("targetType", -1));
        }
        a.findViewById(R.id.iv_back).performClick();
        assertTrue(a.isFinishing());
    }

    /** Opens the picker for the command with one device image of the colour, and picks it. */
    private static Activity pickDeviceImage(int cmd, int color) throws Exception {
        // StandIns.setUp runs before the single image is added, so the local grid's count must be
        // exactly 1.
        StandIns.setUp();
        StandIns.image("photo.png", color);

        Intent i = new Intent(TheApp.sInst, WallpaperSelectActivity.class).putExtra("id", cmd);
        Activity a = Robolectric.buildActivity(WallpaperSelectActivity.class, i).setup().get();
        GridView local = (GridView) a.findViewById(R.id.gv_local);
        GridView inner = (GridView) a.findViewById(R.id.gv_inner);
        // Polls up to 100 times at 50 ms for the local grid's adapter, which is filled off the
        // main thread. The inner grid must hold one entry per BlurUtils.sBGIds.
        for (int n = 0; n < 100 && local.getAdapter() == null; n++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(BlurUtils.sBGIds.length, inner.getAdapter().getCount());
        assertEquals(1, local.getAdapter().getCount());

        a.findViewById(R.id.tv_local_wallpaper).performClick();
        // Idling a full second lets the page scroll finish, after which the workspace is scrolled
        // by one page width, onto the second page.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        View ws = a.findViewById(R.id.workspace);
        assertEquals(ws.getWidth(), ws.getScrollX());

        // Clicking the first local item shows a preview dialog with a background on its workspace.
        // OK dismisses it and finishes the picker.
        local.performItemClick(local.getChildAt(0), 0, 0);
        Dialog preview = ShadowDialog.getLatestDialog();
        assertTrue(preview.isShowing());
        assertNotNull(preview.findViewById(R.id.workspace).getBackground());
        preview.findViewById(R.id.tv_ok).performClick();
        assertFalse(preview.isShowing());
        assertTrue(a.isFinishing());
        return a;
    }

    @Test
    public void lockCommandMakesThePickedImageTheLockBackground() throws Exception {
        // The lock command writes wall_paper and clears auto_wall_paper, and the lock background's
        // centre keeps the exact seeded colour.
        pickDeviceImage(R.id.tv_set_lock_wallpaper, 0xff3366cc);
        assertTrue(TheApp.sInst.getFileStreamPath("wall_paper").exists());
        assertFalse(SPUtils.get().getBool(SPUtils.SPKey.auto_wall_paper.name(), true));
        Bitmap bg = TheApp.sInst.getBackgroundBmp(false);
        assertEquals(0xff3366cc, bg.getPixel(bg.getWidth() / 2, bg.getHeight() / 2));
    }

    @Test
    public void deskCommandSetsTheSystemWallpaper() throws Exception {
        // The desk command sets only the system wallpaper. No lock file is written, and
        // auto_wall_paper still reads true.
        pickDeviceImage(R.id.tv_set_desk_wallpaper, 0xffcc6633);
        WallpaperManager wm = WallpaperManager.getInstance(TheApp.sInst);
        assertNotNull(shadowOf(wm).getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertFalse(TheApp.sInst.getFileStreamPath("wall_paper").exists());
        assertTrue(SPUtils.get().getBool(SPUtils.SPKey.auto_wall_paper.name(), true));
    }
}
