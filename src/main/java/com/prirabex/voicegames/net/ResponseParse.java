/*
 * Turns a server response string into callbacks on a ResponseListener. Each parse method
 * URL-decodes the text and reads it as JsonBasicsBean to get the ret status and msg. Success is
 * reported when ret parses to 200, and a failure with the server's ret and msg otherwise. Local
 * codes cover the other cases: 101 when Gson yields no object, 102 when decoding or parsing
 * throws. The holder class creates one shared instance lazily, on the first getInstance call.
 */
package com.prirabex.voicegames.net;

import android.util.Log;

import com.google.gson.Gson;
import com.prirabex.voicegames.common.StringUtils;
import com.prirabex.voicegames.model.json.JsonBasicsBean;

import java.net.URLDecoder;

public class ResponseParse {
	public static final int CODE_SUCCESS = 200;
	public static final int CODE_ERROR_CLIENT_LAW = 400;
	public static final int CODE_ERROR_SERVICE = 500;
	public static final int CODE_JNI_RESPONSE_EMPTY = 101;
	public static final int CODE_JSON_PARSE_EXCEPTION = 102;
	public static final int CODE_ERROR_CHECK = 600;
	public static final int CODE_ERROR_Unknown = 700;

	public static final String TAG = "Client_Response_TAG";

	public static ResponseParse getInstance() {
		return ResponseParseHolder.INSTANCE;
	}

	private static class ResponseParseHolder {
		private static final ResponseParse INSTANCE = new ResponseParse();
	}

	/**
	 * Gson reads the same text twice: first as JsonBasicsBean for the status, then as clzz for the
	 * payload passed to requestSuccess. The returned value is the status bean, not the payload,
	 * and it is returned on failure paths too. It is null when decoding fails, when Gson yields
	 * nothing, or when the first fromJson throws.
	 */
	public Object parseJsonData(String str, Class<?> clzz,
			ResponseListener callBack) {
		// Empty input skips decoding. Gson then returns null, so the listener gets
		// CODE_JNI_RESPONSE_EMPTY.
		if (!StringUtils.stringEmpty(str)) {

			try {
				str = URLDecoder.decode(str);
			} catch (Exception e) {
				Log.e(TAG, "编码异常>>>>>>");
				e.printStackTrace();
				callBack.requestFailure(CODE_JSON_PARSE_EXCEPTION, null);
				return null;
			}
		}
		JsonBasicsBean bean = null;
		try {
			Gson gson = new Gson();
			bean = gson.fromJson(str, JsonBasicsBean.class);
			// A ret that is not an integer makes Integer.parseInt throw. The catch below reports
			// that as CODE_JSON_PARSE_EXCEPTION, not as a server failure code.
			if (bean != null && CODE_SUCCESS == Integer.parseInt(bean.ret)) {
				Object dataBean = gson.fromJson(str, clzz);
				callBack.requestSuccess(dataBean);
			} else if (bean != null) {
				int code = Integer.parseInt(bean.ret);
				callBack.requestFailure(code, bean.msg);
			} else {
				Log.e(TAG, "###Json解析的结果为空###" + str);
				callBack.requestFailure(CODE_JNI_RESPONSE_EMPTY, null);
			}

		} catch (Exception e) {
			callBack.requestFailure(CODE_JSON_PARSE_EXCEPTION, null);
			e.printStackTrace();
			Log.e(TAG, "###Json解析异常###" + str);

		}
		return bean;
	}

	/**
	 * Status handling is the same as in parseJsonData, but success is reported with a null
	 * payload, so the listener learns only the outcome.
	 */
	public Object parseJsonDataOfCommunity(String str, Class<?> clzz,
			ResponseListener callBack) {
		if (!StringUtils.stringEmpty(str)) {

			try {
				str = URLDecoder.decode(str);
			} catch (Exception e) {
				Log.e(TAG, "编码异常>>>>>>");
				e.printStackTrace();
				callBack.requestFailure(CODE_JSON_PARSE_EXCEPTION, null);
				return null;
			}
		}
		JsonBasicsBean bean = null;
		try {
			Gson gson = new Gson();
			bean = gson.fromJson(str, JsonBasicsBean.class);
			if (bean != null && CODE_SUCCESS == Integer.parseInt(bean.ret)) {
				callBack.requestSuccess(null);
			} else if (bean != null) {
				int code = Integer.parseInt(bean.ret);
				callBack.requestFailure(code, bean.msg);
			} else {
				Log.e(TAG, "###Json解析的结果为空###" + str);
				callBack.requestFailure(CODE_JNI_RESPONSE_EMPTY, null);
			}

		} catch (Exception e) {
			callBack.requestFailure(CODE_JSON_PARSE_EXCEPTION, null);
			e.printStackTrace();
			Log.e(TAG, "###Json解析异常###" + str);

		}
		return bean;
	}

}
