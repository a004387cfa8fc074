/*
 * Shows a drop-down menu of strings below an anchor view and reports the tapped row's position
 * through FastCallBack with code 0, then closes. The layout is inflated once in the constructor.
 * The adapter is created on the first show and keeps the first array it was given.
 */
package com.prirabex.voicegames.ui.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ralbevio.sd.R;
import com.prirabex.voicegames.common.ScreenUtils;
import com.prirabex.voicegames.event.FastCallBack;

public class PopupWindowUtil {

	private LinearLayout layout;

	private ListView listView;

	private PopupWindowAdapter adapter;

	private PopupWindow popupWindow = null;

	private Context context;
	
	public FastCallBack itemFastCallBack;
	
	public PopupWindowUtil(Context context){
		this.context=context;
		initView();
	}
	
	public void setFastCallBack(FastCallBack fastCallBack){
		if (fastCallBack!=null) {
			this.itemFastCallBack=fastCallBack;
		}
	}
	/**
	 *  初始化view
	 */
	public void initView(){
		layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.pupupwindow_layout, null);
		listView=(ListView) layout.findViewById(R.id.city_manager_pupupwindow);
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		listView.setCacheColorHint(Color.TRANSPARENT);
	}

	/**
	 * 显示popupwindow
	 * @param view
	 */
	public void showCityManagerPopupWindown(View view,String[] contentData){
		// Later calls with a different array still show the first one.
		if (this.adapter==null) {
			this.adapter=new PopupWindowAdapter(context, contentData);
		}
		listView.setAdapter(adapter);
		popupWindow = new PopupWindow(context);
		// Half the screen width minus 70, e.g. 1080 / 2 - 70 = 470 pixels.
		popupWindow.setWidth(ScreenUtils.screenWidth/2-70);
		popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
	    popupWindow.setOutsideTouchable(true);
	    popupWindow.setFocusable(true);
		popupWindow.setContentView(layout);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // A horizontal offset of a full screen width pushes the popup toward the right edge of the
        // screen.
        popupWindow.showAsDropDown(view,ScreenUtils.screenWidth,0);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				if (itemFastCallBack!=null) {
					// The position is sent rather than an item, since the adapter's getItem
					// returns null.
					itemFastCallBack.callback(0, position);
				}
				popupWindow.dismiss();
			}
		});

	}
}
