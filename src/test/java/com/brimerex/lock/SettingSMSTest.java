/*
 * Checks the SMS settings screen: a font picked from a list dialog, a ringtone round trip through
 * the system picker and two switches, each stored through SPUtils and shown again by a new
 * instance.
 */
package com.brimerex.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.brimerex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingSMSTest {
    private static Activity open() {
        return Robolectric.buildActivity(SettingSMSActivity.class).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void fontRingtoneAndSwitchesPersist() {
        Activity a = open();
        assertEquals("小", text(a, R.id.tv_sms_font));
        a.findViewById(R.id.sms_font_container).performClick();
        // Clicks item 3 of the list; the stored sms_font is that index and the label changes to
        // match.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        assertEquals(3, SPUtils.get().getInt(SPUtils.SPKey.sms_font.name(), 1));
        assertEquals("大", text(a, R.id.tv_sms_font));

        a.findViewById(R.id.sms_rington_container).performClick();
        ShadowActivity sa = shadowOf(a);
        // The ringtone row must start RingtoneManager.ACTION_RINGTONE_PICKER for a result;
        // receiveResult then feeds answers back as the picker would.
        ShadowActivity.IntentForResult req = sa.getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, req.intent.getAction());
        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        sa.receiveResult(req.intent, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        assertEquals(tone.toString(), SPUtils.get().getString(SettingSMSActivity.sKeySMSRingTone));
        // A result with no picked uri, as the picker gives for silence, clears the key to null and
        // the label switches to the silent text.
        sa.receiveResult(req.intent, Activity.RESULT_OK, new Intent());
        assertNull(SPUtils.get().getString(SettingSMSActivity.sKeySMSRingTone));
        assertEquals("静音", text(a, R.id.tv_sms_ringtone));

        // One click turns each switch off; sms_popup is checked only through the new instance.
        a.findViewById(R.id.cb_sms_light).performClick();
        a.findViewById(R.id.cb_sms_popup).performClick();
        assertFalse(SPUtils.get().getBool(SPUtils.SPKey.sms_light.name(), true));
        Activity b = open();
        assertFalse(((CompoundButton) b.findViewById(R.id.cb_sms_light)).isChecked());
        assertFalse(((CompoundButton) b.findViewById(R.id.cb_sms_popup)).isChecked());
        assertEquals("大", text(b, R.id.tv_sms_font));
    }
}
