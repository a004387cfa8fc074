/*
 * Passes the string to MyCrptyUtils.MD5 and returns its 32-character lowercase hex digest.
 */
package com.prirabex.voicegames.common;

import com.prirabex.voicegames.net.utils.MyCrptyUtils;

/**
 * MD5 工具
 */
public class MD5Util {

	public static String getMD5String(String str) {
		return MyCrptyUtils.MD5(str);
	}
}
