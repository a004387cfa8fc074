/*
 * Shows a bottom-strip birthday picker with three cyclic wheels for year, month and day, and
 * returns the chosen date as a "year-month-day" string when saved. initViewsUIController parses
 * the static selectBirthday into the default fields and lets a tap outside close the screen.
 * initViewsAndListeners then sizes the window, builds one NumberAdapter per wheel, selects the
 * defaults and attaches a shared listener. Each wheel change runs CalculationShowText, which
 * clamps the day to the month length and rewrites selectBirthday. Save sets the result before
 * closing, while cancel or an outside tap closes without one.
 */
package com.prirabex.voicegames.ui.activity.setting;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralbevio.sd.R;
import com.prirabex.voicegames.base.BaseActivity;
import com.prirabex.voicegames.base.BaseController;
import com.prirabex.voicegames.common.AppUtils;
import com.prirabex.voicegames.common.DateFormatUtils;
import com.prirabex.voicegames.common.StringUtils;
import com.prirabex.voicegames.init.AppConfig;
import com.prirabex.voicegames.ui.view.whell.TosAdapterView;
import com.prirabex.voicegames.ui.view.whell.TosGallery;
import com.prirabex.voicegames.ui.view.whell.WheelTextView;
import com.prirabex.voicegames.ui.view.whell.WheelView;

import java.util.Calendar;

/**
 * 描述:底部弹出选择生日
 */
public class SelectBirthdayBottomActivity extends BaseActivity {
	
	public static final int Request_Birthday_CODE = 1020;
	public static final String Birthday_Str = "BIRTHDAY_SELECT_KEY";	
	/**
	 * The only source of the start date, since no intent extra is read. It therefore holds either
	 * the configured default or the date last stored by any earlier opening.
	 */
	public static String selectBirthday = AppConfig.defaultBirthday;
	
	private TextView cancelText;
	private TextView saveText;   
	
	@Override
	public int getContentViewLayoutId() {
		return R.layout.user_select_birthday_dialog_activity;
	}
	
	/**
	 * The lint suppression covers the API-level check on setFinishOnTouchOutside.
	 */
	@SuppressLint("NewApi")
	@Override
	public void initViewsUIController() {
		this.setFinishOnTouchOutside(true);
		// Exactly three numeric parts are expected. Otherwise the defaults stay 0 and each wheel
		// falls back to its first entry, while a non-numeric part makes parseInt throw.
		String [] dateStr = selectBirthday.split("-");
		if(dateStr != null && dateStr.length == 3){
			defaultYear = Integer.parseInt(dateStr[0]);
			defaultMonth = Integer.parseInt(dateStr[1]);
			defaultDay = Integer.parseInt(dateStr[2]);
		}
	}

	@Override
	public BaseController getUIController() {
		return null;
	}

	@Override
	public void initViewsAndListeners() {
		// Full width and content height keep the picker a strip rather than a full-screen page.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		cancelText = (TextView)findViewById(R.id.cancel_text);
		saveText = (TextView)findViewById(R.id.save_text);
		cancelText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SelectBirthdayBottomActivity.this.finish();
			}
		}); 
		saveText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setResult();
				SelectBirthdayBottomActivity.this.finish();
			}
		});
		mYears = (WheelView)findViewById(R.id.year_view);
		mMonths = (WheelView)findViewById(R.id.month_view);
		mDays = (WheelView)findViewById(R.id.day_view);
		mYears.setScrollCycle(true);
		mMonths.setScrollCycle(true);
		mDays.setScrollCycle(true);
		// The defaults parsed earlier must be in place, because each adapter stores its default to
		// enlarge that entry.
		yearAdapter = new NumberAdapter(yearArray, defaultYear, 0);
		monthAdapter = new NumberAdapter(monthArray, defaultMonth, 1);
		dayAdapter = new NumberAdapter(dayArray, defaultDay, 2);
		mYears.setAdapter(yearAdapter);
		mMonths.setAdapter(monthAdapter);
		mDays.setAdapter(dayAdapter);
		// An unmatched value, such as a year older than the range, selects position 0.
		mYears.setSelection(yearAdapter.getPositionByValue(defaultYear), true);
		mMonths.setSelection(monthAdapter.getPositionByValue(defaultMonth), true);
		mDays.setSelection(dayAdapter.getPositionByValue(defaultDay), true);
		((WheelTextView)mMonths.getSelectedView()).setTextSize(selectTextSize);
		((WheelTextView)mYears.getSelectedView()).setTextSize(selectTextSize);
		((WheelTextView)mDays.getSelectedView()).setTextSize(selectTextSize);
		mYears.setOnItemSelectedListener(mListener);
		mMonths.setOnItemSelectedListener(mListener);
		mDays.setOnItemSelectedListener(mListener);
		mYears.setUnselectedAlpha(0.5f);
		mMonths.setUnselectedAlpha(0.5f);
		mDays.setUnselectedAlpha(0.5f);
		CalculationShowText();
	}
	
	/** Home键按下不做处理*/
	@Override
	public void keyCodePressedHome(){}
	
	/**
	 * 返回
	 */
	public void setResult(){
		Intent birthdayIntent = new Intent();
		birthdayIntent.putExtra(SelectBirthdayBottomActivity.Birthday_Str, selectBirthday);
		// The result code is Request_Birthday_CODE, and the date travels under Birthday_Str, which
		// is a different key from the other picker's.
		setResult(Request_Birthday_CODE, birthdayIntent);
	}

	private int defaultYear;
	private int defaultMonth;
	private int defaultDay;
	
	/**
	 * Built at construction, before the adapters that wrap them.
	 */
	private int[] yearArray = getYearArray();
	private int[] monthArray = getMonthArray();
	private int[] dayArray = getDayArray();

	private NumberAdapter yearAdapter;
	private NumberAdapter monthAdapter;
	private NumberAdapter dayAdapter;
	
	private WheelView mYears = null;
	private WheelView mMonths = null;
	private WheelView mDays = null;
	
	int selectTextSize = 21;
	int unSelectSize = 17;
	private void CalculationShowText() {	
		// This -1 and the +1 inside getValueByPosition cancel, so each value is the entry at the
		// selected position.
		int yearPosition = mYears.getSelectedItemPosition()-1;
		int monthPosition = mMonths.getSelectedItemPosition()-1;
		int dayPosition = mDays.getSelectedItemPosition()-1;
		int yearStr = yearAdapter.getValueByPosition(yearPosition);
		int monthStr = monthAdapter.getValueByPosition(monthPosition);
		int dayStr = dayAdapter.getValueByPosition(dayPosition);
		// If getDaysOfMonth returns 28 while day 31 is selected, the day becomes 28 and the day
		// wheel moves to position 27.
		int maxDay = DateFormatUtils.getDaysOfMonth(yearStr, monthStr);
		if (dayStr > maxDay) {
			dayStr = maxDay;
			mDays.setSelection(dayAdapter.getPositionByValue(dayStr), true);
		}
		// Only the static string is refreshed here, with no labels; month 3 and day 7 are written
		// unpadded as "Y-3-7".
		selectBirthday = String.valueOf(yearStr)+"-"+String.valueOf(monthStr)+"-"+String.valueOf(dayStr);
	}

	private TosAdapterView.OnItemSelectedListener mListener = new TosAdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(TosAdapterView<?> parent, View view,
				int position, long id) {
			((WheelTextView) view).setTextSize(selectTextSize);
			// The tag is read as the row's child index, so only the two adjacent children are
			// shrunk, each within bounds.
			int currentPosition = Integer.parseInt(view.getTag().toString());
			int count = parent.getChildCount();
			if (currentPosition < count-1) {
				((WheelTextView) parent.getChildAt(currentPosition + 1)).setTextSize(unSelectSize);
			}
			if (currentPosition > 0) {
				((WheelTextView) parent.getChildAt(currentPosition - 1)).setTextSize(unSelectSize);
			}
			CalculationShowText();
		}
		@Override
		public void onNothingSelected(TosAdapterView<?> parent) {
		}
	};
	
	private class NumberAdapter extends BaseAdapter {
		int mHeight = 50;
		int[] mData = null;
		int type = -1;
		int defaultStr = 0;
		public NumberAdapter(int[] data, int defaultText, int dataType) {
			// The height is converted from 50 dp to pixels once per adapter.
			mHeight = (int) AppUtils.dipToPx(SelectBirthdayBottomActivity.this, mHeight);
			this.mData = data;
			this.defaultStr = defaultText;
			this.type = dataType;
		}
		
		@Override
		public int getCount() {
			return mData != null ? mData.length : 0;
		}
		
		@Override
		public Integer getItem(int position) {
			// Out-of-range positions return null rather than throwing an index error.
			return (getCount() > 0 && (position >= 0 && position < mData.length)) ? mData[position] : null;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		public int getPositionByValue(int positionValue){
			if(mData != null && mData.length > 0){
				for(int i=0; i<mData.length; i++){
					if(mData[i] ==  positionValue){
						return i;
					}
				}
			}
			// A missing value maps to position 0.
			return 0;
		}
		
		public int getValueByPosition(int position){
			return getItem(position+1);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String showText = "";
			if (convertView == null) {
				convertView = new WheelTextView(SelectBirthdayBottomActivity.this);
				convertView.setLayoutParams(new TosGallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeight));
				((WheelTextView)convertView).setGravity(Gravity.CENTER);
			}
			WheelTextView holder = (WheelTextView)convertView;
			// Rows passed back by the wheel are rebound here; only new rows receive layout params
			// and centering.
			int text = getItem(position);
			switch (type) {
				case 0:
					showText = text + "年";
					break;
				case 1:
					showText = text + "月";
					break;
				case 2:
					showText = text + "日";
					break;
				default:
					break;
			}
			holder.setText(showText);
			// Only the initial default value is enlarged on binding; later size changes come from
			// the listener.
			if(defaultStr == text){
				holder.setTextSize(selectTextSize);
			}else{
				holder.setTextSize(unSelectSize);
			}
			holder.setTextColor(StringUtils.getResourceColor(R.color.black_color));
			return convertView;
		}
	}

	/** 获得年份 int */
	public int[] getYearArray() {
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		// Index 0 is the current year Y minus 100 and index 100 is Y, in ascending order.
		int[] arr = new int[101];
		for (int i = 0; i < arr.length; i++) {
			arr[100 - i] = year - i;
		}
		return arr;
	}

	/** 获得月份 int */
	public int[] getMonthArray() {
		int[] arr = new int[12];
		for (int i = 0; i < arr.length; i++) {
			arr[i] = (i + 1);
		}
		return arr;
	}

	/** 获得天数 int */
	public int[] getDayArray() {
		// Fixed at 31; months with fewer days rely on the clamp in CalculationShowText.
		int[] arr = new int[31];
		for (int i = 0; i < arr.length; i++) {
			arr[i] = (i + 1);
		}
		return arr;
	}
	
	@Override
	public void finish() {
		super.finish();
		// Closing through save, cancel or an outside tap plays this animation after
		// super.finish().
		overridePendingTransition(0, R.anim.activity_close);
	}
	
}
