/*
 * Settings screen for SMS notifications with two switches, a font-size choice and a ringtone
 * choice, each stored through SPUtils. Every control writes its preference first and then calls
 * its matching update method. That method reads the stored value back and refreshes the view, so
 * the screen shows what was saved. onCreate binds the views and runs all four update methods to
 * load the saved state. The ringtone comes from the system ringtone picker, started with request
 * code 100 and answered in onActivityResult.
 */
package com.brimerex.lock;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.brimerex.R;
import com.brimerex.UmengBaseActivity;

public class SettingSMSActivity extends UmengBaseActivity implements View.OnClickListener {
    /**
     * Preference key holding the chosen ringtone URI as a string; an absent or empty value is
     * treated as silent.
     */
    public static final String sKeySMSRingTone = "pref_key_ringtone";
    private TextView tv_sms_font;
    private TextView tv_sms_ringtone;
    /**
     * Labels for the font-size choice, smallest to largest; the stored sms_font value is an index
     * into this array, and the dialog writes the tapped position directly as that index.
     */
    private String[] fonts = {"很小", "小", "正常", "大", "特大"};
    private CompoundButton sms_light;
    private CompoundButton sms_popup;

    private void updateLight() {
        // Light and popup both default to on when nothing has been stored yet.
        boolean light = SPUtils.get().getBool(SPUtils.SPKey.sms_light.name(), true);
        sms_light.setChecked(light);
    }

    private void updatePopup() {
        boolean popup = SPUtils.get().getBool(SPUtils.SPKey.sms_popup.name(), true);
        sms_popup.setChecked(popup);
    }

    private void updateFont() {
        // With no saved size, index 1 selects the second label.
        int font = SPUtils.get().getInt(SPUtils.SPKey.sms_font.name(), 1);
        tv_sms_font.setText(fonts[font]);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_sms);
        tv_sms_font = (TextView) findViewById(R.id.tv_sms_font);
        tv_sms_ringtone = (TextView) findViewById(R.id.tv_sms_ringtone);

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.sms_rington_container).setOnClickListener(this);
        findViewById(R.id.sms_font_container).setOnClickListener(this);

        // One listener serves both switches and tells them apart by comparing the button reference
        // with the fields assigned below.
        CompoundButton.OnCheckedChangeListener l = new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView == sms_light) {
                    SPUtils.get().setBool(SPUtils.SPKey.sms_light.name(), isChecked);
                    updateLight();
                } else if (buttonView == sms_popup) {
                    SPUtils.get().setBool(SPUtils.SPKey.sms_popup.name(), isChecked);
                    updatePopup();
                }
            }
        };
        // The listener is attached before the update calls below, so setChecked in updateLight and
        // updatePopup may reach it, but it only writes back the value just read, and
        // CompoundButton notifies only on an actual state change.
        sms_popup = (CompoundButton) findViewById(R.id.cb_sms_popup);
        sms_popup.setOnCheckedChangeListener(l);
        sms_light = (CompoundButton) findViewById(R.id.cb_sms_light);
        sms_light.setOnCheckedChangeListener(l);
        updateLight();
        updatePopup();
        updateFont();
        updateRing();
    }

    private void updateRing() {
        String s = SPUtils.get().getString(sKeySMSRingTone);
        // An empty or missing stored string yields no URI, which leads to the silent label.
        Uri soundUri = TextUtils.isEmpty(s) ? null : Uri.parse(s);
        Ringtone sound = null;
        if (soundUri != null) {
            sound = RingtoneManager.getRingtone(this, soundUri);
        }
        // The silent label is also shown when RingtoneManager returns no ringtone for a stored
        // URI.
        tv_sms_ringtone.setText(sound == null ? "静音" : sound.getTitle(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 100 matches the request code used when launching the picker in onClick; a cancelled
        // picker returns a different result code and leaves the setting untouched.
        if (100 == requestCode && resultCode == RESULT_OK) {
            Uri uri = (Uri) data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            SPUtils u = SPUtils.get();
            // A null picked URI means the silent entry was chosen, so the key is removed and
            // updateRing shows the silent label.
            if (uri == null) {
                u.remove(sKeySMSRingTone);
            } else {
                u.setString(sKeySMSRingTone, uri.toString());
            }
            updateRing();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.iv_back == id) {
            finish();
        } else if (R.id.sms_rington_container == id) {
            String s = SPUtils.get().getString(sKeySMSRingTone);
            Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
            // The picker hides the system-default entry and offers a silent entry, so the result
            // is either a specific ringtone URI or null.
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, false);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
            // Passing the stored URI preselects it in the picker.
            if (s != null) {
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(s));
            }
            startActivityForResult(intent, 100);
        } else if (R.id.sms_font_container == id) {
            AlertDialog.Builder b = new AlertDialog.Builder(this);
            b.setItems(fonts, new DialogInterface.OnClickListener() {
                //下面构造选项的选中事件监听器
                @Override
                public void onClick(DialogInterface dialog, int position) {
                    SPUtils.get().setInt(SPUtils.SPKey.sms_font.name(), position);
                    updateFont();
                }
            }).setTitle(null).show();
        }
    }
}
