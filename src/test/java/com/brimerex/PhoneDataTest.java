/*
 * Exercises the SMS and contacts data layer through the sms and contacts content URIs, with data
 * seeded by the StandIns helpers. SMSDataManager loads threads and unread lists in the background,
 * so tests poll with StandIns.waitFor. Sending inserts a queued row whose type changes once the
 * sent intent's broadcast delivers its result. SMSFavoManger must persist across a reset
 * singleton. RealContactBean and SimpleContactBean write, read, look up and delete contacts,
 * including two raw contacts kept together as one.
 */
package com.brimerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.telephony.SmsManager;

import com.brimerex.beans.RealContactBean;
import com.brimerex.beans.SimpleContactBean;
import com.brimerex.beans.StringKVPair;
import com.brimerex.sms.SMSBean;
import com.brimerex.sms.SMSDataManager;
import com.brimerex.sms.SMSFavoManger;
import com.brimerex.sms.SMSThreadBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhoneDataTest {
    private ContentResolver cr;

    @Before
    public void setUp() throws Exception {
        // Each test begins with StandIns.setUp, and the resolver is taken after it for the inserts
        // and queries that follow.
        StandIns.setUp();
        cr = TheApp.sInst.getContentResolver();
    }

    @Test
    public void threadsAndUnreadLoadSendResultsMarkSentOrFailedAndThreadsAreMarkedReadAndDeleted() throws Exception {
        long now = System.currentTimeMillis();
        // Two inbox rows (type 1) from different addresses, the first unread and the second read,
        // so two threads load and only the first shows as unread.
        StandIns.sms("10086", "话费", 1, 0, now - 60000);
        StandIns.sms("10010", "流量", 1, 1, now - 120000);
        SMSDataManager m = SMSDataManager.get();
        // Waits until both threads are loaded and the background load has stopped.
        StandIns.waitFor(() -> m.getThreads().size() == 2 && !m.running());
        assertEquals(1, m.getUnreadList().size());
        SMSThreadBean unread = m.getUnreadList().get(0);
        assertEquals("10086", unread.smsList.get(0).address);

        Uri sms = Uri.parse("content://sms");
        // the queued row that sendSMS saves becomes sent or failed by the result its sent intent brings
        for (int result : new int[] { Activity.RESULT_OK, SmsManager.RESULT_ERROR_GENERIC_FAILURE }) {
            SMSBean b = m.sendSMS("今晚七点见", "10086");
            assertEquals(1, StandIns.count(sms, "_id=? AND type=6", String.valueOf(b._id)));
            ShadowSmsManager.TextMultipartParams p = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
            assertEquals("10086 [今晚七点见]", p.getDestinationAddress() + " " + p.getParts());
            Intent sent = shadowOf(p.getSentIntents().get(0)).getSavedIntent();
            // Replays the saved sent intent as an ordered broadcast carrying the chosen result
            // code.
            TheApp.sInst.sendOrderedBroadcast(sent, null, null, null, result, null, null);
            int type = result == Activity.RESULT_OK ? 2 : 5;
            StandIns.waitFor(() -> StandIns.count(sms, "_id=? AND type=?", String.valueOf(b._id), String.valueOf(type)) == 1);
        }

        // After the unread thread is marked read, no inbox row has read=0. Deleting that thread
        // also removes the two sent rows to the same address, so only the other inbox row remains.
        m.makeThreadRead(unread);
        assertEquals(0, StandIns.count(Uri.parse("content://sms/inbox"), "read=0"));
        m.delThread(unread);
        assertEquals(0, StandIns.count(sms, "thread_id=?", String.valueOf(unread._id)));
        assertEquals(1, StandIns.count(sms, null));
    }

    @Test
    public void deletingNoThreadsDeletesNothing() throws Exception {
        StandIns.sms("10086", "话费", 1, 0, System.currentTimeMillis());
        // An empty thread list deletes nothing, so the seeded row survives.
        SMSDataManager.get().delThread(new LinkedList<SMSThreadBean>());
        assertEquals(1, StandIns.count(Uri.parse("content://sms"), null));
    }

    @Test
    public void aLongMessageIsSentWhole() {
        // Ten repeats give 150 characters, more than one message holds, yet the joined parts equal
        // the original text.
        String text = "今晚七点在老地方见，不见不散。".repeat(10);
        SMSDataManager.get().sendSMS(text, "10086");
        assertEquals(text, String.join("", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getParts()));
    }

    @Test
    public void aResultArrivingAfterTheNextSendStillMarksItsMessage() throws Exception {
        SMSDataManager m = SMSDataManager.get();
        // The first send's intent is kept, then fired with RESULT_OK only after a second send. The
        // first row must still leave type 6, so each intent carries its own message.
        SMSBean first = m.sendSMS("第一条", "10086");
        PendingIntent sent = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getSentIntents().get(0);
        m.sendSMS("第二条", "10086");
        sent.send(Activity.RESULT_OK);
        StandIns.waitFor(() -> StandIns.count(Uri.parse("content://sms"), "_id=? AND type=6", String.valueOf(first._id)) == 0);
    }

    @Test
    public void favouritesSurviveANewInstance() throws Exception {
        // An entry is added to the in-memory list and saved. Clearing the private static sInst by
        // reflection makes get build a new instance that must read the saved list back.
        SMSBean b = new SMSBean();
        b.address = "10086";
        b.body = "收藏这条";
        SMSFavoManger.get().getList().add(b);
        SMSFavoManger.get().save();
        Field f = SMSFavoManger.class.getDeclaredField("sInst");
        f.setAccessible(true);
        f.set(null, null);
        List<SMSBean> l = SMSFavoManger.get().getList();
        assertEquals(1, l.size());
        assertEquals("收藏这条", l.get(0).body);
    }

    @Test
    public void contactsAreWrittenWithoutDuplicatesReadBackAndLookedUp() throws Exception {
        // The group is inserted first so the contact can refer to it by the returned id.
        ContentValues g = new ContentValues();
        g.put(ContactsContract.Groups.TITLE, "家人");
        long gid = ContentUris.parseId(cr.insert(ContactsContract.Groups.CONTENT_URI, g));
        RealContactBean r = new RealContactBean();
        r.displayName = "李四";
        // Two identical mobile numbers and one number with a tilde-prefixed custom label: the
        // duplicate is written once, which gives 2 phone rows.
        r.phones.add(new StringKVPair("2", "13900000002", -1));
        r.phones.add(new StringKVPair("2", "13900000002", -1));
        r.phones.add(new StringKVPair("~工作", "010-12345678", -1));
        r.emails.add(new StringKVPair("1", "lisi@example.com", -1));
        r.orgs.add(new StringKVPair("某公司", "经理", -1));
        RealContactBean.AddInfo a = new RealContactBean.AddInfo();
        a.address = "长安街 1 号";
        a.city = "北京";
        a.type = "1";
        r.adds.add(a);
        r.groups.add(new StringKVPair("", "家人", gid));
        // With null as the existing contact, addToContact inserts a new one and returns a bean
        // holding its id.
        RealContactBean added = RealContactBean.addToContact(null, r, cr);
        assertNotNull(added);
        assertEquals(2, StandIns.count(CommonDataKinds.Phone.CONTENT_URI, "contact_id=?", String.valueOf(added.id)));

        // Reading back keeps phone order and labels, the organisation as key and value, the
        // address fields, and the group's title and id.
        RealContactBean got = RealContactBean.getById(added.id);
        assertEquals("李四", got.displayName);
        assertEquals("2/13900000002 ~工作/010-12345678", got.phones.get(0).key + "/" + got.phones.get(0).value + " "
                + got.phones.get(1).key + "/" + got.phones.get(1).value);
        assertEquals("lisi@example.com", got.emails.get(0).value);
        assertEquals("某公司/经理", got.orgs.get(0).key + "/" + got.orgs.get(0).value);
        assertTrue(a.equals(got.adds.get(0)));
        assertEquals("家人", got.groups.get(0).value);
        assertEquals(gid, got.groups.get(0).id);
        assertEquals(1, RealContactBean.getAll().size());

        // Lookup by number returns the contact's name and id, and an unknown number returns null.
        SimpleContactBean s = SimpleContactBean.getContactByAddr("13900000002");
        assertEquals("李四", s.name);
        assertEquals(added.id, s._id);
        assertNull(SimpleContactBean.getContactByAddr("10086"));

        // With no photo row getHead returns null. After a photo data row holding a PNG from the
        // resources is added, the decoded head is 48 pixels wide.
        assertNull(RealContactBean.getHead(added.id));
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/wea_qing.png"));
        StandIns.data(added.id, CommonDataKinds.Photo.CONTENT_ITEM_TYPE, CommonDataKinds.Photo.PHOTO, png);
        assertEquals(48, RealContactBean.getHead(added.id).getWidth());
    }

    /** Keeps two new raw contacts together as one contact, whose id is the first one's. */
    private long joined(String name, String phone1, String phone2) {
        // The keep-together row goes in through update on AggregationExceptions, pairing the first
        // raw contact with the second, whose number differs.
        long a = StandIns.contact(name, phone1);
        ContentValues v = new ContentValues();
        v.put(ContactsContract.AggregationExceptions.TYPE, ContactsContract.AggregationExceptions.TYPE_KEEP_TOGETHER);
        v.put(ContactsContract.AggregationExceptions.RAW_CONTACT_ID1, a);
        v.put(ContactsContract.AggregationExceptions.RAW_CONTACT_ID2, StandIns.contact(name, phone2));
        cr.update(ContactsContract.AggregationExceptions.CONTENT_URI, v, null, null);
        return a;
    }

    @Test
    public void aJoinedContactIsReplacedWhole() {
        // Replacing the joined contact with a one-number bean must leave a single contact in
        // getAll.
        long cid = joined("王五", "13900000005", "010-5555");
        RealContactBean r = new RealContactBean();
        r.displayName = "王五";
        r.phones.add(new StringKVPair("2", "13900000005", -1));
        RealContactBean.addToContact(RealContactBean.getById(cid), r, cr);
        assertEquals(1, RealContactBean.getAll().size());
    }

    @Test
    public void aJoinedContactFoundByNumberIsDeletedWhole() {
        joined("王五", "13900000005", "010-5555");
        // The second number is looked up without its dash. Deleting that contact's id removes both
        // raw contacts, so neither number resolves afterwards.
        SimpleContactBean.delete(SimpleContactBean.getContactByAddr("0105555")._id);
        assertNull(SimpleContactBean.getContactByAddr("13900000005"));
        assertNull(SimpleContactBean.getContactByAddr("0105555"));
    }

    @Test
    public void allContactsAreListedWithTheirNumbers() {
        // One seeded contact is listed as one entry carrying its name and number.
        StandIns.contact("张三", "13800000001");
        List<SimpleContactBean> all = SimpleContactBean.getAll();
        assertEquals(1, all.size());
        assertEquals("张三 13800000001", all.get(0).name + " " + all.get(0).phone);
    }
}
