/*
 * Keeps the lock screen in step with the device: the service listens for screen on/off, power plug
 * and battery broadcasts from onCreate until onDestroy. Screen events record mScreenIsOn and,
 * unless unlock is set to none or a call is active, hand off to the subclass's showLockActivity.
 * On screen off they also refresh the wallpaper and blur and store the off time. Battery data
 * lands in the static sChargeInfo, which the lock page reads when LockActivity.updateCharge runs.
 * Notifications are accepted according to the show_noti preference and forwarded to the activity
 * when one exists.
 */
package com.brimerex.lock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;

import com.brimerex.BaseNotificationService;
import com.brimerex.TheApp;
import com.brimerex.beans.NotificationInfo;

public abstract class LockService extends BaseNotificationService {
    private static final String sActScreenOFF = Intent.ACTION_SCREEN_OFF;
    private static final String sActScreenON = Intent.ACTION_SCREEN_ON;

    public static ChargeInfo sChargeInfo = new ChargeInfo();
    public boolean mScreenIsOn = true;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after killing it, and onCreate then
        // registers the receivers again.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerComponent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterComponent();
    }

    private void registerComponent() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(sActScreenON);
        filter.addAction(sActScreenOFF);
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        registerReceiver(mBroadcastReceiver, filter);

        IntentFilter batteryFilter = new IntentFilter();
        batteryFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        // ACTION_BATTERY_CHANGED is sticky, so registering returns the last battery intent and
        // parseBattery gets the current state at once instead of waiting for the next change. The
        // same receiver is registered under two filters, and the single unregisterReceiver call
        // removes both.
        Intent batteryIntent = registerReceiver(mBroadcastReceiver, batteryFilter);
        parseBattery(batteryIntent);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String act = intent.getAction();
            boolean isOn = sActScreenON.equals(act);
            boolean isOff = sActScreenOFF.equals(act);
            if(isOn || isOff) {
                // Set before the early returns, so screen state is tracked even when locking is
                // off or a call is in progress.
                mScreenIsOn = isOn;
                Runnable task;

                // With no unlock method, the lock screen is not shown and no wallpaper or blur
                // work happens.
                if (SPUtils.get().getInt(SPUtils.SPKey.pass_type.name(), SPUtils.sSlideUnlock) == SPUtils.sNoneUnlock) return;

                TelephonyManager telephonyManager = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);

                // Any call state other than idle, ringing or off-hook, skips the lock screen.
                if (telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
                    return;
                }

                // With auto wallpaper on, the root background is cleared, getBackgroundBmp(true)
                // is called, and the root then gets the bitmap from getBackgroundBmp(false); every
                // access to the root is guarded because LockActivity.sInst may be null.
                task = new Runnable() {
                    public void run() {
                        boolean autoWallPaper = SPUtils.get().getBool(SPUtils.SPKey.auto_wall_paper.name(), true);
                        if (autoWallPaper) {
                            if (LockActivity.sInst != null) {
                                Utils.setBG(LockActivity.sInst.mRootView, null);
                            }
                            TheApp.sInst.getBackgroundBmp(true);
                            if (LockActivity.sInst != null) {
                                Utils.setBG(LockActivity.sInst.mRootView, TheApp.sInst.getBackgroundBmp(false));
                            }
                        } else {
                            if (LockActivity.sInst != null) {
                                Utils.setBG(LockActivity.sInst.mRootView, TheApp.sInst.getBackgroundBmp(false));
                            }
                        }
                        // True exactly when the blur manager is not prepared, whatever
                        // autoWallPaper is, so prepare() runs only while it reports not prepared.
                        if ((autoWallPaper || !BlurUtils.BlurManager.get().prepared()) && !BlurUtils.BlurManager.get().prepared()) {
                            BlurUtils.BlurManager.get().prepare();
                        }
                    }
                };
                // showLockActivity runs for both events; the wallpaper task runs synchronously
                // here only after the screen goes off, and the off time is stored after it.
                showLockActivity(isOn);
                if (isOff) {
                    task.run();
                    LockActivity.sLastScreenOffTime = System.currentTimeMillis();
                }
            }else if(Intent.ACTION_POWER_CONNECTED.equals(act)
                    || Intent.ACTION_POWER_DISCONNECTED.equals(act)
                    || Intent.ACTION_BATTERY_CHANGED.equals(act)
                    ) {
                // The plug broadcasts carry no battery extras, so the sticky battery state is read.
                parseBattery(Intent.ACTION_BATTERY_CHANGED.equals(act) ? intent
                        : context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)));
            }
        }
    };

    /**
     * A null intent, meaning no sticky battery state, changes nothing. Status FULL counts as
     * charging, so a plugged, full battery still shows the charge line.
     */
    private void parseBattery(Intent intent){
        if (intent != null) {
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            sChargeInfo.isCharging = (status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL);
            int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            // chartType is 1 for USB, 2 for AC and 0 for any other plug value, including the -1
            // default when unplugged.
            if (chargePlug == BatteryManager.BATTERY_PLUGGED_USB) {
                sChargeInfo.chartType = 1;
            } else if (chargePlug == BatteryManager.BATTERY_PLUGGED_AC) {
                sChargeInfo.chartType = 2;
            } else {
                sChargeInfo.chartType = 0;
            }
            int level = intent.getIntExtra("level", -1);
            int scale = intent.getIntExtra("scale", -1);
            // Integer percent of level over scale: level 57 of 100 gives 57, and level 3 of 7
            // gives 300 / 7 = 42.
            sChargeInfo.chargeProgress = (level * 100) / scale;
            if(LockActivity.sInst != null){
                LockActivity.sInst.updateCharge();
            }
        }
    }
    private void unregisterComponent() {
        // Nulling the field makes a second call skip unregisterReceiver.
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
    }

    @Override
    protected boolean acceptNotification() {
        return SPUtils.get().getBool(SPUtils.SPKey.show_noti.name(), true);
    }

    @Override
    protected void onNotification(NotificationInfo info, int pos) {
        if(LockActivity.sInst != null){
            LockActivity.sInst.updateNotifications(pos);
        }
    }

    /**
     * Implemented by subclasses; receives true on screen on and false on screen off.
     */
    protected abstract void showLockActivity(final boolean isOn);

    /**
     * One shared instance, written by parseBattery and read by LockNotiPage.updateCharge; the
     * fields are package-private.
     */
    public static class ChargeInfo{
        int chartType;
        boolean isCharging = false;
        int chargeProgress;
    }
}
