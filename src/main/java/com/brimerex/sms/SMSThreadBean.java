/*
 * One conversation keyed by its thread id, holding the resolved contact and its messages, newest
 * first as loaded by SMSDataManager; parse reads only the id from column 0.
 */
package com.brimerex.sms;

import android.database.Cursor;

import com.brimerex.beans.SimpleContactBean;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class SMSThreadBean implements Serializable {
	/**thread_id*/
	public long _id;
	
	public SimpleContactBean contact;
	public List<SMSBean> smsList;
	
	/**未发送的草稿*/
	public SMSBean draft;
	
	
	public SMSThreadBean(){
		smsList = new LinkedList<SMSBean>();
	}
	
    public static SMSThreadBean parse(Cursor c) {    	
    	long id = c.getLong(0);
    	SMSThreadBean t = new SMSThreadBean();
    	t._id = id;
    	return t;
    }
}
