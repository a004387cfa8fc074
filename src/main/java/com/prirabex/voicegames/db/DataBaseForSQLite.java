/*
 * Wraps the voicegame.db SQLite file behind one lazily opened handle and exposes insert, replace,
 * update, delete, query and raw SQL helpers. Each helper first calls openThisConntent, which
 * builds the inner SQLiteOpenHelper from the static application context. Failures come back as -1,
 * null or false. initAppContext must therefore run before the first database call. closeConntent
 * drops the handle, and the next helper call reopens it.
 */
package com.prirabex.voicegames.db;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DataBaseForSQLite {
	
	private String db_name = "voicegame.db";
	private SQLiteDatabase sqliteDatabase;
	private MySQLiteOpenHelper mySQLiteHelper;
	/**
	 * Schema version given to SQLiteOpenHelper; raising it makes the next open run onUpgrade. It
	 * is read only when the helper is built, so later changes do not affect an existing helper.
	 */
	public int version = 3;

	/**
	 * A null argument to initAppContext leaves any context already stored here in place.
	 */
	private static Context mContext = null;

	public SQLiteDatabase getSQLiteHandler() {
		return sqliteDatabase;
	}

	public static void initAppContext(Application ctx) {
		if (ctx != null)
			mContext = ctx;
	}

	public static Context getApplication() {
		return mContext;
	}

	private class MySQLiteOpenHelper extends SQLiteOpenHelper {
		public MySQLiteOpenHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		public MySQLiteOpenHelper(Context context, String name) {
			// Reads the enclosing instance's version field, so this helper needs its outer
			// DataBaseForSQLite.
			super(context, name, null, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.i("sql-sql", "创建");

			// Every column except _id is declared varchar, so SQLite gives it TEXT affinity and
			// numeric values are stored as text. The IF NOT EXISTS clauses let onUpgrade reuse
			// this method.
			String user_t = "CREATE TABLE IF NOT EXISTS user_t (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "uid varchar(160),"
					+ "un varchar(160),"
					+ "up varchar(160),"
					+ "nn varchar(160),"
					+ "sex varchar(160), "
					+ "bd varchar(160),"
					+ "fp varchar(160),"
					+ "sp varchar(160),"
					+ "exit varchar(160),"
					+ "u_is varchar(160),"
					+ "l_t varchar(160),"
					+ "o_id varchar(160),"
					+ "cip varchar(160)"
					+ ")";
			
			String friend_t = "CREATE TABLE IF NOT EXISTS friend_t (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "fid varchar(160),"
					+ "f_lt varchar(160),"
					+ "f_sex varchar(160), "
					+ "f_bd varchar(160),"
					+ "f_sp varchar(160),"
					+ "f_fp varchar(160),"   
					+ "u_rt varchar(160), "
					+ "u_llt varchar(160),"
					+ "f_lc varchar(160),"
					+ "f_ct varchar(160),"
					+ "f_area varchar(160),"   
					+ "f_n varchar(160),"
					+ "f_ll varchar(160), "
					+ "f_at varchar(160),"
					+ "f_fc varchar(160),"
					+ "f_ff varchar(160),"
					+ "f_fm varchar(160),"
					+ "f_fmd varchar(160),"
					+ "f_fct varchar(160),"
					+ "s_u_t varchar(160),"
					+ "s_i_u varchar(160),"
					+ "s_i_r varchar(160),"
					+ "f_o_l varchar(160),"
					+ "f_fat varchar(160)"   
					+")";
			String statistical_t = "CREATE TABLE IF NOT EXISTS statistical_t (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "statis_date varchar(160),"
					+ "statis_time varchar(160),"
					+ "statis_type varchar(160),"
					+ "statis_user_id varchar(160)"
					+")";
	 
			//MESSAGE
			String my_message = "CREATE TABLE IF NOT EXISTS my_message (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "msgid varchar(160),"
					+ "msg_send_result varchar(160),"
					+ "receiver_msg_time varchar(160),"
					+ "msg_tick varchar(160),"
					+ "msg_sendtype varchar(160), "
					+ "msg_commType varchar(160), "
					+ "to_userid varchar(160),"
					+ "my_userid varchar(160),"
					+ "msgbody varchar(250),"
					+ "msg_size varchar(160),"
					+ "msg_s varchar(160),"                 // msg_state
					
					+ "is_last varchar(160),"
					+ "ext1 varchar(160),"
					+ "ext2 varchar(160),"   
					+ "ext3 varchar(160),"
					+ "ext4 varchar(160),"
					+ "ext5 varchar(160),"
					+ "ext6 varchar(160)"
					+ ")";
			
			//MESSAGE
			String strange_message = "CREATE TABLE IF NOT EXISTS strange_message (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "msgid varchar(160),"
					+ "msg_send_result varchar(160),"
					+ "receiver_msg_time varchar(160),"
					+ "msg_tick varchar(160),"
					+ "msg_sendtype varchar(160), "
					+ "msg_commType varchar(160), "
					+ "to_userid varchar(160),"
					+ "my_userid varchar(160),"
					+ "msgbody varchar(250),"
					+ "msg_size varchar(160),"
					+ "msg_s varchar(160),"                 // msg_state
					
					+ "is_last varchar(160),"
					+ "ext1 varchar(160),"
					+ "ext2 varchar(160),"   
					+ "ext3 varchar(160),"
					+ "ext4 varchar(160),"
					+ "ext5 varchar(160),"
					+ "ext6 varchar(160)"
					+ ")";

			db.execSQL(user_t);
			db.execSQL(friend_t);
			db.execSQL(statistical_t);
			db.execSQL(my_message);
			db.execSQL(strange_message);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
			// Only user_t is dropped and recreated empty. The other four tables keep their rows
			// and column layout, because onCreate skips tables that already exist.
			db.execSQL("DROP TABLE IF EXISTS user_t");
			onCreate(db);
		}

	}

	/**
	 * Builds the helper once and opens the handle only while none is held. Returns whether a
	 * handle is now held.
	 */
	public Boolean openThisConntent() {
		if (mySQLiteHelper == null) {
			mySQLiteHelper = new MySQLiteOpenHelper(mContext, db_name);
		}
		if (mySQLiteHelper != null && sqliteDatabase == null) {
			// getReadableDatabase normally returns a read-write handle, which the write helpers
			// rely on.
			sqliteDatabase = mySQLiteHelper.getReadableDatabase();
		}
		return sqliteDatabase != null ? true : false;
	}

	public void closeConntent() {
		if (sqliteDatabase != null) {
			if (sqliteDatabase.isOpen()) {
				sqliteDatabase.close();
			}
			// Clearing the field makes the next openThisConntent fetch a fresh handle; the helper
			// object is kept.
			sqliteDatabase = null;
		}
	}

	/**
	 * 可以直接插入
	 */
	public long replace_SQL(String tabName, ContentValues Param) {
		// SQLiteDatabase.replace inserts the row, or replaces a row whose unique key conflicts. It
		// returns the row id, or -1 on error or when the database cannot be opened.
		if (!openThisConntent()) {
			return -1;
		} else {
			return getSQLiteHandler()
					.replace(tabName, null, Param);
		}
		
	}

	public long insert_SQL(String tabName, ContentValues Param) {
		if (!openThisConntent()) {
			return -1;
		} else {
			return getSQLiteHandler()
					.insert(tabName, null, Param);
		}
	}

	public int update_SQL(String tabName, ContentValues Param) {
		// A null where clause updates every row of the table.
		return update_SQL(tabName, Param, null, null);
	}

	public int update_SQL(String tabName, ContentValues Param,
			String whereClause, String[] whereArgs) {
		if (!openThisConntent()) {
			return -1;
		} else {
			return getSQLiteHandler().update(tabName,
					Param, whereClause, whereArgs);
		}
	}

	/**
	 * 返回的是删除的数量
	 * 
	 * @return 返回的是删除的数量
	 */
	public int delete_SQL(String tabName) {
		// Passing "1" rather than null as the where clause still deletes every row, and SQLite
		// then reports the real deleted-row count.
		return delete_SQL(tabName, "1", null);
	}

	public int delete_SQL(String tabName, String whereClause,
			String[] whereArgs) {
		if (!openThisConntent()) {
			return -1;
		} else {
			return getSQLiteHandler().delete(tabName, whereClause,
					whereArgs);
		}
	}

	/**
	 * 如需要移动用getCount获取长度
	 */
	public Cursor Execute_Query(String sql) {
		// Opens the database first and returns null when it cannot be opened.
		if (!openThisConntent()) {
			return null;
		}
		// Runs the SQL without bind arguments using the default cursor factory. The caller must
		// close the returned cursor.
		return getSQLiteHandler().rawQueryWithFactory(null,
				sql, null, null);
	}

	public Cursor query(String tsbName, String[] columns, String selection,
			String[] selectionArgs, String orderby) {
		return queryWithFactory(null, false, tsbName, columns, selection,
				selectionArgs, null, null, orderby, null);
	}

	public Cursor query(String tsbName, String[] columns, String selection,
			String[] selectionArgs, String orderby, String limit) {
		return queryWithFactory(null, false, tsbName, columns, selection,
				selectionArgs, null, null, orderby, limit);
	}

	public Cursor query(String tsbName, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having, String orderby) {
		return queryWithFactory(null, false, tsbName, columns, selection,
				selectionArgs, groupBy, having, orderby, null);
	}

	public Cursor query(String tsbName, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderby, String limit) {
		return queryWithFactory(null, false, tsbName, columns, selection,
				selectionArgs, groupBy, having, orderby, limit);
	}

	public Cursor queryWithFactory(SQLiteDatabase.CursorFactory factory, boolean distinct,
			String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy, String limit) {
		if (!openThisConntent()) {
			return null;
		} else {
			Cursor cursor = null;
			// All four query overloads end here. Exceptions such as an unknown table or column are
			// printed and turned into null, so null means either the open failed or the query
			// failed.
			try {
				cursor = getSQLiteHandler().queryWithFactory(factory, distinct, table,columns, selection,selectionArgs, groupBy, having, orderBy, limit);

			} catch (Exception mex) {
				mex.printStackTrace();
				cursor = null;
			}
			return cursor;
		}
	}


	public Boolean execute_SQL(String sqlstr) {
		if (!openThisConntent()) {
			return false;
		} else {
			// A false result covers both a database that did not open and a failed statement,
			// whose stack trace is printed.
			try {
				getSQLiteHandler().execSQL(sqlstr);
				return true;
			} catch (Exception mex) {
				mex.printStackTrace();
				return false;
			}
		}
	}
}
