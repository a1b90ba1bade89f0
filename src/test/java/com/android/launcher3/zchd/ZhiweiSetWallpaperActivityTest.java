/*
 * Checks how ZhiweiSetWallpaperActivity applies a picture to the system wallpaper, the lock file
 * wall_paper or both, and what it does when there is nothing usable. Pictures arrive by path
 * through the setter helper. The wallpaper button opens a popup whose entries choose a plain or a
 * blurred system wallpaper, read back from the shadow WallpaperManager. Results are seen through
 * the finishing state, the result code, the system bitmap and the bytes of the lock file. The last
 * two tests cover the ACTION_SET_WALLPAPER entry and the target enum passed from
 * ZhiweiLockWallpaperActivity.
 */
package com.android.launcher3.zchd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.widget.PopupWindow;

import com.android.launcher3.WallpaperCropActivity;
import com.brimerex.TheApp;
import com.brimerex.home.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZhiweiSetWallpaperActivityTest {

    /** A picture of one-pixel black and white stripes, which a blur turns grey. */
    private static File stripes() throws Exception {
        // Even columns are black and odd columns white, so pixel (10, 10) is black and (11, 10) is
        // white, which the plain-set checks read back.
        Bitmap b = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                b.setPixel(x, y, x % 2 == 0 ? 0xff000000 : 0xffffffff);
            }
        }
        File f = new File(TheApp.sInst.getCacheDir(), "stripes.png");
        FileOutputStream out = new FileOutputStream(f);
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return f;
    }

    /**
     * Only the path goes in; the activity decodes the file itself, so a missing or non-image path
     * reaches it unchanged.
     */
    private static ZhiweiSetWallpaperActivity setter(File pic) {
        Intent i = new Intent(TheApp.sInst, ZhiweiSetWallpaperActivity.class).putExtra("sKeyPicPath", pic.getPath());
        return Robolectric.buildActivity(ZhiweiSetWallpaperActivity.class, i).setup().get();
    }

    private static Bitmap systemWallpaper() {
        return shadowOf(WallpaperManager.getInstance(TheApp.sInst)).getBitmap(WallpaperManager.FLAG_SYSTEM);
    }

    /**
     * The popup is found as the application's latest PopupWindow, and clicking an entry must both
     * act and dismiss it.
     */
    private static void chooseWallpaperEntry(ZhiweiSetWallpaperActivity act, int entry) {
        act.findViewById(R.id.tv_wallpaper).performClick();
        PopupWindow popup = shadowOf(TheApp.sInst).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(entry).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void theWallpaperEntriesSetThePlainOrTheBlurredImageAndBothAlsoSetsTheLock() throws Exception {
        File pic = stripes();
        ZhiweiSetWallpaperActivity act = setter(pic);
        // tv_menu1 sets the unblurred picture: the stripes survive pixel for pixel and no lock
        // file is written.
        chooseWallpaperEntry(act, R.id.tv_menu1);
        assertTrue(act.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        Bitmap plain = systemWallpaper();
        assertEquals(0xff000000, plain.getPixel(10, 10));
        assertEquals(0xffffffff, plain.getPixel(11, 10));
        assertFalse(new File(act.getFilesDir(), "wall_paper").exists());

        act = setter(pic);
        // tv_menu2 sets a blurred copy at the same 64-pixel width, so neither stripe colour stays
        // pure.
        chooseWallpaperEntry(act, R.id.tv_menu2);
        Bitmap blurred = systemWallpaper();
        assertEquals(64, blurred.getWidth());
        assertNotEquals(0xffffffff, blurred.getPixel(11, 10));
        assertNotEquals(0xff000000, blurred.getPixel(10, 10));

        act = setter(pic);
        // tv_both sets the plain picture as system wallpaper and copies the source file byte for
        // byte to wall_paper, without re-encoding it.
        act.findViewById(R.id.tv_both).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        assertEquals(0xffffffff, systemWallpaper().getPixel(11, 10));
        assertArrayEquals(Files.readAllBytes(pic.toPath()), Files.readAllBytes(new File(act.getFilesDir(), "wall_paper").toPath()));
    }

    @Test
    public void backCancelsAndAnUnreadableImageIsNotSavedNorClearsTheLockWallpaper() throws Exception {
        ZhiweiSetWallpaperActivity act = setter(stripes());
        act.findViewById(R.id.iv_back).performClick();
        assertTrue(act.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(act).getResultCode());

        // The lock button with a file that does not exist finishes cancelled, writes no lock file
        // and sets no system wallpaper.
        act = setter(new File(TheApp.sInst.getCacheDir(), "missing.jpg"));
        act.findViewById(R.id.tv_lock).performClick();
        assertTrue(act.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(act).getResultCode());
        assertFalse(new File(act.getFilesDir(), "wall_paper").exists());
        assertNull(systemWallpaper());

        // both with a file that is not an image keeps the lock's wallpaper
        File lockFile = new File(act.getFilesDir(), "wall_paper");
        byte[] lockBytes = Files.readAllBytes(stripes().toPath());
        Files.write(lockFile.toPath(), lockBytes);
        File text = new File(TheApp.sInst.getCacheDir(), "note.jpg");
        // A .jpg name holding plain text fails to decode, so both cancels and leaves the seeded
        // bytes as they were.
        Files.write(text.toPath(), "not a picture".getBytes());
        act = setter(text);
        act.findViewById(R.id.tv_both).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(act).getResultCode());
        assertArrayEquals(lockBytes, Files.readAllBytes(lockFile.toPath()));
    }

    @Test
    public void theSetWallpaperActionOpensTheSetterWhichWithoutAnImageGoesToHomeSettings3() {
        // The setter must be the activity registered for ACTION_SET_WALLPAPER.
        ResolveInfo ri = TheApp.sInst.getPackageManager().resolveActivity(new Intent(Intent.ACTION_SET_WALLPAPER), 0);
        assertEquals(ZhiweiSetWallpaperActivity.class.getName(), ri.activityInfo.name);

        // With the action alone and no image extra, the setter finishes at once and starts
        // HomeSetting3Activity instead.
        ZhiweiSetWallpaperActivity act = Robolectric.buildActivity(ZhiweiSetWallpaperActivity.class, new Intent(Intent.ACTION_SET_WALLPAPER)).setup().get();
        assertTrue(act.isFinishing());
        assertEquals(HomeSetting3Activity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theLockWallpaperButtonsOpenTheSetterWithTheirTargets() {
        // The activity is only instantiated, with no lifecycle run, and doWallpaper is called
        // directly with each button id.
        ZhiweiLockWallpaperActivity lock = Robolectric.buildActivity(ZhiweiLockWallpaperActivity.class).get();
        int[] buttons = { R.id.tv_set_lock_wallpaper, R.id.tv_set_desk_wallpaper, R.id.tv_set_both_wallpaper, R.id.tv_set_call_wallpaper };
        WallpaperCropActivity.TargetType[] targets = { WallpaperCropActivity.TargetType.lock, WallpaperCropActivity.TargetType.wallpaper,
                WallpaperCropActivity.TargetType.both, WallpaperCropActivity.TargetType.wallpaper };
        for (int i = 0; i < buttons.length; i++) {
            lock.doWallpaper(buttons[i]);
            Intent started = shadowOf(lock).getNextStartedActivity();
            assertEquals(ZhiweiSetWallpaperActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(targets[i].ordinal(), started.getIntExtra("targetType", -1));
            // For the first target the intent gets an inner resource so the setter can start. Its
            // private mTarget, read by reflection, must be the enum rebuilt from the intent's
            // ordinal.
            if (i == 0) {
                started.putExtra("sKeyInnerRes", R.drawable.wallpaper01);
                ZhiweiSetWallpaperActivity act = Robolectric.buildActivity(ZhiweiSetWallpaperActivity.class, started).setup().get();
                assertEquals(targets[i], ReflectionHelpers.getField(act, "mTarget"));
            }
        }
    }
}
