/*
 * Converts date-time strings between fixed patterns, formats epoch-millisecond timestamps for list
 * and call displays, and derives relative labels, star signs, month lengths and ages. Each
 * string-parsing method builds a fresh SimpleDateFormat, parses with one pattern and formats with
 * another. When parsing fails it prints the stack trace and returns null, or the default age in
 * getAge. formatDateTimeByBBS falls back to formatDateTime, which builds its text from
 * getFormat24Time and getFormatTimeChatList. All results use the device's default time zone and
 * locale.
 */
package com.prirabex.voicegames.common;

import android.annotation.SuppressLint;

import com.prirabex.voicegames.init.AppConfig;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * description: 将字符串时间转换
字符串形式的时间转换成Date类型
 */

public class DateFormatUtils {
	
	/** 用于星座的计算。 */
	private static final int[] dayArr = new int[] { 20, 19, 21, 20, 21, 22, 23,
			23, 23, 24, 23, 22 };
	/**
	 * Paired with dayArr, whose entry m-1 is the first day of month m that belongs to the next
	 * sign: before that day the name at index m-1 applies, from it on the name at index m. That is
	 * why this table has thirteen names, repeating its first one at the end so that late December
	 * has an entry.
	 */
	private static final String[] constellationArr = new String[] { "摩羯座",
			"水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座",
			"天蝎座", "射手座", "摩羯座" };
	
	/**
	 * description: 格式化：2014年07月15 ---> 2014-07-15
	 * @param dataStr
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static String FormatDataStr_01(String dataStr){
		// DateFormat.parse(String) may stop before the end of the text, so a trailing 日 after the
		// day is accepted as well; unparsable input leaves null.
		String newDate = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date d = new SimpleDateFormat("yyyy年MM月dd").parse(dataStr);
			newDate = sdf.format(d);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return newDate;
	}
	
	/**
	 * description: 格式化：2014-7-15 ---> 2014年07月15日
	 * @param dataStr
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static String FormatDataStr_02(String dataStr){
		String newDate = null;
				
		// Single-letter M and d parse one or two digits, so unpadded input is accepted, while the
		// output pattern pads month and day to two digits.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
		try {
			Date d = sdf.parse(dataStr);
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy年MM月dd日");
			newDate = sdf1.format(d);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return newDate;
	}
	
	@SuppressLint("SimpleDateFormat")
	public static String FormatDataStr_DeleteEnd(String dataStr){
		String newDate = null;
		// Keeps only the date part, unpadded; input without the HH:mm:ss part fails to parse and
		// yields null.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d HH:mm:ss");
		try {
			Date d = sdf.parse(dataStr);
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-M-d");
			newDate = sdf1.format(d);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return newDate;
	}
	//好友列表时间显示 MM/dd HH:mm
	public static String FormatDataStr_FriendList(String dataStr){
		String newDate = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d HH:mm:ss");
		try {
			Date d = sdf.parse(dataStr);
			// Same parse as FormatDataStr_DeleteEnd, but keeps only the zero-padded month/day and
			// the 24-hour time, dropping the year and the seconds.
			SimpleDateFormat sdf1 = new SimpleDateFormat("MM/dd HH:mm");
			newDate = sdf1.format(d);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return newDate;
	}
	
	//通话时间显示  yyyy/MM/dd HH:mm
	public static String FormatDataStr_Callout(String dataStr){
		String newDate = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d HH:mm:ss");
		try {
			Date d = sdf.parse(dataStr);
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy/MM/dd HH:mm");
			newDate = sdf1.format(d);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return newDate;
	}
	
	/**
	 * description: 按 yyyy-MM-dd 解析后再格式化，解析失败返回null。
	 * @param dataStr
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static String FormatDataStr_03(String dataStr){
		String newDate = null;
		
		// Parsing and formatting with the same pattern normalises the text: a one-digit month or
		// day comes back zero-padded. Because the default formatter is lenient, an out-of-range
		// field rolls over, so month 13 becomes January of the next year.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date birthDay = sdf.parse(dataStr);
			newDate = sdf.format(birthDay);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return newDate;
	}
	
	public static String FormatDataStr_Month(String dataStr){
		String newDate = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
		try {
			Date d = sdf.parse(dataStr);
			// Returns only the two-digit month, e.g. an input month of 7 gives 07.
			SimpleDateFormat sdf1 = new SimpleDateFormat("MM");
			newDate = sdf1.format(d);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return newDate;
	}
	
	public static String FormatDataStr_Day(String dataStr){
		String newDate = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
		try {
			Date d = sdf.parse(dataStr);
			// Returns only the two-digit day of month, e.g. an input day of 5 gives 05.
			SimpleDateFormat sdf1 = new SimpleDateFormat("dd");
			newDate = sdf1.format(d);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return newDate;
	}
	
	//2014/11/02 18:35
	public static String getFormatTime(long date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		Date currentTime = new Date(date);
		String str = format.format(currentTime);
		return str;
	}
	
	public static String getFormatTimeChatList(long date) {
		SimpleDateFormat format = new SimpleDateFormat("MM/dd HH:mm");
		Date currentTime = new Date(date);
		String str = format.format(currentTime);
		return str;
	}
	
	
	public static String getFormatTime2(long date) {
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		Date currentTime = new Date(date);
		String str = format.format(currentTime);
		return str;
	}
		
	//20140905
	public static String getFormatTodayTime(long date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		Date currentTime = new Date(date);
		String str = format.format(currentTime);
		return str;
	}
		
	//今天、昨天或 MM/dd HH:mm
	public static String formatDateTime(long time) {
		Date date = new Date(time);
		Calendar current = Calendar.getInstance();

		// Midnight at the start of the current day is the lower bound for the 今天 label.
		Calendar today = Calendar.getInstance();
		today.set(Calendar.YEAR, current.get(Calendar.YEAR));
		today.set(Calendar.MONTH, current.get(Calendar.MONTH));
		today.set(Calendar.DAY_OF_MONTH, current.get(Calendar.DAY_OF_MONTH));
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);

		// Calendar is lenient by default, so subtracting one from day 1 becomes the last day of
		// the previous month.
		Calendar yesterday = Calendar.getInstance();
		yesterday.set(Calendar.YEAR, current.get(Calendar.YEAR));
		yesterday.set(Calendar.MONTH, current.get(Calendar.MONTH));
		yesterday.set(Calendar.DAY_OF_MONTH,
				current.get(Calendar.DAY_OF_MONTH) - 1);
		yesterday.set(Calendar.HOUR_OF_DAY, 0);
		yesterday.set(Calendar.MINUTE, 0);
		yesterday.set(Calendar.SECOND, 0);

		// current is reused to hold the given time only after today and yesterday have copied
		// their fields from it.
		current.setTime(date);

		// Times after today's midnight get 今天 plus HH:mm, and times between yesterday's and
		// today's midnight get 昨天. Older times, and times exactly on a midnight boundary, fall
		// through to MM/dd HH:mm.
		if (current.after(today)) {
			return "今天  " + getFormat24Time(time);
		} else if (current.before(today) && current.after(yesterday)) {
			return "昨天  " + getFormat24Time(time);
		} else {
			return getFormatTimeChatList(time);
		}

	}
	
	public static String formatDateTimeByBBS(long time) {
		// Whole seconds elapsed since time. For example, 5400 seconds fails the under-3600 test
		// and reports 5400/3600 = 1 hour, while a gap of a day or more is handed to
		// formatDateTime.
		long betweenTime = (System.currentTimeMillis() - time) / 1000;
		if (betweenTime < 60) {
			return betweenTime + "秒前";
		} else if (betweenTime < 3600) {
			return betweenTime / 60 + "分钟前";
		} else if (betweenTime < 86400) {
			return betweenTime / 3600 + "小时前";
		} else {
			return DateFormatUtils.formatDateTime(time);
		}

	}
	
	public static String getFormat12Time(long date) {
		// Lower-case hh gives a 12-hour clock with no AM/PM marker, so 14:05 and 02:05 both show
		// 02:05.
		SimpleDateFormat format = new SimpleDateFormat("hh:mm");
		Date currentTime = new Date(date);
		String str = format.format(currentTime);
		return str;
	}
	
	public static String getFormat24Time(long date) {
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		Date currentTime = new Date(date);
		return format.format(currentTime);
	}
	
	public static int get24TimeHour(long date) {
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		Date currentTime = new Date(date);
		// Formats as HH:mm and parses the part before the colon, giving 0-23; e.g. 14:05 yields
		// 14.
		return Integer.parseInt(format.format(currentTime).split(":")[0]);
	}
	
	/**
	 * 根据月、日计算星座。
	 * @param month
	 * @param day
	 * @return
	 */
	public static String FormatDataStr_03(int month, int day) {
		String value = "";
		// month must be 1-12 or an index goes out of range. For example, month 1 day 10 gives 10 <
		// dayArr[0] = 20, so index 0; month 12 day 25 gives 25 ≥ dayArr[11] = 22, so index 12.
		if (day < dayArr[month - 1]) {
			value = constellationArr[month - 1];
		} else {
			value = constellationArr[month];
		}
		return value;
	}
	
	/**
	 * 某年某月(1-12)的天数
	 */
	public static int getDaysOfMonth(int year, int month) {
		Calendar calendar = Calendar.getInstance();
		// clear() resets every field, so the current time of day cannot shift the result. set
		// takes a zero-based month, hence month - 1. getActualMaximum then gives 28-31, e.g. 29
		// for month 2 of a leap year.
		calendar.clear();
		calendar.set(year, month - 1, 1);
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}
	
	/**
	 * 利用生日计算年龄
	 * @param day
	 * @return 
	 */
	@SuppressLint("SimpleDateFormat")
	public static int getAge(String day) {
		
		// Returned unchanged when the birthday text does not parse as yyyy-MM-dd.
		int age = AppConfig.defaultAge;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	       try {
			Date birthDay = sdf.parse(day);
			Calendar cal = Calendar.getInstance();  
	        if (cal.before(birthDay)) {  
	            throw new IllegalArgumentException(  
	                    "The birthDay is before Now.It's unbelievable!");  
	        }  
	        int yearNow = cal.get(Calendar.YEAR);  
	        int monthNow = cal.get(Calendar.MONTH);  
	        int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);  
	        // The current year, month and day are read before cal is switched to the birthday,
	        // because the same Calendar holds both.
	        cal.setTime(birthDay);  
	      
	        int yearBirth = cal.get(Calendar.YEAR);  
	        int monthBirth = cal.get(Calendar.MONTH);  
	        int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);  
	      
	        age = yearNow - yearBirth;   //计算整岁数  
	        // Starts from the plain year difference and subtracts one while this year's birthday
	        // is still ahead: either an earlier month, or the same month with an earlier day. E.g.
	        // birthday month 5 day 20 with today month 5 day 10 gives one less than the year
	        // difference.
	        if (monthNow <= monthBirth) {  
	            if (monthNow == monthBirth) {   
	                if (dayOfMonthNow < dayOfMonthBirth) age--;//当前日期在生日之前，年龄减一  
	            }else{  
	                age--;//当前月份在生日之前，年龄减一  
	            }
	        }
		} catch (ParseException e) {
			e.printStackTrace();
		}	
		return age;
	}
}
