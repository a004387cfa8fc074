/*
 * Keeps a local copy of the friend list in the friend_t table and maps each row to and from a
 * BasicsFriendInfo. Rows are read back either all at once or by friend ID. They are written one at
 * a time or from a whole list through insertFriendInfo, and changed either as a whole by
 * updateFriendInfo or one column at a time. The string fields of a BasicsFriendInfo pass through
 * ContentValuesPutString, so empty strings are not written. For updates this means a left-out
 * column keeps its old value. All queries, writes and cursor closing go through helpers inherited
 * from DB_Base.
 */
package com.prirabex.voicegames.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.prirabex.voicegames.common.StringUtils;
import com.prirabex.voicegames.init.FriendList;
import com.prirabex.voicegames.model.json.BasicsFriendInfo;

import java.util.ArrayList;
import java.util.List;

public class DB_MyFriends extends DB_Base {

	public static final String TB_NAME = "friend_t";

	/**
	 * Row id column; deleteAllData uses it in its _ID>0 condition to remove every row with a
	 * positive id.
	 */
	public static final String _ID = "_id";
	/**
	 * Key that every single-friend query, update and delete matches on. Nothing shown makes it
	 * unique, so the single-row readers take the last matching row in the cursor.
	 */
	public static final String DBField_FriendID = "fid"; // 朋友的用户ID
	public static final String DBField_FriendSex = "f_sex"; // 性别
	public static final String DBField_FriendBir = "f_bd"; // 年龄（生日）
	public static final String DBField_FriendFeeling = "f_ff"; // 感情状况
	public static final String DBField_FriendOnline = "f_o_l"; // 是否在线
	public static final String DBField_LoginType = "f_lt"; // 登录类型
	public static final String DBField_LoginCount = "f_lc"; // 登录次数
	public static final String DBField_CdrTime = "f_ct"; // 导入时间
	public static final String DBField_Area = "f_area"; // 所在地名称
	public static final String DBField_Friend_Nick = "f_n"; // 用户昵称
	public static final String DBField_Friend_Level = "f_ll"; // 用户级别
	public static final String DBField_FriendTime = "f_at"; // 用户关系存在的时间
	public static final String DBField_FriendMemo = "f_fm"; // 好友的备注
	public static final String DBField_FriendMemoDesc = "f_fmd"; // 好友备注的详细描述
	public static final String DBField_FriendCount = "f_fc"; // 好友间相互增加次数
	public static final String DBField_LastLoginTime = "u_llt"; // 最后一次登录时间
	public static final String DBField_RegisterTime = "u_rt"; // 用户注册时间
	public static final String DBField_FacePath = "f_fp"; // 头像地址
	public static final String DBField_SignPath = "f_sp"; // 用户签名
	public static final String DBField_FriendCallTime = "f_fct"; // 好友呼叫关系存在时间
	public static final String DBField_FriendAddTime = "f_fat"; // 好友相加时间
	public static final String DBField_SIGN_UPDATE_TIME = "s_u_t"; // 好友签名更新的最新时间
	public static final String DBField_SIGN_IS_Update = "s_i_u"; // 好友签名是否更新了
	public static final String DBField_SIGN_NEW_IS_Read = "s_i_r";// 新朋友签名更新消息是否已读

	/**
	 * Reads every row of friend_t with no filter and walks the cursor from its last row back to
	 * its first, so the returned list is in the reverse of the cursor's order. A null cursor or an
	 * empty table gives an empty list, never null. The method is synchronized on the class, so two
	 * calls to it don't overlap; the other methods here are not synchronized.
	 */
	public synchronized static List<BasicsFriendInfo> getDB_FriendList(
			long miId) {
		List<BasicsFriendInfo> list = new ArrayList<BasicsFriendInfo>();
		Cursor cursor = getDbHelper().query(TB_NAME, null, null, null, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				if (cursor.moveToLast()) {
					do {
						// Each column is found by name through getColumnIndex, so the table's
						// column order doesn't matter. Every column read here must exist in
						// friend_t.
						BasicsFriendInfo bsInfo = new BasicsFriendInfo();

						bsInfo.friendId = cursor.getLong(cursor
								.getColumnIndex(DBField_FriendID));
						bsInfo.type = cursor.getInt(cursor
								.getColumnIndex(DBField_LoginType));
						bsInfo.sex = cursor.getInt(cursor
								.getColumnIndex(DBField_FriendSex));
						bsInfo.birth = cursor.getString(cursor
								.getColumnIndex(DBField_FriendBir));
						bsInfo.sign = cursor.getString(cursor
								.getColumnIndex(DBField_SignPath));

						bsInfo.face = cursor.getString(cursor
								.getColumnIndex(DBField_FacePath));
						bsInfo.reg = cursor.getString(cursor
								.getColumnIndex(DBField_RegisterTime));
						bsInfo.last = cursor.getString(cursor
								.getColumnIndex(DBField_LastLoginTime));
						bsInfo.loginCount = cursor.getInt(cursor
								.getColumnIndex(DBField_LoginCount));
						bsInfo.cdrTime = cursor.getLong(cursor
								.getColumnIndex(DBField_CdrTime));
						bsInfo.area = cursor.getString(cursor
								.getColumnIndex(DBField_Area));

						bsInfo.nick = cursor.getString(cursor
								.getColumnIndex(DBField_Friend_Nick));
						bsInfo.friendLevel = cursor.getInt(cursor
								.getColumnIndex(DBField_Friend_Level)); // 用户级别
						bsInfo.friendTime = cursor.getLong(cursor
								.getColumnIndex(DBField_FriendTime)); // 用户关系存在的时间
						bsInfo.friendCount = cursor.getInt(cursor
								.getColumnIndex(DBField_FriendCount)); // 好友间相互增加次数
						bsInfo.friendFeeling = cursor.getString(cursor
								.getColumnIndex(DBField_FriendFeeling)); // 情感状态
						bsInfo.friendMemo = cursor.getString(cursor
								.getColumnIndex(DBField_FriendMemo));
						bsInfo.friendMemoDesc = cursor.getString(cursor
								.getColumnIndex(DBField_FriendMemoDesc));
						bsInfo.friendCallTime = cursor.getString(cursor
								.getColumnIndex(DBField_FriendCallTime));
						bsInfo.friendAddTime = cursor.getString(cursor
								.getColumnIndex(DBField_FriendAddTime));
						bsInfo.signTime = cursor.getString(cursor
								.getColumnIndex(DBField_SIGN_UPDATE_TIME));
						// The sign-updated and sign-read flags are stored as ints, not booleans,
						// and read back the same way.
						bsInfo.signIsUpgrade = cursor.getInt(cursor
								.getColumnIndex(DBField_SIGN_IS_Update));  
						bsInfo.signIsRead = cursor.getInt(cursor
								.getColumnIndex(DBField_SIGN_NEW_IS_Read));
						
						bsInfo.online = cursor.getInt(cursor
								.getColumnIndex(DBField_FriendOnline));  
						
						list.add(bsInfo);
					} while (cursor.moveToPrevious());
				}
			}
			// The cursor is closed only when the query returned one; both the empty and non-empty
			// cases reach this call.
			closeCursor(cursor);
		}
		return list;
	}

	/**
	 * Returns null when no row has this friend ID. If several rows share it, the one the cursor
	 * holds last is used, matching how the list reader walks rows.
	 */
	public static BasicsFriendInfo getDB_FriendInfo(long friendId) {
		BasicsFriendInfo mInfo = null;
		Cursor cursor = getDbHelper().query(TB_NAME, null, DBField_FriendID
				+ "=?", new String[] { String.valueOf(friendId) }, null, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				if (cursor.moveToLast()) {
					mInfo = new BasicsFriendInfo();

					mInfo.friendId = cursor.getLong(cursor
							.getColumnIndex(DBField_FriendID));
					mInfo.type = cursor.getInt(cursor
							.getColumnIndex(DBField_LoginType));
					mInfo.sex = cursor.getInt(cursor
							.getColumnIndex(DBField_FriendSex));
					mInfo.birth = cursor.getString(cursor
							.getColumnIndex(DBField_FriendBir));
					mInfo.sign = cursor.getString(cursor
							.getColumnIndex(DBField_SignPath));

					mInfo.face = cursor.getString(cursor
							.getColumnIndex(DBField_FacePath));
					mInfo.reg = cursor.getString(cursor
							.getColumnIndex(DBField_RegisterTime));
					mInfo.last = cursor.getString(cursor
							.getColumnIndex(DBField_LastLoginTime));
					mInfo.loginCount = cursor.getInt(cursor
							.getColumnIndex(DBField_LoginCount));
					mInfo.cdrTime = cursor.getLong(cursor
							.getColumnIndex(DBField_CdrTime));
					mInfo.area = cursor.getString(cursor
							.getColumnIndex(DBField_Area));

					mInfo.nick = cursor.getString(cursor
							.getColumnIndex(DBField_Friend_Nick));
					mInfo.friendLevel = cursor.getInt(cursor
							.getColumnIndex(DBField_Friend_Level)); // 用户级别
					mInfo.friendTime = cursor.getLong(cursor
							.getColumnIndex(DBField_FriendTime)); // 用户关系存在的时间
					mInfo.friendCount = cursor.getInt(cursor
							.getColumnIndex(DBField_FriendCount)); // 好友间相互增加次数
					mInfo.friendFeeling = cursor.getString(cursor
							.getColumnIndex(DBField_FriendFeeling)); // 情感状态
					mInfo.friendMemo = cursor.getString(cursor
							.getColumnIndex(DBField_FriendMemo));
					mInfo.friendMemoDesc = cursor.getString(cursor
							.getColumnIndex(DBField_FriendMemoDesc));
					mInfo.friendCallTime = cursor.getString(cursor
							.getColumnIndex(DBField_FriendCallTime));
					mInfo.friendAddTime = cursor.getString(cursor
							.getColumnIndex(DBField_FriendAddTime));
					mInfo.signTime = cursor.getString(cursor
							.getColumnIndex(DBField_SIGN_UPDATE_TIME));
					mInfo.signIsUpgrade = cursor.getInt(cursor
							.getColumnIndex(DBField_SIGN_IS_Update)); 
					mInfo.signIsRead = cursor.getInt(cursor
							.getColumnIndex(DBField_SIGN_NEW_IS_Read));
					mInfo.online = cursor.getInt(cursor
							.getColumnIndex(DBField_FriendOnline));  

				}
			}
			closeCursor(cursor);
		}
		return mInfo;
	}

	/**
	 * 
	 * 将网络获取的好友列表写入数据库中。
	 * 
	 * @param list
	 */
	public static void insertNetFriendList(List<BasicsFriendInfo> list) {
		// A null or empty list returns at once without touching the database.
		if (list == null || list.size() <= 0)
			return;
		int count = list.size();
		for (int i = 0; i < count; i++) {
			BasicsFriendInfo bsInfo = list.get(i);
			if (bsInfo != null) {
				// Entries are inserted one by one and null entries are skipped. There is no check
				// for an existing row with the same friend ID, and each insert's boolean result is
				// dropped, so one failed row does not stop the rest.
				insertFriendInfo(bsInfo);
			}
		}
	}

	/**
	 * 将新获取好友信息，写入本地数据库代表新添加好友。
	 * 
	 * @param bsInfo
	 * @return
	 */
	public static boolean insertFriendInfo(BasicsFriendInfo bsInfo) {
		// Returns false for null input or when insert_SQL returns 0 or less, and true only for a
		// positive result.
		boolean bResult = false;
		if (bsInfo == null)
			return bResult;

		ContentValues initialValues = new ContentValues();
		initialValues.put(DBField_FriendID, bsInfo.friendId);
		initialValues.put(DBField_LoginType, bsInfo.type);
		initialValues.put(DBField_FriendSex, bsInfo.sex);

		// Empty strings are left out of the insert, so those columns take whatever default the
		// table gives them.
		ContentValuesPutString(initialValues, DBField_FriendBir, bsInfo.birth);
		ContentValuesPutString(initialValues, DBField_SignPath, bsInfo.sign);
		ContentValuesPutString(initialValues, DBField_FacePath, bsInfo.face);
		ContentValuesPutString(initialValues, DBField_RegisterTime, bsInfo.reg);
		ContentValuesPutString(initialValues, DBField_LastLoginTime,
				bsInfo.last);
		initialValues.put(DBField_LoginCount, bsInfo.loginCount);
		initialValues.put(DBField_CdrTime, bsInfo.cdrTime);
		ContentValuesPutString(initialValues, DBField_Area, bsInfo.area);

		ContentValuesPutString(initialValues, DBField_Friend_Nick, bsInfo.nick);
		initialValues.put(DBField_Friend_Level, bsInfo.friendLevel); // 用户级别
		initialValues.put(DBField_FriendTime, bsInfo.friendTime); // 用户关系存在的时间

		initialValues.put(DBField_FriendCount, bsInfo.friendCount); // 好友间相互增加次数

		ContentValuesPutString(initialValues, DBField_FriendFeeling,
				bsInfo.friendFeeling); // 情感状态

		ContentValuesPutString(initialValues, DBField_FriendMemo,
				bsInfo.friendMemo);
		ContentValuesPutString(initialValues, DBField_FriendMemoDesc,
				bsInfo.friendMemoDesc);
		ContentValuesPutString(initialValues, DBField_FriendCallTime,
				bsInfo.friendCallTime);
		ContentValuesPutString(initialValues, DBField_FriendAddTime,
				bsInfo.friendAddTime);
		ContentValuesPutString(initialValues, DBField_SIGN_UPDATE_TIME,
				bsInfo.signTime);
		// 是否更新了签名，是否读取新签名int型
		initialValues.put(DBField_SIGN_IS_Update, bsInfo.signIsUpgrade);
		initialValues.put(DBField_SIGN_NEW_IS_Read, bsInfo.signIsRead); 
		initialValues.put(DBField_FriendOnline, bsInfo.online); 
		
		// The numeric fields are always put, so a zero in bsInfo is stored as zero, not as a
		// missing value.
		long lResult = getDbHelper().insert_SQL(TB_NAME, initialValues);
		if (lResult > 0) {
			bResult = true;
		}
		return bResult;
	}

	/**
	 * Puts value under key only when StringUtils.stringEmpty says it is not empty. For example, a
	 * nick of "" adds no key at all. In an insert that column then gets the table default, and in
	 * an update it keeps its current value.
	 */
	public static void ContentValuesPutString(ContentValues contentValues,
			String key, String value) {
		if (!StringUtils.stringEmpty(value))
			contentValues.put(key, value);
	}

	/**
	 * Matches the row on the friendId argument; bsInfo.friendId is not written, so the row's key
	 * never changes. bsInfo must not be null because its fields are read without a check. Returns
	 * true when at least one row changed.
	 */
	public static boolean updateFriendInfo(long friendId, BasicsFriendInfo bsInfo) {
		boolean bResult = false;
		ContentValues initialValues = new ContentValues();

		initialValues.put(DBField_LoginType, bsInfo.type);
		initialValues.put(DBField_FriendSex, bsInfo.sex);
		// Because empty strings are skipped, this method cannot clear a stored birthday, sign,
		// face, nick or memo by passing an empty value.
		ContentValuesPutString(initialValues, DBField_FriendBir, bsInfo.birth);
		ContentValuesPutString(initialValues, DBField_SignPath, bsInfo.sign);
		ContentValuesPutString(initialValues, DBField_FacePath, bsInfo.face);
		ContentValuesPutString(initialValues, DBField_RegisterTime, bsInfo.reg);
		ContentValuesPutString(initialValues, DBField_LastLoginTime, bsInfo.last);

		initialValues.put(DBField_LoginCount, bsInfo.loginCount);
		initialValues.put(DBField_CdrTime, bsInfo.cdrTime);
		ContentValuesPutString(initialValues, DBField_Area, bsInfo.area);
		ContentValuesPutString(initialValues, DBField_Friend_Nick, bsInfo.nick);
		initialValues.put(DBField_Friend_Level, bsInfo.friendLevel); // 用户级别
		initialValues.put(DBField_FriendTime, bsInfo.friendTime); // 用户关系存在的时间
		initialValues.put(DBField_FriendCount, bsInfo.friendCount); // 好友间相互增加次数
		ContentValuesPutString(initialValues, DBField_FriendFeeling,
				bsInfo.friendFeeling); // 情感状态
		ContentValuesPutString(initialValues, DBField_FriendMemo,
				bsInfo.friendMemo);
		ContentValuesPutString(initialValues, DBField_FriendMemoDesc,
				bsInfo.friendMemoDesc);
		ContentValuesPutString(initialValues, DBField_FriendCallTime,
				bsInfo.friendCallTime);
		ContentValuesPutString(initialValues, DBField_FriendAddTime,
				bsInfo.friendAddTime);
		ContentValuesPutString(initialValues, DBField_SIGN_UPDATE_TIME,
				bsInfo.signTime);

		// 同步好友，更新签名信息
		BasicsFriendInfo myFriendInfo = getDB_FriendInfo(friendId);
		// The stored row is read before the update so FriendList.updateInitSignState can compare
		// it with the incoming info. It runs only when a row exists. The sign flags are put after
		// it, so whatever it leaves in bsInfo is what gets written.
		if (myFriendInfo != null) {
			FriendList.updateInitSignState(bsInfo, myFriendInfo);
		}
		// 是否更新了签名，是否读取新签名int型
		initialValues.put(DBField_SIGN_IS_Update, bsInfo.signIsUpgrade);
		initialValues.put(DBField_SIGN_NEW_IS_Read, bsInfo.signIsRead);
		initialValues.put(DBField_FriendOnline, bsInfo.online); 

		// If no row has this friend ID, nothing is inserted and the method returns false.
		int iResult = getDbHelper().update_SQL(TB_NAME, initialValues,
				DBField_FriendID + "=?",
				new String[] { String.valueOf(friendId) });
		if (iResult > 0) {
			bResult = true;
		}
		return bResult;
	}

	/**
	 * Writes one column of the friend's row. Only String, Integer and Long values are put; any
	 * other type, or null, leaves the values empty. For example, passing DBField_FriendOnline with
	 * the int 1 autoboxes to Integer and takes the second branch.
	 */
	public static boolean updateUserFieldTypeObject(String db_Field,
			Object fieldValue, long friendId) {
		boolean bResult = false;
		ContentValues initialValues = new ContentValues();
		if (fieldValue instanceof String) {
			initialValues.put(db_Field, String.valueOf(fieldValue));
		} else if (fieldValue instanceof Integer) {
			initialValues.put(db_Field, (Integer) fieldValue);
		} else if (fieldValue instanceof Long) {
			initialValues.put(db_Field, (Long) fieldValue);
		}
		int iResult = getDbHelper().update_SQL(TB_NAME, initialValues,
				DBField_FriendID + "=?",
				new String[] { String.valueOf(friendId) });
		if (iResult > 0) {
			bResult = true;
		}
		return bResult;
	}

	/**
	 * Returns the column as a string from the last matching row, or null when no row matches or
	 * the cursor is null.
	 */
	public static String queryUserFieldTypeString(String db_field,
			long friendId) {
		String szResult = null;
		Cursor cursor = getDbHelper().query(TB_NAME, new String[] { db_field },
				DBField_FriendID + "=?",
				new String[] { String.valueOf(friendId) }, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				if (cursor.moveToLast()) {
					szResult = cursor.getString(0);
				}
			}
			closeCursor(cursor);
		}
		return szResult;
	}

	/**
	 * Returns -1 when no row matches, so a caller cannot tell a missing friend from a stored -1.
	 */
	public static int queryUserFieldTypeInteger(String db_field, long friendId) {
		int value = -1;
		Cursor cursor = getDbHelper().query(TB_NAME, new String[] { db_field },
				DBField_FriendID + "=?",
				new String[] { String.valueOf(friendId) }, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				if (cursor.moveToLast()) {
					value = cursor.getInt(0);
				}
			}
			closeCursor(cursor);
		}
		return value;
	}

	/**
	 * count(*) always yields exactly one row; 0 is returned only when the query gives no cursor.
	 */
	public static int getUserCount() {
		int value = 0;
		Cursor cursor = getDbHelper().query(TB_NAME, new String[] { "count(*)" }, null, null, null, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				value = cursor.getInt(0);
			}
			closeCursor(cursor);
		}
		return value;
	}

	/**
	 * Returns true only when at least one row was removed, so an already empty table gives false.
	 */
	public static Boolean deleteAllData() {
		long lResult = getDbHelper().delete_SQL(TB_NAME, _ID + ">0", null);
		return (lResult > 0) ? true : false;
	}

	/**
	 * Removes every row with this friend ID, not just one; true when any row was deleted.
	 */
	public static Boolean deleteFriendBy(long friendid) {
		long lResult = getDbHelper().delete_SQL(TB_NAME, DBField_FriendID + "=?",
				new String[] { String.valueOf(friendid) });
		return (lResult > 0) ? true : false;
	}

}
