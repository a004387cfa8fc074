/*
 * Shows a large popup listing forum boards, with the current board highlighted, above the
 * bottom-left of a given view. A broadcast is sent before the popup opens, and another one follows
 * 200 ms after it closes. A tap on a row hands that row's item to the registered FastCallBack with
 * code 0 and then closes the popup. The layout and list are inflated once in the constructor and
 * reused for every popup shown.
 */
package com.prirabex.voicegames.ui.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.ralbevio.sd.R;
import com.prirabex.voicegames.common.ScreenUtils;
import com.prirabex.voicegames.event.FastCallBack;
import com.prirabex.voicegames.model.json.BasicsBbsPlateBean;
import com.prirabex.voicegames.ui.view.MyListView;

import java.util.List;

public class PlantSelectWindowUtil {

	private LinearLayout layout;

	private MyListView listView;

	private PlantSelectWindowAdapter adapter;

	private PopupWindow popupWindow = null;

	private Activity context;
	
	public FastCallBack itemFastCallBack;
	
	public PlantSelectWindowUtil(Activity context){
		this.context=context;
		initView();
	}
	
	/**
	 * A null argument is ignored and keeps any callback already set.
	 */
	public void setFastCallBack(FastCallBack fastCallBack){
		if (fastCallBack!=null) {
			this.itemFastCallBack=fastCallBack;
		}
	}
	/**
	 *  初始化view
	 */
	public void initView(){
		layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.tab_bbs_layout, null);
		listView=(MyListView) layout.findViewById(R.id.lv_bbs_type_list);
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		listView.setCacheColorHint(Color.TRANSPARENT);
	}

	/**
	 * 显示popupwindow
	 * @param view
	 */
	public void showPlantSelectPopupWindown(int plantType,View view,List<BasicsBbsPlateBean.BasicsBbsPlateItem> contentData){
		
		context.sendBroadcast(new Intent("plant_list_open_popupwindow_action"));
		
		// The adapter is created only on the first call, so later calls keep the first contentData
		// and only update the highlighted type.
		if (this.adapter==null) {
			this.adapter=new PlantSelectWindowAdapter(context, contentData);
		}
		adapter.setCurrentPlantType(plantType);
		listView.setAdapter(adapter);
		
		// A new PopupWindow is created on every call and reuses the same content layout.
		popupWindow = new PopupWindow(context);
		
		// Three quarters of the screen width, e.g. 1080 - 270 = 810 pixels.
		popupWindow.setWidth(ScreenUtils.screenWidth-(ScreenUtils.screenWidth/4));
		// Fills the height left after the title area.
		popupWindow.setHeight(ScreenUtils.screenHeight-ScreenUtils.screenTitleHeight);
	    popupWindow.setOutsideTouchable(true);
	    popupWindow.setAnimationStyle(R.style.AnimationFade); 
	    popupWindow.setFocusable(true);
	    
		popupWindow.setContentView(layout);
        // A background drawable is what lets the outside-touch setting close the popup on older
        // Android versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAtLocation(view, Gravity.BOTTOM|Gravity.LEFT, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {   

            @Override
            public void onDismiss() { 
            	// The dismiss broadcast is delayed by 200 ms after the popup closes.
            	new Handler().postDelayed(new Runnable() {
                    public void run() {
                    	context.sendBroadcast(new Intent("plant_list_dismiss_popupwindow_action"));
                    }
                }, 200);
                
            }
        }); 
        
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				if (itemFastCallBack!=null) {
					// Passes the tapped board item, or null if the position is out of range.
					itemFastCallBack.callback(0, adapter.getItem(position));
				}
				popupWindow.dismiss();
			}
		});

	}
}
