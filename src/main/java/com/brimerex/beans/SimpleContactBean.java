/*
 * Reads phone contacts through the app-wide context's content resolver into id/name/number beans,
 * and can delete a contact. There are three lookup routes: a scan of every phone row, a substring
 * match on stored numbers, and a phone-lookup query for a single address. The last two share parse
 * for the id and name and each sets phone itself, and each route closes its cursor before
 * returning.
 */
package com.brimerex.beans;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.brimerex.TheApp;
import com.brimerex.sms.SMSBean;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class SimpleContactBean implements Serializable
{
    /**
     * Column order matters: parse reads index 0 as contact id and 1 as name, and
     * getContactByAddr(String, int) reads 2 as number.
     */
    private static final String[] CONTACTOR_PROJECTION = new String[]
    { ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER, };

    public long _id;
    public String name;
    public String phone;

    /**
     * Yields one bean per phone data row, so a contact with two numbers appears twice with the
     * same _id; the list is empty, never null, when there is no cursor or no row.
     */
    public static List<SimpleContactBean> getAll()
    {
        Context ctx = TheApp.sInst;

        String[] projection = { ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER };

        Uri personUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

        Cursor cur = ctx.getContentResolver().query(personUri, projection,
                null, null, null);

        List<SimpleContactBean> ret = new LinkedList<SimpleContactBean>();
        if (cur != null)
        {
            if (cur.moveToFirst())
            {
                for (; !cur.isAfterLast(); cur.moveToNext())
                {
                    SimpleContactBean item = new SimpleContactBean();
                    item._id = cur.getLong(0);
                    item.name = cur.getString(1);
                    item.phone = cur.getString(2);
                    ret.add(item);
                }
            }
        }
        if (cur != null)
        {
            cur.close();
        }

        return ret;
    }

    /**
     * Returns null when addr is null, shorter than three characters, or the cursor is null, and an
     * empty list when nothing matches; a limit of zero or less means no cap, while limit 2 stops
     * after the second bean is added.
     */
    public static List<SimpleContactBean> getContactByAddr(String addr, int limit)
    {
        if (addr == null || addr.length() < 3)
        {
            return null;
        }

        Context ctx = TheApp.sInst;

        ContentResolver resolver = ctx.getContentResolver();
        // The argument wraps addr in wildcards, so "123" matches any stored number containing 123
        // anywhere.
        Cursor cursor = resolver
                .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, CONTACTOR_PROJECTION,
                        ContactsContract.CommonDataKinds.Phone.NUMBER + " like ?",
                        new String[] { "%" + addr + "%" }, null);

        if (cursor != null)
        {
            List<SimpleContactBean> ret = new LinkedList<SimpleContactBean>();

            if (cursor.moveToFirst())
            {
                for (; !cursor.isAfterLast(); cursor.moveToNext())
                {
                    SimpleContactBean item = parse(cursor);
                    item.phone = cursor.getString(2);
                    ret.add(item);
                    if (limit > 0 && ret.size() >= limit)
                    {
                        break;
                    }
                }
            }
            cursor.close();

            return ret;
        }
        return null;
    }

    /**
     * Fills only _id and name, so callers set phone themselves.
     */
    private static SimpleContactBean parse(Cursor cursor)
    {
        SimpleContactBean item = new SimpleContactBean();
        item._id = cursor.getLong(0);
        item.name = cursor.getString(1);
        return item;
    }

    /**
     * Keeps only the first phone-lookup row and sets phone to the queried address rather than a
     * stored number; a null or empty cursor gives null.
     */
    public static SimpleContactBean getContactByAddr(String addr)
    {
        Context ctx = TheApp.sInst;

        SimpleContactBean item = null;
        String[] projection = { ContactsContract.PhoneLookup._ID,
                ContactsContract.PhoneLookup.DISPLAY_NAME, };
        Uri personUri = Uri.withAppendedPath(
                ContactsContract.PhoneLookup.CONTENT_FILTER_URI, addr);
        Cursor cur = ctx.getContentResolver().query(personUri, projection,
                null, null, null);
        if (cur == null)
        {
            return null;
        }

        if (cur.moveToFirst())
        {
            item = parse(cur);
            item.phone = addr;
            cur.close();
            return item;
        } else
        {
            cur.close();
        }
        return item;
    }

    public static SimpleContactBean getContactByAddr(SMSBean sms)
    {
        return getContactByAddr(sms.address);
    }

    /**
     * Removes every raw contact belonging to contact _id and returns the deleted row count
     * reported by the resolver.
     */
    public static int delete(long _id)
    {
        ContentResolver cr = TheApp.sInst.getContentResolver();
        return cr.delete(ContactsContract.RawContacts.CONTENT_URI,
                ContactsContract.RawContacts.CONTACT_ID + '='
                        + _id, null);
    }

}
