package com.brimerex;

import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import com.android.launcher3.ZhiweiNotiObject;
import com.android.providers.contacts.CallLogProvider;
import com.android.providers.contacts.ContactsProvider;
import com.android.providers.media.MediaProvider;
import com.android.providers.telephony.SmsProvider;
import com.baidu.location.LocationClient;
import com.baidu.telematics.WeatherServer;
import com.brimerex.sms.SMSDataManager;
import com.brimerex.sms.SMSFavoManger;
import com.brimerex.utils.BaiduLocationUtil;
import com.brimerex.utils.WeatherManager;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Set;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's stand-ins (stubs/) for a run under Robolectric: the sms, call_log, contacts and media
 * providers, the weather server on port 80 and the location fix (none until set), with the app's
 * data singletons begun afresh on this run's application; and rows to put in them.
 */
public class StandIns {
    public static void setUp() throws Exception {
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
        Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        WeatherServer.clear();
        WeatherServer.start();
        LocationClient.clearFix();
        // singletons kept by an earlier run in this class loader belong to its application
        forget(SMSDataManager.class, "sInst");
        forget(SMSFavoManger.class, "sInst");
        forget(WeatherManager.class, "sInst");
        forget(BaiduLocationUtil.class, "mBaiduLocationUtil");
        // ids swiped away from an earlier run's providers: this run's rows may reuse them
        for (String name : new String[] { "sRemovedCalls", "sRemovedSMSs" }) {
            Field f = ZhiweiNotiObject.class.getDeclaredField(name);
            f.setAccessible(true);
            ((Set<?>) f.get(null)).clear();
        }
        final SMSDataManager sms = SMSDataManager.get();
        waitFor(() -> sms.getThreads() != null && !sms.running());
    }

    /** setUp with a few rows, for the start: a contact, two calls, two messages, two images, 北京's weather. */
    public static void start() throws Exception {
        setUp();
        long now = System.currentTimeMillis();
        contact("张三", "138 0000 0001");
        call("13800000001", CallLog.Calls.MISSED_TYPE, now - 3600000);
        call("10086", CallLog.Calls.OUTGOING_TYPE, now - 3 * 3600000);
        sms("13800000001", "晚上一起吃饭？", 1, 0, now - 1200000);
        sms("10086", "您的话费余额为 25.60 元", 1, 1, now - 2 * 3600000);
        image("sea.png", 0xff3366cc);
        image("sunset.png", 0xffcc6633);
        WeatherServer.put("北京市", 80, "晴转多云", "22 ~ 12℃");
        LocationClient.setFix(39.915, 116.404, "北京市");
    }

    private static void forget(Class<?> c, String field) throws Exception {
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Runs the main looper until cond holds (10 s at most). */
    public static void waitFor(BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 200 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(cond.getAsBoolean());
    }

    /** How many rows of the provider match. */
    public static int count(Uri uri, String where, String... args) {
        Cursor c = TheApp.sInst.getContentResolver().query(uri, null, where, args, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /** type as in SMSBean.SMSType: 1 inbox, 2 sent. */
    public static Uri sms(String address, String body, int type, int read, long date) {
        ContentValues v = new ContentValues();
        v.put("address", address);
        v.put("body", body);
        v.put("type", type);
        v.put("read", read);
        v.put("date", date);
        return TheApp.sInst.getContentResolver().insert(Uri.parse("content://sms"), v);
    }

    public static Uri call(String number, int type, long date) {
        ContentValues v = new ContentValues();
        v.put(CallLog.Calls.NUMBER, number);
        v.put(CallLog.Calls.TYPE, type);
        v.put(CallLog.Calls.DATE, date);
        return TheApp.sInst.getContentResolver().insert(CallLog.Calls.CONTENT_URI, v);
    }

    /** A small image of one colour, written to the files dir under name and put in the media store. */
    public static Uri image(String name, int color) throws Exception {
        Bitmap img = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        img.eraseColor(color);
        File f = new File(TheApp.sInst.getFilesDir(), name);
        FileOutputStream out = new FileOutputStream(f);
        img.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.DATA, f.getAbsolutePath());
        return TheApp.sInst.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
    }

    /** Returns the new contact's id. */
    public static long contact(String name, String phone) {
        long raw = ContentUris.parseId(TheApp.sInst.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
        data(raw, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "data1", name);
        data(raw, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "data1", phone);
        return raw;
    }

    public static void data(long raw, String mimetype, String column, Object value) {
        ContentValues v = new ContentValues();
        v.put(ContactsContract.Data.RAW_CONTACT_ID, raw);
        v.put(ContactsContract.Data.MIMETYPE, mimetype);
        if (value instanceof byte[]) {
            v.put(column, (byte[]) value);
        } else {
            v.put(column, String.valueOf(value));
        }
        TheApp.sInst.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, v);
    }
}
