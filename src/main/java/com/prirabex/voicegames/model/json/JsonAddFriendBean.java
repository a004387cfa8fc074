/*
 * Response holding ret, msg and a data object whose friends list reuses BasicsFriendInfo records.
 */
package com.prirabex.voicegames.model.json;

import java.util.List;

public class JsonAddFriendBean {
	
	public static class FriendResult {
		public List<BasicsFriendInfo> friends;
	}
	
	public String ret;
	public String msg;
	public FriendResult data;	
}
