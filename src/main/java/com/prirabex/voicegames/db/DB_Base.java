/*
 * Holds one process-wide DataBaseForSQLite, created and opened on first request, plus helpers that
 * close cursors and the shared helper.
 */
package com.prirabex.voicegames.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DB_Base {
	private static DataBaseForSQLite instance = null;

	public synchronized static DataBaseForSQLite getDbHelper() {
		if (instance == null) {
			instance = new DataBaseForSQLite();
			instance.openThisConntent();
			instance.getSQLiteHandler();
		}
		return instance;
	}
	public synchronized static  SQLiteDatabase getSQLiteDatabase() {
		DataBaseForSQLite dbHelper = getDbHelper();
		return dbHelper != null ? dbHelper.getSQLiteHandler() : null;
	}
	public static void closeCursor(Cursor cur) {
		if (cur != null)
			try {
				cur.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	
	public static void closeDbHelper(){
		if(instance !=null)
		instance.closeConntent();
		// The field is cleared even when it was already null, so the next getDbHelper call creates
		// and opens a new helper.
		instance=null;
	}
}
