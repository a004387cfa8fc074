/*
 * Login response whose data is a full BasicsUserInfo record.
 */
package com.prirabex.voicegames.model.json;

public class JsonUserLoginBean {
	public String ret;
	public String msg;
	public BasicsUserInfo data;
}
