/*
 * Turns phone call state changes into an app broadcast. Both a ringing call and an off-hook call
 * send "com.telephony.call_in.action" through the application context, while idle and any other
 * state send nothing.
 */
package com.prirabex.voicegames.reveiver;

import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.prirabex.voicegames.AppContext;

public class MyPhoneStateListener extends PhoneStateListener {

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		switch (state) {
		case TelephonyManager.CALL_STATE_OFFHOOK: // off hook
			sendSystemCallInReceiver();
			break;
		case TelephonyManager.CALL_STATE_RINGING: // 来电
			sendSystemCallInReceiver();
			break;
		default:
			break;
		}
		super.onCallStateChanged(state, incomingNumber);

	}

	/**
	 * Builds a fresh action-only intent each time, so receivers get neither the call state nor the
	 * number.
	 */
	public void sendSystemCallInReceiver() {
		Intent intent =new Intent();
		intent.setAction("com.telephony.call_in.action");
		AppContext.getInstance().getApplication().sendBroadcast(intent);
	}
}
