/*
 * Dialog-style screen shown with a forum id and title in its extras. It offers close, share, or a
 * "don't show again" choice that records a flag and closes. Sharing forwards the id and title with
 * is_shared_bbs set, and finish always fades out.
 */
package com.prirabex.voicegames.ui.activity.bbs;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbevio.sd.R;
import com.prirabex.voicegames.base.BaseActivity;
import com.prirabex.voicegames.base.BaseController;
import com.prirabex.voicegames.common.AppUtils;
import com.prirabex.voicegames.init.AppSharedData;
import com.prirabex.voicegames.ui.activity.setting.ThirdSharedActivity;
import com.prirabex.voicegames.ui.view.MyButton;

public class ThumbUpSuccessDialogActivity extends BaseActivity implements View.OnClickListener {
	
	public  static final  String  SHARED_ID    = "shared_bbs_id";
	public  static final  String  SHARED_TITLE = "shared_bbs_title";
	
	
	private int     mainBBsID      = 0;
	private String  mainBBsTitle   = null;
	private LinearLayout closeButton;
	
	private MyButton sharedButton;
	
	private TextView notTips;
	@Override
	public int getContentViewLayoutId() {
		return R.layout.thumbup_success_dialog;
	}

	@Override
	@SuppressLint("NewApi")
	public void initViewsUIController() {
	
	}
	@Override
	public BaseController getUIController() {
		return null;
	}
	@Override
	public void initViewsAndListeners() {
		
		// Missing extras leave the id at 0 and the title null, and both are forwarded as they are.
		mainBBsID       = getIntent().getIntExtra(SHARED_ID, 0);
		mainBBsTitle    = getIntent().getStringExtra(SHARED_TITLE);

		closeButton     = (LinearLayout) findViewById(R.id.close_dialog_btn);
		sharedButton    = (MyButton) findViewById(R.id.start_shared_btn);
		notTips         = (TextView) findViewById(R.id.no_show_tips);
		
		
		closeButton.setOnClickListener(this);
		sharedButton.setOnClickListener(this);
		notTips.setOnClickListener(this);
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.close_dialog_btn:
				finish();
				break;
			case R.id.start_shared_btn:
				Bundle bundle = new Bundle();
				bundle.putBoolean("is_shared_bbs", true);
				bundle.putInt(SHARED_ID, mainBBsID);
				bundle.putString(SHARED_TITLE, mainBBsTitle);
				AppUtils.startForwardActivity(this, ThirdSharedActivity.class, true, bundle);
				break;
			case R.id.no_show_tips:
				AppSharedData.setCloseTips();
				finish();
				break;
		}
	}

	@Override
	public void keyCodePressedHome() {
		
	}
	
	/**
	 * Replaces the close transition with a plain fade-out on every path that calls finish.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, android.R.anim.fade_out);
	}
}
