/*
 * Reads telephony and settings identifiers through the application context and caches each one in
 * a static field, so every value is looked up at most once per process. DeviceId builds on GetImei
 * and hashes the IMEI joined with ANDROID_ID.
 */
package com.prirabex.voicegames.tool;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.prirabex.voicegames.AppContext;
import com.prirabex.voicegames.common.MD5Util;

public class Phone {
	/**
	 * In each cache field, null means the value has not been read yet. An empty string means it
	 * was read but unavailable, and it is then returned without asking the system again.
	 */
	static String Imei = null; // 设备ID
	static String Imsi = null; // SIM卡序列号
	static String appDeviceId = null; // APP产生的设备ID

	public static int getSimState() {
		TelephonyManager mTelephonyManager = (TelephonyManager) AppContext
				.getInstance().getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		return mTelephonyManager.getSimState();
	}

	/**
	 * 
	 * 获取设备ID
	 */
	public static String GetImei() {
		if (Imei != null) {
			return Imei;
		}
		TelephonyManager tm = (TelephonyManager) AppContext.getInstance()
				.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId may return null. Storing "" instead keeps the early return from running the
		// lookup again on later calls.
		Imei = tm.getDeviceId();
		if (Imei == null) {
			Imei = "";
		}
		return Imei;
	}

	/**
	 * 
	 * 获取SIM卡序列号
	 */
	public static String GetImsi() {
		if (Imsi != null) {
			return Imsi;
		}
		TelephonyManager tm = (TelephonyManager) AppContext.getInstance()
				.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		Imsi = tm.getSimSerialNumber();
		if (Imsi == null) {
			Imsi = "";
		}
		return Imsi;
	}

    /**
     * 获取应用产生的唯一身份标识
     */
    public static String DeviceId() {
        if (appDeviceId != null) {
            return appDeviceId;
        }
        String m_szAndroidID = Settings.Secure.getString(AppContext
                .getInstance().getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        String m_imei = GetImei();
        // When ANDROID_ID is null, only the IMEI text is hashed. Otherwise the two strings are
        // joined with no separator before hashing.
        if (m_szAndroidID != null) {
            m_imei += m_szAndroidID;
        }
        appDeviceId = MD5Util.getMD5String(m_imei);
        return appDeviceId;
    }
}
