/*
 * Holds one call log row; delete removes the provider row whose _ID equals this _id, through the
 * app instance's resolver.
 */
package com.brimerex.beans;

import android.provider.CallLog;

import com.brimerex.TheApp;

/**
 * One row of the call log.
 */
public class CallLogBean
{
	public long _id = -1;
	public String phone;
	public long date;
	/** CallLog.Calls.TYPE */
	public int type;

	public void delete()
	{
		TheApp.sInst.getContentResolver().delete(CallLog.Calls.CONTENT_URI, CallLog.Calls._ID + "=?", new String[] { String.valueOf(_id) });
	}
}
