/*
 * Holds one message row from the SMS provider; parse maps cursor columns by position, and
 * compareTo sorts later dates first.
 */
package com.brimerex.sms;

import android.database.Cursor;

import java.io.Serializable;

public class SMSBean implements Serializable, Comparable<SMSBean> {

    /**
     * -1 marks a message not yet stored; saveSMS inserts whenever _id is zero or less.
     */
    public long _id = -1;

    /** 电话 */
    public String address;
    public int read;
    /** 类型 */
    public SMSType type = SMSType.inbox;
    /** 日期 */
    public long date;
    /** 内容 */
    public String body;
    /** 未知*/
    public String person;
    public long thread_id;
    public String subject;

    public enum SMSType {
        all, inbox, sent, draft, outbox, failed, queued
    	};

    /** 列顺序：_id, address, date, read, type, body */
    public static SMSBean parse(Cursor c) {
        SMSBean b = new SMSBean();
        b._id = c.getLong(0);
        b.address = c.getString(1);
        b.date = c.getLong(2);
        b.read = c.getInt(3);
        // The stored type number is used as an enum index: 2 gives sent and 6 gives queued, and a
        // value outside 0 to 6 throws.
        b.type = SMSType.values()[c.getInt(4)];        
        b.body = c.getString(5);

        return b;
    }

    @Override
    public int compareTo(SMSBean another) {
        return Long.compare(another.date, this.date);
    }
    
}
