/*
 * Fixed provider URIs for the SMS tables and folders, plus intent strings: sKeySMSSend is the
 * send-result action whose extras use the id, body and phone keys, and sKeySMSChanged is broadcast
 * locally after each reload.
 */
package com.brimerex.sms;

import android.net.Uri;

public class SMSConstant {
	public static final Uri sURISms = Uri.parse("content://sms");

	public static final Uri sURIMms = Uri.parse("content://mms");
	public static final Uri sURIInbox = Uri.parse("content://sms/inbox");
	public static final Uri sURISent = Uri.parse("content://sms/sent");
	public static final Uri sURIDraft = Uri.parse("content://sms/draft");
	public static final Uri sURIThread = Uri
			.parse("content://sms/conversations/");
	public static final String sKeySMSChanged = "sKeySMSChanged";
	public static final String sKeySMSSend = "sKeySMSSend";
	public static final String sKeyId = "sKeyId";
	public static final String sKeyBody = "sKeyBody";
	public static final String sKeyPhoneNum = "sKeyPhoneNum";
	public static final int sReqCode = 100;
}
