/*
 * Reads and writes the my_message table for the logged-in user, passing this table name to
 * DB_MessageBase methods for most updates and queries. Rows inserted here get is_last of 1, and
 * ext2 marks friend rows with 0 and others with 1. One row with msgid 10010 holds the
 * stranger-group entry: it is replaced by a delete followed by an insert, it is listed in the main
 * list next to each user's is_last rows, and its unread count comes from the strange_message
 * table.
 */
package com.prirabex.voicegames.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.prirabex.voicegames.init.LoginUserSession;
import com.prirabex.voicegames.ui.activity.chat.MessageBody;
import com.prirabex.voicegames.ui.activity.chat.MessageListInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 发送消息表，最近的消息状态表
 *
 */
public class DB_Message extends DB_MessageBase {
	public static final String TB_NAME="my_message";
	
	
	public DB_Message() {
		super();
	}
	/**
	 * 创建一个消息
	 *
	 * @param msgInfo
	 */
	public static long CreateMessage(MessageBody msgInfo) {
		// Builds one row from the message and stamps it with the session user id, so queries
		// filtered by my_userid find it; returns the value from insert_SQL, which
		// updateStrangeGroupMessage treats as success when it is above zero.
		ContentValues values = new ContentValues();
		values.put("msgid", msgInfo.msg_id);
		values.put("msg_send_result", msgInfo.send_result);
		values.put("receiver_msg_time", msgInfo.msg_time);
		values.put("msg_tick", msgInfo.msg_tick);
		values.put("msg_sendtype", msgInfo.msg_send_type);
		values.put("msg_commType", msgInfo.commType);
		values.put("to_userid", msgInfo.userID);
		values.put("my_userid", LoginUserSession.getInstance().getUsserId());
		values.put("msgbody", msgInfo.msg_body);
		values.put("msg_size", msgInfo.size);
		values.put("msg_s", msgInfo.msg_state);
		// Stored as the string "1", which matches the selection argument in getChatMainList.
		values.put("is_last", "1");
		values.put("ext1", 0);
		// getChatMainList reads this back as isFriendMsg through ext2 == 0.
		values.put("ext2", msgInfo.isFriendMsg ? 0 : 1);
		return DB_Base.getDbHelper().insert_SQL(TB_NAME, values);
	}

	public static long sendMessageCreateMessage(MessageBody msgInfo,boolean isFriendMsg) {
		return sendMessageCreateMessage(msgInfo, TB_NAME, true, isFriendMsg);
	}

	public static Boolean UpdateLastState(long toPhone) {
		return  UpdateLastState(toPhone, TB_NAME);
	}

	public static Boolean UpdateMsgStateByID(long _id) {
		return UpdateMsgStateByID(_id, TB_NAME);
	}

	public static Boolean UpdateMsgStateAlreadRead(long userid) {
		return UpdateMsgStateAlreadRead(userid, TB_NAME);
	}

	public static Boolean ResendMessageUpdateMsgID(long _id, long messageid) {
		return ResendMessageUpdateMsgID(_id, messageid, TB_NAME);
	}

	public static Boolean UpdateMessageSendFailure(long messageid) {
		return UpdateMessageSendFailure(messageid, TB_NAME);
	}

	public static List<MessageBody> getChatingMsgList(long toPhone) {
		return  getChatingMsgList(toPhone, TB_NAME);
	}

	public static MessageBody getStrangeGroupMessage() {
		// Looks up the stranger-group row by its fixed msgid 10010.
		return getMessageBodyByMessageID(10010L, TB_NAME);
	}
	public static boolean updateStrangeGroupMessage(MessageBody messageBody) {
		//删除
		DB_Base.getDbHelper().delete_SQL(TB_NAME, "msgid=?",new String[]{String.valueOf(10010L)});
		boolean result = true;
		if(messageBody !=null){
			// Overwrites the caller's msg_id so that CreateMessage stores the row under the fixed
			// id.
			messageBody.msg_id = 10010L;
			result = CreateMessage(messageBody)>0? true:false;
		}else{
			result = false;
		}
		return result;
	}

	public static Boolean deleteStrangeGroupMessage() {
		// Removes the summary row, then clears strange_message and returns that result.
		DB_Base.getDbHelper().delete_SQL(TB_NAME, "msgid=?",new String[]{String.valueOf(10010L)});
		return DB_StrangeMessage.deleteAllData();
	}

	public static long getMsgBodyField_IDBy(long messageid) {
		return getMsgBodyField_IDBy(messageid, TB_NAME);
	}

	public static ArrayList<MessageListInfo> getChatMainList() {
		ArrayList<MessageListInfo> msgList = null;
		// The selection takes this user's rows with is_last 1, plus the stranger-group row
		// whatever its my_userid is, ordered newest receiver_msg_time first.
		Cursor cursor = DB_Base.getDbHelper().query(TB_NAME, null,

				"(is_last=? and my_userid=?)or msgid=?",
				new String[] { "1", String.valueOf(LoginUserSession.getInstance().getUsserId()),String.valueOf(10010L) },
				"receiver_msg_time DESC");
		// Returns null, not an empty list, when the cursor is null or has no rows.
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					msgList = new ArrayList<MessageListInfo>();
					do {
						MessageListInfo messageInfo = new MessageListInfo();
						messageInfo._id = cursor.getLong(cursor.getColumnIndex("_id"));
						messageInfo.msg_id = cursor.getLong(cursor.getColumnIndex("msgid"));
						messageInfo.send_result = cursor.getInt(cursor.getColumnIndex("msg_send_result"));
						messageInfo.msg_time = cursor.getLong(cursor.getColumnIndex("receiver_msg_time"));
						messageInfo.msg_tick = cursor.getLong(cursor.getColumnIndex("msg_tick"));
						messageInfo.msg_send_type = cursor.getInt(cursor.getColumnIndex("msg_sendtype"));
						messageInfo.commType = cursor.getInt(cursor.getColumnIndex("msg_commType"));
						messageInfo.msg_state = cursor.getInt(cursor.getColumnIndex("msg_s"));
						messageInfo.userID = cursor.getLong(cursor.getColumnIndex("to_userid"));
						messageInfo.msg_body = cursor.getString(cursor.getColumnIndex("msgbody"));
						messageInfo.size = cursor.getInt(cursor.getColumnIndex("msg_size"));
						messageInfo.islast = cursor.getString(cursor.getColumnIndex("is_last"));
						messageInfo.inMainMessageList = true;
						messageInfo.isFriendMsg = cursor.getInt(cursor.getColumnIndex("ext2")) ==0;
						//如果是陌生人消息
						if (messageInfo.msg_id ==10010L) {
							messageInfo.count = DB_StrangeMessage.getMessageNotReadCount(messageInfo.userID,"strange_message");
						}else{
							messageInfo.count = getMessageNotReadCount(messageInfo.userID, TB_NAME);
						}
						msgList.add(messageInfo);
					} while (cursor.moveToNext());
				}
			}
			DB_Base.closeCursor(cursor);
		}
		return msgList;
	}

	/**
	 * 删除该标识的消息
	 */
	public static Boolean deleteMessageByID(long _id) {
		return deleteMessageByID(_id,TB_NAME);
	}

	public static void deleteMsgList(long toPhone) {
		deleteMsgList(toPhone, TB_NAME);
	}

	/**
	 * 获取与某人聊天的记录数
	 * @param toPhone
	 * @return
	 */
	public static int getMessageCount(long toPhone) {
		// Counts this user's rows with toPhone and leaves out the stranger-group row; if any
		// exception occurs, it is printed and 0 is returned.
		int size = 0;
		try {
			Cursor cursor = DB_Base.getDbHelper().query(
					TB_NAME,
					new String[] { "count(*)" },
					"to_userid=? and my_userid=? and msgid!=?",
					new String[] { String.valueOf(toPhone), String.valueOf(LoginUserSession.getInstance().getUsserId()),String.valueOf(10010L) },
					null);

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					size = cursor.getInt(0);
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}

	public static int getMessageNotReadCount(long toPhone) {
		return getMessageNotReadCount(toPhone, TB_NAME);
	}
	public static int getMessageNotReadCount() {
		// Counts every row of this user with msg_s of 1 across all conversations and leaves out
		// the stranger-group row; an error or an empty cursor gives 0.
		int size = 0;
		try {
			Cursor cursor = DB_Base.getDbHelper()
					.query(TB_NAME,
							new String[] { "count(*)" },
							"msg_s=? and my_userid=? and msgid!=?",
							new String[] { "1",
									String.valueOf(LoginUserSession.getInstance().getUsserId()),String.valueOf(10010L) },
							null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					size = cursor.getInt(0);
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}


}
