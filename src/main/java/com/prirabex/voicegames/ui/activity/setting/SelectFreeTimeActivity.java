/*
 * Shows a dialog-like screen with two cyclic wheels of hours, a start wheel labelled HH:00 and an
 * end wheel labelled HH:59, and returns the chosen range as a string such as "08:00-22:59". The
 * starting range comes from the Free_Time_Key extra or, when that is empty, from the static
 * selectFreeTime. initViewsUIController splits that range into two hour values, and
 * initViewsAndListeners then uses them to build the adapters and place each wheel, so it must run
 * first. Every wheel change rebuilds selectFreeTime, and saving hands it back only when it differs
 * from the stored value.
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
import com.prirabex.voicegames.common.StringUtils;
import com.prirabex.voicegames.init.AppSharedData;
import com.prirabex.voicegames.ui.view.whell.TosAdapterView;
import com.prirabex.voicegames.ui.view.whell.TosGallery;
import com.prirabex.voicegames.ui.view.whell.WheelTextView;
import com.prirabex.voicegames.ui.view.whell.WheelView;

/**
 * 输入用户自由时间
 */
public class SelectFreeTimeActivity extends BaseActivity {
    public static final int Request_FreeTime_CODE = 1030;// 输入自由时间返回码
    public static final String Free_Time_Key = "Free_time_Key";
    /**
     * Static, so it is read from AppSharedData once per class load and keeps the last built range
     * across instances; CalculationShowText rewrites it on each wheel change and setResult reads
     * it.
     */
    public static String selectFreeTime = AppSharedData.getFreeTimeStr();// 用户自由时间

    private NumberAdapter endAdapter;// 结束时间
    private NumberAdapter startAdapter;// 开始时间

    private TextView cancelText;
    private TextView saveText;

    private String defaultStartTime;// 选择开始时间
    private String defaultEndTime;// 选择结束时间
    /**
     * Filled while the instance is constructed; both adapters share this one 24-entry array.
     */
    private String[] dataArray = getDataArray();
    private WheelView mStartMonth = null;
    private WheelView mEndMonth = null;

    /**
     * These sizes go to setTextSize for the centred item and for its neighbours; the listener and
     * getView switch between them.
     */
    int selectTextSize = 22; //默认选择字体大小
    int unSelectSize = 18;//默认非选择字体大小

    @Override
    public int getContentViewLayoutId() {
        return R.layout.user_select_freetime_dialog_activity;
    }

    @SuppressLint("NewApi")
    @Override
    public void initViewsUIController() {
        getWindow().setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.WRAP_CONTENT);
        setFinishOnTouchOutside(true);// 点击dialog外部消失

        String freeTime = getIntent().getStringExtra(Free_Time_Key);
        if (!StringUtils.stringEmpty(freeTime)) {
            selectFreeTime = freeTime;// 获取用户自由时间
        }

        // Only a value with exactly one dash is parsed, and each half keeps its first two
        // characters, so "08:00-22:59" yields "08" and "22"; otherwise both defaults stay null and
        // both wheels start at position 0.
        String[] dateStr = selectFreeTime.split("-");
        if (dateStr != null && dateStr.length == 2) {
            defaultStartTime = dateStr[0].substring(0, 2);
            defaultEndTime = dateStr[1].substring(0, 2);
        }
    }

    @Override
    public BaseController getUIController() {
        return null;
    }

    @Override
    public void initViewsAndListeners() {
        cancelText = (TextView) findViewById(R.id.cancel_text);
        saveText = (TextView) findViewById(R.id.save_text);

        cancelText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                SelectFreeTimeActivity.this.finish();
            }
        });
        saveText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                setResult();
            }
        });

        mStartMonth = (WheelView) findViewById(R.id.start_free_view);
        mEndMonth = (WheelView) findViewById(R.id.end_free_view);
        // Cyclic scrolling lets a wheel wrap from 23 back to 00.
        mStartMonth.setScrollCycle(true);
        mEndMonth.setScrollCycle(true);
        // The flag picks the label suffix: false gives ":00" for the start wheel, true gives ":59"
        // for the end wheel.
        startAdapter = new NumberAdapter(dataArray, defaultStartTime, false);
        endAdapter = new NumberAdapter(dataArray, defaultEndTime, true);
        mStartMonth.setAdapter(startAdapter);
        mEndMonth.setAdapter(endAdapter);

        // getPositionByValue falls back to 0, the "00" entry, when the default hour is null or not
        // in the array.
        mStartMonth.setSelection(startAdapter.getPositionByValue(defaultStartTime), true);
        mEndMonth.setSelection(endAdapter.getPositionByValue(defaultEndTime), true);

        ((WheelTextView) mStartMonth.getSelectedView()).setTextSize(selectTextSize);// 增加大小
        ((WheelTextView) mEndMonth.getSelectedView()).setTextSize(selectTextSize);// 增加大小
        mStartMonth.setOnItemSelectedListener(mListener);
        mEndMonth.setOnItemSelectedListener(mListener);
        mStartMonth.setUnselectedAlpha(0.5f);
        mEndMonth.setUnselectedAlpha(0.5f);
        // Builds selectFreeTime from the wheel positions once, so saving without scrolling still
        // returns a normalized range: an input of "08:30-22:00" comes back as "08:00-22:59".
        CalculationShowText();
    }

    // 返回结果
    public void setResult() {
        // A result is set only when the built range differs from the stored one; otherwise the
        // activity just finishes and the caller gets the Activity's default cancelled result. The
        // result code passed is Request_FreeTime_CODE itself rather than RESULT_OK.
        String time = AppSharedData.getFreeTimeStr();
        if (!time.equals(selectFreeTime)) {
            Intent birthdayIntent = new Intent();
            birthdayIntent.putExtra(Free_Time_Key, selectFreeTime);
            setResult(Request_FreeTime_CODE, birthdayIntent);
        }
        finish();
    }

    @Override
    public void keyCodePressedHome() {

    }

    // 计算选择的完整时间
    private void CalculationShowText() {
        // Subtracting one here and adding one back in getValueByPosition cancels out, so the value
        // is the item at the selected position: position 8 gives pos1 7, getItem(8) is "08", and
        // the start becomes "08:00".
        int pos1 = mStartMonth.getSelectedItemPosition() - 1;
        int pos2 = mEndMonth.getSelectedItemPosition() - 1;
        Integer monthStr = startAdapter.getValueByPosition(pos1);
        Integer minuteStr = endAdapter.getValueByPosition(pos2);

        String startTimeStr = String.valueOf(monthStr);
        // Hours below 10 get a leading zero so both halves are always two digits.
        if (monthStr < 10) {
            startTimeStr = "0" + monthStr;
        }
        startTimeStr += ":00";

        String endTimeStr = String.valueOf(minuteStr);
        if (minuteStr < 10) {
            endTimeStr = "0" + minuteStr;
        }
        // End times always cover the whole hour, ending at minute 59.
        endTimeStr += ":59";
        selectFreeTime = startTimeStr + "-" + endTimeStr;
    }

    /**
     * 获取时间字符串数组
     */
    public String[] getDataArray() {
        // Index i holds i as a two-digit string, "00" to "23", so an item's position equals its
        // hour.
        String[] datas = new String[24];
        for (int i = 0; i < 24; i++) {
            if (i < 10) {
                datas[i] = "0" + i;
            } else {
                datas[i] = String.valueOf(i);
            }
        }
        return datas;
    }

    private TosAdapterView.OnItemSelectedListener mListener = new TosAdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(TosAdapterView<?> parent, View view, int position, long id) {
            ((WheelTextView) view).setTextSize(selectTextSize);
            // The selected child's index among the visible children comes from the view tag. Only
            // the children directly above and below are reset to the smaller size, and the two
            // checks skip a neighbour that does not exist at either end.
            int index = Integer.parseInt(view.getTag().toString());
            int count = parent.getChildCount();
            if (index < count - 1) {
                ((WheelTextView) parent.getChildAt(index + 1)).setTextSize(unSelectSize);
            }
            if (index > 0) {
                ((WheelTextView) parent.getChildAt(index - 1)).setTextSize(unSelectSize);
            }
            // Recomputed on every change so selectFreeTime matches the wheels when save is
            // pressed.
            CalculationShowText();
        }

        @Override
        public void onNothingSelected(TosAdapterView<?> parent) {
        }
    };

    // 适配器
    private class NumberAdapter extends BaseAdapter {
        /**
         * Row height in dp, turned into pixels in the constructor and used as each row's layout
         * height.
         */
        int mHeight = 50;
        String[] mData = null;
        String defaultStr = null;
        boolean isEndTime = false;

        public NumberAdapter(String[] data, String defaultText, boolean endTime) {
            isEndTime = endTime;
            mHeight = AppUtils.dipToPx(SelectFreeTimeActivity.this, mHeight);
            mData = data;
            defaultStr = defaultText;
        }

        @Override
        public int getCount() {
            return mData != null ? mData.length : 0;
        }

        @Override
        public String getItem(int position) {
            // Out-of-range positions give null instead of throwing an index exception.
            return getCount() > 0 && position >= 0 && position < mData.length ? mData[position] : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * 获得指定时间的position
         *
         * @param value 选择时间
         */
        public int getPositionByValue(String value) {
            // Linear search; a null or unknown value returns 0.
            if (mData != null && mData.length > 0) {
                for (int i = 0; i < mData.length; i++) {
                    if (mData[i].equals(value)) {
                        return i;
                    }
                }
            }
            return 0;
        }

        /**
         * 获得position对应的List文本值
         */
        public Integer getValueByPosition(int position) {
            // Reads the item one past the given position; callers pass the selected position minus
            // one, so this returns the selected hour as a number.
            return Integer.parseInt(getItem(position + 1));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            WheelTextView textView = null;
            // A new WheelTextView is made only when there is no view to reuse; otherwise the
            // recycled one is relabelled below.
            if (convertView == null) {
                convertView = new WheelTextView(SelectFreeTimeActivity.this);
                convertView.setLayoutParams(new TosGallery.LayoutParams(-1, mHeight));
                textView = (WheelTextView) convertView;
                textView.setGravity(Gravity.CENTER);
            }

            if (textView == null) {
                textView = (WheelTextView) convertView;
            }

            String text = getItem(position);
            if (!isEndTime) {
                textView.setText(text + ":00");
            } else {
                textView.setText(text + ":59");
            }

            if (defaultStr == text) {

                textView.setTextSize(selectTextSize);// 增加大小
            } else {
                textView.setTextSize(unSelectSize);
            }
            textView.setTextColor(StringUtils.getResourceColor(R.color.default_hint_color));
            return convertView;
        }
    }

    /**
     * Closing plays the activity_close animation with no enter animation, after both cancel and
     * save.
     */
    @Override
    public void finish() {
        super.finish();
        // 关闭activity的效果
        overridePendingTransition(0, R.anim.activity_close);
    }
}
