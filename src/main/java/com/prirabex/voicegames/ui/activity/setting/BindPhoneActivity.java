/*
 * Runs a two-step phone binding screen: the first step validates a new mobile number and asks
 * BindPhoneController to send a code, and the second takes the code and a password and submits the
 * binding. The controller reports back through the four public success and failure methods, which
 * close the progress dialog, move the step field forward and swap which input layout is visible.
 * An SMS receiver registered at setup fills the code field automatically, and a 60-second
 * CountDownTimer locks the resend button between requests.
 */
package com.prirabex.voicegames.ui.activity.setting;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbevio.sd.R;
import com.prirabex.voicegames.base.BaseActivity;
import com.prirabex.voicegames.base.BaseController;
import com.prirabex.voicegames.common.NetworkUtils;
import com.prirabex.voicegames.common.StringUtils;
import com.prirabex.voicegames.event.FastCallBack;
import com.prirabex.voicegames.reveiver.SmsReceiver;
import com.prirabex.voicegames.ui.controller.setting.BindPhoneController;

/**
 * 修改手机号/绑接手机号
 *
 */
public class BindPhoneActivity extends BaseActivity implements View.OnClickListener{

	public static final String TAG = "BindPhoneActivity";

	/**
	 * Passed to setResult as the result code when binding succeeds.
	 */
	public static final int Request_Bind_CODE = 18003;

	/**
	 * The two values of step: STEP_UPDATE shows the mobile-number layout and STEP_BIND shows the
	 * code-and-password layout.
	 */
	private static final int STEP_UPDATE = 0;

	private static final int STEP_BIND = 1;

	private ImageView titleBack;
	
	private TextView netStepImage;

	private LinearLayout  inputMobilelayout;
	private EditText updateInputMobile;
	private ImageView clearInputMobile;

	private LinearLayout  inputCodelayout;
	private TextView tv_showMobile;
	private EditText et_inputCode;
	private ImageView clearInputCode;
	private TextView tv_resetCode;

	private EditText updateInputPass;
	private ImageView clearInputPass;


	private SmsReceiver smsReceiver;

	private IntentFilter intentFilter;

	/**
	 * Set only once the typed number passes the format check; the resend button and step two both
	 * reuse it, so it must not be changed after the code has been sent.
	 */
	private String userNewMobile="";

	private CountDownTimer mDownTimer = null;

	private BindPhoneController updatePhoneController;

	/**
	 * Decides whether the next-step button submits the number or the code, and whether a success
	 * reply should start the countdown.
	 */
	private int step = STEP_UPDATE;

	@Override
	public int getContentViewLayoutId() {
		return R.layout.setting_bind_phone_activity;
	}

	@Override
	public void initViewsUIController() {
		updatePhoneController=new BindPhoneController(this);

		// The receiver hands codes to smsResultCallBack, which writes them into the code field.
		smsReceiver = new SmsReceiver(smsResultCallBack);
		intentFilter = new IntentFilter();
		intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
		// The highest priority asks for this receiver to be called before any other receiver of
		// the same broadcast.
		intentFilter.setPriority(Integer.MAX_VALUE);
		// Registered here and unregistered in onDestroy; the null check there keeps it from being
		// unregistered twice.
		registerReceiver(smsReceiver, intentFilter);
	}

	@Override
	public BaseController getUIController() {
		return updatePhoneController;
	}


	@Override
	public void initViewsAndListeners() {
		titleBack=(ImageView) findViewById(R.id.title_back);
		titleBack.setOnClickListener(this);

		inputMobilelayout= (LinearLayout) findViewById(R.id.input_mobile_layout);
		updateInputMobile=(EditText) findViewById(R.id.update_input_new_mobile);
		// Gives the number field the focus, since step one is the first layout shown.
		updateInputMobile.requestFocus();
		clearInputMobile=(ImageView) findViewById(R.id.clear_input_new_mobile);

		inputCodelayout= (LinearLayout) findViewById(R.id.update_phone_code_layout);
		tv_showMobile=(TextView) findViewById(R.id.show_tip_mobile);
		et_inputCode=(EditText) findViewById(R.id.input_yanzhen_code);
		clearInputCode=(ImageView) findViewById(R.id.clear_input_code);
		tv_resetCode=(TextView) findViewById(R.id.reset_send_code);

		updateInputPass=(EditText) findViewById(R.id.update_input_password);
		clearInputPass=(ImageView) findViewById(R.id.clear_input_password);

		clearInputMobile.setOnClickListener(this);
		clearInputPass.setOnClickListener(this);


		netStepImage=(TextView) findViewById(R.id.register_next_step_img);
		netStepImage.setOnClickListener(this);
		tv_resetCode.setOnClickListener(this);
		clearInputCode.setOnClickListener(this);


		updateInputPass.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s != null && s.length() > 0 ){
					clearInputPass.setVisibility(View.VISIBLE);
				}else{
					clearInputPass.setVisibility(View.GONE);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void afterTextChanged(Editable s) {

			}
		});

		updateInputMobile.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s != null && s.length() > 0 ){
					clearInputMobile.setVisibility(View.VISIBLE);
				}else{
					clearInputMobile.setVisibility(View.GONE);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void afterTextChanged(Editable s) {

			}
		});

		et_inputCode.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s != null && s.length() > 0 ){
					clearInputCode.setVisibility(View.VISIBLE);
				}else{
					clearInputCode.setVisibility(View.GONE);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void afterTextChanged(Editable s) {

			}
		});

	}

	/**
	 * Called by the controller after a code request succeeds, both for the first request and for
	 * each resend.
	 */
	public void userUpdatePhoneSuccess() {
		cancelProgressDialog();
		tv_showMobile.setText(StringUtils.getResourcesString(R.string.inputmobile_code_send_text, userNewMobile));
		// Starts the timer only on the first request; the resend click has already started it, so
		// starting it again here would restart the count.
		if(step == STEP_UPDATE) {
			initCountDownTimer();
		}
		step = STEP_BIND;
		switchStepView();
	}

	public void userUpdatePhoneFailure(String failureStr) {
		cancelProgressDialog();
		if(StringUtils.stringEmpty(failureStr)) {
			showToast("号码绑定申请失败");
		}else{
			showToast(failureStr);
		}
	}

	public void switchStepView() {
		if(step == STEP_UPDATE) {
			inputMobilelayout.setVisibility(View.VISIBLE);
			inputCodelayout.setVisibility(View.GONE);
		}else if(step == STEP_BIND){
			inputMobilelayout.setVisibility(View.GONE);
			inputCodelayout.setVisibility(View.VISIBLE);
		}
	}

	public void userBindPhoneFailure(String failureStr) {
		cancelProgressDialog();
		if(StringUtils.stringEmpty(failureStr)) {
			showToast("号码绑定失败");
		}else{
			showToast(failureStr);
		}
	}

	/**
	 * Waits 1500 ms so the toast can be read, then returns Request_Bind_CODE to the calling
	 * activity and closes.
	 */
	public void userBindPhoneSuccess() {
		showToast("绑定成功，下次可使用手机号登录");
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent();
				setResult(Request_Bind_CODE, intent);
				finish();
			}
		}, 1500);
	}

	/**
	 * Cancels any timer still running so two timers never update the same button.
	 */
	public void initCountDownTimer(){
		if(mDownTimer != null){
			mDownTimer.cancel();
		}
		mDownTimer = new CountDownTimer(60000, 1000) {

			public void onTick(long millisUntilFinished) {
				// Rounds down to whole seconds: 59,400 ms left shows 59.
				long tick = millisUntilFinished/1000;
				updateButtonCount(tick,false);
			}

			public void onFinish() {
				// The value 60 is ignored, because isFinish chooses the enabled state and its
				// fixed label.
				updateButtonCount(60,true);
			}
		};
		mDownTimer.start();
	}

	/**
	 * Disables the resend button while counting and shows the seconds left; when isFinish is true
	 * it re-enables the button with the plain request label.
	 */
	public void updateButtonCount(long tickTime, boolean isFinish){
		if(isFinish){
			tv_resetCode.setEnabled(true);
			tv_resetCode.setTextColor(Color.parseColor("#F7AA85"));
			tv_resetCode.setText(StringUtils.getResourcesString(R.string.reg_request_code));
		}else{
			tv_resetCode.setEnabled(false);
			tv_resetCode.setTextColor(Color.parseColor("#CACACA"));
			tv_resetCode.setText(StringUtils.getResourcesString(R.string.reg_request_code_timer,tickTime));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_back:
				finish();
				break;

			case R.id.clear_input_code:
				et_inputCode.setText("");
				clearInputCode.setVisibility(View.GONE);
				break;

			// The timer starts before the request is sent, so the button is locked even if the
			// request later fails.
			case R.id.reset_send_code:
				if(!NetworkUtils.isNetworkAvailable(this)){
					showToast(R.string.net_disconnect_error);
					break;
				}
				initCountDownTimer();
				String bindmobile=userNewMobile;

				updatePhoneController.updateBindPhone(bindmobile);
				break;



			case R.id.clear_input_password:
				updateInputPass.setText("");
				clearInputPass.setVisibility(View.GONE);
				break;

			case R.id.register_next_step_img:
				// One button does both jobs; step decides which submit runs.
				if(step == STEP_UPDATE) {
					netStepButtonClick_01();
				}else if(step == STEP_BIND){
					netStepButtonClick_02();
				}
				break;


			case R.id.clear_input_new_mobile:
				updateInputMobile.setText("");
				clearInputMobile.setVisibility(View.GONE);
				break;
		}
	}

	/**
	 * 绑定第一步提交
	 */
	public void netStepButtonClick_01() {
		// The text is not trimmed, so surrounding spaces are left for registerPhoneFormat to
		// judge.
		String inputNewMobile = updateInputMobile.getText().toString();
		if(!StringUtils.registerPhoneFormat(inputNewMobile)){
			showToast(R.string.reg_account_invalidate_only_phone);
		}else{
			// The number is kept even when there is no network, so the next tap reuses it.
			userNewMobile = inputNewMobile;
			if(!NetworkUtils.isNetworkAvailable(BindPhoneActivity.this)){
				showToast(R.string.net_disconnect_error);
			}else{
				showProgressDialog(StringUtils.getResourcesString(R.string.reg_submitting), false);
				updatePhoneController.updateBindPhone(userNewMobile);
			}
		}
	}

	/**
	 * 绑定第二步提交
	 */
	public void netStepButtonClick_02() {
		// Checks run in order and stop at the first failure: code of at least 5 characters, then a
		// non-empty password, then a password of 6 to 30 characters.
		String inputCode=et_inputCode.getText().toString();
		String inputNewPass = updateInputPass.getText().toString();

		if(inputCode.length()<5){
			showToast(R.string.reg_captcha_invalidate);
		}else if(StringUtils.stringEmpty(inputNewPass)){
			showToast(R.string.reg_pass_empty);
		}else if(inputNewPass.length()<6 ||inputNewPass.length()>30){
			showToast(R.string.reg_pass_invalidate);
		}else{
			if(!NetworkUtils.isNetworkAvailable(BindPhoneActivity.this)){
				showToast(R.string.net_disconnect_error);
			}else{
				showProgressDialog(StringUtils.getResourcesString(R.string.reg_submitting), false);

				updatePhoneController.submitNoBindUser(userNewMobile,inputCode,inputNewPass);
			}
		}
	}


	private FastCallBack smsResultCallBack = new FastCallBack() {
		public void callback(int eventModel, Object obj) {
			// Only event 1 carries a code; other events and empty values leave the field
			// unchanged.
			if (eventModel == 1) {
				if (obj != null) {
					String smsCode = String.valueOf(obj);
					if (!StringUtils.stringEmpty(smsCode)) {
						et_inputCode.setText(smsCode);
					}
				}
			}
		}
	};

	@Override
	public void keyCodePressedHome()
	{

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (smsReceiver != null) {
			unregisterReceiver(smsReceiver);
			smsReceiver = null;
		}
	}
}
