/*
 * Friend list response: data gives a count alongside the friends list of BasicsFriendInfo records.
 */
package com.prirabex.voicegames.model.json;

import java.util.List;

public class JsonFriendListBean {
	public String ret;
	public String msg;
	public ResultFriendListData data;
	
	public static class ResultFriendListData {
		public int count;
		public List<BasicsFriendInfo> friends;
	}
}
