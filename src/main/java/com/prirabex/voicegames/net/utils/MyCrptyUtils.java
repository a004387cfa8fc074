/*
 * Hashing helper used by MD5Util; it produces the same digest format as the file check in
 * AppUtils.
 */
package com.prirabex.voicegames.net.utils;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 加密工具
 */
public class MyCrptyUtils {

	/**
	 * 字符串(UTF-8)的 MD5，32 位小写十六进制
	 */
	public static String MD5(String str) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(str.getBytes("UTF-8"));
			// %032x keeps the leading zeros that BigInteger drops. MD5 and UTF-8 are always
			// present on the Java platform, so their checked exceptions are rethrown unchecked.
			return String.format("%032x", new BigInteger(1, bytes));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
