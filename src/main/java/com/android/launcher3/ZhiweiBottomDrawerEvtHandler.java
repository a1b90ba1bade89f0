/*
 * Drives a quick-settings drawer: ten control icons, a brightness bar and a music-volume bar, plus
 * a swipeable gallery of Wi-Fi scan results. The constructor finds the views, wires this object as
 * click and seek-bar listener, obtains the system services and ends by calling onCreate. onCreate
 * reads the current settings into the widgets and registers a broadcast receiver that refreshes
 * the Wi-Fi, Bluetooth and airplane icons as the system reports changes. Clicks go through
 * onClick(int), which toggles settings or launches activities through the subclass's
 * startActivity. onDestroy releases any held camera and unregisters the receiver, so it should
 * follow every onCreate.
 */
package com.android.launcher3;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.brimerex.R;
import com.brimerex.TheApp;
import com.brimerex.ui.PicGallery;
import com.brimerex.ui.list.AbstractAdapter;
import com.brimerex.utils.BaseUtils;
import com.brimerex.utils.LogUtils;

import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;

@SuppressLint("NewApi")
public abstract class ZhiweiBottomDrawerEvtHandler implements OnClickListener, OnSeekBarChangeListener {
    /**
     * Brightness bar. Its progress is written straight into the system brightness setting by
     * onProgressChanged.
     */
    private SeekBar mSKLight;
    /**
     * Music-stream volume bar. Its maximum is the stream's maximum volume, so progress maps one to
     * one onto volume steps.
     */
    private SeekBar mSKSound;

    /**
     * Index i holds the view with id iv_ctrl(i+1), so the index constants below select, for
     * example, iv_ctrl4 with index 3.
     */
    private ImageView[] mIVCtrls;
    private ImageView mIVLight;
    private ImageView mIVMute;

    private WifiManager mWifiManager;
    private BluetoothAdapter mBTAdapter;
    private AudioManager mAudioManager;
    /**
     * Non-null only while this class holds the camera with the torch on; toggleFlash and onDestroy
     * rely on that.
     */
    private Camera mCamera;
    /**
     * Last brightness read from settings, used to set the bar when manual mode is shown.
     */
    private int mCurLight = 0;

    /**
     * Positions into mIVCtrls used only to set the selected state or image of a control; each
     * equals its iv_ctrl number minus one.
     */
    private final static int sTouchIdx = 3;
    private final static int sBTIdx = 2;
    private final static int sFlightModeIdx = 6;
    private final static int sWifiIdx = 8;
    private final static int sGPSIdx = 7;
    private final static int sWifiAPIdx = 4;
    private final static int sAutoRotateIdx = 5;

    /**
     * Adapter for the Wi-Fi gallery: each item is one scan result showing its SSID, a signal or
     * lock icon, and a text colour marking the network currently connected.
     */
    private AbstractAdapter<ScanResult> mGalleryAdapter = new AbstractAdapter<ScanResult>() {
        // Picks the icon: a lock for any secured network, otherwise one of three signal icons by
        // level on a 0 to 100 scale; con selects the highlighted variant. The icon is sized to a
        // 30 dp square before being set as the left compound drawable.
        void updateWifiLevel(TextView tv, int level, boolean noLock, boolean con) {
            Drawable d;
            if (! noLock) {
                d = TheApp.sInst.getResources().getDrawable(con ? R.drawable.button_wlan_lock_on : com.brimerex.home.R.drawable.zhiwei_sel_wifi_lock);
            } else if (level < 33) {
                d = TheApp.sInst.getResources().getDrawable(con ? R.drawable.button_wlan_low_on : com.brimerex.home.R.drawable.zhiwei_sel_wifi_low);
            } else if (level < 66) {
                d = TheApp.sInst.getResources().getDrawable(con ? R.drawable.button_wlan_mid_on : com.brimerex.home.R.drawable.zhiwei_sel_wifi_mid);
            } else {
                d = TheApp.sInst.getResources().getDrawable(con ? R.drawable.button_wlan_full_on : com.brimerex.home.R.drawable.zhiwei_sel_wifi_full);
            }
            int p = BaseUtils.dip2px(30);
            d.setBounds(0, 0, p, p);
            tv.setCompoundDrawables(d, null, null, null);
        }

        public View getView(final int position, View v, ViewGroup parent) {
            // BSSID of the current connection, compared with each item's BSSID to highlight the
            // connected network.
            final String addr = mWifiManager.getConnectionInfo().getBSSID();
            ScanResult sr = getItem(position);
            int level = sr.level;
            // Clamps the signal to the range -100 to -40 dBm and maps it linearly onto 0 to 100.
            // For example -70 gives (30 * 100) / 60 = 50, a mid icon; -40 or stronger gives 100,
            // and -100 or weaker gives 0.
            if (level < -100) level = -100;
            if (level > -40) level = -40;
            level = (level + 100) * 100 / 60;
            boolean noLock = false;
            if (sr.capabilities != null) {
                // A capabilities string of only "[ESS]" lists no security scheme, so the network
                // is shown as open. Any other string, including an empty one, keeps noLock false and
                // shows the lock icon.
                noLock = "[ESS]".equals(sr.capabilities.trim());
            }

            // A fresh view is inflated only when none is recycled; the layout params and the icon
            // padding are set once here and kept by recycled views.
            if (v == null) {
                v = LayoutInflater.from(parent.getContext()).inflate(com.brimerex.home.R.layout.zhiwei_wifi_item,
                        null);
                ViewGroup.LayoutParams lp = new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                v.setLayoutParams(lp);
                TextView tv = (TextView) v.findViewById(com.brimerex.home.R.id.tv_wifi);
                tv.setCompoundDrawablePadding(BaseUtils.dip2px(10));
            }
            final TextView tv = (TextView) v.findViewById(com.brimerex.home.R.id.tv_wifi);
            String name = sr.SSID;
            LogUtils.LOGD("Capabli: " + name + " -> " + sr.capabilities);
            // The connected network gets white text and the other networks black, set on every
            // call because recycled views keep the previous item's colour.
            if (sr.BSSID.equals(addr)) {
                tv.setTextColor(0xFFFFFFFF);
            } else {
                tv.setTextColor(0xFF000000);
            }
            updateWifiLevel(tv, level, noLock, sr.BSSID.equals(addr));
            tv.setText(name);
            return v;
        }
    };

    /**
     * Supplies how activities are launched. The camera and clock fallbacks in onClick only take
     * effect if the implementation lets launch failures propagate as exceptions.
     */
    protected abstract void startActivity(Intent intent);

    /**
     * Field initializers such as mGalleryAdapter and mReceiver run before this body even though
     * some are declared below, so they are ready when onCreate runs at the end.
     */
    public ZhiweiBottomDrawerEvtHandler(View mDrawer, View global) {
        gallery_container = mDrawer.findViewById(com.brimerex.home.R.id.gallery_container);
        mBGAlphaView = global;

        mGallery = (PicGallery) gallery_container.findViewById(com.brimerex.home.R.id.listview);
        // Tapping any network opens the system Wi-Fi settings rather than connecting directly.
        mGallery.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(i);
            }
        });
        mGallery.setAutoSlide(false);
        mGallery.setAdapter(mGalleryAdapter);

        iv_left_arrow = gallery_container.findViewById(com.brimerex.home.R.id.iv_left_arrow);
        iv_right_arrow = gallery_container.findViewById(com.brimerex.home.R.id.iv_right_arrow);
        // Shows the left and right arrows only when more items lie in that direction. With three
        // items, position 0 hides the left arrow, position 2 hides the right one, and one or zero
        // items hide both.
        mGallery.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (mGalleryAdapter.getCount() <= 1) {
                    iv_right_arrow.setVisibility(View.GONE);
                    iv_left_arrow.setVisibility(View.GONE);
                } else {
                    if (position == mGalleryAdapter.getCount() - 1) {
                        iv_right_arrow.setVisibility(View.GONE);
                    } else {
                        iv_right_arrow.setVisibility(View.VISIBLE);
                    }
                    if (position == 0) {
                        iv_left_arrow.setVisibility(View.GONE);
                    } else {
                        iv_left_arrow.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mIVCtrls = new ImageView[] {
                (ImageView) mDrawer.findViewById(com.brimerex.home.R.id.iv_ctrl1),
                (ImageView) mDrawer.findViewById(com.brimerex.home.R.id.iv_ctrl2),
                (ImageView) mDrawer.findViewById(com.brimerex.home.R.id.iv_ctrl3),
                (ImageView) mDrawer.findViewById(com.brimerex.home.R.id.iv_ctrl4),
                (ImageView) mDrawer.findViewById(com.brimerex.home.R.id.iv_ctrl5),
                (ImageView) mDrawer.findViewById(com.brimerex.home.R.id.iv_ctrl6),
                (ImageView) mDrawer.findViewById(com.brimerex.home.R.id.iv_ctrl7),
                (ImageView) mDrawer.findViewById(com.brimerex.home.R.id.iv_ctrl8),
                (ImageView) mDrawer.findViewById(com.brimerex.home.R.id.iv_ctrl9),
                (ImageView) mDrawer.findViewById(com.brimerex.home.R.id.iv_ctrl10)
        };
        // Every control icon routes its click to onClick(View), which dispatches on the view id.
        for (final ImageView iv : mIVCtrls) {
            iv.setOnClickListener(this);
        }
        mIVLight = (ImageView) mDrawer.findViewById(com.brimerex.home.R.id.iv_light2);
        mIVLight.setOnClickListener(this);
        mIVMute = (ImageView) mDrawer.findViewById(com.brimerex.home.R.id.iv_sound2);
        mIVMute.setOnClickListener(this);

        mSKLight = (SeekBar) mDrawer.findViewById(com.brimerex.home.R.id.sk_light);
        mSKSound = (SeekBar) mDrawer.findViewById(com.brimerex.home.R.id.sk_sound);
        mSKLight.setOnSeekBarChangeListener(this);
        // The sound bar's maximum is set here and again in onCreate from the same stream.
        mAudioManager = (AudioManager) TheApp.sInst.getSystemService(Context.AUDIO_SERVICE);
        mSKSound.setMax(mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        mSKSound.setOnSeekBarChangeListener(this);

        mWifiManager = (WifiManager) TheApp.sInst.getSystemService(Context.WIFI_SERVICE);
        // The service may come back as a BluetoothAdapter or, from API 18, a BluetoothManager. If
        // it is neither, mBTAdapter stays null and the Bluetooth control falls back to requesting
        // discoverability instead of toggling.
        Object service = TheApp.sInst.getSystemService("bluetooth");
        if (service instanceof BluetoothAdapter) {
            mBTAdapter = (BluetoothAdapter) service;
        } else if (Build.VERSION.SDK_INT >= 18 && service instanceof BluetoothManager) {
            BluetoothManager btm = (BluetoothManager) service;
            mBTAdapter = btm.getAdapter();

        }
        // Initial read of all settings and receiver registration; must run after every view and
        // service above is assigned.
        onCreate();
    }
    /**
     * Holds the gallery and its arrows; shown only while Wi-Fi is enabled.
     */
    private View gallery_container;
    private PicGallery mGallery;
    /**
     * Stores the global view handed to the constructor.
     */
    View mBGAlphaView;
    private View iv_left_arrow;
    private View iv_right_arrow;

    /**
     * Refreshes icons from system broadcasts. The Wi-Fi state extras are read only for logging;
     * updateWifi queries the manager itself.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String act = intent.getAction();
            if (Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(act)) {
                updateFlightMode();
            } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(act)) {
                Bundle bundle = intent.getExtras();
                int oldWifi = bundle.getInt(WifiManager.EXTRA_PREVIOUS_WIFI_STATE, -1);
                int newWifi = bundle.getInt(WifiManager.EXTRA_WIFI_STATE, -1);
                LogUtils.d("Wifi " + oldWifi + " -> " + newWifi);
                updateWifi();
            } else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(act)) {
                updateWifi2();
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(act)) {
                updateBT();
            }
        }
    };

    /**
     * Loads current brightness, volume and toggle states into the widgets and registers mReceiver.
     * A missing brightness setting leaves the brightness bar and icon unchanged.
     */
    public void onCreate() {
        int mLightMode = 0;
        try {
            mLightMode = Settings.System.getInt(TheApp.sInst.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE);
            mCurLight = Settings.System.getInt(TheApp.sInst.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
            // In automatic brightness mode the bar is disabled and its progress is not set from
            // the stored brightness.
            boolean autoLight = (mLightMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
            mSKLight.setEnabled(! autoLight);
            if (! autoLight) {
                mIVLight.setImageResource(R.drawable.button_autolight_off);
                // The seek-bar listener is already attached, so this also writes the same
                // brightness back through onProgressChanged.
                mSKLight.setProgress(mCurLight);
            } else {
                mIVLight.setImageResource(R.drawable.button_autolight_on);
            }
            LogUtils.d("light: " + mCurLight);
        } catch (SettingNotFoundException e) {
            LogUtils.e(e);
        }

        // A volume of 0 shows the muted icon; any other volume shows the unmuted one.
        int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        mSKSound.setMax(max);
        int mCurSound = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (mCurSound == 0) {
            mIVMute.setImageResource(R.drawable.button_mute_on);
        } else {
            mIVMute.setImageResource(R.drawable.button_mute_off);
        }
        mSKSound.setProgress(mCurSound);
        // Wi-Fi is read once before the receiver exists; later changes arrive through the
        // broadcasts registered below.
        updateWifi();
        IntentFilter ifi = new IntentFilter();
        ifi.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        ifi.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        ifi.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        ifi.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        TheApp.sInst.registerReceiver(mReceiver, ifi);
        LogUtils.d("registe receiver");
        updateBT();
        updateGPS();
        updateFlightMode();

        updateAutoRotate();
    }

    /**
     * Turns off and releases the torch if held, then unregisters the receiver. The exception catch
     * covers the case where the receiver is not registered, which the platform reports by
     * throwing.
     */
    void onDestroy() {
        if (mCamera != null) {
            toggleFlash();
        }
        try {
            TheApp.sInst.unregisterReceiver(mReceiver);
            LogUtils.d("unregiste receiver");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes the gallery from the latest scan. When both the scan list and the adapter's data
     * exist, any scan whose SSID is not yet in the adapter's data is added to that data, and the
     * connected network is moved to the front of the scan list before it becomes the adapter's
     * data.
     */
    private void updateWifi2() {
        List<ScanResult> list = mWifiManager.getScanResults();
        // A null scan list skips all processing and is passed to setData as is.
        if (list != null) {
            List<ScanResult> mScanData = mGalleryAdapter.getData();
            if (mScanData != null) {
                WifiInfo wi = mWifiManager.getConnectionInfo();
                String addr = wi.getBSSID();

                for (ScanResult sr : list) {
                    boolean found = false;
                    for (ScanResult s : mScanData) {
                        if (s.SSID.equals(sr.SSID)) {
                            found = true;
                            break;
                        }
                    }
                    if (! found) {
                        mScanData.add(sr);
                    }
                }

                // Reordering only runs when connected and the connected BSSID is not already
                // first. For example [A, B, C] with C connected becomes [C, A, B]; several entries
                // sharing that BSSID each go to the front, the last one found ending first.
                if (! TextUtils.isEmpty(addr) && list.size() > 0
                        && ! addr.equals(list.get(0).BSSID)) {
                    List<ScanResult> tmp = new LinkedList<ScanResult>();
                    for (ScanResult sr : list) {
                        if (addr.equals(sr.BSSID)) {
                            tmp.add(0, sr);
                        } else {
                            tmp.add(sr);
                        }
                    }
                    list = tmp;
                }
            }
        }
        mGalleryAdapter.setData(list);
        mGalleryAdapter.notifyDataSetChanged();
    }

    /**
     * Marks the Bluetooth control selected when the adapter is enabled; any failure while querying
     * is swallowed and leaves the icon as it was.
     */
    private void updateBT() {
        if (mBTAdapter != null) {
            try {
                ImageView v = mIVCtrls[sBTIdx];
                v.setSelected(mBTAdapter.isEnabled());
            } catch (Throwable t) {
            }
        }
    }

    /**
     * Enabling, disabling and unknown states all count as off, hiding the gallery; only the
     * enabled state shows it and refreshes the scan list.
     */
    private void updateWifi() {
        int wifi = mWifiManager.getWifiState();
        ImageView v = mIVCtrls[sWifiIdx];
        if (wifi == WifiManager.WIFI_STATE_ENABLED) {
            v.setSelected(true);
            gallery_container.setVisibility(View.VISIBLE);
            updateWifi2();
        } else {
            v.setSelected(false);
            gallery_container.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the airplane setting with a default of 0, so a missing setting shows the control
     * unselected.
     */
    private void updateFlightMode() {
        int flightMode = Settings.System.getInt(TheApp.sInst.getContentResolver(),
                "airplane_mode_on", 0);
        LogUtils.d("flightMode " + flightMode);
        mIVCtrls[sFlightModeIdx].setSelected(flightMode == 1);
    }

    /**
     * Reflects only the GPS provider's state, not other location providers.
     */
    private void updateGPS() {
        LocationManager locationManager = (LocationManager) TheApp.sInst
                .getSystemService(Context.LOCATION_SERVICE);
        boolean opened = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        mIVCtrls[sGPSIdx].setSelected(opened);
    }

    /**
     * Reads the access-point state through reflection, since the method is not called directly; a
     * result of 13 marks the control selected. Any reflection failure leaves the icon unchanged.
     */
    private void updateWifiAP() {
        try {

            Class<?> c = mWifiManager.getClass();
            Method m = c.getMethod("getWifiApState");
            int res = (Integer) m.invoke(mWifiManager);
            boolean enabled = false;
            if (res == 13) {
                enabled = true;
            }
            mIVCtrls[sWifiAPIdx].setSelected(enabled);

        } catch (Exception e) {
        }
    }

    private void updateAutoRotate() {
        boolean autoRotate = 1 == Settings.System.getInt(TheApp.sInst.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0);
        mIVCtrls[sAutoRotateIdx].setSelected(autoRotate);
    }

    @Override
    public void onClick(View v) {
        try {
            onClick(v.getId());
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Dispatches a control id to its action. Ids that match no branch do nothing.
     */
    public void onClick(int id) {
        if (com.brimerex.home.R.id.iv_ctrl10 == id) {
            Intent intent = new Intent();
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            PackageManager pm = TheApp.sInst.getPackageManager();
            List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            // The first activity that resolves for image capture is launched explicitly with
            // ACTION_MAIN. The intent below is started only when none resolves or that launch
            // throws.
            if (list != null && list.size() > 0) {
                ResolveInfo ri = list.get(0);
                try {
                    intent.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
                    intent.setAction(Intent.ACTION_MAIN);
                    startActivity(intent);
                    return;
                } catch (Exception e) {
                }
            }
            // Fallback launch with the image-capture action and the same flags; a failure here is
            // silently ignored.
            try {
                intent.setAction("android.media.action.IMAGE_CAPTURE");
                startActivity(intent);
            } catch (Exception e) {
            }
        } else if (com.brimerex.home.R.id.iv_ctrl2 == id) {
            // Candidate clock apps as parallel arrays of package and class names, tried in order.
            // idx counts failed attempts, so it reaches pkgs.length, here 2, only if every launch
            // threw, and only then is the toast shown.
            String[] pkgs = new String[] {
                    "com.android.deskclock", "com.sec.android.app.clockpackage"
            };
            String[] clz = new String[] {
                    "com.android.deskclock.DeskClock", "com.sec.android.app.clockpackage.ClockPackage"
            };
            Intent i = new Intent();
            int idx = 0;
            for (String s : pkgs) {
                try {
                    i.setClassName(pkgs[idx], clz[idx]);
                    startActivity(i);
                    break;
                } catch (Exception e) {
                }
                idx++;
            }
            if (idx >= pkgs.length) {
                BaseUtils.toast("无法启动时钟");
            }
        } else if (com.brimerex.home.R.id.iv_ctrl5 == id) {
            // Toggles mobile data through reflection on the connectivity manager's declared
            // methods. The icon is set to the new state before the setter is invoked, so if the
            // setter throws, the icon shows a state that was not applied. index sWifiAPIdx is
            // iv_ctrl5, the view whose id selects this branch.
            ConnectivityManager conMgr = (ConnectivityManager) TheApp.sInst.getSystemService(Context.CONNECTIVITY_SERVICE);
            try {
                Class<?> conMgrClass = Class.forName(conMgr.getClass().getName());
                Method setMobileDataEnabled = conMgrClass.getDeclaredMethod("setMobileDataEnabled",
                        boolean.class);
                Method getMoblieDataEnabled = conMgrClass.getDeclaredMethod("getMobileDataEnabled");
                setMobileDataEnabled.setAccessible(true);
                getMoblieDataEnabled.setAccessible(true);
                boolean enabled = (Boolean) getMoblieDataEnabled.invoke(conMgr);
                mIVCtrls[sWifiAPIdx].setSelected(! enabled);
                setMobileDataEnabled.invoke(conMgr, !enabled);
            } catch (Exception e) {
                LogUtils.LOGE(e);
            }
        } else if (com.brimerex.home.R.id.iv_ctrl3 == id) {
            // Without an adapter the user is asked through the system discoverability request;
            // otherwise the adapter is toggled and the icon updates later via the state-changed
            // broadcast.
            if (mBTAdapter == null) {
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
                startActivity(intent);
            } else {
                if(mBTAdapter.isEnabled()){
                    mBTAdapter.disable();
                }else{
                    mBTAdapter.enable();
                }
            }
        } else if (com.brimerex.home.R.id.iv_ctrl4 == id) {
            toggleFlash();
        } else if (com.brimerex.home.R.id.iv_ctrl1 == id) {
            try {
                Intent i = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Launched through the application context directly, so FLAG_ACTIVITY_NEW_TASK is
                // needed; a missing recorder app produces a toast.
                LauncherApplication.sInst.startActivity(i);
            } catch (Exception e) {
                BaseUtils.toast("没有录音机程序");
            }
        } else if (com.brimerex.home.R.id.iv_ctrl6 == id) {
            try {
                // A missing rotation setting throws here and leaves both the setting and the icon
                // unchanged.
                int val = Settings.System.getInt(TheApp.sInst.getContentResolver(),
                        Settings.System.ACCELEROMETER_ROTATION);
                if (val == 0) {
                    Settings.System.putInt(TheApp.sInst.getContentResolver(),
                            Settings.System.ACCELEROMETER_ROTATION, 1);
                } else {
                    Settings.System.putInt(TheApp.sInst.getContentResolver(),
                            Settings.System.ACCELEROMETER_ROTATION, 0);
                }
                updateAutoRotate();
            } catch (SettingNotFoundException e) {
                e.printStackTrace();
            }
        } else if (com.brimerex.home.R.id.iv_sound2 == id) {
            // The listener is detached so the programmatic setProgress calls below do not reach
            // onProgressChanged and set the volume or icon a second time.
            mSKSound.setOnSeekBarChangeListener(null);
            int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int mCurSound = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (mCurSound == 0) {
                mIVMute.setImageResource(R.drawable.button_mute_off);
                // Unmuting restores half the maximum volume, for example 7 when the maximum is 15,
                // rather than any earlier level.
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, max >> 1, 0);
                mSKSound.setProgress(max >> 1);
            } else {
                mSKSound.setProgress(0);
                mIVMute.setImageResource(R.drawable.button_mute_on);
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                mSKSound.setProgress(0);
            }
            mSKSound.setOnSeekBarChangeListener(this);
        } else if (com.brimerex.home.R.id.iv_light2 == id) {
            // Defaults to 1, the value of SCREEN_BRIGHTNESS_MODE_AUTOMATIC, so a failed read is
            // treated as automatic and the tap switches to manual.
            int mLightMode = 1;
            try {
                mLightMode = Settings.System.getInt(TheApp.sInst.getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS_MODE);
            } catch (Exception e) {
            }
            // Switching to manual reloads the stored brightness into the bar and enables it;
            // switching to automatic only disables the bar.
            if (mLightMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                Settings.System.putInt(TheApp.sInst.getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS_MODE,
                        Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                try {
                    mCurLight = Settings.System.getInt(TheApp.sInst.getContentResolver(),
                            Settings.System.SCREEN_BRIGHTNESS);
                    // The bar is still disabled at this point, but its listener is attached, so
                    // this writes the read brightness back to settings.
                    mSKLight.setProgress(mCurLight);
                    mSKLight.setEnabled(true);
                    mIVLight.setImageResource(R.drawable.button_autolight_off);
                } catch (SettingNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                mIVLight.setImageResource(R.drawable.button_autolight_on);
                mSKLight.setEnabled(false);
                Settings.System.putInt(TheApp.sInst.getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS_MODE,
                        Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
            }
        } else if (com.brimerex.home.R.id.iv_ctrl7 == id) { // 打开飞行模式设置
            Intent i = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
            try {
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            } catch (Exception e) {
            }
        } else if (com.brimerex.home.R.id.iv_ctrl8 == id) { // 打开GPS设置
            Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            try {
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            } catch (Exception e) {
            }
        } else if (com.brimerex.home.R.id.iv_ctrl9 == id) { // 切换Wifi
            // Only the enabled and disabled states are acted on; taps during enabling, disabling
            // or an unknown state are ignored. The icon and gallery update when the state-change
            // broadcast arrives.
            int wifi = mWifiManager.getWifiState();
            if (wifi == WifiManager.WIFI_STATE_ENABLED) {
                mWifiManager.setWifiEnabled(false);
            } else if (wifi == WifiManager.WIFI_STATE_DISABLED) {
                mWifiManager.setWifiEnabled(true);
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        LogUtils.LOGD("progress: " + progress);
        if(seekBar == mSKLight){
            Settings.System.putInt(TheApp.sInst.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS, progress);
        }else if(seekBar == mSKSound){
            int mCurSound = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // The icon shows muted at 0 and switches back to unmuted only when leaving a current
            // volume of 0; other changes keep the icon as is.
            if(progress == 0){
                mIVMute.setImageResource(R.drawable.button_mute_on);
            }else if(mCurSound == 0){
                mIVMute.setImageResource(R.drawable.button_mute_off);
            }
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * A non-null mCamera means the torch is on. The camera is held until the next click or
     * onDestroy releases it.
     */
    private void toggleFlash() {
        // Index sTouchIdx is iv_ctrl4, the control whose click calls this method.
        ImageView iv = mIVCtrls[sTouchIdx];
        // Releasing and clearing the camera turns the torch off; release errors are ignored so the
        // state always returns to off.
        if (mCamera != null) {
            try {
                mCamera.stopPreview();
                mCamera.release();
            } catch (Throwable ignore) {
            }
            iv.setImageResource(R.drawable.button_flashlight_normal);
            mCamera = null;
        } else {
            try {
                // If the camera cannot be opened, mCamera stays null and nothing on screen
                // changes.
                mCamera = Camera.open();
            } catch (Throwable ignore) {
            }
            if (mCamera != null) {
                Parameters param = mCamera.getParameters();
                String mode = param.getFlashMode();
                // A camera already in torch mode is treated as a torch that is already on: the
                // camera is released and the icon shows off.
                if (Camera.Parameters.FLASH_MODE_TORCH.equals(mode)) {
                    try {
                        mCamera.stopPreview();
                        mCamera.release();
                    } catch (Throwable ignore) {
                    }
                    mCamera = null;
                    iv.setImageResource(R.drawable.button_flashlight_normal);
                } else {
                    // The torch mode is applied by setting parameters and starting preview; the
                    // camera stays open to keep the light on.
                    param.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    mCamera.setParameters(param);
                    mCamera.startPreview();
                    iv.setImageResource(R.drawable.button_flashlight_on);
                }
            }
        }
    }
}
