/*
 * Listens for incoming SMS. For each message whose body holds AppConfig.pipeiStr2 plus either
 * pipeiStr1 or pipeiStr3, it collects the digits and passes them to the FastCallBack with event 1
 * when there are exactly five.
 */
package com.prirabex.voicegames.reveiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import com.prirabex.voicegames.event.FastCallBack;
import com.prirabex.voicegames.init.AppConfig;

/**
 * 短信监听广播
 *
 */
public class SmsReceiver extends BroadcastReceiver {

	private FastCallBack fastCallBack;
	
	public SmsReceiver(FastCallBack fastCallBack) {
		super();
		this.fastCallBack = fastCallBack;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The "pdus" extra holds one byte-array PDU per message part, and each part is matched on
		// its own.
		Object[] objs = (Object[]) intent.getExtras().get("pdus");
		for (Object obj : objs) {
			byte[] pdu = (byte[]) obj;
			SmsMessage sms = SmsMessage.createFromPdu(pdu);
			// 短信内容
			String message = sms.getMessageBody();
			if (message != null
					&& (message.contains(AppConfig.pipeiStr1) || message
							.contains(AppConfig.pipeiStr3))
					&& message.contains(AppConfig.pipeiStr2)) {
				String code = patternCode(message);
				if (!TextUtils.isEmpty(code) && code.length() == 5) {
					if (fastCallBack != null) {
						fastCallBack.callback(1, code);
					}
				}
			}

		}
	}

	 private String patternCode(String SmsContent) {
		 
		 String code = "";
		 // Set by the first digit and never cleared, so later non-digits don't reset code. The
		 // result is every digit in the text joined in order; for example, "code 12-345 ok" gives
		 // "12345".
		 boolean isFiveLength = false;
		 if (SmsContent != null&&!"".equals(SmsContent)) {
		 for (int i = 0; i < SmsContent.length(); i++) {
		 char temp = SmsContent.charAt(i);
		 if (temp >= '0' && temp <= '9'){
			 isFiveLength=true;
			code+=SmsContent.charAt(i);
		 }
		 else{
			 if(!isFiveLength){
				 code="";
			 }
		 }
		 
		 }
		 }
		 return code;
		 }
	
}
