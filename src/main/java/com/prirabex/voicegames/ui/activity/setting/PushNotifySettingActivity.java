/*
 * Shows three push-notification switches (msg, call and bbs reply) at indexes 0, 1 and 2. Their
 * starting states are read per user id from AppSharedData. Each tap flips the local flag, redraws
 * the switch image and passes the index and 1 for on or 0 for off to PushNotifySettingController.
 */
package com.prirabex.voicegames.ui.activity.setting;

import android.view.View;
import android.widget.ImageView;

import com.ralbevio.sd.R;
import com.prirabex.voicegames.base.BaseActivity;
import com.prirabex.voicegames.base.BaseController;
import com.prirabex.voicegames.init.AppSharedData;
import com.prirabex.voicegames.init.LoginUserSession;
import com.prirabex.voicegames.ui.controller.setting.PushNotifySettingController;

/**
 * 推送消息设置
 */
public class PushNotifySettingActivity extends BaseActivity implements View.OnClickListener {
	/* 切换开关 */
	private ImageView switchMsg, switchCall,switchBbsReply;
	/* 返回按钮 */
	private ImageView backImage;
	/**
	 * Each flag mirrors its switch image and changes only on a tap.
	 */
	private boolean msgSelected;
	private boolean callSelected;
	private boolean bbsReplySelected;
	private PushNotifySettingController msgController;

	@Override
	public int getContentViewLayoutId() {
		return R.layout.setting_push_notify_activity;
	}

	@Override
	public void initViewsUIController() {
		msgController = new PushNotifySettingController(this);
	}

	@Override
	public void keyCodePressedHome() {
		
	}

	@Override
	public BaseController getUIController() {
		return msgController;
	}

	@Override
	public void initViewsAndListeners() {
		backImage = (ImageView) this.findViewById(R.id.title_back);
		backImage.setOnClickListener(this);
		switchMsg = (ImageView) this.findViewById(R.id.select_msg);
		switchCall = (ImageView) this.findViewById(R.id.select_call);
		switchBbsReply = (ImageView) this.findViewById(R.id.select_bbs);
		switchMsg.setOnClickListener(this);
		switchCall.setOnClickListener(this);
		switchBbsReply.setOnClickListener(this);
		// The indexes 0, 1 and 2 read here are the same first arguments that the click handler
		// sends to the controller for each switch.
		msgSelected = AppSharedData.getPushNotifySelectType(LoginUserSession.getInstance().getUsserId(),0);
		callSelected = AppSharedData.getPushNotifySelectType(LoginUserSession.getInstance().getUsserId(),1);
		bbsReplySelected = AppSharedData.getPushNotifySelectType(LoginUserSession.getInstance().getUsserId(),2);
		updateSwitchBtnState(switchMsg,msgSelected);
		updateSwitchBtnState(switchCall,callSelected);
		updateSwitchBtnState(switchBbsReply,bbsReplySelected);
	}
	
	/**
	 * The pressed image means on and the normal image means off.
	 */
	public void updateSwitchBtnState(ImageView switchImage,boolean isSelected){
		if(isSelected){
			switchImage.setImageResource(R.drawable.btn_setting_switch_pressed);
		}else{
			switchImage.setImageResource(R.drawable.btn_setting_switch_normal);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.select_msg:
			msgSelected = !msgSelected;
			updateSwitchBtnState(switchMsg,msgSelected);
			// Sends 1 when the switch is now on and 0 when off, the same mapping as the call
			// branch, written the other way round.
			msgController.updateUserPushStateIpl(0,!msgSelected ? 0 : 1);
			break;
		case R.id.select_call:
			callSelected = !callSelected;
			updateSwitchBtnState(switchCall,callSelected);
			msgController.updateUserPushStateIpl(1,callSelected ? 1 : 0);
			break;
		case R.id.select_bbs:
			bbsReplySelected = !bbsReplySelected;
			updateSwitchBtnState(switchBbsReply,bbsReplySelected);
			msgController.updateUserPushStateIpl(2,!bbsReplySelected ? 0 : 1);
			break;
		}
	}
}
