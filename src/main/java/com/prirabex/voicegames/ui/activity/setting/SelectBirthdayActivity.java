/*
 * Shows three cyclic wheels for year, month and day and returns the chosen date as a
 * "year-month-day" string. The start date comes from the Birthday_Str extra, or else from the
 * static selectBirthday. initViewsUIController parses that date into the default fields;
 * initViewsAndListeners then builds one NumberAdapter per wheel, selects the defaults and attaches
 * one shared listener. Every selection change runs CalculationShowText, which reads all three
 * wheels, clamps the day to the month length, rewrites selectBirthday and refreshes the
 * constellation and age labels. The finish button puts selectBirthday into the result before
 * closing; the back button closes without one.
 */
package com.prirabex.voicegames.ui.activity.setting;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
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
 * 描述:选择生日＋个人资料选择生日
 */
public class SelectBirthdayActivity extends BaseActivity {

	public static final int Request_Birthday_CODE = 1005;
	public static final String Birthday_Str = "birthday_str";	
	/**
	 * Static, so the last date written by CalculationShowText outlives this screen and becomes the
	 * start date whenever no birthday extra is given.
	 */
	public static String selectBirthday = AppConfig.defaultBirthday;
	
	  

	/**
	 * Read from the From_key extra; 0 and 1 choose the two title bar backgrounds, and any other
	 * value keeps the layout's own background.
	 */
	private int selectType = 0;  //标题栏样式 0或1
	private RelativeLayout titleLayout;
	private TextView backTitle;
	private TextView finishTitle;
	private TextView constellText;  //星座
	private TextView ageText;   //年龄
	public static final String From_key = "select_type"; //类型
	
	@Override
	public int getContentViewLayoutId() {
		return R.layout.user_select_birthday_activity;
	}
	
	@Override
	public void initViewsUIController() {
		selectType = getIntent().getIntExtra(From_key, 0);
		String birthday = getIntent().getStringExtra(Birthday_Str);
		// An empty or missing extra keeps the current static value rather than clearing it.
		if(!StringUtils.stringEmpty(birthday)){ //不为空
			selectBirthday = birthday;
		}
		// Needs exactly three numeric parts. With any other count the defaults stay 0, which
		// getPositionByValue maps to the first entry of each wheel; a non-numeric part makes
		// parseInt throw.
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
		titleLayout = (RelativeLayout)findViewById(R.id.title_layout);
		if(selectType == 0){
			titleLayout.setBackgroundResource(R.drawable.public_titlebar_bg);
		}else if(selectType == 1){
			titleLayout.setBackgroundResource(R.drawable.bg_public_title_orange);
		}
		backTitle = (TextView)findViewById(R.id.title_back);
		finishTitle = (TextView)findViewById(R.id.title_finish);
		constellText = (TextView)findViewById(R.id.constellationArr_text);
		ageText = (TextView)findViewById(R.id.age_text);
		backTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SelectBirthdayActivity.this.finish();
			}
		}); 
		finishTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setResult();
				SelectBirthdayActivity.this.finish();
			}
		});
		mYears = (WheelView)findViewById(R.id.year_view);
		mMonths = (WheelView)findViewById(R.id.month_view);
		mDays = (WheelView)findViewById(R.id.day_view);
		mYears.setScrollCycle(true);
		mMonths.setScrollCycle(true);
		mDays.setScrollCycle(true);
		// The defaults must be parsed before this point, because each adapter keeps its default
		// value in order to draw that entry in the larger text size.
		yearAdapter = new NumberAdapter(yearArray, defaultYear, 0);
		monthAdapter = new NumberAdapter(monthArray, defaultMonth, 1);
		dayAdapter = new NumberAdapter(dayArray, defaultDay, 2);
		mYears.setAdapter(yearAdapter);
		mMonths.setAdapter(monthAdapter);
		mDays.setAdapter(dayAdapter);
		// Positions come from a value lookup, so a year outside the 101-year range falls back to
		// position 0, the oldest year.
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
		// Runs once before any user change so that the labels and selectBirthday match the initial
		// wheels.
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
		birthdayIntent.putExtra(SelectBirthdayActivity.Birthday_Str, selectBirthday);
		// The caller receives Request_Birthday_CODE as the result code, not a standard OK code,
		// and reads the date under Birthday_Str.
		setResult(Request_Birthday_CODE, birthdayIntent);
	}


	private int defaultYear;
	private int defaultMonth;
	private int defaultDay;
	
	/**
	 * Field initializers, so these arrays exist before any lifecycle method builds the adapters
	 * from them.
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
		// The -1 here and the +1 in getValueByPosition cancel out, so each value is the array
		// entry at the selected position; for example, month position 4 yields month 5.
		int yearPosition = mYears.getSelectedItemPosition()-1;
		int monthPosition = mMonths.getSelectedItemPosition()-1;
		int dayPosition = mDays.getSelectedItemPosition()-1;
		int yearStr = yearAdapter.getValueByPosition(yearPosition);
		int monthStr = monthAdapter.getValueByPosition(monthPosition);
		int dayStr = dayAdapter.getValueByPosition(dayPosition);
		// When getDaysOfMonth returns fewer days than the selected day, for example 30 while day
		// 31 is shown, the day becomes 30 and the day wheel moves to position 29.
		int maxDay = DateFormatUtils.getDaysOfMonth(yearStr, monthStr);
		if (dayStr > maxDay) {
			dayStr = maxDay;
			mDays.setSelection(dayAdapter.getPositionByValue(dayStr), true);
		}
		// Parts are not zero-padded, so year Y, month 3 and day 7 give "Y-3-7", the same shape
		// that initViewsUIController splits.
		selectBirthday = String.valueOf(yearStr)+"-"+String.valueOf(monthStr)+"-"+String.valueOf(dayStr);
		String constellationArr = DateFormatUtils.FormatDataStr_03(monthStr, dayStr);
		constellText.setText(constellationArr);
		try {
			int ageNum = DateFormatUtils.getAge(selectBirthday);
			// A date giving a zero or negative age shows 0. If getAge throws, the trace is printed
			// and the age label keeps its previous text.
			if(ageNum <= 0){
				ageNum = 0;
			}
			ageText.setText(""+ageNum);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private TosAdapterView.OnItemSelectedListener mListener = new TosAdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(TosAdapterView<?> parent, View view,
				int position, long id) {
			((WheelTextView) view).setTextSize(selectTextSize);
			// The tag is parsed as the row's child index. Only the direct neighbours at index -1
			// and +1 are shrunk, each checked against the child count.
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
			// The 50 dp row height is converted to pixels once per adapter and reused for every
			// row created in getView.
			mHeight = (int) AppUtils.dipToPx(SelectBirthdayActivity.this, mHeight);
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
			// A position outside the array yields null instead of an index error.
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
			// An unmatched value returns 0, the first entry, rather than signalling that it was
			// not found.
			return 0;
		}
		
		public int getValueByPosition(int position){
			// Adds one to undo the -1 that CalculationShowText applies to the selected position.
			return getItem(position+1);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String showText = "";
			if (convertView == null) {
				// A recycled row keeps its earlier layout and centering; only a newly created row
				// is set up here.
				convertView = new WheelTextView(SelectBirthdayActivity.this);
				convertView.setLayoutParams(new TosGallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeight));
				((WheelTextView)convertView).setGravity(Gravity.CENTER);
			}
			WheelTextView holder = (WheelTextView)convertView;
			int text = getItem(position);
			// Adds the suffix that matches dataType: 0 for year, 1 for month, 2 for day. Any other
			// type leaves the row text empty.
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
			// Only the value passed as the default is drawn large when a row is bound. The
			// listener resizes rows after the user moves a wheel.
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
		// Holds 101 ascending entries: index 0 is the current year Y minus 100 and index 100 is Y.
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
		// Always 31 days; shorter months are handled by the clamping in CalculationShowText, not
		// by this list.
		int[] arr = new int[31];
		for (int i = 0; i < arr.length; i++) {
			arr[i] = (i + 1);
		}
		return arr;
	}
	
	@Override
	public void finish() {
		super.finish();
		// The close animation runs on every exit path, since both title buttons call finish().
		overridePendingTransition(0, R.anim.activity_close);
	}
	
}
