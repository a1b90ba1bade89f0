/*
 * Accessibility service that watches notification-state events and keeps recent notifications from
 * a small set of apps in a shared six-slot list. Each accepted event becomes a NotificationInfo
 * and goes through addNotification. addNotification puts it in the next slot in round-robin order
 * and reports that slot to the subclass through onNotification, after which the screen is woken
 * briefly. Subclasses decide through acceptNotification whether events are taken at all. The
 * running instance is published in sInst, which also gates event handling, and the service starts
 * itself again when destroyed.
 */
package com.brimerex;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;

import com.brimerex.beans.NotificationInfo;
import com.brimerex.utils.LogUtils;

import java.util.LinkedList;
import java.util.List;

public abstract class BaseNotificationService extends AccessibilityService
{
    /**
     * Set in onCreate and cleared in onDestroy; while it is null, events are ignored and
     * onNotification is not called.
     */
    public static BaseNotificationService sInst;
    /**
     * Capacity of sNotificationList; slots are reused modulo this count.
     */
    public static final int sNotificationCount = 6;
    public static List<NotificationInfo> sNotificationList = new LinkedList<NotificationInfo>();
    /**
     * Number of notifications stored so far; it only grows, and taken modulo sNotificationCount it
     * gives the next slot.
     */
    public static int sNotificationIdx = 0;
    /**
     * Exact package names accepted in addition to packages whose names contain mail or phone.
     */
    private static final String[] sNotiPkgs = new String[]{"com.android.mms", "com.tencent.mm"};

    protected abstract boolean acceptNotification();

    protected abstract void onNotification(NotificationInfo info, int idx);

    @Override
    public boolean onUnbind(Intent intent)
    {
        LogUtils.d("unbind :" + intent);
        return super.onUnbind(intent);
    }

    @Override
    protected void onServiceConnected()
    {
        LogUtils.d("LockService connected1! ");
        super.onServiceConnected();
        // Subscribes only to notification-state changes; with a notificationTimeout of 100 ms,
        // events of this type are delivered at most once per 100 ms.
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        info.eventTypes = AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED;
        info.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
        info.flags = AccessibilityServiceInfo.DEFAULT;
        info.notificationTimeout = 100;
        setServiceInfo(info);
        LogUtils.d("LockService connected2! ");
    }

    @Override
    public void onCreate()
    {
        sInst = this;
        super.onCreate();
    }

    @Override
    public void onDestroy()
    {
        sInst = null;
        super.onDestroy();
        // Right after teardown, requests a fresh start of the same concrete class.
        startService(new Intent(this, getClass()));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // START_STICKY asks the system to recreate the service if its process is killed.
        return START_STICKY;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event)
    {
        if (sInst == null)
            return;
        if (event.getEventType() == AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED)
        {
            boolean recvNoti = acceptNotification();
            if (!recvNoti)
                return;
            String pkg = event.getPackageName().toString();
            if (pkg == null)
                return;
            Parcelable parcelable = event.getParcelableData();
            if (parcelable == null || !(parcelable instanceof Notification))
                return;
            Notification notification = (Notification) parcelable;
            // Any ongoing notification is skipped, whatever other flags it also has.
            if ((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0)
                return;
            PendingIntent pi = notification.contentIntent;
            // This is a substring match, so any package whose name contains mail or phone
            // qualifies (for example a.b.email); other packages must appear exactly in sNotiPkgs.
            boolean noti = pkg.indexOf("mail") >= 0 || pkg.indexOf("phone") >= 0;
            if (!noti)
            {
                for (String s : sNotiPkgs)
                {
                    if (s.equals(pkg))
                    {
                        noti = true;
                        break;
                    }
                }
            }
            if (!noti)
            {
                LogUtils.d("skip: " + pkg);
                return;
            }

            // The event's text parts are joined with a space after each one; for example, [Bob,
            // hi] gives "Bob hi ".
            StringBuffer buf = new StringBuffer();
            List<CharSequence> list = event.getText();
            for (CharSequence c : list)
            {
                buf.append(c.toString()).append(" ");
            }

            NotificationInfo info = new NotificationInfo();
            info.pkg = pkg;
            info.text = buf.toString();
            info.time = System.currentTimeMillis();
            // The content intent is stored with the entry, and addNotification compares it when
            // checking push duplicates.
            info.pi = pi;
            addNotification(info);
            try
            {
                PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
                // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired; releasing
                // it at once leaves the screen to its normal timeout.
                PowerManager.WakeLock lk = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
                        | PowerManager.ACQUIRE_CAUSES_WAKEUP, "zzw");
                lk.acquire();
                lk.release();
            }
            catch (Throwable e)
            {
                LogUtils.e(e);
            }
        }
    }

    @Override
    public void onInterrupt()
    {
        LogUtils.d("onInterrupt! ");
    }

    /**
     * Returns true only when the global accessibility switch reads 1 and serv appears, ignoring
     * case, in the colon-separated list of enabled services; for example, "a/.X:b/.Y" splits into
     * "a/.X" and "b/.Y". A missing setting counts as disabled, and TheApp.sInst supplies the
     * content resolver.
     */
    public static boolean isAccessbilityEnabled(String serv)
    {
        boolean enable = false;
        LogUtils.d("isAccessbilityEnabled, Service: " + serv);
        Context context = TheApp.sInst;
        int accessibilityEnabled = 0;
        try
        {
            accessibilityEnabled = Settings.Secure.getInt(context.getContentResolver(),
                    android.provider.Settings.Secure.ACCESSIBILITY_ENABLED);
        }
        catch (Settings.SettingNotFoundException e)
        {
        }
        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
        if (accessibilityEnabled == 1)
        {
            String settingValue = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null)
            {
                splitter.setString(settingValue);
                while (splitter.hasNext())
                {
                    String accessabilityService = splitter.next();
                    if (accessabilityService.equalsIgnoreCase(serv))
                    {
                        return true;
                    }
                }
            }
            else
            {
                return false;
            }
        }
        return enable;
    }

    /**
     * Static entry point that works without a running service: the entry is stored either way, and
     * the callback fires only when sInst is set.
     */
    public static void addNotification(NotificationInfo info)
    {
        // Push entries alone are screened: one is skipped if an entry with the same package, text
        // and content intent was stored less than 10 s ago, and one without a content intent is
        // dropped.
        if (info.type == NotificationInfo.NotiType.noti_push)
        {
            if(info != null && info.pi != null){
                for (NotificationInfo stored : sNotificationList)
                {
                    if (!stored.pkg.equals(info.pkg))
                        continue;
                    if (!stored.text.equals(info.text))
                        continue;
                    // Age is measured from the stored entry's time to now, not to info.time.
                    if (Math.abs(stored.time - System.currentTimeMillis()) >= 10000)
                        continue;
                    if (info.pi.equals(stored.pi))
                        return;
                }
            }
            else
            {
                // push notifications without an intent are dropped
                return;
            }
        }
        // Round-robin slot: with an empty list, the first entry goes to 0 and is appended; after
        // six entries the seventh gets 6%6=0, so slot 0 is removed and replaced, which keeps at
        // most six entries.
        int idx = sNotificationIdx % sNotificationCount;
        if (idx < sNotificationList.size())
        {
            sNotificationList.remove(idx);
        }
        else if (idx > sNotificationList.size())
        {
            // The list is public and may have been shortened elsewhere; if it is shorter than the
            // slot, the entry is appended and that index is reported instead.
            idx = sNotificationList.size();
        }
        sNotificationList.add(idx, info);
        sNotificationIdx++;

        if (sInst != null)
            sInst.onNotification(info, idx);
    }
}
