/*
 * Stores a second set of chat messages in strange_message, whose columns mirror my_message, and
 * keeps one group entry in DB_Message in step with the newest conversation here. Most methods pass
 * TB_NAME to shared DB_MessageBase helpers. The list readers map is_last='1' rows of the logged-in
 * user into MessageListInfo objects. Whenever rows change in a way that can change the newest
 * conversation, updateMessageListStragenGroup must run so the group entry is refreshed or removed.
 */
package com.prirabex.voicegames.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.prirabex.voicegames.init.LoginUserSession;
import com.prirabex.voicegames.ui.activity.chat.MessageBody;
import com.prirabex.voicegames.ui.activity.chat.MessageListInfo;

import java.util.ArrayList;
import java.util.List;

public class DB_StrangeMessage extends DB_MessageBase {

	public final static String TB_NAME = "strange_message";

	/**
	 * 获取一个会话列表
	 */
	public static ArrayList<MessageListInfo> getChatMainList() {
		// Stays null, not an empty list, when nothing matches, so callers must null-check the
		// result.
		ArrayList<MessageListInfo> msgList = null;

		// Selects rows flagged is_last '1' (CreateMessage writes that flag on each new row) for
		// the logged-in user only. Newest receiver_msg_time comes first.
		String selection = "is_last=? and my_userid=?";
		String orderBy = "receiver_msg_time DESC";

		String[] bind = new String[] { "1",
				String.valueOf(LoginUserSession.getInstance().getUsserId()) };

		Cursor currentCursor = DB_Base.getDbHelper().query(TB_NAME,
				null, selection, bind, orderBy);
		if (currentCursor != null) {

			if (currentCursor.getCount() > 0) {
				if (currentCursor.moveToFirst()) {

					msgList = new ArrayList<MessageListInfo>();
					do {
						MessageListInfo messageInfo = new MessageListInfo();
						messageInfo._id = currentCursor.getLong(currentCursor
								.getColumnIndex("_id"));
						messageInfo.msg_id = currentCursor
								.getLong(currentCursor
										.getColumnIndex("msgid"));
						messageInfo.send_result = currentCursor
								.getInt(currentCursor
										.getColumnIndex("msg_send_result"));
						messageInfo.msg_time = currentCursor
								.getLong(currentCursor
										.getColumnIndex("receiver_msg_time"));
						messageInfo.msg_tick = currentCursor.getLong(currentCursor
								.getColumnIndex("msg_tick"));
						messageInfo.msg_send_type = currentCursor
								.getInt(currentCursor
										.getColumnIndex("msg_sendtype"));
						messageInfo.commType = currentCursor
								.getInt(currentCursor
										.getColumnIndex("msg_commType"));
						messageInfo.msg_state = currentCursor
								.getInt(currentCursor
										.getColumnIndex("msg_s"));
						messageInfo.userID = currentCursor
								.getLong(currentCursor.getColumnIndex("to_userid"));
						messageInfo.msg_body = currentCursor
								.getString(currentCursor
										.getColumnIndex("msgbody"));
						messageInfo.size = currentCursor.getInt(currentCursor
								.getColumnIndex("msg_size"));
						messageInfo.islast = currentCursor
								.getString(currentCursor
										.getColumnIndex("is_last"));

						messageInfo.inMainMessageList = true;
						// CreateMessage writes ext2 as 0 for friend messages and 1 otherwise, so 0
						// reads back as isFriendMsg true.
						messageInfo.isFriendMsg = currentCursor
								.getInt(currentCursor
										.getColumnIndex("ext2")) == 0 ? true
								: false;

						// Runs one extra unread-count query per row while the main cursor is still
						// open.
						messageInfo.count = getMessageNotReadCount(
								messageInfo.userID, TB_NAME);
						msgList.add(messageInfo);
					} while (currentCursor.moveToNext());
				}
			}
			closeCursor(currentCursor);
		}
		return msgList;
	}

	/**
	 * Uses the same selection and order as getChatMainList but maps only the first row. The result
	 * is the newest conversation, or null when there is none; updateMessageListStragenGroup relies
	 * on it to choose what the group entry shows.
	 */
	public static MessageListInfo getChatMainListTopItem() {
		MessageListInfo messageInfo = null;

		String selection = "is_last=? and my_userid=?";
		String orderBy = "receiver_msg_time DESC";

		String[] bind = new String[] { "1",
				String.valueOf(LoginUserSession.getInstance().getUsserId()) };

		Cursor currentCursor = DB_Base.getDbHelper().query(TB_NAME,
				null, selection, bind, orderBy);
		if (currentCursor != null) {
			if (currentCursor.getCount() > 0) {
				if (currentCursor.moveToFirst()) {
					messageInfo = new MessageListInfo();
					messageInfo._id = currentCursor.getLong(currentCursor
							.getColumnIndex("_id"));
					messageInfo.msg_id = currentCursor.getLong(currentCursor
							.getColumnIndex("msgid"));
					messageInfo.send_result = currentCursor
							.getInt(currentCursor
									.getColumnIndex("msg_send_result"));
					messageInfo.msg_time = currentCursor.getLong(currentCursor
							.getColumnIndex("receiver_msg_time"));
					messageInfo.msg_tick = currentCursor.getLong(currentCursor
							.getColumnIndex("msg_tick"));
					messageInfo.msg_send_type = currentCursor
							.getInt(currentCursor
									.getColumnIndex("msg_sendtype"));
					messageInfo.commType = currentCursor.getInt(currentCursor
							.getColumnIndex("msg_commType"));
					messageInfo.msg_state = currentCursor.getInt(currentCursor
							.getColumnIndex("msg_s"));
					messageInfo.userID = currentCursor
							.getLong(currentCursor.getColumnIndex("to_userid"));
					messageInfo.msg_body = currentCursor.getString(currentCursor
							.getColumnIndex("msgbody"));
					messageInfo.size = currentCursor.getInt(currentCursor
							.getColumnIndex("msg_size"));
					messageInfo.islast = currentCursor.getString(currentCursor
							.getColumnIndex("is_last"));
					messageInfo.inMainMessageList = true;
					messageInfo.isFriendMsg = currentCursor
							.getInt(currentCursor
									.getColumnIndex("ext2")) == 0 ? true
							: false;
					messageInfo.count = getMessageNotReadCount(
							messageInfo.userID, TB_NAME);
				}
			}
			closeCursor(currentCursor);
		}
		return messageInfo;
	}

	public static long getMsgBodyField_IDBy(long receiCode) {
		return getMsgBodyField_IDBy(receiCode, TB_NAME);
	}

	/**
	 * 更新发送失败的消息的MSGID字段
	 */
	public static Boolean ResendMessageUpdateMsgID(long _id, long msgid) {
		return ResendMessageUpdateMsgID(_id, msgid, TB_NAME);
	}

	/**
	 * 创建一条陌生人消息记录，并更新陌生人分组消息
	 */
	public static long CreateMessage(MessageBody info) {
		ContentValues values = new ContentValues();
		values.put("msgid", info.msg_id);
		values.put("msg_send_result", info.send_result);
		values.put("receiver_msg_time", info.msg_time);
		values.put("msg_tick", info.msg_tick);
		values.put("msg_sendtype", info.msg_send_type);
		values.put("msg_commType", info.commType);
		values.put("to_userid", info.userID);
		// my_userid comes from the current login session, which is the value the list queries
		// filter on. Rows written under another login therefore stay out of this user's lists.
		values.put("my_userid",
				LoginUserSession.getInstance().getUsserId());
		values.put("msgbody", info.msg_body);
		values.put("msg_size", info.size);
		values.put("msg_s", info.msg_state);
		values.put("is_last", "1");
		values.put("ext1", 1);
		values.put("ext2", info.isFriendMsg ? 0 : 1);

		long id = getDbHelper().insert_SQL(
				TB_NAME, values);
		// After the insert, the group entry in DB_Message is updated straight from this message,
		// so it shows the latest one without re-reading the table.
		DB_Message.updateStrangeGroupMessage(info);
		return id;
	}

	public static long sendMessageCreateMessage(MessageBody msgInfo,
			boolean isFriendMsg) {
		return sendMessageCreateMessage(msgInfo, TB_NAME, false,
				isFriendMsg);
	}

	/**
	 * 更新与该用户消息的IS_LAST状态
	 */
	public static Boolean UpdateLastState(long user_id) {
		return UpdateLastState(user_id, TB_NAME);
	}

	/**
	 * 更新消息状态
	 */
	public static Boolean UpdateMsgStateByID(long _id) {
		return UpdateMsgStateByID(_id, TB_NAME);
	}

	/**
	 * 将与该用户的消息状态设置为已读状态
	 */
	public static Boolean UpdateMsgStateAlreadRead(long userid) {
		return UpdateMsgStateAlreadRead(userid, TB_NAME);
	}

	/**
	 * 更新消息发送失败
	 */
	public static Boolean UpdateMessageSendFailure(long _id) {
		return UpdateMessageSendFailure(_id, TB_NAME);
	}

	/**
	 * 获取正在聊天的消息列表
	 */
	public static List<MessageBody> getChatingMsgList(long userid) {
		return getChatingMsgList(userid, TB_NAME);
	}

	/***
	 * 将与该用户的陌生人消息移动到主消息表
	 */
	public static void strangeMessageListMoveToMainList(long userid) {
		// Reads the whole conversation with userid and copies each non-null message into the main
		// table through DB_Message.CreateMessage. It then deletes the rows here. An empty or null
		// list leaves both tables and the group entry unchanged.
		List<MessageBody> oldMessageList = getChatingMsgList(userid);
		if (oldMessageList != null && oldMessageList.size() > 0) {
			for (int i = 0; i < oldMessageList.size(); i++) {
				MessageBody messageBody = oldMessageList.get(i);
				if (messageBody != null) {
					DB_Message.CreateMessage(messageBody);
				}
			}
			// The delete must come before the group refresh. Otherwise getChatMainListTopItem
			// could still return this user's conversation as the newest item.
			DB_StrangeMessage.deleteMsgList(userid);

			updateMessageListStragenGroup();
		}

	}

	public static void updateMessageListStragenGroup() {
		// Points the group entry at the newest remaining conversation for the logged-in user, or
		// deletes the entry when none remains.
		MessageListInfo topMsgBody = getChatMainListTopItem();
		if (topMsgBody != null) {
			DB_Message.updateStrangeGroupMessage(topMsgBody);
		} else {
			DB_Message.deleteStrangeGroupMessage();
		}
	}

	/**
	 * 删除消息
	 */
	public static boolean deleteMessageByID(long _id) {
		return deleteMessageByID(_id, TB_NAME);
	}

	/**
	 * 删除消息列表
	 */
	public static void deleteMsgList(long userid) {
		deleteMsgList(userid, TB_NAME);
	}

	public static int getMessageCount(long userid) {
		return getMessageCount(userid, TB_NAME);
	}

	/**
	 * 获取与userid子未读消息
	 */
	public static int getMessageNotReadCount(long userid) {
		return getMessageNotReadCount(userid, TB_NAME);
	}

	/**
	 * 获取子未读消息的总数
	 */
	public static int getMessageNotReadCount() {
		return getMessageNotReadCount(TB_NAME);
	}

	public static Boolean deleteAllData() {
		// Matches every row whatever its my_userid. Returns true only when at least one row was
		// removed.
		return getDbHelper().delete_SQL(TB_NAME,
				"_id>0", null) > 0 ? true
				: false;
	}
}
