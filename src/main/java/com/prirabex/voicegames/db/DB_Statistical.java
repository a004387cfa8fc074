/*
 * Keeps at most one statistics row per user, day and type in statistical_t, and answers count and
 * existence queries against it. Each row holds the date string from
 * DateFormatUtils.getFormatTodayTime and the raw millisecond time. insertMessageInfo calls
 * checkStatisticalBy before it writes. Both methods are synchronized on the class, so that check
 * and its insert cannot interleave with another insertMessageInfo call.
 */
package com.prirabex.voicegames.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.prirabex.voicegames.common.DateFormatUtils;

public class DB_Statistical extends DB_Base {
	public final static String TB_NAME = "statistical_t";

	public final static String _ID = "_id";
	public final static String DBField_Date = "statis_date";
	public final static String DBField_Time = "statis_time";
	public final static String DBField_Type = "statis_type";
	public final static String DBField_User_ID = "statis_user_id";

	/**
	 * Counts rows of the given type dated today whose stored time is above the given time, using
	 * SELECT count(*). Returns 0 when the cursor is null or has no row.
	 */
	public static int getStatisticalBy(int strngsid, long time) {
		int count = 0;
		String date = DateFormatUtils.getFormatTodayTime(System
				.currentTimeMillis());
		String[] columns = new String[] { "count(*)" };
		String[] bind = new String[] { String.valueOf(strngsid),
				String.valueOf(time), date } ;
		Cursor currentCursor = getDbHelper().query(TB_NAME,
				columns, DBField_Type + "=? and " + DBField_Time + ">? and " + DBField_Date + "=?", bind, null,
				null, null, null);
		if (currentCursor != null) {
			if (currentCursor.moveToFirst()) {
				count = currentCursor.getInt(0);
			}
			closeCursor(currentCursor);
		}
		return count;
	}

	/**
	 * Fetches all matching rows and treats any count above zero as present. A null cursor reads as
	 * absent.
	 */
	public synchronized static boolean checkStatisticalBy(String date,
			long user_id, int strngsid) {
		boolean check = false;
		String[] bind = new String[] { String.valueOf(user_id), date,
				String.valueOf(strngsid) };
		Cursor currentCursor = getDbHelper().query(TB_NAME,
				null, DBField_User_ID + "=? and " + DBField_Date + "=? and " + DBField_Type + "=?", bind,
				null);

		if (currentCursor != null) {
			if (currentCursor.getCount() > 0) {
				check = true;
			}
			closeCursor(currentCursor);
		}
		return check;
	}

	public synchronized static void insertMessageInfo(int type, long user_id) {
		// One currentTimeMillis reading feeds both the date and the time columns, so they always
		// agree. An existing row for the same user, date and type makes the call a no-op.
		long time = System.currentTimeMillis();
		String date = DateFormatUtils.getFormatTodayTime(time);
		boolean alreadInsert = DB_Statistical.checkStatisticalBy(date, user_id,
				type);
		if (alreadInsert) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put(DBField_Date, date);
		values.put(DBField_Time, time);
		values.put(DBField_Type, type);
		values.put(DBField_User_ID, user_id);
		getDbHelper().insert_SQL(TB_NAME, values);
	}

	/**
	 * Removes every row whose date differs from the given one, so passing today's date keeps only
	 * today's rows. Returns true when at least one row was deleted.
	 */
	public static Boolean deleteYesterdayData(String date) {
		return getDbHelper().delete_SQL(TB_NAME,
				DBField_Date + "!= ?", new String[] { date }) > 0 ? true
				: false;
	}

	public static Boolean deleteAllData(long userid) {
		// The condition _id>0 matches every row, because AUTOINCREMENT ids start at 1.
		return getDbHelper().delete_SQL(TB_NAME,
				_ID + ">0", null) > 0 ? true
				: false;
	}

}
