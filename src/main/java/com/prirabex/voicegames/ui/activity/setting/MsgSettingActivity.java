/*
 * Shows and changes message notification settings: voice, vibration, a do-not-disturb period and
 * whether messages from strangers are accepted. Switch states start from AppSharedData, and each
 * tap flips the local flag, redraws the switch image and then either stores the flag locally or
 * sends it through MsgSettingController, depending on the switch. The do-not-disturb period is
 * chosen in SelectFreeTimeActivity, and the text it returns under "Free_time_Key" with request
 * code 1030 updates the label, stored state and server setting.
 */
package com.prirabex.voicegames.ui.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbevio.sd.R;
import com.prirabex.voicegames.base.BaseActivity;
import com.prirabex.voicegames.base.BaseController;
import com.prirabex.voicegames.common.AppUtils;
import com.prirabex.voicegames.common.StringUtils;
import com.prirabex.voicegames.init.AppSharedData;
import com.prirabex.voicegames.init.LoginUserSession;
import com.prirabex.voicegames.ui.controller.setting.MsgSettingController;

/**
 * 消息设置
 * 
 */
public class MsgSettingActivity extends BaseActivity implements View.OnClickListener{
	
	private ImageView backImage;
	private ImageView switchVoiceImage;
	private ImageView switchVibrationImage;
	private ImageView switchTimeImage;
	private LinearLayout switchTimeLayout;
	private ImageView switchStrangerImage;
	
	private TextView freeText;
	
	/**
	 * Read when the activity object is created; replaced only by a non-empty value returned from
	 * the time picker.
	 */
	private String selectFreeTime=AppSharedData.getFreeTimeStr();
	
	/**
	 * Only timeSelected gets a starting value here; initViewsAndListeners reads all four flags
	 * again from AppSharedData before any are used.
	 */
	private boolean voiceSelected, vibrationSelected, timeSelected = AppSharedData.timeIsSelected(), strangerSelected;
	
	private MsgSettingController msgController;
	
	@Override
	public int getContentViewLayoutId() {
		return R.layout.setting_msg_activity;
	}

	@Override
	public void initViewsUIController() {
		msgController=new MsgSettingController(this);
	}
	@Override
	public BaseController getUIController() {

		return msgController;
	}

	@Override
	public void initViewsAndListeners() {
		backImage = (ImageView) findViewById(R.id.title_back);
		backImage.setOnClickListener(this);

		switchVoiceImage = (ImageView) findViewById(R.id.notify_voice);
		switchVibrationImage = (ImageView) findViewById(R.id.notify_vibration);
		switchTimeImage = (ImageView) findViewById(R.id.notify_free_time);
		switchTimeLayout = (LinearLayout) findViewById(R.id.notify_free_time_layout);
		switchStrangerImage = (ImageView) findViewById(R.id.notify_free_stranger_msg);
		
		freeText = (TextView) findViewById(R.id.free_time_text);
		freeText.setText("免打扰时段["+selectFreeTime+"]");
		
		switchVoiceImage.setOnClickListener(this);
		switchVibrationImage.setOnClickListener(this);
		switchTimeImage.setOnClickListener(this);
		switchTimeLayout.setOnClickListener(this);
		switchStrangerImage.setOnClickListener(this);

		voiceSelected= AppSharedData.voiceIsSelected();
		vibrationSelected= AppSharedData.vibrationIsSelected();
		timeSelected= AppSharedData.timeIsSelected();
		strangerSelected= AppSharedData.strangerIsSelected();

		updateSwitchBtnState(switchVoiceImage, voiceSelected);
		updateSwitchBtnState(switchVibrationImage, vibrationSelected);
		updateSwitchBtnState(switchTimeImage, timeSelected);
		updateSwitchBtnState(switchStrangerImage, strangerSelected);

	}
	
	
	/**
	 * The pressed drawable means on and the normal drawable means off, for all four switches.
	 */
	public void updateSwitchBtnState(ImageView switchImage, boolean isSelected){
		if(isSelected){
			switchImage.setImageResource(R.drawable.btn_setting_switch_pressed);
		}else{
			switchImage.setImageResource(R.drawable.btn_setting_switch_normal);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		// Voice and vibration changes are stored only in AppSharedData; no controller call is made
		// for them.
		case R.id.notify_voice:
			voiceSelected = !voiceSelected;
			updateSwitchBtnState(switchVoiceImage, voiceSelected);
			AppSharedData.setVoiceIsSelected(voiceSelected);
			break;
		case R.id.notify_vibration:
			vibrationSelected = !vibrationSelected;
			updateSwitchBtnState(switchVibrationImage, vibrationSelected);
			AppSharedData.setVibrationIsSelected(vibrationSelected);
			break;
			
		case R.id.notify_free_time_layout:
			startSelectTimeDialog();
			break;
		// Turning the period on or off is stored locally and sent to the controller, and turning
		// it on also opens the picker so a period can be chosen.
		case R.id.notify_free_time:
			timeSelected = !timeSelected;
			updateSwitchBtnState(switchTimeImage, timeSelected);
			AppSharedData.setTimeIsSelected(timeSelected);
			setFreeTimeImpl(timeSelected,selectFreeTime);
			if(timeSelected){
				startSelectTimeDialog();
			}
			break;

		// The stranger setting is sent only through the controller, with the session user id, and
		// is not written back to AppSharedData here.
		case R.id.notify_free_stranger_msg:
			strangerSelected = !strangerSelected;
			updateSwitchBtnState(switchStrangerImage, strangerSelected);
			msgController.updateUserStrangeIpl(LoginUserSession.getInstance().getUsserId(), strangerSelected);
			break;
		}
	}


	public void startSelectTimeDialog(){
			Bundle dateBundle = new Bundle();
			dateBundle.putString("Free_time_Key", selectFreeTime);
			AppUtils.startForwardActivityForResult(this, SelectFreeTimeActivity.class, dateBundle, 1030,true);
	}
	
	/**
	 * Sends 1 when the period is on and 0 when it is off, always with the current selectFreeTime.
	 */
	public void setFreeTimeImpl(boolean isSelected,String freeTime){
		freeText.setText("免打扰时段["+freeTime+"]");

		int selected = 0;
		if(isSelected){
			selected = 1;
		}
		msgController.settingFreeTimeIpl(selected,selectFreeTime);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returned data is used whatever the result code is, so an empty or missing time
		// string is the only thing that makes the result be ignored.
		if(data != null){
			switch (requestCode) {
			case 1030:	//免打扰时间设置返回
					String daytime = data.getStringExtra("Free_time_Key");
					if(!StringUtils.stringEmpty(daytime)){
						// Picking a period turns the switch on if it was off, so the label, the
						// stored flag and the server setting all agree.
						if(!timeSelected){
							 timeSelected = true;
							 AppSharedData.setTimeIsSelected(timeSelected);
							 updateSwitchBtnState(switchTimeImage, timeSelected);
						}
						selectFreeTime = daytime;
						setFreeTimeImpl(true, selectFreeTime);
					}
				break;
			}
		}
	}

	@Override
	public void keyCodePressedHome()
	{

	}
}
