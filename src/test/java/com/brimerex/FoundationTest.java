/*
 * Unit checks for the shared helpers the screens use, run under Robolectric for a real application
 * context. They cover SPUtils preferences and their defaults, FileUtils object storage, and
 * StringKVPair JSON parsing and matching. They also cover the six-entry notification ring in
 * BaseNotificationService, SMSBean cursor parsing and ordering, BaseUtils hashing and character
 * testing, GuassUtils on a flat image, and how IndexedView maps a touch height to a label index.
 */
package com.brimerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.PendingIntent;
import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.brimerex.beans.NotificationInfo;
import com.brimerex.beans.StringKVPair;
import com.brimerex.lock.SPUtils;
import com.brimerex.sms.SMSBean;
import com.brimerex.ui.IndexedView;
import com.brimerex.utils.BaseUtils;
import com.brimerex.utils.FileUtils;
import com.brimerex.utils.GuassUtils;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FoundationTest {
    @Test
    public void preferencesPersistWithTheirDefaults() {
        // An unset int returns the passed default and an unset string returns null. Stored values
        // then win, and remove makes the string null again.
        assertEquals(SPUtils.sSlideUnlock, SPUtils.get().getInt(SPUtils.SPKey.pass_type.name(), SPUtils.sSlideUnlock));
        assertNull(SPUtils.get().getString(SPUtils.SPKey.pass_string.name()));
        SPUtils.get().setInt(SPUtils.SPKey.pass_type.name(), SPUtils.sPassUnlock);
        SPUtils.get().setString(SPUtils.SPKey.pass_string.name(), "1234");
        SPUtils.get().setBool(SPUtils.SPKey.auto_wall_paper.name(), false);
        assertEquals(SPUtils.sPassUnlock, SPUtils.get().getInt(SPUtils.SPKey.pass_type.name(), SPUtils.sSlideUnlock));
        assertEquals("1234", SPUtils.get().getString(SPUtils.SPKey.pass_string.name()));
        assertFalse(SPUtils.get().getBool(SPUtils.SPKey.auto_wall_paper.name(), true));
        SPUtils.get().remove(SPUtils.SPKey.pass_string.name());
        assertNull(SPUtils.get().getString(SPUtils.SPKey.pass_string.name()));
    }

    @Test
    public void savedObjectsComeBackAndMissingOnesAreNull() {
        // A missing name gives null, and so does a stored object asked for as the wrong class,
        // here a String read as Integer.
        assertNull(FileUtils.getObject("nothing", String.class));
        FileUtils.saveObject("init_check", "s");
        assertEquals("s", FileUtils.getObject("init_check", String.class));
        assertNull(FileUtils.getObject("init_check", Integer.class));
    }

    @Test
    public void keyValuePairsReadJsonAndMatchByTheirRules() throws Exception {
        // Of the four elements, only objects with a key are kept, even an empty key. The bare 5
        // and the object with only a value are dropped, which leaves 2.
        List<StringKVPair> list = StringKVPair.fromJSON(new JSONArray(
                "[{\"key\":\"home\",\"value\":\"123\"},{\"key\":\"\"},5,{\"value\":\"456\"}]"));
        assertEquals(2, list.size());
        assertEquals("", list.get(1).key);
        // A pair with an empty key and an empty value serialises to null, while a full pair
        // round-trips through toJSON and fromJSON.
        assertNull(new StringKVPair("", "", 1).toJSON());
        assertEquals("123", StringKVPair.fromJSON(list.get(0).toJSON()).value);

        // exist needs both key and value to match, while existValue looks at the value alone. A
        // null key with an empty value counts as existing, and a null list makes existValue return
        // true.
        assertTrue(StringKVPair.exist(list, new StringKVPair("home", "123", 2)));
        assertFalse(StringKVPair.exist(list, new StringKVPair("work", "123", 2)));
        assertTrue(StringKVPair.existValue(list, new StringKVPair("work", "123", 2)));
        assertFalse(StringKVPair.existValue(list, new StringKVPair("home", "789", 2)));
        assertTrue(StringKVPair.exist(list, new StringKVPair(null, "", 2)));
        assertTrue(StringKVPair.existValue(null, new StringKVPair("a", "b", 2)));
    }

    /**
     * Every entry built here shares one package and takes the current time, so only the text and
     * the pending intent tell them apart.
     */
    private static NotificationInfo noti(String text, PendingIntent pi) {
        NotificationInfo info = new NotificationInfo();
        info.pkg = "com.tencent.mm";
        info.text = text;
        info.time = System.currentTimeMillis();
        info.pi = pi;
        return info;
    }

    @Test
    public void notificationsFillARingOfSixAndDropDuplicates() {
        // The list and its write index are static, so both are reset before anything is counted.
        BaseNotificationService.sNotificationList.clear();
        BaseNotificationService.sNotificationIdx = 0;
        PendingIntent pi = PendingIntent.getActivity(TheApp.sInst, 0, new Intent("x"), PendingIntent.FLAG_IMMUTABLE);
        // Six distinct texts fill the ring. A repeat of m3 and an entry without a pending intent
        // are both rejected, which leaves 6 entries with m0 first.
        for (int i = 0; i < 6; i++) {
            BaseNotificationService.addNotification(noti("m" + i, pi));
        }
        BaseNotificationService.addNotification(noti("m3", pi));
        BaseNotificationService.addNotification(noti("no intent", null));
        assertEquals(6, BaseNotificationService.sNotificationList.size());
        assertEquals("m0", BaseNotificationService.sNotificationList.get(0).text);

        // A seventh entry overwrites slot 0, the oldest, and the others keep their places, so m1
        // stays at index 1.
        NotificationInfo seventh = noti("m6", pi);
        BaseNotificationService.addNotification(seventh);
        assertEquals(6, BaseNotificationService.sNotificationList.size());
        assertSame(seventh, BaseNotificationService.sNotificationList.get(0));
        assertEquals("m1", BaseNotificationService.sNotificationList.get(1).text);
    }

    @Test
    public void smsRowsParseAndSortNewestFirst() {
        MatrixCursor c = new MatrixCursor(new String[] {"_id", "address", "date", "read", "type", "body"});
        // The type column maps 2 to sent and 1 to inbox.
        c.addRow(new Object[] {7L, "10086", 1000L, 1, 2, "old"});
        c.addRow(new Object[] {8L, "10010", 2000L, 0, 1, "new"});
        List<SMSBean> list = new ArrayList<SMSBean>();
        while (c.moveToNext()) {
            list.add(SMSBean.parse(c));
        }
        assertEquals(SMSBean.SMSType.sent, list.get(0).type);
        assertEquals("10086", list.get(0).address);
        // Sorting puts the larger date first, so row 8 at 2000 comes before row 7 at 1000.
        Collections.sort(list);
        assertEquals(8L, list.get(0)._id);
        assertEquals(SMSBean.SMSType.inbox, list.get(0).type);
    }

    @Test
    public void md5IsLowerCaseHex() {
        // The hash is 32 lowercase hex digits, and the String and byte[] overloads agree for the
        // same ASCII text.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", BaseUtils.md5("abc"));
        assertEquals(BaseUtils.md5("abc"), BaseUtils.md5("abc".getBytes()));
    }

    @Test
    public void chineseCharactersAreHanzi() {
        assertTrue(BaseUtils.isHanzi('中'));
        assertFalse(BaseUtils.isHanzi('a'));
    }

    @Test
    public void blurringOneColourKeepsIt() {
        // Every neighbour of every pixel in a uniform 4×4 image has the same colour, so a weighted
        // average returns that colour unchanged.
        Bitmap bmp = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xff3366cc);
        GuassUtils.doGuass(bmp);
        assertEquals(0xff3366cc, bmp.getPixel(1, 2));
    }

    /** A strip of four labels that reports into got. */
    private static IndexedView strip(final List<Integer> got) {
        // Installs labels A to D with a listener that appends each reported index to got.
        IndexedView v = new IndexedView(TheApp.sInst);
        v.setIndex(Arrays.asList('A', 'B', 'C', 'D'), new IndexedView.IndexListener() {
            @Override
            public void onIndex(int index) {
                got.add(index);
            }
        });
        return v;
    }

    @Test
    public void indexStripReportsTheTouchedBand() {
        List<Integer> got = new ArrayList<Integer>();
        IndexedView v = strip(got);
        // At a height of 400 with four labels each band is 100 pixels: the down at y=150 gives 1
        // and the move at y=399 gives 3. The up at y=50 reports nothing.
        v.layout(0, 0, 40, 400);
        long t = SystemClock.uptimeMillis();
        v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 150, 0));
        v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 399, 0));
        v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 50, 0));
        assertEquals(Arrays.asList(1, 3), got);
    }

    @Test
    public void indexStripReportsItsEndsBeyondThemAndOnAShortStrip() {
        List<Integer> got = new ArrayList<Integer>();
        IndexedView v = strip(got);
        long t = SystemClock.uptimeMillis();
        // height 402 touched on its last pixel and dragged above its top, then a strip 3 high
        for (int[] hy : new int[][] { { 402, 401 }, { 402, -150 }, { 3, 2 } }) {
            // Each pass lays the strip out at a new height before a single move. y=401 of 402 is
            // still band 3, y=-150 is held at band 0, and y=2 on a 3-pixel strip gives 2.
            v.layout(0, 0, 40, hy[0]);
            v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, hy[1], 0));
        }
        assertEquals(Arrays.asList(3, 0, 2), got);
    }
}
