/*
 * Types PINs through the digit views and traces patterns with synthetic touch events, checking the
 * prompt after each step and what is stored. Both screens ask for a stored pass first, then take a
 * new one twice and save it only when both match before finishing. store() seeds the existing pass
 * before the activity is built, since the first prompt depends on it.
 */
package com.brimerex.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.brimerex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The PIN and pattern setup screens. */
@RunWith(RobolectricTestRunner.class)
public class UnlockSetupTest {
    /**
     * Indexed by digit, so DIGITS[c - '0'] maps a PIN character to its button.
     */
    private static final int[] DIGITS = {R.id.tv_0, R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4,
            R.id.tv_5, R.id.tv_6, R.id.tv_7, R.id.tv_8, R.id.tv_9};

    private static void pin(Activity a, String pin) {
        for (char c : pin.toCharArray()) {
            // Only characters 0 to 9 are valid; any other gives an index outside the array and
            // throws.
            a.findViewById(DIGITS[c - '0']).performClick();
        }
    }

    private static String tip(Activity a) {
        return ((TextView) a.findViewById(R.id.tv_tip)).getText().toString();
    }

    private static void store(int type, String pass) {
        SPUtils.get().setInt(SPUtils.SPKey.pass_type.name(), type);
        SPUtils.get().setString(SPUtils.SPKey.pass_string.name(), pass);
    }

    private static void assertStored(int type, String pass) {
        assertEquals(type, SPUtils.get().getInt(SPUtils.SPKey.pass_type.name(), 1));
        assertEquals(pass, SPUtils.get().getString(SPUtils.SPKey.pass_string.name()));
    }

    @Test
    public void newPinIsConfirmedBeforeItIsStored() {
        Activity a = Robolectric.buildActivity(PassSettingActivity.class).setup().get();
        assertEquals(a.getString(R.string.tip_new_pass), tip(a));
        pin(a, "1234");
        assertEquals(a.getString(R.string.tip_new_pass2), tip(a));
        pin(a, "1235");
        assertEquals(a.getString(R.string.tip_pass_not_same), tip(a));
        // After a mismatch the flow starts over at a new PIN, so 0427 is entered and then
        // confirmed.
        pin(a, "0427");
        pin(a, "0427");
        assertStored(SPUtils.sPassUnlock, "0427");
        assertTrue(a.isFinishing());
    }

    @Test
    public void existingPinIsAskedFirstAndAWrongOneRejected() {
        store(SPUtils.sPassUnlock, "1234");
        Activity a = Robolectric.buildActivity(PassSettingActivity.class).setup().get();
        assertEquals(a.getString(R.string.tip_modify_pass), tip(a));
        // A wrong current PIN gives the error tip; only the stored one leads on to choosing a new
        // PIN.
        pin(a, "4321");
        assertEquals(a.getString(R.string.tip_pass_err), tip(a));
        pin(a, "1234");
        assertEquals(a.getString(R.string.tip_new_pass), tip(a));
        pin(a, "5555");
        pin(a, "5555");
        assertStored(SPUtils.sPassUnlock, "5555");
    }

    /** Traces the pattern's cells (1 top left .. 9 bottom right) across the view with one finger. */
    private static void trace(View v, String cells) {
        // s is the cell side of the largest square that fits, centred in the view; for a 900 by
        // 1200 view s is 300, and cell 5 lands at x 450, y 150 + 450 = 600.
        float s = Math.min(v.getWidth(), v.getHeight()) / 3f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length(); i++) {
            int c = cells.charAt(i) - '1';
            float x = (v.getWidth() - 3 * s) / 2 + s * (c % 3 + 0.5f);
            float y = (v.getHeight() - 3 * s) / 2 + s * (c / 3 + 0.5f);
            // The first cell puts the finger down and later cells move it, each event 1 ms after
            // the one before; the lift shares the last cell's point and time.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, x, y, 0));
            if (i == cells.length() - 1) {
                v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    @Test
    public void newPatternNeedsFourCellsAndAMatchingRepeat() {
        Activity a = Robolectric.buildActivity(GestureSettingActivity.class).setup().get();
        View g = a.findViewById(R.id.guesture_view);
        // A zero width or height would make s 0 and put every point in the same place.
        assertTrue(g.getWidth() > 0);
        assertEquals(a.getString(R.string.gesture_tip_new), tip(a));
        trace(g, "123");
        assertEquals(a.getString(R.string.gesture_tip_bad_new), tip(a));
        trace(g, "1235");
        assertEquals(a.getString(R.string.gesture_tip_new2), tip(a));
        // A different repeat gives the bad-repeat tip and the flow starts over, so the next
        // pattern is traced twice.
        trace(g, "1236");
        assertEquals(a.getString(R.string.gesture_tip_bad_new2), tip(a));
        trace(g, "14789");
        trace(g, "14789");
        assertStored(SPUtils.sGestureUnlock, "14789");
        assertTrue(a.isFinishing());
    }

    @Test
    public void existingPatternIsAskedFirst() {
        store(SPUtils.sGestureUnlock, "7415");
        Activity a = Robolectric.buildActivity(GestureSettingActivity.class).setup().get();
        View g = a.findViewById(R.id.guesture_view);
        assertEquals(a.getString(R.string.gesture_tip_orig), tip(a));
        trace(g, "7416");
        assertEquals(a.getString(R.string.gesture_tip_bad_orig), tip(a));
        trace(g, "7415");
        assertEquals(a.getString(R.string.gesture_tip_new), tip(a));
        assertFalse(a.isFinishing());
    }
}
