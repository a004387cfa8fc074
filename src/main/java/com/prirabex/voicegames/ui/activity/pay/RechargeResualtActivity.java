/*
 * Shows the outcome of a recharge and sends the user onward. isSuccess is set to true here and is
 * not changed anywhere in this class, so initViewsAndListeners always applies the success face,
 * text, colours and button label. The main button opens MainActivity when isSuccess is true and
 * otherwise finishes the screen. The close image finishes the screen in either case.
 */
package com.prirabex.voicegames.ui.activity.pay;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbevio.sd.R;
import com.prirabex.voicegames.base.BaseActivity;
import com.prirabex.voicegames.base.BaseController;
import com.prirabex.voicegames.common.AppUtils;
import com.prirabex.voicegames.common.StringUtils;
import com.prirabex.voicegames.ui.activity.MainActivity;
import com.prirabex.voicegames.ui.controller.pay.RechargeResualtController;
import com.prirabex.voicegames.ui.view.MyButton;
import com.prirabex.voicegames.ui.view.MyTextView;

public class RechargeResualtActivity extends BaseActivity implements View.OnClickListener{

	private RechargeResualtController rechargeFailController;
	
	private ImageView iv_close_fail_ui;
	private MyButton btn_back_retry;
	private ImageView iv_recharge_face;
	
	private MyTextView tv_left,tv_recharge_info;
	private TextView tv_symbol;
	
	/**
	 * Picks both the content set in initViewsAndListeners and the action of btn_back_retry in
	 * onClick.
	 */
	private boolean isSuccess = true;

	@Override
	public int getContentViewLayoutId() {
		return R.layout.recharge_resualt_activity;
	}

	@Override
	public void initViewsUIController() {
		rechargeFailController = new RechargeResualtController(this);
	}

	@Override
	public BaseController getUIController() {
		return rechargeFailController;
	}

	@Override
	public void initViewsAndListeners() {
		
		// Looked up by R.id.iv_close_ui, which is the id onClick matches for closing.
		iv_close_fail_ui = (ImageView) findViewById(R.id.iv_close_ui);
		iv_close_fail_ui.setOnClickListener(this);
		
		btn_back_retry = (MyButton) findViewById(R.id.btn_back_retry);
		btn_back_retry.setOnClickListener(this);
		
		iv_recharge_face = (ImageView) findViewById(R.id.iv_recharge_face);
		
		tv_left = (MyTextView) findViewById(R.id.tv_left);
		tv_symbol = (TextView) findViewById(R.id.tv_symbol);
		tv_recharge_info = (MyTextView) findViewById(R.id.tv_recharge_info);
		
		// When this block is skipped, the views keep whatever the layout defines and the button
		// keeps its layout label.
		if(isSuccess){
			
			iv_recharge_face.setImageResource(R.drawable.img_face002);
			tv_left.setText(R.string.recharge_success);
			tv_left.setTextColor(getResources().getColor(R.color.progress_gress_color));
			// tv_left and tv_symbol get the same colour so the status text and symbol match.
			tv_symbol.setTextColor(getResources().getColor(R.color.progress_gress_color));
			tv_recharge_info.setText(StringUtils.getResourcesString(R.string.recharge_success_info, 138));
			btn_back_retry.setText(R.string.at_once_to_chat);
		}
		
	}

	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		
		case R.id.iv_close_ui:
			this.finish();
			break;
		case R.id.btn_back_retry:
			// On success the button label reads at_once_to_chat and leads to MainActivity;
			// otherwise it just closes this screen.
			if(isSuccess){
				AppUtils.startForwardActivity(this, MainActivity.class,true);
			}else{
				this.finish();
			}
			break;
		
		}
		
	}

	@Override
	public void keyCodePressedHome() {
	}

	
	
}
