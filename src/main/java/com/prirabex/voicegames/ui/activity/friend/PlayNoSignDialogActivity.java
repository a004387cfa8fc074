/*
 * Shows a small dialog-style screen saying the user has no voice signature yet, with a close
 * button and a record button. Closing finishes with a fade-out. Recording opens
 * UpdateSoundSignActivity with the logged-in user's sex and recorder name.
 */
package com.prirabex.voicegames.ui.activity.friend;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ralbevio.sd.R;
import com.prirabex.voicegames.base.BaseActivity;
import com.prirabex.voicegames.base.BaseController;
import com.prirabex.voicegames.common.AppUtils;
import com.prirabex.voicegames.init.LoginUserSession;
import com.prirabex.voicegames.ui.activity.setting.UpdateSoundSignActivity;

/**
 * desc : 未设置签名
 */
public class PlayNoSignDialogActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout closeButton;
	private Button btn_recorder;

	@Override
	public int getContentViewLayoutId() {
		return R.layout.user_play_no_sign_dialog;
	}

	@Override
	public void initViewsUIController() {
	   	
	}
	
	@Override
	public BaseController getUIController() {
		// No controller backs this screen, so the base class receives null here.
		return null;
	}
	
	@Override
	public void initViewsAndListeners() {
		closeButton  = (LinearLayout) findViewById(R.id.close_dialog_btn);
		closeButton.setOnClickListener(this);
		btn_recorder = (Button)findViewById(R.id.start_recorder_btn);
		btn_recorder.setOnClickListener(this);
	}

	@Override
	public void keyCodePressedHome() {

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		  case R.id.close_dialog_btn:
		  {
			  finish();
		  }
			break;
		  case R.id.start_recorder_btn:
		  {//开始录制
			  Bundle bundle = new Bundle();
			  bundle.putInt("select_type", 1);
			  // Sex and recorder name come from the logged-in session, so the recording is for the
			  // current user, not a friend.
			  bundle.putInt("select_sex", LoginUserSession.getInstance().getCurrentSex());
			  bundle.putInt("recorder_type",
			  1);
			  bundle.putBoolean("is_upload_sign", true);
			  bundle.putString("recorder_name",
			  LoginUserSession.getMyNetRecorderName());
			  AppUtils.startForwardActivity(PlayNoSignDialogActivity.this, UpdateSoundSignActivity.class, true,  bundle, true);
		  }
		    break;
		default:
			break;
		}
		
	};
	
	
	/************************************************************************ 
	 * @category 关闭界面时使用淡出动画
	 ************************************************************************/
	@Override
	public void finish() {
		// An enter resource of 0 means no entering animation, and the exit uses the platform
		// fade_out. This runs on every finish of this activity, including the one from the close
		// button.
		super.finish();
		this.overridePendingTransition(0, android.R.anim.fade_out);
	}
	
}
