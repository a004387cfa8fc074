/*
 * Stores the signed-in user's account in user_t as a single row and maps it to and from
 * DB_UsersInfo. insertUser empties the table before writing, and queryUserInfo reads back the row
 * with the highest _id, so callers see only the latest account. The password column holds the
 * output of EncryptUtils.encrypt, and queryUserInfo passes it through EncryptUtils.decrypt with
 * the same key string. Other changes go through updateUserInfo for profile fields or
 * updateUserFieldTypeObject for one column; both match on the uid column.
 */
package com.prirabex.voicegames.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.prirabex.voicegames.common.EncryptUtils;
import com.prirabex.voicegames.common.StringUtils;

/**
 * 用户数据表
 */
public class DB_MyUsers extends DB_Base {

	public static final String TB_NAME = "user_t";
	public static final String _ID = "_id";
	public static final String DBField_UserID = "uid";
	public static final String DBField_UserName = "un";
	public static final String DBField_UerPass = "up";
	public static final String DBField_Sex = "sex";
	public static final String DBField_NickName = "nn";
	public static final String DBField_Exit = "exit";
	public static final String DBField_Birthday = "bd";
	public static final String DBField_FacePath = "fp";
	public static final String DBField_SignPath = "sp";
	public static final String DBField_ClientIp = "cip";
	public static final String DBField_USERINFO_STATE = "u_is";
	public static final String DBField_LOGIN_TYPE = "l_t";
	public static final String DBField_OPEN_ID = "o_id";

	/**
	 * Optional string fields stay null when the stored value is empty. loginType starts at -1,
	 * while state and userInfoState start at 0.
	 */
	public static class DB_UsersInfo {
		public long userID;
		public String userName;
		public String userPass;
		public int userSex;
		public String nickName; 

		public int userInfoState = 0;
		
		public int state = 0;
		public int loginType = -1;
		public String openId;
		
		public String birthday; 
		public String facePath;
		public String signPath;  
	}

	/**
	 * Sorts by _id descending and takes the first row, i.e. the newest one. Returns null when the
	 * table is empty or the query gives no cursor.
	 */
	public static DB_UsersInfo queryUserInfo() {
		DB_UsersInfo info = null;
		Cursor cursor = getDbHelper().query(TB_NAME, null, null, null, _ID + " DESC");
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					info = new DB_UsersInfo();
					info.userID = cursor.getLong(cursor.getColumnIndex(DBField_UserID));
					info.userName = cursor.getString(cursor.getColumnIndex(DBField_UserName));
					// Nick, birthday, face and sign are assigned only when non-empty, so an empty
					// stored string leaves the field null.
					String szNickName = cursor.getString(cursor.getColumnIndex(DBField_NickName));
					if (!StringUtils.stringEmpty(szNickName)) {
						info.nickName = szNickName;
					} 
					info.userSex = cursor.getInt(cursor.getColumnIndex(DBField_Sex));
					info.state = cursor.getInt(cursor.getColumnIndex(DBField_Exit));
					info.loginType = cursor.getInt(cursor.getColumnIndex(DBField_LOGIN_TYPE));
					info.openId = cursor.getString(cursor.getColumnIndex(DBField_OPEN_ID));
					
					String szBirth = cursor.getString(cursor.getColumnIndex(DBField_Birthday));
					if (!StringUtils.stringEmpty(szBirth)) {
						info.birthday = szBirth;
					} 
					
					String szHead = cursor.getString(cursor.getColumnIndex(DBField_FacePath));
					if (!StringUtils.stringEmpty(szHead)) {
						info.facePath = szHead;
					}
					
					String szSign = cursor.getString(cursor.getColumnIndex(DBField_SignPath));
					if (!StringUtils.stringEmpty(szSign)) {
						info.signPath = szSign;
					}
					
					info.userInfoState = cursor.getInt(cursor.getColumnIndex(DBField_USERINFO_STATE));
					String pass = cursor.getString(cursor.getColumnIndex(DBField_UerPass));
					try{
						// An empty password skips decryption and is returned as read.
						if(!StringUtils.stringEmpty(pass)){
							pass = EncryptUtils.decrypt("ENCRYPTION_KEY_PLACEHOLDER", pass);
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
					info.userPass = pass;
				}
			}
			closeCursor(cursor);
		}
		return info;
	}

	/**
	 * 
	 * insertUser:(插入一个用户) 
	 *  
	 * @param userInfo
	 * @return
	 */
	public static boolean insertUser(DB_UsersInfo userInfo) {
		// Emptying the table first keeps at most one user row, which queryUserInfo relies on. The
		// count check avoids a delete when there is nothing to remove.
		if (getUserCount() > 0) {
			deleteAllData();
		}
		ContentValues initialValues = new ContentValues();
		initialValues.put(DBField_UserID, userInfo.userID);
		initialValues.put(DBField_UserName, userInfo.userName);
		String pass = userInfo.userPass;
		try{
			// Only a non-empty password is encrypted; an empty one is stored as given.
			if(!StringUtils.stringEmpty(pass)){
				pass = EncryptUtils.encrypt("ENCRYPTION_KEY_PLACEHOLDER", pass);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		initialValues.put(DBField_UerPass, pass);
		initialValues.put(DBField_Exit, userInfo.state);
		
		initialValues.put(DBField_Sex, userInfo.userSex);
		
		if(!StringUtils.stringEmpty(userInfo.nickName)) {
			initialValues.put(DBField_NickName, userInfo.nickName);
		}
		
		
		if (!StringUtils.stringEmpty(userInfo.birthday)) {
			initialValues.put(DBField_Birthday, userInfo.birthday);
		}
		
		if (!StringUtils.stringEmpty(userInfo.facePath)) {
			initialValues.put(DBField_FacePath, userInfo.facePath);
		}
		
		if (!StringUtils.stringEmpty(userInfo.signPath)) {
			initialValues.put(DBField_SignPath, userInfo.signPath);
		}
		
		initialValues.put(DBField_USERINFO_STATE, userInfo.userInfoState);
		
		initialValues.put(DBField_LOGIN_TYPE, userInfo.loginType);
		// openId is put even when null, unlike the name and path fields above, so a null openId
		// writes a NULL into the column.
		initialValues.put(DBField_OPEN_ID, userInfo.openId);
		
		// Returns true when insert_SQL reports a positive result.
		long lResult = getDbHelper().insert_SQL(TB_NAME, initialValues);
		boolean bResult = (lResult > 0) ? true : false;
		return bResult;
	}

	/**
	 * 
	 * name: updateUserInfo
	 * @param userId   type: long
	 * @param userInfo  type: DB_UsersInfo
	 * @return    type: boolean
	 */
	public static boolean updateUserInfo(long userId, DB_UsersInfo userInfo) {
		// Writes sex plus only the non-empty profile strings. User name, password, exit state,
		// login type and open ID are left as stored, and an empty string cannot clear a stored
		// field.
		ContentValues initialValues = new ContentValues();
		initialValues.put(DBField_Sex, userInfo.userSex);
		 
		if (!StringUtils.stringEmpty(userInfo.nickName)) {
			initialValues.put(DBField_NickName, userInfo.nickName);
		} 
		
		if (!StringUtils.stringEmpty(userInfo.birthday)) {
			initialValues.put(DBField_Birthday, userInfo.birthday);
		}
		
		if (!StringUtils.stringEmpty(userInfo.facePath)) {
			initialValues.put(DBField_FacePath, userInfo.facePath);
		}
		
		if (!StringUtils.stringEmpty(userInfo.signPath)) {
			initialValues.put(DBField_SignPath, userInfo.signPath);
		}
		 
		int iResult = getDbHelper().update_SQL(TB_NAME, initialValues, DBField_UserID + "=?", new String[] { String.valueOf(userId) });
		boolean bResult = (iResult > 0) ? true : false;
		return bResult;
	}
	
	/**
	 * Same type rules as the friend table's version: String, Integer and Long are put, and
	 * anything else puts nothing. The row is matched on uid.
	 */
	public static boolean updateUserFieldTypeObject(String db_Field, Object fieldValue, long userId) {
		ContentValues initialValues = new ContentValues();
		if(fieldValue instanceof String){
			initialValues.put(db_Field, String.valueOf(fieldValue));
		}else if(fieldValue instanceof Integer){
			initialValues.put(db_Field, (Integer)fieldValue);
		}else if(fieldValue instanceof Long){
			initialValues.put(db_Field, (Long)fieldValue);
		}
		int iResult = getDbHelper().update_SQL(TB_NAME, initialValues, DBField_UserID + "=?", new String[] { String.valueOf(userId) });
		boolean bResult = (iResult > 0) ? true : false;
		return bResult;
	}
	
	/**
	 * 
	 * name: updateUserPassword  修改本地用户密码后，同时更新数据库中用户的密码。
	 * @param szPassword
	 * @param userId
	 * @return
	 */
	public static boolean updateUserPassword(String szPassword, long userId) {
		// Unlike insertUser, the value is passed to encrypt without an emptiness check. It is then
		// written through the String branch of updateUserFieldTypeObject.
		try{
			szPassword = EncryptUtils.encrypt("ENCRYPTION_KEY_PLACEHOLDER", szPassword);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return updateUserFieldTypeObject(DBField_UerPass, szPassword,  userId);
	}
	
	
	/**
	 * Returns null when no row has this uid or the query gives no cursor.
	 */
	public static String queryUserFieldTypeString(String db_field, long uid) {
		String szResult = null;
		Cursor cursor = getDbHelper().query(TB_NAME, new String[] { db_field }, DBField_UserID + "=?", new String[] { String.valueOf(uid) }, null);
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
	 * Returns -1 when no row matches this uid.
	 */
	public static int queryUserFieldTypeInteger(String db_field, long uid) {
		int value = -1;
		Cursor cursor = getDbHelper().query(TB_NAME, new String[] { db_field }, DBField_UserID + "=?", new String[] { String.valueOf(uid) }, null);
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

	public static int getUserCount() {
		int value = 0;
		Cursor cursor = getDbHelper()
				.query(TB_NAME, new String[] { "count(*)" }, null, null, null, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				value = cursor.getInt(0);
			}
			closeCursor(cursor);
		}
		return value;
	}

	public static Boolean deleteAllData() {
		// Binds 0 as a parameter instead of inlining it. Returns false when no row was deleted,
		// including on an empty table.
		long lResult = getDbHelper().delete_SQL(TB_NAME, _ID + ">?", new String[] { String.valueOf(0) });
		return (lResult > 0) ? true : false;
	}


}
