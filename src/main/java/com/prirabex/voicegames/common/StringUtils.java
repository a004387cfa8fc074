/*
 * Static string helpers that read resources through the application held by AppContext, so the
 * resource-based methods need that singleton to be set up first. stringEmpty is the null-or-empty
 * test used across the package, and the phone checks call it before matching their patterns.
 * ListTotring and StringToList form a round trip through Java serialization and Base64, so lists
 * can be stored as text.
 */
package com.prirabex.voicegames.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Base64;

import com.ralbevio.sd.R;
import com.prirabex.voicegames.AppContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 字符串工具：判空、资源文字/颜色、渠道号、手机号校验、列表序列化。
 */
public class StringUtils {

	/** 渠道号写在 AndroidManifest 的 application meta-data 中，未写时为 0（默认渠道） */
	private static final String CHANNEL_META_KEY = "channel_code";

	/** 注册、绑定用：1 开头的 11 位手机号，第二位 3-9 */
	private static final Pattern REGISTER_PHONE = Pattern.compile("^1[3-9]\\d{9}$");
	/** 登录用：1 开头的 11 位数字 */
	private static final Pattern LOGIN_PHONE = Pattern.compile("^1\\d{10}$");

	public static boolean stringEmpty(String str) {
		// Whitespace counts as content, so " " is not empty.
		return str == null || str.length() == 0;
	}

	public static String getResourcesString(int resId) {
		return AppContext.getInstance().getApplication().getString(resId);
	}

	public static String getResourcesString(int resId, Object... formatArgs) {
		return AppContext.getInstance().getApplication().getString(resId, formatArgs);
	}

	public static int getResourceColor(int resId) {
		return AppContext.getInstance().getApplication().getResources().getColor(resId);
	}

	/**
	 * 渠道号（构建时的设置）：application 的 meta-data "channel_code"，没有设置时返回 0。
	 */
	public static int getChannelCode() {
		Context context = AppContext.getInstance().getApplication();
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			if (metaData != null) {
				// A manifest value that is not an integer makes getInt fall back to 0, just as a
				// missing one does.
				return metaData.getInt(CHANNEL_META_KEY, 0);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 系统命令消息（互加好友）的显示文字：自己发出的和对方发来的措辞不同；其他内容原样显示。
	 * msg_send_type 0:自己发送 1:接收
	 */
	public static String getSystemCommondByStr(String msgBody, int msgSendType) {
		// The comparison uses the localized text, so it only matches a message body stored in the
		// same language as the current resources.
		if (getResourcesString(R.string.chat_agree_add_friend_text).equals(msgBody)) {
			if (msgSendType == 0) {
				return getResourcesString(R.string.chat_agree_show_tips);
			}
			return getResourcesString(R.string.chat_agree_show_tips2);
		}
		return msgBody;
	}

	public static boolean registerPhoneFormat(String mobile) {
		// Example: 13812345678 passes. 12812345678 fails the second-digit rule here but passes
		// loginPhoneFormat.
		return !stringEmpty(mobile) && REGISTER_PHONE.matcher(mobile).matches();
	}

	public static boolean loginPhoneFormat(String mobile) {
		return !stringEmpty(mobile) && LOGIN_PHONE.matcher(mobile).matches();
	}

	/**
	 * 列表（元素须可序列化）转成 Base64 字符串，用于 SharedPreferences 保存。
	 */
	public static String ListTotring(List<?> list) throws IOException {
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		// writeObject throws NotSerializableException at the first element that cannot be
		// serialized.
		ObjectOutputStream objectStream = new ObjectOutputStream(byteStream);
		objectStream.writeObject(list);
		// Closing flushes the object stream's buffer into byteStream before its bytes are taken.
		objectStream.close();
		return Base64.encodeToString(byteStream.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * ListTotring 的逆过程；空字符串返回 null。
	 */
	@SuppressWarnings("rawtypes")
	public static List StringToList(String str) throws StreamCorruptedException, IOException,
			ClassNotFoundException {
		if (stringEmpty(str)) {
			return null;
		}
		// Base64.decode throws IllegalArgumentException on malformed text, and a class that is not
		// present at read time raises ClassNotFoundException.
		ObjectInputStream objectStream = new ObjectInputStream(
				new ByteArrayInputStream(Base64.decode(str, Base64.NO_WRAP)));
		try {
			// The cast is unchecked; the element types are whatever was serialized.
			return (List) objectStream.readObject();
		} finally {
			objectStream.close();
		}
	}
}
