package com.brimerex.beans;

import android.app.PendingIntent;

/**
 * One notification row of the lock screen.
 */
public class NotificationInfo
{
	public enum NotiType
	{
		noti_push
	}

	public String pkg;
	public String text;
	public long time;
	public PendingIntent pi;
	public NotiType type = NotiType.noti_push;
}
