/*
 * Drives the lock settings screen under Robolectric and checks what its controls store through
 * SPUtils and what a fresh instance shows. Each test clicks views, reads the stored keys directly,
 * and often calls open() again to stand for reopening the screen. Several assertions check default
 * states, so each test expects nothing stored at its start. The first test also builds six other
 * screens, checking each has its own back button and no action bar.
 */
package com.brimerex.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.android.launcher3.zchd.HomeSetting2Activity;
import com.android.launcher3.zchd.ZhiweiLockWallpaperActivity;
import com.brimerex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LockSettingTest {
    private static Activity open() {
        // setup() runs create, start and resume and makes the activity visible, so its views take
        // clicks.
        return Robolectric.buildActivity(LockSettingActivity.class).setup().get();
    }

    private static boolean checked(Activity a, int id) {
        return ((CompoundButton) a.findViewById(id)).isChecked();
    }

    private static int passType() {
        return SPUtils.get().getInt(SPUtils.SPKey.pass_type.name(), 1);
    }

    @Test
    public void screensWithTheirOwnHeaderHaveNoActionBar() {
        for (Class<? extends Activity> c : Arrays.asList(LockSettingActivity.class, PassSettingActivity.class,
                GestureSettingActivity.class, SettingSMSActivity.class, WallpaperSelectActivity.class,
                ZhiweiLockWallpaperActivity.class, HomeSetting2Activity.class)) {
            Intent i = new Intent().putExtra("id", R.id.tv_set_lock_wallpaper);
            Activity a = Robolectric.buildActivity(c, i).setup().get();
            assertNotNull(c.getName(), a.findViewById(R.id.iv_back));
            assertNull(c.getName(), a.getActionBar());
        }
    }

    @Test
    public void switchesPersistAndShowWhenReopened() {
        Activity a = open();
        // Parallel arrays: index i pairs a switch, its key and its state with nothing stored, e.g.
        // index 1, the status bar switch, off by default.
        int[] ids = {R.id.sw_lock_show_noti, R.id.sw_lock_statubar, R.id.sw_lock_show_time, R.id.sw_auto_paper};
        SPUtils.SPKey[] keys = {SPUtils.SPKey.show_noti, SPUtils.SPKey.show_statusbar, SPUtils.SPKey.show_time,
                SPUtils.SPKey.auto_wall_paper};
        boolean[] defaults = {true, false, true, true};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(defaults[i], checked(a, ids[i]));
            // One click flips the switch, and the new value must be stored at once, not on leaving
            // the screen.
            a.findViewById(ids[i]).performClick();
            assertEquals(!defaults[i], SPUtils.get().getBool(keys[i].name(), defaults[i]));
        }
        Activity b = open();
        for (int i = 0; i < ids.length; i++) {
            assertEquals(!defaults[i], checked(b, ids[i]));
        }
    }

    @Test
    public void lockOffStoresNoneAndOnRestoresThePreviousType() {
        // Starts from PIN so turning lock off and on can be seen to return to it.
        SPUtils.get().setInt(SPUtils.SPKey.pass_type.name(), SPUtils.sPassUnlock);
        Activity a = open();
        assertTrue(checked(a, R.id.sw_lock_type));
        a.findViewById(R.id.sw_lock_type).performClick();
        assertEquals(SPUtils.sNoneUnlock, passType());
        assertFalse(a.findViewById(R.id.pass_container).isEnabled());
        // A new instance disables the containers too, so the disabled state follows the stored
        // none type and not only the click.
        assertFalse(open().findViewById(R.id.slide_container).isEnabled());
        a.findViewById(R.id.sw_lock_type).performClick();
        assertEquals(SPUtils.sPassUnlock, passType());
        assertTrue(a.findViewById(R.id.gesture_container).isEnabled());

        a.findViewById(R.id.slide_container).performClick();
        assertEquals(SPUtils.sSlideUnlock, passType());
        assertTrue(a.isFinishing());
    }

    @Test
    public void leftLineTypesAndTheCustomTextDialog() {
        Activity a = open();
        String key = SPUtils.SPKey.show_left_type.name();
        // nothing stored: the weather line, as the lock screen shows it
        assertTrue(checked(a, R.id.sw_weather));
        assertFalse(checked(a, R.id.sw_lunar));
        // Lunar stores 1 and weather stores 2 while unchecking lunar, so the type switches act as
        // one choice.
        a.findViewById(R.id.sw_lunar).performClick();
        assertEquals(1, SPUtils.get().getInt(key, 0));
        a.findViewById(R.id.sw_weather).performClick();
        assertEquals(2, SPUtils.get().getInt(key, 0));
        assertFalse(checked(a, R.id.sw_lunar));

        // sw_lock_more turns the whole line off, storing 4 and disabling the type switches;
        // turning it on again restores 2.
        a.findViewById(R.id.sw_lock_more).performClick();
        assertEquals(4, SPUtils.get().getInt(key, 0));
        assertFalse(a.findViewById(R.id.sw_lunar).isEnabled());
        a.findViewById(R.id.sw_lock_more).performClick();
        assertEquals(2, SPUtils.get().getInt(key, 0));

        a.findViewById(R.id.sw_customize).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        EditText input = (EditText) d.findViewById(R.id.et_input);
        // Blank input (three spaces) is refused: the dialog stays up and the type stays 2.
        input.setText("   ");
        d.findViewById(R.id.tv_ok).performClick();
        assertTrue(d.isShowing());
        assertEquals(2, SPUtils.get().getInt(key, 0));
        // Twenty letters are accepted but cut to the first 14, and the customize type 3 is stored.
        input.setText("abcdefghijklmnopqrst");
        d.findViewById(R.id.tv_ok).performClick();
        assertFalse(d.isShowing());
        assertEquals(3, SPUtils.get().getInt(key, 0));
        assertEquals("abcdefghijklmn", SPUtils.get().getString(SPUtils.SPKey.customize_string.name()));
        assertTrue(checked(open(), R.id.sw_customize));
    }

    @Test
    public void leftLineTurnedBackOnFromNoneIsTheWeatherLine() {
        // With only 4 stored there is no earlier type, and turning the line on gives 2, the
        // weather line.
        SPUtils.get().setInt(SPUtils.SPKey.show_left_type.name(), 4);
        Activity a = open();
        a.findViewById(R.id.sw_lock_more).performClick();
        assertEquals(2, SPUtils.get().getInt(SPUtils.SPKey.show_left_type.name(), 0));
        assertTrue(checked(a, R.id.sw_weather));
    }
}
