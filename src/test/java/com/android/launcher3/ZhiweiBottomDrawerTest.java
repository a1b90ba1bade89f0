package com.android.launcher3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.brimerex.home.R;
import com.brimerex.ui.PicGallery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ZhiweiBottomDrawerTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final ContentResolver cr = app.getContentResolver();

    private Activity open() {
        ActivityController<ZhiweiBottomDrawerActivity> c = Robolectric.buildActivity(ZhiweiBottomDrawerActivity.class).setup();
        ZhiweiCircleTest.idle(1000);
        return c.get();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void opensOverADimmedMaskAndATouchOutsideClosesIt() {
        Activity a = open();
        ZhiweiBottomDrawerView d = (ZhiweiBottomDrawerView) a.findViewById(R.id.handle).getParent();
        View mask = a.findViewById(R.id.mask_view);
        assertTrue(d.isOpened());
        assertEquals(0xaa000000, ((ColorDrawable) mask.getBackground()).getColor());
        assertEquals(1f, d.getContent().getAlpha(), 0f);
        // a touch on the drawer itself keeps it
        ZhiweiCircleTest.touch(mask, MotionEvent.ACTION_DOWN, 10, mask.getHeight() - 10);
        ZhiweiCircleTest.idle(1000);
        assertFalse(a.isFinishing());
        ZhiweiCircleTest.touch(mask, MotionEvent.ACTION_DOWN, 10, 10);
        ZhiweiCircleTest.idle(1000);
        assertFalse(d.isOpened());
        assertEquals(0, ((ColorDrawable) mask.getBackground()).getColor());
        assertTrue(a.isFinishing());
    }

    @Test
    public void wifiTogglesAndTheGalleryShowsTheScanWithTheConnectedNetworkFirst() {
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(false);
        shadowOf(wm).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("home", "aa:aa", "[WPA2-PSK][ESS]", -50, 2412),
                ShadowScanResult.newInstance("cafe", "bb:bb", "[ESS]", -70, 2412)));
        WifiInfo wi = ShadowWifiInfo.newInstance();
        shadowOf(wi).setBSSID("bb:bb");
        shadowOf(wm).setConnectionInfo(wi);
        Activity a = open();
        View gallery = a.findViewById(R.id.gallery_container);
        assertEquals(View.GONE, gallery.getVisibility());
        assertFalse(a.findViewById(R.id.iv_ctrl9).isSelected());

        click(a, R.id.iv_ctrl9);
        assertTrue(wm.isWifiEnabled());
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        ZhiweiCircleTest.idle(100);
        assertEquals(View.VISIBLE, gallery.getVisibility());
        assertTrue(a.findViewById(R.id.iv_ctrl9).isSelected());
        PicGallery g = (PicGallery) a.findViewById(R.id.listview);
        assertEquals(2, g.getAdapter().getCount());
        assertEquals("cafe", ((ScanResult) g.getAdapter().getItem(0)).SSID);
        assertEquals("home", ((ScanResult) g.getAdapter().getItem(1)).SSID);

        click(a, R.id.iv_ctrl9);
        assertFalse(wm.isWifiEnabled());
    }

    @Test
    public void theControlsChangeTheirSettings() throws Exception {
        Settings.System.putInt(cr, Settings.System.ACCELEROMETER_ROTATION, 0);
        Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS, 100);
        AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        Camera.CameraInfo ci = new Camera.CameraInfo();
        ci.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, ci);
        boolean bt = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().isEnabled();
        Activity a = open();

        click(a, R.id.iv_ctrl3);
        assertEquals(!bt, ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().isEnabled());

        click(a, R.id.iv_ctrl6);
        assertEquals(1, Settings.System.getInt(cr, Settings.System.ACCELEROMETER_ROTATION));
        assertTrue(a.findViewById(R.id.iv_ctrl6).isSelected());

        click(a, R.id.iv_ctrl4);
        assertEquals(R.drawable.button_flashlight_on, shadowOf(((ImageView) a.findViewById(R.id.iv_ctrl4)).getDrawable()).getCreatedFromResId());
        click(a, R.id.iv_ctrl4);
        assertEquals(R.drawable.button_flashlight_normal, shadowOf(((ImageView) a.findViewById(R.id.iv_ctrl4)).getDrawable()).getCreatedFromResId());

        SeekBar sound = (SeekBar) a.findViewById(R.id.sk_sound);
        assertEquals(5, sound.getProgress());
        click(a, R.id.iv_sound2);
        assertEquals(0, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(R.drawable.button_mute_on, shadowOf(((ImageView) a.findViewById(R.id.iv_sound2)).getDrawable()).getCreatedFromResId());
        click(a, R.id.iv_sound2);
        assertEquals(max >> 1, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        sound.setProgress(3);
        assertEquals(3, am.getStreamVolume(AudioManager.STREAM_MUSIC));

        SeekBar light = (SeekBar) a.findViewById(R.id.sk_light);
        assertEquals(100, light.getProgress());
        light.setProgress(77);
        assertEquals(77, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS));
        // auto brightness disables the slider
        click(a, R.id.iv_light2);
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertFalse(light.isEnabled());
    }

    @Test
    public void airplaneGpsClockRecorderAndCameraStartTheirScreens() {
        Activity a = open();
        click(a, R.id.iv_ctrl7);
        assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, nextStarted().getAction());
        click(a, R.id.iv_ctrl8);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted().getAction());
        click(a, R.id.iv_ctrl2);
        assertEquals("com.android.deskclock.DeskClock", nextStarted().getComponent().getClassName());
        click(a, R.id.iv_ctrl1);
        assertEquals(MediaStore.Audio.Media.RECORD_SOUND_ACTION, nextStarted().getAction());
        click(a, R.id.iv_ctrl10);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, nextStarted().getAction());
    }
}
