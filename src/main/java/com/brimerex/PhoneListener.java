/*
 * Phone-state listener that logs each call-state change together with the number, then records the
 * new state; none of the states triggers any further action.
 */
package com.brimerex;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.brimerex.utils.LogUtils;

class PhoneListener extends PhoneStateListener
{
	// 保存上一次的通话状态
	private int lastState = 0;

	@Override
	public void onCallStateChanged(int state, String incomingNumber)
	{
		LogUtils.d("call: " + incomingNumber + "   state: " + state);
		switch (state)
		{
		/* 摘机（通话中） */
		case TelephonyManager.CALL_STATE_OFFHOOK:
			break;
		/* 无电话 */
		case TelephonyManager.CALL_STATE_IDLE:
			break;
		/* 响铃 */
		case TelephonyManager.CALL_STATE_RINGING:
			break;
		}
		// Stored after every change, whichever case matched.
		lastState = state;
	}
}
