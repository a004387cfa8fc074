/*
 * Notification response: data holds msgs, each with id, time, type, sender nick, content, m_id and
 * a friendship state.
 */
package com.prirabex.voicegames.model.json;

import java.util.List;

/**
 * 通知返回Model
 * 
 */
public class JsonNotifyListBean {
	public String ret;
	public String msg;
	public ResultFriendListData data;

	/**
	 * Named like the friend-list wrapper, but holds messages.
	 */
	public static class ResultFriendListData {
		public List<MessageInfo> msgs;

		public static class MessageInfo {
			public long id;	//对应消息id
			public long time;	//通知时间
			public int type;
			public String nick;	//发通知人的昵称
			public  String content;	//消息内容
			public long m_id;	//对应豆腐记id
			public int isFriend;	//1:不是好友，2：已是好友，3：已邀请
		}
	}

}
