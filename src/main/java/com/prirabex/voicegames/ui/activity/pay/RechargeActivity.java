/*
 * Lets the user pick one of four recharge options and then go on to choose a payment method. Each
 * option is a tappable row with its own checkbox. A row click checks that row's box, clears the
 * other three and stores the checked box's id in is_selected, so one box stays checked as long as
 * changes come through row clicks. The confirm button builds a Bundle, switches on is_selected and
 * opens ChoosePaywayActivity with that bundle. The back image finishes the screen.
 */
package com.prirabex.voicegames.ui.activity.pay;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralbevio.sd.R;
import com.prirabex.voicegames.base.BaseActivity;
import com.prirabex.voicegames.base.BaseController;
import com.prirabex.voicegames.common.AppUtils;
import com.prirabex.voicegames.ui.controller.pay.RechargeController;
import com.prirabex.voicegames.ui.view.MyButton;
import com.prirabex.voicegames.ui.view.MyTextView;

public class RechargeActivity extends BaseActivity implements View.OnClickListener{

	private RechargeController rechargeController;

	private MyTextView user_balance;
	private ImageView recharge_title_back;
	
	private RelativeLayout minute_30_text_layout;
	private RelativeLayout minute_120_text_layout;
	private RelativeLayout minute_480_text_layout;
	private RelativeLayout minute_960_text_layout;
	
	private CheckBox is_checked_30;
	private CheckBox is_checked_120;
	private CheckBox is_checked_480;
	private CheckBox is_checked_960;
	
	private MyButton bt_sure_to_buy;
	
	/**
	 * Holds a checkbox view id, not a minute count, and starts on the 30 option to match the
	 * setChecked(true) call in initViewsAndListeners.
	 */
	private int is_selected = R.id.is_checked_30;

	@Override
	public int getContentViewLayoutId() {
		return R.layout.recharge_activity;
	}

	@Override
	public void initViewsUIController() {
		rechargeController = new RechargeController(this);
	}

	@Override
	public BaseController getUIController() {
		return rechargeController;
	}

	@Override
	public void initViewsAndListeners() {
		
		user_balance = (MyTextView) findViewById(R.id.user_balance);
		recharge_title_back = (ImageView) findViewById(R.id.recharge_title_back);
		recharge_title_back.setOnClickListener(this);
		
		minute_30_text_layout = (RelativeLayout) findViewById(R.id.minute_30_text_layout);
		minute_120_text_layout = (RelativeLayout) findViewById(R.id.minute_120_text_layout);
		minute_480_text_layout = (RelativeLayout) findViewById(R.id.minute_480_text_layout);
		minute_960_text_layout = (RelativeLayout) findViewById(R.id.minute_960_text_layout);
		
		// Only the rows carry listeners, so is_selected changes only through these four row
		// clicks.
		minute_30_text_layout.setOnClickListener(this);
		minute_120_text_layout.setOnClickListener(this);
		minute_480_text_layout.setOnClickListener(this);
		minute_960_text_layout.setOnClickListener(this);
		
		is_checked_30 = (CheckBox) findViewById(R.id.is_checked_30);
		is_checked_120 = (CheckBox) findViewById(R.id.is_checked_120);
		is_checked_480 = (CheckBox) findViewById(R.id.is_checked_480);
		is_checked_960 = (CheckBox) findViewById(R.id.is_checked_960);
		
		// Makes the first checkbox agree with the initial value of is_selected when the screen
		// opens.
		is_checked_30.setChecked(true);
		
		bt_sure_to_buy = (MyButton) findViewById(R.id.bt_sure_to_buy);
		bt_sure_to_buy.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		
		case R.id.recharge_title_back:
			this.finish();
			break;
		// Example: tapping the 120 row sets is_checked_120 on, clears the 30, 480 and 960 boxes,
		// and sets is_selected to R.id.is_checked_120; the other three row cases follow the same
		// pattern.
		case R.id.minute_30_text_layout:
			is_checked_30.setChecked(true);
			is_checked_120.setChecked(false);
			is_checked_480.setChecked(false);
			is_checked_960.setChecked(false);
			
			is_selected = R.id.is_checked_30;
			break;
			
		case R.id.minute_120_text_layout:
			is_checked_120.setChecked(true);
			is_checked_30.setChecked(false);
			is_checked_480.setChecked(false);
			is_checked_960.setChecked(false);
			
			is_selected = R.id.is_checked_120;
			break;
		case R.id.minute_480_text_layout:
			is_checked_480.setChecked(true);
			is_checked_30.setChecked(false);
			is_checked_120.setChecked(false);
			is_checked_960.setChecked(false);
			
			is_selected = R.id.is_checked_480;
			break;
		case R.id.minute_960_text_layout:
			is_checked_960.setChecked(true);
			is_checked_30.setChecked(false);
			is_checked_120.setChecked(false);
			is_checked_480.setChecked(false);
			
			is_selected = R.id.is_checked_960;
			break;
			
		case R.id.bt_sure_to_buy:
			
			// The bundle is created fresh on each confirm and is passed to ChoosePaywayActivity
			// whatever the switch below does.
			Bundle bundle = new Bundle();
			
			switch(is_selected){
			case R.id.is_checked_30:

				break;
			case R.id.is_checked_120:
				
				break;
			case R.id.is_checked_480:
				
				break;
			case R.id.is_checked_960:
				
				break;
			}
			
			AppUtils.startForwardActivity(this, ChoosePaywayActivity.class, false, bundle,true);
			
			break;
		
		}
		
	}

	@Override
	public void keyCodePressedHome() {
	}

}
