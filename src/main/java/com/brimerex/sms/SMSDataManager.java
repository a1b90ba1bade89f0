/*
 * Caches every SMS conversation, plus those whose newest message is unread, loading them from the
 * system SMS provider on a background thread and again whenever the provider reports a change. run
 * detaches the change observer, calls loadAllData, then reattaches it; loadAllData posts fresh
 * lists to TheApp.sHandler, which swaps them in and sends the sKeySMSChanged local broadcast.
 * sendSMS stores a queued row before sending, and onReceive rewrites that row as sent or failed.
 */
package com.brimerex.sms;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsManager;

import com.brimerex.TheApp;
import com.brimerex.beans.SimpleContactBean;
import com.brimerex.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class SMSDataManager extends BroadcastReceiver implements Runnable {
	private static SMSDataManager sInst;
	/**
	 * Null until the first load's posted Runnable runs; each reload replaces both lists with new
	 * ones instead of editing them.
	 */
	private List<SMSThreadBean> mThreadList;
	private List<SMSThreadBean> mUnreadList;
	private ContentObserver co = null;

	/**
	 * True while a load is in progress; the observer checks it so a change notice during a load
	 * starts no second thread.
	 */
	private volatile boolean isRunning = false;

	private SMSDataManager() {
		Thread t = new Thread(this);
		t.start();
		IntentFilter filter = new IntentFilter();
		filter.addAction(SMSConstant.sKeySMSSend);
		TheApp.sInst.registerReceiver(this, filter);
	}

	public void start() {
		throw new RuntimeException();
	}

	public static SMSDataManager get() {
		if (sInst == null) {
			sInst = new SMSDataManager();
		}
		return sInst;
	}

	public List<SMSThreadBean> getThreads() {
		return mThreadList;
	}

	public List<SMSThreadBean> getUnreadList() {
		return mUnreadList;
	}

	public boolean running() {
		return isRunning;
	}

	@Override
	public void run() {
		isRunning = true;
		try {
			// Detaching the observer while loading keeps notices for changes made during the load
			// from being delivered; it is reattached below.
			if (co != null) {
				TheApp.sInst.getContentResolver().unregisterContentObserver(co);
			}
		} catch (Exception e) {
		}
		try {
			loadAllData();
		} catch (Exception e) {
			LogUtils.e(e);
		}
		try {
			if (co != null) {
				TheApp.sInst.getContentResolver().registerContentObserver(
						SMSConstant.sURISms, true, co);
			}
		} catch (Exception e) {
		}

		// On the first run co is still null, so both blocks above were skipped; the observer is
		// made and registered once here.
		if (co == null) {
			co = new ContentObserver(TheApp.sHandler) {
				@Override
				public void onChange(boolean selfChange) {
					// Setting the flag before starting the thread stops a second notice, arriving
					// before that thread runs, from starting another load.
					if (!isRunning) {
						isRunning = true;
						new Thread(SMSDataManager.this).start();
					}
				}
			};
			TheApp.sInst.getContentResolver().registerContentObserver(
					SMSConstant.sURISms, true, co);
		}
		isRunning = false;
	}

	public void reloadAll() {
		if (co != null) {
			co.onChange(true);
		}
	}

	/**
	 * Returns null for an id of zero or less, or when no row has that id; the first six projected
	 * columns match SMSBean.parse.
	 */
	private SMSBean getSMSById(long id) {
		SMSBean ret = null;
		if (id > 0) {
			Context ctx = TheApp.sInst;
			ContentResolver cr = ctx.getContentResolver();

			Cursor c = cr.query(SMSConstant.sURISms, new String[] { "_id",
					"address", "date", "read", "type", "body", "person" },
					"_id=?", new String[] { String.valueOf(id) }, "date desc");
			if (c.moveToFirst()) {
				ret = SMSBean.parse(c);
				ret._id = id;
			}
			c.close();
		}
		return ret;
	}

	/**
	 * Keeps inbox, draft, queued, failed and sent rows, leaving out outbox. The cursor comes back
	 * on its first row, or past the end when empty; the caller closes it.
	 */
	private Cursor queryThreadSms(ContentResolver cr, SMSThreadBean thread) {
				Cursor c = cr
						.query(SMSConstant.sURISms,
								new String[] { "_id", "address", "date", "read",
										"type", "body", "person" },
								"thread_id=? and (type=? or type=? or type=?  or type=? or type=?)",
								new String[] {
										String.valueOf(thread._id),
										String.valueOf(SMSBean.SMSType.inbox.ordinal()),
										String.valueOf(SMSBean.SMSType.draft.ordinal()),
										String.valueOf(SMSBean.SMSType.queued.ordinal()),
										String.valueOf(SMSBean.SMSType.failed.ordinal()),
										String.valueOf(SMSBean.SMSType.sent.ordinal()) },
								"date desc");

				c.moveToFirst();
				return c;				 
	}

	private void loadAllData() {
		long t1 = System.currentTimeMillis();
		final List<SMSThreadBean> unreadList = new LinkedList<SMSThreadBean>();
		final List<SMSThreadBean> threadList = new LinkedList<SMSThreadBean>();
		Context ctx = TheApp.sInst;
		ContentResolver cr = ctx.getContentResolver();
		// Aliasing thread_id as _id puts the thread id in column 0, where SMSThreadBean.parse
		// reads it.
		Cursor c = cr.query(SMSConstant.sURIThread, new String[] {
				"thread_id as _id", }, null, null, "date desc");

		c.moveToFirst();
		while (!c.isAfterLast()) {
			try {
				final SMSThreadBean thread = SMSThreadBean.parse(c);
				Cursor smsCursor = queryThreadSms(cr, thread);

				while (!smsCursor.isAfterLast()) {
					try {
						SMSBean b = SMSBean.parse(smsCursor);
						thread.smsList.add(b);
						// Messages come newest first, so the contact is taken from the newest
						// message whose lookup gives a non-null result.
						if (thread.contact == null) {
							thread.contact = SimpleContactBean
									.getContactByAddr(b);
						}						
					} catch (Exception e) {
						LogUtils.e(e);
					}
					smsCursor.moveToNext();
				}

				// A thread with none of the kept types has no messages and is left out of both
				// lists.
				if (!thread.smsList.isEmpty()) {
					threadList.add(thread);
					// Only the newest message decides; a thread whose newest message is read
					// counts as read even if older ones are not.
					if (thread.smsList.get(0).read != 1) {
						unreadList.add(thread);
					}
				} else {
					LogUtils.e("empty thread: " + thread._id);
				} 
				
				smsCursor.close();

			} catch (Exception e) {
				LogUtils.e(e);
			}
			c.moveToNext();
		}
		c.close();

		// Handing the lists to the handler means the fields change and the broadcast goes out on
		// the handler's thread.
		TheApp.sHandler.post(new Runnable() {
			@Override
			public void run() {
				SMSDataManager.this.mThreadList = threadList;
				SMSDataManager.this.mUnreadList = unreadList;
				LocalBroadcastManager lbm = LocalBroadcastManager
						.getInstance(TheApp.sInst);
				Intent i = new Intent(SMSConstant.sKeySMSChanged);
				lbm.sendBroadcast(i);
			}
		});
		long t2 = System.currentTimeMillis();

		LogUtils.d("load all threads cost: " + (t2 - t1));
	}

	/**
	 * Runs on the caller's thread: refills this thread's messages from the provider, then marks
	 * them read in memory and in the provider.
	 */
	public void reloadTherad(SMSThreadBean thread) {
		Context ctx = TheApp.sInst;
		if (thread.smsList == null) {
			thread.smsList = new LinkedList<SMSBean>();
		}
		thread.smsList.clear();
		ContentResolver cr = ctx.getContentResolver();
		Cursor c = queryThreadSms(cr, thread);
		while (!c.isAfterLast()) {
			try {
				SMSBean b = SMSBean.parse(c);
				thread.smsList.add(b);
				if (thread.contact == null) {
					thread.contact = SimpleContactBean.getContactByAddr(b);
				}						
			} catch (Exception e) {
				LogUtils.e(e);
			}
			c.moveToNext();
		}		
		c.close();
		makeThreadRead(thread);
	}

	public SMSBean sendSMS(String sms_content, String phone_number) {
		
		if (sms_content != null) {
			SmsManager smsManager = SmsManager.getDefault();
			Intent i = new Intent();
			SMSBean sb = new SMSBean();
			sb.address = phone_number;
			sb.body = sms_content;
			sb.date = System.currentTimeMillis();
			sb.read = 1;			
			// Saving first, as queued, gives the row an _id that the result intent carries back to
			// onReceive.
			sb.type = SMSBean.SMSType.queued;
			saveSMS(sb);
			i.setAction(SMSConstant.sKeySMSSend);
			i.putExtra(SMSConstant.sKeyId, sb._id);
			i.putExtra(SMSConstant.sKeyBody, sms_content);
			i.putExtra(SMSConstant.sKeyPhoneNum, phone_number);
			// One request code per row, so a later send does not cancel this row's pending result.
			PendingIntent pi = PendingIntent.getBroadcast(TheApp.sInst,
					(int) sb._id, i, PendingIntent.FLAG_CANCEL_CURRENT);
			LogUtils.d("SendSMS: " + sms_content);
			ArrayList<String> parts = smsManager.divideMessage(sms_content);
			// The same PendingIntent is given for every part, so a message split into three parts
			// triggers onReceive three times, each rewriting the row.
			smsManager.sendMultipartTextMessage(phone_number, null,
					parts, new ArrayList<PendingIntent>(Collections.nCopies(parts.size(), pi)), null);
			
			return sb;
		}
		return null;
	}

	/**
	 * Read flags in smsList are set to 1 first; the provider is only updated when the count query
	 * finds unread inbox rows in this thread.
	 */
	public void makeThreadRead(SMSThreadBean b) {
		if(b == null || b.smsList.isEmpty()){			
			return;
		}
		for (SMSBean sb :b.smsList) {
			sb.read = 1;
		}

		ContentResolver cr = TheApp.sInst.getContentResolver();
		Cursor c = cr.query(SMSConstant.sURIInbox, new String[] { "_id" },
				"read=0 and thread_id=?", new String[] { String.valueOf(b._id) }, null);
		int unreadCnt = c.getCount();
		c.close();
		if (unreadCnt == 0) {
			LogUtils.d("No unread sms");
			return;
		}
		ContentValues values = new ContentValues();
		values.put("read", "1");
		int cnt = cr.update(SMSConstant.sURIInbox, values, "read=0 and thread_id='"
				+ String.valueOf(b._id)+"'", null);
		LogUtils.d("make thread read, update: " + cnt);
	}

	/**
	 * Inserts when _id is zero or less and stores the new row id back into sb, otherwise updates
	 * that row; date is always the current time, not sb.date, and failures are only logged.
	 */
	public void saveSMS(SMSBean sb) {

		Uri uri = SMSConstant.sURISms;
		ContentResolver contentResolver = TheApp.sInst.getContentResolver();
		ContentValues values = new ContentValues();
		values.clear();
		values.put("address", sb.address);
		values.put("type", sb.type.ordinal());
		values.put("date", System.currentTimeMillis());
		values.put("body", sb.body);
		try {
			if (sb._id <= 0) {
				Uri newUri = contentResolver.insert(uri, values);
				sb._id = ContentUris.parseId(newUri);
				LogUtils.d("insert sms: " + newUri + " -> " + sb._id);
			} else {
				int cnt = contentResolver.update(uri, values, "_id='" + sb._id
						+ "'", null);
				LogUtils.d("update sms: " + cnt);
			}
		} catch (Exception e) {
			LogUtils.e(e);
		}		

	}

	/**
	 * Runs for each send result: a code other than RESULT_OK marks the row failed, otherwise sent.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String act = intent.getAction();
		if(SMSConstant.sKeySMSSend.equals(act)){
			int resultCode = getResultCode();
			long id = intent.getLongExtra(SMSConstant.sKeyId, -1);
			SMSBean sb = getSMSById(id);
			if(sb != null){
			if (resultCode != Activity.RESULT_OK) {						
				sb.type = SMSBean.SMSType.failed;
				saveSMS(sb);
			} else {
				sb.type = SMSBean.SMSType.sent;
				saveSMS(sb);
				
			}
			}
		}
	}

	/**
	 * Joins one clause per thread with or; threads 5 and 9 give " thread_id='5' or thread_id='9'".
	 */
	public void delThread(List<SMSThreadBean> list) {
		Uri uri = SMSConstant.sURISms;
		ContentResolver cr = TheApp.sInst.getContentResolver();
		int cnt = 0;
		if (list.isEmpty()) {
			// An empty selection would delete every message.
			return;
		}
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i< list.size(); i++){
			SMSThreadBean tb = list.get(i);
			sb.append(" thread_id='"+tb._id+"'");
			if(i != list.size() - 1){
				sb.append(" or");
			}
		}
		
		cnt = cr.delete(uri,
				sb.toString(), null);
		LogUtils.d("delete sms: " + cnt);	
	}	
	
	public void delSMS(List<SMSBean> list) {
		Uri uri = SMSConstant.sURISms;
		ContentResolver cr = TheApp.sInst.getContentResolver();
		if (list.isEmpty()) {
			// An empty selection would delete every message.
			return;
		}
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i< list.size(); i++){
			SMSBean sms = list.get(i);
			sb.append(" _id='"+sms._id+"'");
			if(i != list.size() - 1){
				sb.append(" or");
			}
		}
		int cnt = cr.delete(uri, sb.toString(), null);
		LogUtils.d("delete sms: " + cnt);
	}
	
	public void delThread(SMSThreadBean tb) {
		Uri uri = SMSConstant.sURISms;
		ContentResolver cr = TheApp.sInst.getContentResolver();
		int cnt = 0;
		cnt = cr.delete(uri,
				"thread_id='" + tb._id + "'", null);
		LogUtils.d("delete " + cnt + " sms");		
	}	
}
