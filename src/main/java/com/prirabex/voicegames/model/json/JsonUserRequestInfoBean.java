/*
 * User lookup response whose data lists full BasicsUserInfo records under users.
 */
package com.prirabex.voicegames.model.json;

import java.util.List;

public class JsonUserRequestInfoBean {

	public String ret;
	public String msg;
	public ResultMatchData data;

	public static class ResultMatchData {
		public List<BasicsUserInfo> users;
	}
}
