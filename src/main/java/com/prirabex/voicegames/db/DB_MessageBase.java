package com.prirabex.voicegames.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.prirabex.voicegames.init.LoginUserSession;
import com.prirabex.voicegames.ui.activity.chat.MessageBody;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers over any message table with these columns. The table name is passed on every
 * call. Rows belong to the logged-in user through my_userid, and the peer is in to_userid.
 */
public class DB_MessageBase extends DB_Base {

	public static final String _ID = "_id";
	public static final String DBField_MSG_ID = "msgid";//这条消息id
	public static final String DBField_MSG_SEND_Type = "msg_sendtype";
	public static final String DBField_SEND_RESULT = "msg_send_result";//0 成功 1失败
	public static final String DBField_Receiver_MSG_Time = "receiver_msg_time";
	public static final String DBField_MSG_tick = "msg_tick";
	public static final String DBField_MSG_COMMType = "msg_commType";
	public static final String DBField_MSG_BODY = "msgbody";
	public static final String DBField_MSG_SIZE = "msg_size";
	public static final String DBField_MSG_State = "msg_s";// 0：已读 1:未读
	public static final String DBField_IsLast = "is_last";

	public static final String DBField_My_USERID = "my_userid";
	public static final String DBField_To_USERID = "to_userid";

	public static final String DBField_EXT_01 = "ext1";
	public static final String DBField_EXT_02 = "ext2";
	public static final String DBField_EXT_03 = "ext3";
	public static final String DBField_EXT_04 = "ext4";
	public static final String DBField_EXT_05 = "ext5";
	public static final String DBField_EXT_06 = "ext6";
	 
	 
	 
	public static long CreateMessage(MessageBody info,String TB_NAME,boolean inMainMessageList,boolean isFriendMsg) {
		 
		ContentValues values = new ContentValues();
		values.put(DBField_MSG_ID, info.msg_id);
		values.put(DBField_SEND_RESULT,info.send_result);
		values.put(DBField_Receiver_MSG_Time, info.msg_time);
		values.put(DBField_MSG_tick, info.msg_tick);
		values.put(DBField_MSG_SEND_Type, info.msg_send_type);
		values.put(DBField_MSG_COMMType, info.commType);
 		// to_userid holds the peer's id, and my_userid is filled from the current login session.
 		values.put(DBField_To_USERID, info.userID);//点对点所以userid==to_userid
		values.put(DBField_My_USERID, LoginUserSession.getInstance().getUsserId());
		values.put(DBField_MSG_BODY, info.msg_body);
		values.put(DBField_MSG_SIZE, info.size);
		values.put(DBField_MSG_State, info.msg_state);
 		values.put(DBField_IsLast, "1");
 		// Stored inverted: 0 means the message is in the main list, 1 means it is not. Readers
 		// treat only 1 as false, so any other value reads back as true.
 		values.put(DBField_EXT_01, inMainMessageList==true?0:1);//inMainMessageList
 		values.put(DBField_EXT_02, isFriendMsg==true?0:1);//isFriend
		return getDbHelper().insert_SQL(TB_NAME, values);
	}
	
	
	/**
	 * Order matters. Every earlier row of this conversation is cleared to is_last 0 before the new
	 * row is inserted with is_last 1, so only the newest row carries the flag. This mutates
	 * msgInfo.send_result.
	 */
	public static long sendMessageCreateMessage(MessageBody msgInfo,String TB_NAME,boolean inMainMessageList,boolean isFriendMsg) {
 		int old_count = getMessageCount(msgInfo.userID,TB_NAME);
 		if (old_count > 0)
 			UpdateLastState(msgInfo.userID,TB_NAME);
		
 		//自动添加发送状态
 		if (msgInfo.msg_id > 0) {
 			msgInfo.send_result = 0;
 		}else {
 			msgInfo.send_result = 1;
 		}
 		
 		return CreateMessage(msgInfo,TB_NAME,inMainMessageList,isFriendMsg);
	}

	public static Boolean UpdateLastState(long toPhone,String TB_NAME) {
		ContentValues values = new ContentValues();
 
		values.put(DBField_IsLast, "0");
 
		return getDbHelper().update_SQL(TB_NAME, values, DBField_To_USERID + "=? and "+DBField_My_USERID+" =?", new String[] {
				String.valueOf(toPhone),
				String.valueOf(LoginUserSession.getInstance().getUsserId())
		       }) > 0 ? true : false;

	}

	
	/**
	 * This sets is_last back to 1 for one row, looked up by primary key. It returns false when no
	 * row matched.
	 */
	public static Boolean UpdateMsgStateByID(long _id,String TB_NAME) {
		ContentValues values = new ContentValues();
		
		values.put(DBField_IsLast, "1");
		
		return getDbHelper().update_SQL(TB_NAME, values, _ID + "=?",
				new String[] { String.valueOf(_id) }) > 0 ? true : false;
		
	}
	
	
	/**
	 * This marks every message in the conversation as read (msg_s 0) in one update.
	 */
	public static Boolean UpdateMsgStateAlreadRead(long userid,String TB_NAME) {
		ContentValues values = new ContentValues();

		values.put(DBField_MSG_State , 0);

		return getDbHelper().update_SQL(TB_NAME, values, DBField_To_USERID + "=? and "+DBField_My_USERID+"=?",
				new String[] { String.valueOf(userid),String.valueOf(LoginUserSession.getInstance().getUsserId()) }) > 0 ? true : false;

	}
	
	
	public static Boolean ResendMessageUpdateMsgID(long _id,long messageid,String TB_NAME) {
		
		ContentValues values = new ContentValues();

		values.put(DBField_MSG_ID , messageid);
		
		// Same success rule as sendMessageCreateMessage: a new id above 0 marks the row sent,
		// otherwise failed.
		if (messageid > 0)
			values.put(DBField_SEND_RESULT , 0);
		else
			values.put(DBField_SEND_RESULT , 1);
		

		return getDbHelper().update_SQL(TB_NAME, values, _ID + "=?",
				new String[] { String.valueOf(_id) }) > 0 ? true : false;
	}
	

	/**
	 * This looks up the row by server msgid. It only updates when a primary key above 0 is found,
	 * and returns false otherwise.
	 */
	public static Boolean UpdateMessageSendFailure(long messageid,String TB_NAME) {
		//根据消息id获取主键_id
		long msg_primary_id = getMsgBodyField_IDBy(messageid, TB_NAME);
		
		if (msg_primary_id > 0) {
			ContentValues values = new ContentValues();

			values.put(DBField_MSG_ID , messageid);
			values.put(DBField_SEND_RESULT , 1);
			
			return getDbHelper().update_SQL(TB_NAME, values, _ID + "=?",
					new String[] { String.valueOf(msg_primary_id) }) > 0 ? true : false;	
		}
		return false;
	}
	
	
    
	public static List<MessageBody> getChatingMsgList(long toPhone,String  TB_NAME) {

		Cursor c = getDbHelper().query(
				TB_NAME,
				null,
			   DBField_To_USERID + "=? and "+DBField_My_USERID + "=?",
				new String[] { String.valueOf(toPhone),String.valueOf(LoginUserSession.getInstance().getUsserId()) }, null);

		MessageBody messageInfo = null;

		// This stays null, not an empty list, when the cursor is null or the query returns no
		// rows. Callers must check for null.
		List<MessageBody> msgList = null;

		if (c != null) {

			if (c.getCount() > 0 && c.moveToFirst()) {
				msgList = new ArrayList<MessageBody>();
				do {

					messageInfo = new MessageBody();

					messageInfo._id = c.getLong(c.getColumnIndex(_ID));
 					messageInfo.msg_id = c.getLong(c.getColumnIndex(DBField_MSG_ID));
					messageInfo.send_result = c.getInt(c.getColumnIndex(DBField_SEND_RESULT));
					messageInfo.msg_time = c.getLong(c.getColumnIndex(DBField_Receiver_MSG_Time));
					messageInfo.msg_tick = c.getLong(c.getColumnIndex(DBField_MSG_tick));
					messageInfo.msg_send_type = c.getInt(c.getColumnIndex(DBField_MSG_SEND_Type));
					messageInfo.commType = c.getInt(c.getColumnIndex(DBField_MSG_COMMType));
					messageInfo.msg_state = c.getInt(c.getColumnIndex(DBField_MSG_State));
					messageInfo.userID = c.getLong(c.getColumnIndex(DBField_To_USERID));
					messageInfo.msg_body = c.getString(c.getColumnIndex(DBField_MSG_BODY));
					messageInfo.size = c.getInt(c.getColumnIndex(DBField_MSG_SIZE));
					
					// Inverse of the write in CreateMessage: 1 maps to false, any other value to
					// true.
					messageInfo.inMainMessageList = c.getInt(c.getColumnIndex(DBField_EXT_01)) == 1 ? false : true;
					messageInfo.isFriendMsg = c.getInt(c.getColumnIndex(DBField_EXT_02)) == 1 ? false : true;
					
					msgList.add(messageInfo);

				} while (c.moveToNext());

			}

			closeCursor(c);

		}

		return msgList;
	}
	
	
	
	
	/**
	 * Only the first matching row is used. It returns null when none is found.
	 */
	public static MessageBody getMessageBodyByMessageID(long messageID,String TB_NAME) {

		Cursor c = getDbHelper().query(TB_NAME, null,
				DBField_MSG_ID + "=? and "+DBField_My_USERID + "=?",
				new String[] { String.valueOf(messageID), String.valueOf(LoginUserSession.getInstance().getUsserId())  }, null);

		MessageBody messageInfo = null;

		if (c != null) {

			if (c.getCount() > 0) {
				if (c.moveToFirst()) {

					messageInfo = new MessageBody();

					messageInfo._id = c.getLong(c.getColumnIndex(_ID));
					messageInfo.msg_id = c.getLong(c.getColumnIndex(DBField_MSG_ID));
					
					messageInfo.send_result = c.getInt(c.getColumnIndex(DBField_SEND_RESULT));
					
					messageInfo.msg_time = c.getLong(c.getColumnIndex(DBField_Receiver_MSG_Time));
					messageInfo.msg_tick = c.getLong(c.getColumnIndex(DBField_MSG_tick));
					messageInfo.msg_send_type = c.getInt(c.getColumnIndex(DBField_MSG_SEND_Type));
					messageInfo.commType = c.getInt(c.getColumnIndex(DBField_MSG_COMMType));
					messageInfo.msg_state = c.getInt(c.getColumnIndex(DBField_MSG_State));
					messageInfo.userID = c.getLong(c.getColumnIndex(DBField_To_USERID));
					messageInfo.msg_body = c.getString(c.getColumnIndex(DBField_MSG_BODY));
					messageInfo.size = c.getInt(c.getColumnIndex(DBField_MSG_SIZE));
					
					messageInfo.inMainMessageList = c.getInt(c.getColumnIndex(DBField_EXT_01)) == 1 ? false : true;
					messageInfo.isFriendMsg = c.getInt(c.getColumnIndex(DBField_EXT_02)) == 1 ? false : true;
					
				}
			}

			closeCursor(c);

		}

		return messageInfo;
		

	}
	
	
	
	//messageid  不是 _id
	public static long getMsgBodyField_IDBy(long messageid,String TB_NAME) {
		// Matches on msgid alone, without the my_userid filter. It returns the first matching
		// row's _id, or 0 when nothing matches or the cursor is null.
		long message_id = 0;
		
		Cursor c = getDbHelper().query(
							TB_NAME,
							null,
							DBField_MSG_ID + "=?",
							new String[] { String.valueOf(messageid) }, null);
		if (c != null) {

			if (c.getCount() > 0 && c.moveToFirst()) {
				message_id = c.getLong(c.getColumnIndex(_ID));
			}

			closeCursor(c);
		}
		
		return message_id;
	}
	
	
	
	
	public static Boolean deleteMessageByID(long _id,String TB_NAME) {
		return getDbHelper().delete_SQL(TB_NAME, _ID + "=?",
				new String[] { String.valueOf(_id) }) > 0 ? true : false;
	}
	
	
	/**
	 * Rows are deleted one at a time by _id while the cursor over the same conversation is still
	 * open.
	 */
	public static void deleteMsgList(long toPhone,String TB_NAME) {
		Cursor c = getDbHelper().query(
				TB_NAME,
				null,
				DBField_To_USERID + "=? and "+DBField_My_USERID+"=?",
				new String[] { String.valueOf(toPhone),String.valueOf(LoginUserSession.getInstance().getUsserId()) }, null);

	    
		long _id = 0;

		if (c != null) {

			if (c.getCount() > 0 && c.moveToFirst()) {
				do {
					_id = c.getLong(c.getColumnIndex(_ID));
					deleteMessageByID( _id,TB_NAME);
				} while (c.moveToNext());
 			}

			closeCursor(c);

		}
 
	}
	
	
 
 
	
	/**
	 * This returns 0 on a null cursor or any exception, so a failed query reads the same as an
	 * empty conversation.
	 */
	public static int getMessageCount(long toPhone,String TB_NAME) {
		int total = 0;

		try {

			Cursor c = getDbHelper().query(
					TB_NAME,
					new String[] { "count(*)" }, 
					DBField_To_USERID + "=? and "+DBField_My_USERID+"=?",
					new String[] { String.valueOf(toPhone),String.valueOf(LoginUserSession.getInstance().getUsserId()) }, null);

			if (c != null) {

				if (c.moveToFirst()) {
					total = c.getInt(0);
				}

				c.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return total;
	}
	
	
	
	public static int getMessageNotReadCount(long toPhone, String TB_NAME) {
		int total = 0;

		try {

			Cursor c = getDbHelper().query(
					TB_NAME,
					new String[] { "count(*)" },
					DBField_To_USERID + "=? and " + DBField_MSG_State + "=? and "+DBField_My_USERID+"=?",
					new String[] { String.valueOf(toPhone),"1",String.valueOf(LoginUserSession.getInstance().getUsserId()) }, null);

			if (c != null) {

				if (c.moveToFirst()) {
					total = c.getInt(0);
				}

				c.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return total;
	}
	
	
	
	/**
	 * This counts unread messages across all peers of the logged-in user.
	 */
	public static int getMessageNotReadCount(String TB_NAME) {
		int total = 0;

		try {

			Cursor c = getDbHelper().query(
					TB_NAME,
					new String[] { "count(*)" },
					   DBField_MSG_State + "=? and "+DBField_My_USERID+"=?",
					new String[] { "1",String.valueOf(LoginUserSession.getInstance().getUsserId())}, null);

			if (c != null) {

				if (c.moveToFirst()) {
					total = c.getInt(0);
				}

				c.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return total;
	}
	
	
}
