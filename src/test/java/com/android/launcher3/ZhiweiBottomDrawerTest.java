/*
 * Robolectric tests of the bottom drawer activity. They cover opening over a mask, closing by
 * touch or handle drag, the Wi-Fi list, and the controls that change system settings or start
 * other screens. open builds ZhiweiBottomDrawerActivity, idles a second so the drawer is fully
 * open, and returns the drawer view as the handle's parent. click and image then act on views of
 * that activity. Touch events, idling and the next started intent come from ZhiweiCircleTest
 * helpers, and ZhiweiCleanUpTest.resolve registers an app for an intent.
 */
package com.android.launcher3;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static com.android.launcher3.ZhiweiCircleTest.idle;
import static com.android.launcher3.ZhiweiCircleTest.nextStarted;
import static com.android.launcher3.ZhiweiCircleTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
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
import android.provider.Settings.System;
import android.view.View;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.brimerex.home.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ZhiweiBottomDrawerTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final ContentResolver cr = app.getContentResolver();
    /**
     * Set by open; click and image need it.
     */
    private Activity a;

    private ZhiweiBottomDrawerView open() {
        a = Robolectric.buildActivity(ZhiweiBottomDrawerActivity.class).setup().get();
        // One second of idling lets the drawer finish opening, so isOpened is true when the test
        // begins.
        idle(1000);
        return (ZhiweiBottomDrawerView) a.findViewById(R.id.handle).getParent();
    }

    private void click(int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Resource id the ImageView's drawable was created from, used to tell on and off icons apart.
     */
    private int image(int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void opensOverADimmedMaskAndATouchOutsideClosesIt() {
        ZhiweiBottomDrawerView d = open();
        View mask = a.findViewById(R.id.mask_view);
        assertTrue(d.isOpened());
        // While open the mask has a translucent black background; once closed its colour is 0.
        assertEquals(0xaa000000, ((ColorDrawable) mask.getBackground()).getColor());
        // A touch near the bottom of the mask leaves the activity running, and a touch near the
        // top closes the drawer and finishes it.
        touch(mask, ACTION_DOWN, 10, mask.getHeight() - 10);
        idle(1000);
        assertFalse(a.isFinishing());
        touch(mask, ACTION_DOWN, 10, 10);
        idle(1000);
        assertFalse(d.isOpened());
        assertEquals(0, ((ColorDrawable) mask.getBackground()).getColor());
        assertTrue(a.isFinishing());
    }

    @Test
    public void theHandleDraggedMostOfTheWayDownClosesItAndAShortDragSpringsBack() {
        ZhiweiBottomDrawerView d = open();
        int h = d.getHeight();
        // The handle follows the finger: a 30 px move puts its top at 30. On release it returns to
        // 0 and the drawer stays open.
        touch(d, ACTION_DOWN, 10, 10);
        touch(d, ACTION_MOVE, 10, 40);
        assertEquals(30, d.getHandle().getTop());
        touch(d, ACTION_UP, 10, 40);
        idle(1000);
        assertTrue(d.isOpened());
        assertEquals(0, d.getHandle().getTop());
        touch(d, ACTION_DOWN, 10, 10);
        // Dragging three quarters of the drawer's height closes it and finishes the activity.
        touch(d, ACTION_MOVE, 10, 10 + h * 3 / 4);
        touch(d, ACTION_UP, 10, 10 + h * 3 / 4);
        idle(1000);
        assertFalse(d.isOpened());
        assertTrue(a.isFinishing());
    }

    @Test
    public void wifiTogglesAndTheGalleryShowsTheScanWithTheConnectedNetworkFirst() {
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(false);
        // Two scan results. The connection's BSSID matches the second, so that one is expected
        // first in the list.
        shadowOf(wm).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("home", "aa:aa", "[WPA2-PSK][ESS]", -50, 2412),
                ShadowScanResult.newInstance("cafe", "bb:bb", "[ESS]", -70, 2412)));
        WifiInfo wi = ShadowWifiInfo.newInstance();
        shadowOf(wi).setBSSID("bb:bb");
        shadowOf(wm).setConnectionInfo(wi);
        open();
        View gallery = a.findViewById(R.id.gallery_container);
        assertEquals(View.GONE, gallery.getVisibility());

        // iv_ctrl9 turns Wi-Fi on, but the list shows only after the state-change broadcast
        // arrives.
        click(R.id.iv_ctrl9);
        assertTrue(wm.isWifiEnabled());
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        idle(100);
        assertEquals(View.VISIBLE, gallery.getVisibility());
        assertTrue(a.findViewById(R.id.iv_ctrl9).isSelected());
        Adapter g = ((android.widget.AdapterView<?>) a.findViewById(R.id.listview)).getAdapter();
        assertEquals(2, g.getCount());
        assertEquals("cafe", ((ScanResult) g.getItem(0)).SSID);
        assertEquals("home", ((ScanResult) g.getItem(1)).SSID);
    }

    @Test
    public void theControlsChangeTheirSettings() {
        // Starting values the controls are checked against: rotation off, manual brightness at
        // 100, music volume at 5.
        System.putInt(cr, System.ACCELEROMETER_ROTATION, 0);
        System.putInt(cr, System.SCREEN_BRIGHTNESS_MODE, System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        System.putInt(cr, System.SCREEN_BRIGHTNESS, 100);
        AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        Camera.CameraInfo ci = new Camera.CameraInfo();
        // Registers camera 0 so the flashlight control has a camera to use.
        ShadowCamera.addCameraInfo(0, ci);
        BluetoothManager bm = (BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE);
        // Bluetooth's starting state, since the control flips it either way.
        boolean bt = bm.getAdapter().isEnabled();
        open();

        click(R.id.iv_ctrl3);
        assertEquals(!bt, bm.getAdapter().isEnabled());
        click(R.id.iv_ctrl6);
        assertEquals(1, System.getInt(cr, System.ACCELEROMETER_ROTATION, 0));
        assertTrue(a.findViewById(R.id.iv_ctrl6).isSelected());
        click(R.id.iv_ctrl4);
        assertEquals(R.drawable.button_flashlight_on, image(R.id.iv_ctrl4));
        click(R.id.iv_ctrl4);
        assertEquals(R.drawable.button_flashlight_normal, image(R.id.iv_ctrl4));

        SeekBar sound = (SeekBar) a.findViewById(R.id.sk_sound);
        assertEquals(5, sound.getProgress());
        // Mute sets the volume to 0. Pressed again, it sets half the maximum, e.g. a maximum of 15
        // gives 15 >> 1 = 7, not the earlier 5.
        click(R.id.iv_sound2);
        assertEquals(0, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(R.drawable.button_mute_on, image(R.id.iv_sound2));
        click(R.id.iv_sound2);
        assertEquals(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC) >> 1, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Moving the slider sets the music volume directly.
        sound.setProgress(3);
        assertEquals(3, am.getStreamVolume(AudioManager.STREAM_MUSIC));

        SeekBar light = (SeekBar) a.findViewById(R.id.sk_light);
        assertEquals(100, light.getProgress());
        // The brightness slider writes SCREEN_BRIGHTNESS. Switching to automatic mode disables the
        // slider.
        light.setProgress(77);
        assertEquals(77, System.getInt(cr, System.SCREEN_BRIGHTNESS, 0));
        click(R.id.iv_light2);
        assertEquals(System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, System.getInt(cr, System.SCREEN_BRIGHTNESS_MODE, 0));
        assertFalse(light.isEnabled());
    }

    @Test
    public void airplaneGpsClockRecorderAndCameraStartTheirScreens() {
        open();
        click(R.id.iv_ctrl7);
        // Each control starts one activity, read in turn from the started intents.
        assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, nextStarted().getAction());
        click(R.id.iv_ctrl8);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted().getAction());
        click(R.id.iv_ctrl2);
        assertEquals("com.android.deskclock.DeskClock", nextStarted().getComponent().getClassName());
        click(R.id.iv_ctrl1);
        assertEquals(MediaStore.Audio.Media.RECORD_SOUND_ACTION, nextStarted().getAction());
        click(R.id.iv_ctrl10);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, nextStarted().getAction());
    }

    @Test
    public void theCameraControlStartsTheCameraThatResolvesOnce() {
        // Only one app resolves ACTION_IMAGE_CAPTURE, so its component is started directly and no
        // second intent follows.
        ZhiweiCleanUpTest.resolve(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), "com.example.camera", "相机");
        open();
        click(R.id.iv_ctrl10);
        assertEquals(new ComponentName("com.example.camera", "com.example.camera.Main"), nextStarted().getComponent());
        assertNull(nextStarted());
    }
}
