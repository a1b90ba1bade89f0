/*
 * Robolectric tests for the launcher's weather widget and its calls-and-SMS list widget. Each test
 * runs StandIns.setUp and starts a Launcher. It then seeds the weather server, location fix,
 * contacts, call log or SMS rows through static helpers and builds a ZhiweiWeatherObject or
 * ZhiweiNotiObject. StandIns.waitFor polls until the widget's views have loaded, and only then
 * does the test assert on text, started intents or provider row counts. The last tests drive the
 * desktop's widget with raw touch events on the Workspace, using LauncherTest.touch and
 * LauncherTest.widget.
 */
package com.android.launcher3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.telematics.WeatherServer;
import com.brimerex.StandIns;
import com.brimerex.TheApp;
import com.brimerex.home.R;
import com.brimerex.utils.WeatherManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeWidgetsTest {
    private Launcher mLauncher;

    @Before
    public void setUp() throws Exception {
        // StandIns.setUp runs before the Launcher is built, so the activity starts against
        // whatever state it prepares.
        StandIns.setUp();
        mLauncher = Robolectric.buildActivity(Launcher.class).setup().get();
    }

    /**
     * Reads a TextView's text as a String. It throws ClassCastException if the id is not a
     * TextView and NullPointerException if the view lacks that id.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void weatherWidgetShowsTheFixedCitysWeatherAndTheLockLineHasIt() throws Exception {
        // The server entry and the location fix carry the same place name, and tv_city is expected
        // to show it without its last character (北京市 becomes 北京).
        WeatherServer.put("北京市", 80, "雷阵雨", "22 ~ 12℃");
        LocationClient.setFix(39.915, 116.404, "北京市");
        View v = new ZhiweiWeatherObject(mLauncher).getMainView();
        // The widget's text is not yet set when the view is returned, so the test polls until the
        // city appears rather than asserting at once.
        StandIns.waitFor(() -> text(v, R.id.tv_city).length() > 0);
        assertEquals("北京", text(v, R.id.tv_city));
        // tv_temp joins the range and the pm2.5 number: "22 ~ 12℃" and 80 give "22 ~ 12℃ pm2.5
        // 80".
        assertEquals("22 ~ 12℃ pm2.5 80", text(v, R.id.tv_temp));
        assertEquals("雷阵雨", text(v, R.id.tv_weather));
        // 雷 is looked for before 雨
        ImageView icon = v.findViewById(R.id.iv_weather);
        assertEquals(R.drawable.wea_leiyu, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // the lock screen's type-2 lines
        WeatherManager.WeatherInfo wi = WeatherManager.get().getInfo();
        assertEquals("北京市", wi.desp1);
        assertEquals("雷阵雨 22 ~ 12℃", wi.desp2);
    }

    @Test
    public void noFixLocatesAgainAndAnUnknownPlaceWaitsUntilTheServiceKnowsIt() throws Exception {
        ZhiweiWeatherObject w = new ZhiweiWeatherObject(mLauncher);
        View v = w.getMainView();
        // Drains the main looper so the first lookup, made before any fix exists, has finished
        // before the fix is set.
        shadowOf(Looper.getMainLooper()).idle();
        LocationClient.setFix(29.65, 91.13, "拉萨市");
        w.onResume();
        // A real sleep followed by a looper drain gives the lookup time to finish. The server has
        // no entry for this place yet, so nothing is shown and WeatherManager has no info.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", text(v, R.id.tv_city));
        assertNull(WeatherManager.get().getInfo());
        WeatherServer.put("拉萨市", 60, "大雾", "5 ~ -3℃");
        // A second onResume retries the lookup once the server knows the place.
        w.onResume();
        StandIns.waitFor(() -> text(v, R.id.tv_temp).length() > 0);
        assertEquals("5 ~ -3℃ pm2.5 60", text(v, R.id.tv_temp));
    }

    @Test
    public void weatherTextLongerThanOneReadComesWhole() throws Exception {
        // 5 characters repeated 80 times gives 400 characters, so the text must be gathered in
        // full and not cut at the first read.
        String w = "小雨转中雨".repeat(80);
        WeatherServer.put("北京市", 80, w, "22 ~ 12℃");
        LocationClient.setFix(39.915, 116.404, "北京市");
        View v = new ZhiweiWeatherObject(mLauncher).getMainView();
        StandIns.waitFor(() -> text(v, R.id.tv_city).length() > 0);
        assertEquals(w, text(v, R.id.tv_weather));
    }

    @Test
    public void callsAndMessagesShowNewestFirstWithNamesAndTheirButtonsOpenMessagingAndTheDialer() throws Exception {
        // Times are relative to now so the order is fixed: received SMS at -0.5 h, missed call at
        // -1 h, outgoing call at -2 h, sent SMS at -3 h, incoming call at -5 h. Four rows are
        // expected, and the incoming call is not among them.
        long now = System.currentTimeMillis();
        // The contact's number has dashes while the call and SMS numbers do not, yet the rows show
        // the contact's name, so the match ignores the dashes.
        StandIns.contact("张三", "138-0000-0001");
        StandIns.call("13800000001", CallLog.Calls.INCOMING_TYPE, now - 5 * 3600000);
        StandIns.call("13800000001", CallLog.Calls.MISSED_TYPE, now - 3600000);
        StandIns.call("10086", CallLog.Calls.OUTGOING_TYPE, now - 2 * 3600000);
        // The third argument is 1 for this row and 2 for the next, in line with the received and
        // sent titles expected below.
        StandIns.sms("13800000001", "晚上吃饭", 1, 0, now - 1800000);
        StandIns.sms("10010", "余额", 2, 1, now - 3 * 3600000);
        ZhiweiNotiObject noti = new ZhiweiNotiObject(mLauncher);
        ListView lv = noti.getMainView().findViewById(R.id.listview);
        StandIns.waitFor(() -> lv.getAdapter().getCount() == 4);
        // Expected title and content per row, newest first. For calls the title is the call type
        // and the content is the name or number. For SMS the title carries the name or number and
        // the content is the body.
        String[][] rows = { { "接收短信: 张三", "晚上吃饭" }, { "未接", "张三" }, { "去电", "10086" }, { "发送短信: 10010", "余额" } };
        for (int i = 0; i < rows.length; i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            assertEquals(rows[i][0], text(row, R.id.tv_title));
            assertEquals(rows[i][1], text(row, R.id.tv_content));
        }
        // Row 1 is the missed call. Its buttons use the bare number from the call log, not the
        // contact's dashed one.
        View row = lv.getAdapter().getView(1, null, lv);
        row.findViewById(R.id.iv_sms).performClick();
        // The intents are read from the shadow of TheApp.sInst, the application, not from the
        // Launcher.
        assertEquals(Uri.parse("smsto:13800000001"), shadowOf(TheApp.sInst).getNextStartedActivity().getData());
        row.findViewById(R.id.iv_call).performClick();
        Intent dial = shadowOf(TheApp.sInst).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:13800000001"), dial.getData());

        // An SMS that arrives while the widget is showing must reach the list, at the top, without
        // the widget being rebuilt.
        StandIns.sms("95588", "验证码 1234", 1, 0, System.currentTimeMillis());
        StandIns.waitFor(() -> lv.getAdapter().getCount() == 5);
        assertEquals("接收短信: 95588", text(lv.getAdapter().getView(0, null, lv), R.id.tv_title));
    }

    @Test
    public void swipedRowsLeaveTheirProvidersForGood() throws Exception {
        long now = System.currentTimeMillis();
        StandIns.sms("10010", "余额", 1, 1, now - 3600000);
        StandIns.call("10086", CallLog.Calls.OUTGOING_TYPE, now - 2 * 3600000);
        ZhiweiNotiObject noti = new ZhiweiNotiObject(mLauncher);
        mLauncher.setContentView(noti.getMainView());
        ListView lv = noti.getMainView().findViewById(R.id.listview);
        // The SMS (1 h old) is row 0 ahead of the call (2 h old), so swiping row 0 twice empties
        // the SMS provider first and then the call log.
        Uri[] providers = { Uri.parse("content://sms"), CallLog.Calls.CONTENT_URI };
        for (int i = 0; i < providers.length; i++) {
            Uri provider = providers[i];
            // Rows expected before this swipe: 2 on the first pass, then 1.
            int rows = providers.length - i;
            StandIns.waitFor(() -> lv.getChildCount() == rows);
            noti.onSwipeToDelete((ZhiweiNotiObject.ViewHolder) lv.getChildAt(0).getTag());
            // Advances the main looper a second so work posted by the swipe can run before the
            // provider count is polled.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            StandIns.waitFor(() -> StandIns.count(provider, null) == 0);
        }
        // After both deletions a new SMS is the only row, so the removed rows do not come back
        // when the list reloads.
        StandIns.sms("95588", "验证码 1234", 1, 0, now);
        StandIns.waitFor(() -> lv.getAdapter().getCount() == 1);
        assertEquals("接收短信: 95588", text(lv.getAdapter().getView(0, null, lv), R.id.tv_title));
    }

    @Test
    public void aLongPressInTheCallsAndSMSListPicksTheWidgetUpAndLettingGoDropsIt() {
        // A long press on the list must pick up the whole widget. After 600 ms the delete target
        // shows; on release it hides and the widget is back to full alpha.
        Workspace ws = mLauncher.getWorkspace();
        View noti = LauncherTest.widget(mLauncher, ZhiweiUtils.sZhiweiNoti);
        float x = ws.getWidth() / 2f;
        float y = noti.getTop() + noti.findViewById(R.id.listview).getTop() + 10;
        LauncherTest.touch(ws, MotionEvent.ACTION_DOWN, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.VISIBLE, mLauncher.findViewById(R.id.delete_target_text).getVisibility());
        LauncherTest.touch(ws, MotionEvent.ACTION_UP, x, y);
        assertEquals(View.INVISIBLE, mLauncher.findViewById(R.id.delete_target_text).getVisibility());
        assertEquals(1f, noti.getAlpha(), 0f);
    }

    /** A left swipe by touch from the middle of the desktop's row at y, dx pixels long. */
    private static void swipe(Workspace ws, float y, float dx) {
        // Two 3 px moves come first, then the full distance, then release at the end point, all at
        // the same y.
        float x = ws.getWidth() / 2f;
        LauncherTest.touch(ws, MotionEvent.ACTION_DOWN, x, y);
        LauncherTest.touch(ws, MotionEvent.ACTION_MOVE, x - 3, y);
        LauncherTest.touch(ws, MotionEvent.ACTION_MOVE, x - 6, y);
        LauncherTest.touch(ws, MotionEvent.ACTION_MOVE, x - dx, y);
        LauncherTest.touch(ws, MotionEvent.ACTION_UP, x - dx, y);
    }

    @Test
    public void aRowOfTheDesktopsWidgetSwipedPastHalfLeavesItsProviderAndAShortSwipeKeepsIt() throws Exception {
        long now = System.currentTimeMillis();
        StandIns.sms("10010", "余额", 1, 1, now - 3600000);
        StandIns.call("10086", CallLog.Calls.OUTGOING_TYPE, now - 2 * 3600000);
        Workspace ws = mLauncher.getWorkspace();
        View noti = LauncherTest.widget(mLauncher, ZhiweiUtils.sZhiweiNoti);
        ListView lv = noti.findViewById(R.id.listview);
        StandIns.waitFor(() -> lv.getChildCount() == 2);
        View row = lv.getChildAt(0);
        // Vertical middle of row 0 in Workspace coordinates, found by adding the tops of the
        // widget, the list and the row.
        float y = noti.getTop() + lv.getTop() + row.getTop() + row.getHeight() / 2f;
        // the limit is half of a quarter of the width
        swipe(ws, y, ws.getWidth() / 16f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // With a width of 480 the limit is 60 px and this swipe is 30 px, so the row's drag_layer
        // returns to left 0 and the SMS stays.
        assertEquals(0, row.findViewById(R.id.drag_layer).getLeft());
        assertEquals(1, StandIns.count(Uri.parse("content://sms"), null));
        // a swipe in the empty space below the last row moves no row
        swipe(ws, noti.getTop() + lv.getBottom() - 5, ws.getWidth() / 2f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The swipe below the last row leaves both rows in place.
        assertEquals(2, lv.getChildCount());
        // Half the width is past the limit, so row 0, the SMS, leaves its provider while the call
        // stays.
        swipe(ws, y, ws.getWidth() / 2f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        StandIns.waitFor(() -> StandIns.count(Uri.parse("content://sms"), null) == 0);
        assertEquals(1, StandIns.count(CallLog.Calls.CONTENT_URI, null));

        // A second Launcher reads the providers afresh and shows only the remaining outgoing call.
        Launcher l = Robolectric.buildActivity(Launcher.class).setup().get();
        ListView lv2 = LauncherTest.widget(l, ZhiweiUtils.sZhiweiNoti).findViewById(R.id.listview);
        StandIns.waitFor(() -> lv2.getChildCount() == 1);
        assertEquals("去电", text(lv2.getChildAt(0), R.id.tv_title));
    }
}
