/*
 * Covers the lock screen from the service that opens it to the unlock paths. Every test gets a
 * freshly created ZhiweiLockService and reset static notification state. screenOff sends the
 * screen-off broadcast, runs the looper, takes the first started activity that is not a home
 * intent, checks it is ZhiweiLockActivity and builds it fully, keeping its controller in lock so
 * tearDown can destroy it before the service. Tests then set SPUtils keys, send battery
 * broadcasts, hand accessibility events straight to the service or dispatch touches and clicks,
 * and read views, started intents and isFinishing.
 */
package com.brimerex.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.launcher3.Launcher;
import com.android.launcher3.LockApp;
import com.android.launcher3.lock.ZhiweiLockService;
import com.android.launcher3.zchd.ZhiweiLockActivity;
import com.brimerex.BaseNotificationService;
import com.baidu.location.LocationClient;
import com.baidu.telematics.WeatherServer;
import com.brimerex.R;
import com.brimerex.StandIns;
import com.brimerex.TheApp;
import com.brimerex.lock.guesture.GestureLockView;
import com.brimerex.utils.Lunar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

/**
 * The lock screen as the app joins it: the started ZhiweiLockService, a screen-off broadcast and
 * the ZhiweiLockActivity it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    private Application app;
    private ServiceController<ZhiweiLockService> service;
    /**
     * Null until screenOff runs, and only then does tearDown have an activity to destroy.
     */
    private ActivityController<ZhiweiLockActivity> lock;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // the home screen lives; else the lock hands over to it (see launcherNotRunning). A
        // Launcher that an earlier test left undestroyed is no longer on screen.
        LockApp.sLauncherRunning = true;
        Launcher.sInst = null;
        // These statics outlive a test, so rows left by an earlier test are cleared before the
        // service is created.
        BaseNotificationService.sNotificationList.clear();
        BaseNotificationService.sNotificationIdx = 0;
        // Only create() is called, which is enough for the tests to hand it accessibility events
        // and for screen-off broadcasts to start the lock activity.
        service = Robolectric.buildService(ZhiweiLockService.class).create();
    }

    @After
    public void tearDown() {
        // The lock activity is taken down before the service that started it, and the launcher
        // flag is reset for the next test.
        if (lock != null) {
            lock.pause().stop().destroy();
        }
        service.destroy();
        LockApp.sLauncherRunning = false;
    }

    /**
     * Drains started activities, dropping those with CATEGORY_HOME; returns null once the queue is
     * empty, and every intent it reads is consumed.
     */
    private Intent nextActivity() {
        Intent i;
        while ((i = shadowOf(app).getNextStartedActivity()) != null) {
            if (!i.hasCategory(Intent.CATEGORY_HOME)) {
                return i;
            }
        }
        return null;
    }

    /**
     * Advances the main looper's clock by ms and runs tasks due by then; idle(0) runs only what is
     * already due, such as a delivered broadcast.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private ZhiweiLockActivity screenOff() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(0);
        Intent i = nextActivity();
        assertEquals(ZhiweiLockActivity.class.getName(), i.getComponent().getClassName());
        lock = Robolectric.buildActivity(ZhiweiLockActivity.class, i).setup();
        return lock.get();
    }

    /**
     * A TextView whose text is null reads as "", so assertions can compare against the empty
     * string.
     */
    private String text(Activity a, int id) {
        CharSequence s = ((TextView) a.findViewById(id)).getText();
        return s == null ? "" : s.toString();
    }

    @Test
    public void appStartsServiceAndScreenOffShowsClock() throws Exception {
        // Walks the services started so far until the lock service appears, proving the app starts
        // it without a test doing so.
        Intent s = shadowOf(app).getNextStartedService();
        while (!ZhiweiLockService.class.getName().equals(s.getComponent().getClassName())) {
            s = shadowOf(app).getNextStartedService();
        }
        ZhiweiLockActivity a = screenOff();
        assertSame(a, LockActivity.sInst);
        Calendar c = Calendar.getInstance();
        // At 09:05 this gives "0905", so the four images must come from drawables time0, time9,
        // time0 and time5, looked up by name through reflection on R.drawable.
        String hhmm = String.format("%02d%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
        int[] ids = {R.id.iv_time1, R.id.iv_time2, R.id.iv_time3, R.id.iv_time4};
        for (int i = 0; i < 4; i++) {
            int res = R.drawable.class.getField("time" + hhmm.charAt(i)).getInt(null);
            ImageView iv = (ImageView) a.findViewById(ids[i]);
            assertEquals(res, shadowOf(iv.getDrawable()).getCreatedFromResId());
        }
        // Compares against a formatter built with the test's default locale and the current time.
        assertEquals(new SimpleDateFormat("yyyy/MM/dd EEEE a").format(new Date()), text(a, R.id.tv_time2));
        // The root view must get a background as soon as the activity is set up.
        assertNotNull(a.findViewById(R.id.root).getBackground());
    }

    @Test
    @Config(qualifiers = "ar")
    public void clockDrawsInALocaleWithItsOwnDigits() {
        // Under the ar qualifier the fourth clock image must still get a drawable.
        ZhiweiLockActivity a = screenOff();
        assertNotNull(((ImageView) a.findViewById(R.id.iv_time4)).getDrawable());
    }

    @Test
    public void noSimOffersEmergencyCall() {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // With no SIM the no-SIM line shows, and the tel button must start the emergency dialer
        // and finish the lock.
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        ZhiweiLockActivity a = screenOff();
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_sim).getVisibility());
        a.findViewById(R.id.tv_tel).performClick();
        assertEquals("com.android.phone.EmergencyDialer", nextActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void leftLinesFollowShowLeftType() {
        // One activity is reused for the lunar, custom and weather modes, each read after
        // updateTime; the none mode is checked on a fresh activity, so the first one is destroyed
        // by hand and screenOff stores the new controller in lock for tearDown.
        SPUtils sp = SPUtils.get();
        sp.setInt(SPUtils.SPKey.show_left_type.name(), SPUtils.sShowLunar);
        ZhiweiLockActivity a = screenOff();
        Lunar l = new Lunar(System.currentTimeMillis());
        assertEquals(l.getLunarMonthString() + "月" + l.getLunarDayString() + "日", text(a, R.id.tv_time_lunar));
        assertEquals(l.getTermString(), text(a, R.id.tv_time_lunar2));

        sp.setInt(SPUtils.SPKey.show_left_type.name(), SPUtils.sShowCustomize);
        // The 11-character string splits as its first 7 characters on the first line and the
        // remaining 4 on the second, as the next asserts show.
        sp.setString(SPUtils.SPKey.customize_string.name(), "今天也要好好加油哦朋友");
        a.updateTime();
        assertEquals("今天也要好好加", text(a, R.id.tv_time_lunar));
        assertEquals("油哦朋友", text(a, R.id.tv_time_lunar2));

        sp.setInt(SPUtils.SPKey.show_left_type.name(), SPUtils.sShowWeather);
        a.updateTime();
        // Before any weather is known the first line is empty and the second shows
        // getting_weather.
        assertEquals("", text(a, R.id.tv_time_lunar));
        assertEquals(app.getString(R.string.getting_weather), text(a, R.id.tv_time_lunar2));

        lock.pause().stop().destroy();
        sp.setInt(SPUtils.SPKey.show_left_type.name(), SPUtils.sShowNone);
        a = screenOff();
        assertEquals(View.INVISIBLE, a.findViewById(R.id.tv_time_lunar).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.tv_time_lunar2).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.view_top_line).getVisibility());
    }

    @Test
    public void weatherLinesShowCityAndWeatherOnceKnown() throws Exception {
        // Starts the providers, the weather server and the location source afresh, then stores one
        // city's weather and a fix in that city.
        StandIns.setUp();
        WeatherServer.put("北京市", 80, "晴转多云", "22 ~ 12℃");
        LocationClient.setFix(39.915, 116.404, "北京市");
        SPUtils.get().setInt(SPUtils.SPKey.show_left_type.name(), SPUtils.sShowWeather);
        ZhiweiLockActivity a = screenOff();
        // Weather arrives asynchronously; waitFor runs the looper for up to 10 s until the first
        // line has text, then city and weather lines are checked, with the weather and its range
        // joined by one space.
        StandIns.waitFor(() -> text(a, R.id.tv_time_lunar).length() > 0);
        assertEquals("北京市", text(a, R.id.tv_time_lunar));
        assertEquals("晴转多云 22 ~ 12℃", text(a, R.id.tv_time_lunar2));
    }

    /**
     * Sent as a sticky broadcast with scale 100, so level reads directly as a percentage and the
     * last state stays available to later receivers; idle(0) delivers it.
     */
    private void battery(int status, int level) {
        Intent i = new Intent(Intent.ACTION_BATTERY_CHANGED);
        i.putExtra(BatteryManager.EXTRA_STATUS, status);
        i.putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC);
        i.putExtra(BatteryManager.EXTRA_LEVEL, level);
        i.putExtra(BatteryManager.EXTRA_SCALE, 100);
        app.sendStickyBroadcast(i);
        idle(0);
    }

    @Test
    public void chargeLineFollowsBattery() {
        ZhiweiLockActivity a = screenOff();
        battery(BatteryManager.BATTERY_STATUS_CHARGING, 57);
        // Charging at 57 shows the percentage line, full shows fmt_charge_progress3, and
        // discharging clears the line.
        assertEquals("正在充电 57%", text(a, R.id.tv_charge));
        battery(BatteryManager.BATTERY_STATUS_FULL, 100);
        assertEquals(app.getString(R.string.fmt_charge_progress3), text(a, R.id.tv_charge));
        battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 80);
        assertEquals("", text(a, R.id.tv_charge));
    }

    @Test
    public void plugBroadcastKeepsTheChargeLine() {
        ZhiweiLockActivity a = screenOff();
        battery(BatteryManager.BATTERY_STATUS_CHARGING, 57);
        // ACTION_POWER_CONNECTED carries no level, so the line must keep the 57% taken from the
        // sticky battery state.
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle(0);
        assertEquals("正在充电 57%", text(a, R.id.tv_charge));
    }

    /**
     * Builds a notification-state event whose parcelable data is a Notification holding pi and
     * whose text list holds texts in order, then calls the service's handler directly.
     */
    private void notify(String pkg, PendingIntent pi, String... texts) {
        Notification n = new Notification();
        n.contentIntent = pi;
        AccessibilityEvent e = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
        e.setPackageName(pkg);
        e.setParcelableData(n);
        for (String t : texts) {
            e.getText().add(t);
        }
        service.get().onAccessibilityEvent(e);
    }

    @Test
    public void notificationEventsBecomeRowsAndTapSendsTheirIntent() {
        // Only a package installed with a label becomes a row; the event from a package that is
        // not installed leaves the list empty.
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        wx.applicationInfo = new android.content.pm.ApplicationInfo();
        wx.applicationInfo.packageName = wx.packageName;
        wx.applicationInfo.nonLocalizedLabel = "微信";
        shadowOf(app.getPackageManager()).installPackage(wx);
        ZhiweiLockActivity a = screenOff();
        assertEquals(View.INVISIBLE, a.findViewById(R.id.scroll_view).getVisibility());

        PendingIntent pi = PendingIntent.getActivity(app, 1, new Intent("test.OPEN_CHAT"), PendingIntent.FLAG_IMMUTABLE);
        notify("com.example.game", pi, "skip");
        assertEquals(0, BaseNotificationService.sNotificationList.size());
        notify("com.tencent.mm", pi, "张三", "晚上吃饭吗");
        assertEquals(View.VISIBLE, a.findViewById(R.id.scroll_view).getVisibility());
        View row = a.findViewById(R.id.noti_container0);
        assertEquals("微信", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        // The row's content joins the event texts, each followed by one space, and the title is
        // the package's label.
        assertEquals("张三 晚上吃饭吗 ", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());

        // Tapping a row sends its contentIntent, finishes the lock and empties the notification
        // list.
        row.performClick();
        assertEquals("test.OPEN_CHAT", nextActivity().getAction());
        assertTrue(a.isFinishing());
        assertEquals(0, BaseNotificationService.sNotificationList.size());
    }

    @Test
    public void tapOnTheSixthRowSendsItsIntent() {
        ZhiweiLockActivity a = screenOff();
        for (int i = 0; i < 6; i++) {
            // Request codes 0 to 5 and distinct actions keep the six PendingIntents apart, so
            // noti_container5, the sixth row, must carry test.OPEN5.
            notify("com.android.mms", PendingIntent.getActivity(app, i, new Intent("test.OPEN" + i), PendingIntent.FLAG_IMMUTABLE), "短信" + i);
        }
        a.findViewById(R.id.noti_container5).performClick();
        assertEquals("test.OPEN5", nextActivity().getAction());
        assertTrue(a.isFinishing());
    }

    @Test
    public void accessibilityOffShowsTipRow() throws Exception {
        // the tip shows once an hour per process; other tests of this JVM may have shown it
        java.lang.reflect.Field f = LockActivity.class.getDeclaredField("mLastShowTipTime");
        f.setAccessible(true);
        f.setLong(null, 0);
        ZhiweiLockActivity a = screenOff();
        // 2100 ms lets the delayed tip task run before row 0 is read.
        idle(2100);
        View row = a.findViewById(R.id.noti_container0);
        assertEquals(app.getString(R.string.tip_service_not_connected),
                ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
    }

    @Test
    public void slideToEmptySidePageUnlocks() {
        ZhiweiLockActivity a = screenOff();
        // Moving to page 0 alone must finish the lock.
        a.mViewPager.setCurrentItem(0);
        assertTrue(a.isFinishing());
    }

    @Test
    public void backFromThePinPageResumesTheNotificationPage() {
        // With pin unlock the pager holds a pin page at index 2; the left arrow shows there and is
        // GONE again back on page 1.
        SPUtils.get().setInt(SPUtils.SPKey.pass_type.name(), SPUtils.sPassUnlock);
        ZhiweiLockActivity a = screenOff();
        a.mViewPager.setCurrentItem(2);
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_left_arrow).getVisibility());
        a.mViewPager.setCurrentItem(1);
        assertEquals(View.GONE, a.findViewById(R.id.iv_left_arrow).getVisibility());
    }

    private void press(View pad, int... ids) {
        for (int id : ids) {
            pad.findViewById(id).performClick();
        }
    }

    @Test
    public void pinUnlocksOnlyWithStoredPin() {
        SPUtils.get().setInt(SPUtils.SPKey.pass_type.name(), SPUtils.sPassUnlock);
        SPUtils.get().setString(SPUtils.SPKey.pass_string.name(), "1234");
        ZhiweiLockActivity a = screenOff();
        a.findViewById(R.id.tv_camera).performClick();
        assertEquals(2, a.mViewPager.getCurrentItem());
        // The whole pager is searched, so findViewById reaches the pad's buttons on the pin page.
        View pad = a.mViewPager;
        press(pad, R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_5);
        assertEquals(app.getString(R.string.tip_pass_err), ((TextView) pad.findViewById(R.id.tv_tip)).getText().toString());
        assertFalse(a.isFinishing());
        // 返回 takes back the last digit
        press(pad, R.id.tv_1, R.id.tv_2, R.id.tv_5, R.id.tv_back, R.id.tv_3, R.id.tv_4);
        assertTrue(a.isFinishing());
    }

    /**
     * Returns the first GestureLockView in a depth-first walk, or null if the tree has none.
     */
    private static GestureLockView findGesture(View v) {
        if (v instanceof GestureLockView) {
            return (GestureLockView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                GestureLockView g = findGesture(((ViewGroup) v).getChildAt(i));
                if (g != null) {
                    return g;
                }
            }
        }
        return null;
    }

    /** Traces the cells (row * 3 + column) of the view's evenly split centred square. */
    private static void trace(GestureLockView g, int... cells) {
        // On a 300×300 view side is 100 and x0 = y0 = 0, so cell 5 (row 1, column 2) is touched at
        // (250, 150); a wider view centres the square horizontally.
        float side = Math.min(g.getWidth(), g.getHeight()) / 3f;
        float x0 = (g.getWidth() - side * 3) / 2, y0 = (g.getHeight() - side * 3) / 2;
        for (int i = 0; i < cells.length; i++) {
            float x = x0 + side * (cells[i] % 3 + 0.5f), y = y0 + side * (cells[i] / 3 + 0.5f);
            // DOWN on the first cell, MOVE on each later one and UP at the last point, with event
            // time i ms; a single cell gives just DOWN then UP.
            g.dispatchTouchEvent(MotionEvent.obtain(0, i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            if (i == cells.length - 1) {
                g.dispatchTouchEvent(MotionEvent.obtain(0, i, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    @Test
    public void patternUnlocksOnlyWithStoredPattern() {
        // the pattern as the view reports it, stored as the setup screen would
        GestureLockView probe = new GestureLockView(app);
        probe.layout(0, 0, 300, 300);
        final String[] got = new String[1];
        probe.setOnGestureFinishListener(new GestureLockView.OnGestureFinishListener() {
            @Override
            public void OnGestureFinish(String result) {
                got[0] = result;
            }
        });
        trace(probe, 0, 4, 8, 5);
        SPUtils.get().setInt(SPUtils.SPKey.pass_type.name(), SPUtils.sGestureUnlock);
        SPUtils.get().setString(SPUtils.SPKey.pass_string.name(), got[0]);

        ZhiweiLockActivity a = screenOff();
        GestureLockView g = findGesture(a.mViewPager);
        assertTrue(g.getWidth() > 0);
        trace(g, 0, 1, 2, 5);
        // The wrong pattern must leave the lock open; after 300 ms the pager must be enabled again
        // before the stored pattern is traced and must finish the activity.
        idle(300);
        assertFalse(a.isFinishing());
        assertTrue(a.mViewPager.isEnabled());
        trace(g, 0, 4, 8, 5);
        assertTrue(a.isFinishing());
    }

    @Test
    public void noLockWithPassTypeNone() {
        // With pass type none a screen-off starts no lock activity, and one built directly with
        // screenOn false finishes in create and leaves LockActivity.sInst null.
        SPUtils.get().setInt(SPUtils.SPKey.pass_type.name(), SPUtils.sNoneUnlock);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(0);
        assertNull(nextActivity());
        Intent i = new Intent(app, ZhiweiLockActivity.class).putExtra("screenOn", false);
        ZhiweiLockActivity a = Robolectric.buildActivity(ZhiweiLockActivity.class, i).create().get();
        assertTrue(a.isFinishing());
        assertNull(LockActivity.sInst);
    }

    @Test
    public void launcherNotRunningIsStartedInstead() {
        // With the launcher flag false the lock activity finishes in create and starts Launcher in
        // its place.
        LockApp.sLauncherRunning = false;
        Intent i = new Intent(app, ZhiweiLockActivity.class).putExtra("screenOn", false);
        ZhiweiLockActivity a = Robolectric.buildActivity(ZhiweiLockActivity.class, i).create().get();
        assertTrue(a.isFinishing());
        assertEquals(Launcher.class.getName(), nextActivity().getComponent().getClassName());
    }

    /**
     * Assumes the root background is a BitmapDrawable; the cast fails the test otherwise.
     */
    private Bitmap background(Activity a) {
        return ((BitmapDrawable) a.findViewById(R.id.root).getBackground()).getBitmap();
    }

    @Test
    public void touchFadesBlurredBackgroundInAndLiftTakesItBack() {
        ZhiweiLockActivity a = screenOff();
        // The lock shows the exact unblurred bitmap object at first; after a DOWN and 500 ms it
        // shows one less than a fifth as wide, and after an UP and another 500 ms the first object
        // again.
        Bitmap clear = TheApp.sInst.getBackgroundBmp(false);
        assertSame(clear, background(a));
        a.mViewPager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        idle(500);
        assertTrue(background(a).getWidth() < clear.getWidth() / 5);
        a.mViewPager.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 100, 100, 0));
        idle(500);
        assertSame(clear, background(a));
    }

    @Test
    public void lunarDatesAndTerms() {
        // One Calendar is reused and set to noon each time, keeping the instant well inside that
        // local day; each expected month, day and term string is fixed for its date, and a date
        // with no term gives "".
        Calendar c = Calendar.getInstance();
        c.set(2024, Calendar.FEBRUARY, 10, 12, 0);
        Lunar l = new Lunar(c.getTimeInMillis());
        assertEquals("正初一", l.getLunarMonthString() + l.getLunarDayString());
        assertEquals("", l.getTermString());
        c.set(2023, Calendar.MARCH, 22, 12, 0);
        assertEquals("闰二", new Lunar(c.getTimeInMillis()).getLunarMonthString());
        c.set(2024, Calendar.FEBRUARY, 4, 12, 0);
        assertEquals("立春", new Lunar(c.getTimeInMillis()).getTermString());
        c.set(2024, Calendar.MARCH, 20, 12, 0);
        assertEquals("春分", new Lunar(c.getTimeInMillis()).getTermString());
        c.set(2024, Calendar.DECEMBER, 21, 12, 0);
        l = new Lunar(c.getTimeInMillis());
        assertEquals("冬至", l.getTermString());
        assertEquals("冬廿一", l.getLunarMonthString() + l.getLunarDayString());
    }
}
