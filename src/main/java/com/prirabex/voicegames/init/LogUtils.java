/*
 * Writes IM login steps to the info log under one fixed tag.
 */
package com.prirabex.voicegames.init;

import android.util.Log;

/**
 * 日志
 */
public class LogUtils {

	private static final String IM_LOGIN_TAG = "IM_Login";

	/** IM 登录过程日志 */
	public static void IM_Login_Log(String msg) {
		// Appending "" turns a null msg into the text "null", so Log.i never receives null.
		Log.i(IM_LOGIN_TAG, msg + "");
	}
}
