/*
 * Runs a two-step phone sign-up or password-recovery screen. The mode comes from an int intent
 * extra: 0x00 means register and GET_PASSWORD_OPERA means recover. Step one checks a mobile number
 * and asks RegisterGetPassController for a code; step two collects that code and a password and
 * submits both. The public methods (switchNextStepLayout, the failure toasts, userLoginSuccess)
 * are not called from inside the class; they are entry points for other code, such as the
 * controller built with this activity. Two broadcast receivers are registered during setup and
 * unregistered in onDestroy.
 */
package com.prirabex.voicegames.ui.activity.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbevio.sd.R;
import com.prirabex.voicegames.base.BaseActivity;
import com.prirabex.voicegames.base.BaseController;
import com.prirabex.voicegames.common.AppUtils;
import com.prirabex.voicegames.common.NetworkUtils;
import com.prirabex.voicegames.common.StringUtils;
import com.prirabex.voicegames.event.FastCallBack;
import com.prirabex.voicegames.reveiver.SmsReceiver;
import com.prirabex.voicegames.ui.activity.MainActivity;
import com.prirabex.voicegames.ui.activity.setting.PublicWebModuleActivity;
import com.prirabex.voicegames.ui.controller.user.RegisterGetPassController;

public class RegisterGetPassActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Values for currentStep. Only the first two are page states; STEP_INPUT_USER_INFO makes
	 * switchNextStepLayout open RegisterUserInfoActivity and leaves this page as it is.
	 */
	public static final int STEP_INPUT_MOBILE = 0x01;
	public static final int STEP_INPUT_CODE_PASS = 0x02;
	public static final int STEP_INPUT_USER_INFO = 0x03;

	private RegisterGetPassController registerController;

	/**
	 * Value of the BUNDLE_OPERA_TYPE extra that selects password recovery; if the extra is
	 * missing, the default 0x00 is handled as registration.
	 */
	public static final int GET_PASSWORD_OPERA = 0x01;

	public static final int PASSWORD_RESET_SUCCESS = 0x04;

	public static final String USER_NAME_KEY = "user_name";
	public static final String USER_PASS_KEY = "user_pass";

	public static final String BUNDLE_OPERA_TYPE = "OPREA_TYPE";

	/**
	 * Read once during setup. It picks the title, the progress text and the fallback failure
	 * message, and goes with every controller request; for any value other than 0x00 or 0x01 none
	 * of those branches runs.
	 */
	private int currentOperaType = 0x00;

	private ImageView backImage;
	private LinearLayout inputMobileLayout;
	private LinearLayout inputCodePassLayout;

	private EditText et_inputMobile, et_inputCode, et_inputPass;
	/**
	 * Filled only when input passes validation. The resend path reuses inputUserName, so a resend
	 * goes to the last number that passed step one, not to whatever the mobile box holds now.
	 */
	private String inputUserName = "", inputYanCode = "", inputUserPass = "";

	private TextView btn_NextStep, bt_register;
	private TextView tv_showMobile, tv_resetCode;
	
	private ImageView clearInputMobile,clearInputCode,clearInputPass;

	/**
	 * Page currently shown; keyDownLayoutChange uses it to choose between going back to the mobile
	 * page and finishing.
	 */
	public int currentStep = STEP_INPUT_MOBILE;

	/**
	 * Resend cooldown, kept so that a restart or onDestroy can cancel the running countdown.
	 */
	private CountDownTimer mDownTimer = null;

	private MyReceiver myReceiver = null;
	
	private TextView protocolTextOne,protocolTextTwo;
	
    private TextView titleText;
	
	@Override
	public int getContentViewLayoutId() {
		return R.layout.user_register_activity;
	}

	@Override
	public void initViewsUIController() {
		registerController = new RegisterGetPassController(
				RegisterGetPassActivity.this);
		currentOperaType = getIntent().getIntExtra(RegisterGetPassActivity.BUNDLE_OPERA_TYPE, 0x00);
		
		myReceiver = new MyReceiver();
		// Any broadcast with this action closes the screen; MyReceiver checks the action again
		// before finishing.
		final IntentFilter filter = new IntentFilter("com.voicegame.user.filluser.success");
		registerReceiver(myReceiver, filter);

		//注册短信接收器
		smsReceiver = new SmsReceiver(smsResultCallBack);
		// smsResultCallBack is set by a field initializer, so it already exists when this setup
		// method passes it to the SMS receiver.
		intentFilter = new IntentFilter();  
		intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
		// Maximum priority puts this receiver as early as possible in the order the ordered SMS
		// broadcast is delivered.
		intentFilter.setPriority(Integer.MAX_VALUE); // 优先级设为最大
		RegisterGetPassActivity.this.registerReceiver(smsReceiver, intentFilter);  
		
	}

	@Override
	public BaseController getUIController() {
		return registerController;
	}

	@Override
	public void initViewsAndListeners() {
		
		titleText = (TextView) findViewById(R.id.title_text);
		
		// Title by mode; any other mode value keeps the layout's own title text.
		if(currentOperaType == 0x00){
			titleText.setText(StringUtils.getResourcesString(R.string.user_register_title));
		}else if(currentOperaType == RegisterGetPassActivity.GET_PASSWORD_OPERA){
			titleText.setText(StringUtils.getResourcesString(R.string.get_password));
		}
		backImage = (ImageView) findViewById(R.id.title_back);

		inputMobileLayout = (LinearLayout) findViewById(R.id.input_mobile_layout);
		et_inputMobile = (EditText) findViewById(R.id.input_mobile_edit);
		// Limits the keyboard to digits only; the number format is checked later by
		// registerPhoneFormat.
		et_inputMobile.setInputType(InputType.TYPE_CLASS_NUMBER);
		btn_NextStep = (TextView) findViewById(R.id.register_next_step_img);
		
		protocolTextOne = (TextView) findViewById(R.id.protocol_text_01);
		protocolTextOne.setText(StringUtils.getResourcesString(R.string.protocol_text_01,"下一步"));
		
		protocolTextTwo = (TextView) findViewById(R.id.protocol_text_02);
		protocolTextTwo.setOnClickListener(this);
		
		
		inputCodePassLayout = (LinearLayout) findViewById(R.id.input_codepass_layout);
		tv_showMobile = (TextView) findViewById(R.id.show_tip_mobile);
		et_inputCode = (EditText) findViewById(R.id.input_yanzhen_code);
		et_inputCode.setInputType(InputType.TYPE_CLASS_NUMBER);
		et_inputPass = (EditText) findViewById(R.id.input_password);
		tv_resetCode = (TextView) findViewById(R.id.reset_send_code);
		bt_register = (TextView) findViewById(R.id.register_button);

		backImage.setOnClickListener(this);
		btn_NextStep.setOnClickListener(this);
		tv_resetCode.setOnClickListener(this);
		bt_register.setOnClickListener(this);
		
		clearInputMobile = (ImageView) findViewById(R.id.clear_input_mobile);
		clearInputCode = (ImageView) findViewById(R.id.clear_input_code);
		clearInputPass = (ImageView) findViewById(R.id.clear_input_password);
		
		clearInputMobile.setOnClickListener(this);
		clearInputCode.setOnClickListener(this);
		clearInputPass.setOnClickListener(this);
		
		// Each of the three watchers shows its clear icon only while its field holds text; the
		// clear handlers in onClick also hide the icon directly.
		et_inputMobile.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(s != null && s.length()>0){
					clearInputMobile.setVisibility(View.VISIBLE);
				}else{
					clearInputMobile.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		et_inputCode.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(s != null && s.length()>0){
					clearInputCode.setVisibility(View.VISIBLE);
				}else{
					clearInputCode.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		et_inputPass.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(s != null && s.length()>0){
					clearInputPass.setVisibility(View.VISIBLE);
				}else{
					clearInputPass.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	public void userLoginFailure(String failureStr) {
		cancelProgressDialog();
		// stringEmpty decides the fallback, so a null or empty message gets the fixed text.
		if (StringUtils.stringEmpty(failureStr)) {
			showToast("登录失败");
		} else {
			showToast(failureStr);
		}
	}

	public void userLoginSuccess(int login_info_state) {
		cancelProgressDialog();
		// Keyboard is hidden for both step-two fields before MainActivity starts.
		AppUtils.KeyBoard(et_inputCode, false);
		AppUtils.KeyBoard(et_inputPass, false);
		
		Bundle bundle = new Bundle();
		AppUtils.startForwardActivity(this, MainActivity.class, true, bundle);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			keyDownLayoutChange();
			break;
		case R.id.register_next_step_img:
			// Checks run in this order: empty, phone format, network. Only when all pass is the
			// number stored and a code requested, with the flag true. This handler does not change
			// the step itself.
			String inputMobile = et_inputMobile.getText().toString().trim();
			if (StringUtils.stringEmpty(inputMobile)) {
				showToast(R.string.reg_account_empty);
			} else {
				if (!StringUtils.registerPhoneFormat(inputMobile)) {
					showToast(R.string.reg_account_invalidate_only_phone);
				} else {
					inputUserName = inputMobile;
					if(NetworkUtils.isNetworkAvailable(this)){
						showProgressDialog(StringUtils
								.getResourcesString(R.string.reg_request_check_code),false);
						registerController.getValidationCodeIpl(inputUserName,
								true,currentOperaType);
					}else{
						showToast(R.string.net_disconnect_error);
					}
					
				}
			}

			break;
		case R.id.reset_send_code:
			// The 60-second cooldown restarts before the request. The request uses the stored
			// number and the flag false.
			initCountDownTimer();
			registerController.getValidationCodeIpl(inputUserName, false,currentOperaType);
			break;
		case R.id.register_button:
			// Both values are trimmed before the length checks. Example: code "1234" gives
			// reg_captcha_invalidate; code "12345" with password "abc12" (5 chars) gives
			// reg_pass_invalidate; "abc123" passes, and so does any password up to 30 chars.
			String inputCode = et_inputCode.getText().toString().trim();
			String password = et_inputPass.getText().toString().trim();
			if (StringUtils.stringEmpty(inputCode)) {
				showToast(R.string.reg_captcha_empty);
			} else if (StringUtils.stringEmpty(password)) {
				showToast(R.string.reg_pass_empty);
			} else {
				if (!(inputCode.length() >= 5)) {
					showToast(R.string.reg_captcha_invalidate);
				} else {
					if (password.length() >= 6 && password.length() <= 30) {
						inputYanCode = inputCode;
						inputUserPass = password;
						if (currentOperaType == 0x00) {
							showProgressDialog(
									StringUtils
											.getResourcesString(R.string.reg_register_now),false);
						} else if (currentOperaType == RegisterGetPassActivity.GET_PASSWORD_OPERA) {
							showProgressDialog(
									StringUtils
											.getResourcesString(R.string.reg_getpassword_now),false);
						}
						// Same call for both modes; currentOperaType goes with it so the receiver
						// can tell them apart.
						registerController.getRegisterIpl(inputUserName,
								inputYanCode, inputUserPass, currentOperaType);

					} else {
						showToast(R.string.reg_pass_invalidate);
					}
				}
			}
			break;
		case R.id.clear_input_mobile:
			et_inputMobile.setText("");
			clearInputMobile.setVisibility(View.GONE);
			break;
		case R.id.clear_input_code:
			et_inputCode.setText("");
			clearInputCode.setVisibility(View.GONE);
			break;
		case R.id.clear_input_password:
			et_inputPass.setText("");
			clearInputPass.setVisibility(View.GONE);
			break;
		case R.id.protocol_text_02:
			Bundle bundle = new Bundle();
			bundle.putInt("viewFrom", 1);
			bundle.putInt("title_color", 1);
			AppUtils.startForwardActivity(this, PublicWebModuleActivity.class,false, bundle,true);
			break;
		default:
			break;
		}
	}

	/**
	 * Cancels any earlier timer first, so two countdowns never write to the resend view at once.
	 */
	public void initCountDownTimer() {

		if (mDownTimer != null) {
			mDownTimer.cancel();
		}

		mDownTimer = new CountDownTimer(60 * 1000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				// Integer division floors the value: 59,400 ms left shows 59.
				long tickTime = millisUntilFinished / 1000;

				RegisterGetPassActivity.this
						.updateButtonCount(tickTime, false);
			}

			@Override
			public void onFinish() {
				// The 60 passed here is not used, because the finish branch does not read
				// tickTime.
				RegisterGetPassActivity.this.updateButtonCount(60, true);

			}
		};

		mDownTimer.start();
	}

	/**
	 * The enabled state works as the cooldown guard: while counting, the resend view is disabled,
	 * so taps on it do not reach onClick.
	 */
	public void updateButtonCount(long tickTime, boolean isFinish) {

		if (isFinish) {
			tv_resetCode.setEnabled(true);
			tv_resetCode.setTextColor(Color.parseColor("#F7AA85"));
			tv_resetCode.setText(StringUtils
					.getResourcesString(R.string.reg_request_code));
		} else {
			tv_resetCode.setEnabled(false);
			tv_resetCode.setTextColor(Color.parseColor("#CACACA"));
			tv_resetCode.setText(StringUtils.getResourcesString(
					R.string.reg_request_code_timer, Long.valueOf(tickTime)));
		}
	}

	public void showRequestCodeFailureToast(String errorMsg) {
		cancelProgressDialog();
		// Only null selects the fallback text; an empty string goes to showToast unchanged.
		if (errorMsg == null) {
			showToast(StringUtils
					.getResourcesString(R.string.reg_request_code_error));
		} else {
			showToast(errorMsg);
		}
	}

	public void showRequestFailureToast(String errorMsg) {
		cancelProgressDialog();
		if (errorMsg == null) {
			// With no message, the fallback text depends on the mode; other mode values show
			// nothing.
			if (currentOperaType == 0x00) {
				showToast(StringUtils
						.getResourcesString(R.string.reg_register_failure));
			} else if (currentOperaType == RegisterGetPassActivity.GET_PASSWORD_OPERA) {
				showToast(StringUtils
						.getResourcesString(R.string.reg_password_reset_failure));
			}
		} else {
			showToast(errorMsg);
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		// Cancelling stops onTick from updating views after the activity is destroyed.
		if (mDownTimer != null) {
			mDownTimer.cancel();
		}

		cancelProgressDialog();
		// Each receiver is set to null after unregistering, so it is unregistered only once;
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered.
		if (myReceiver != null) {
			RegisterGetPassActivity.this.unregisterReceiver(myReceiver);
			myReceiver = null;
		}
		if(smsReceiver != null){
			RegisterGetPassActivity.this.unregisterReceiver(smsReceiver);
			smsReceiver = null;
		}
	}

	public void switchNextStepLayout(int registerStep) {
		// Called after a request completes, so the progress dialog from onClick is closed first.
		// Values not in the switch only close the dialog and set currentStep.
		cancelProgressDialog();
		currentStep = registerStep;
		switch (currentStep) {
		case STEP_INPUT_MOBILE:
			inputMobileLayout.setVisibility(View.VISIBLE);
			btn_NextStep.setVisibility(View.VISIBLE);
			inputCodePassLayout.setVisibility(View.GONE);
			bt_register.setVisibility(View.GONE);
			// Going back to step one empties the mobile box.
			et_inputMobile.setText("");
			break;
		case STEP_INPUT_CODE_PASS:
			inputCodePassLayout.setVisibility(View.VISIBLE);
			bt_register.setVisibility(View.VISIBLE);
			inputMobileLayout.setVisibility(View.GONE);
			btn_NextStep.setVisibility(View.GONE);
			// Entering step two shows the number, clears both fields and opens the keyboard on the
			// code box. It also starts the cooldown, so resend stays blocked for 60 seconds after
			// the first send.
			tv_showMobile.setText(StringUtils.getResourcesString(
					R.string.inputmobile_code_send_text, inputUserName));
			et_inputPass.setText("");
			et_inputCode.setText("");
			
			AppUtils.KeyBoard(et_inputCode, true);
			initCountDownTimer();
			break;
		case STEP_INPUT_USER_INFO:
			Bundle bundle = new Bundle();
			// Passes the checked mobile number and password on to the profile step.
			bundle.putInt("from_type_key", 0);
			bundle.putString("current_mobile", inputUserName);
			bundle.putString("current_pass", inputUserPass);
			AppUtils.startForwardActivity(RegisterGetPassActivity.this,RegisterUserInfoActivity.class,false,bundle);
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Stops the countdown before the back action runs, because going back to step one does not
		// cancel it itself.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mDownTimer != null) {
				mDownTimer.cancel();
			}
			keyDownLayoutChange();
		}
		return false;
	}

	/**
	 * Shared by the title back icon and the back key: from step two it returns to step one; from
	 * any other step the activity finishes.
	 */
	public void keyDownLayoutChange() {
		if (currentStep == STEP_INPUT_CODE_PASS) {
			currentStep = STEP_INPUT_MOBILE;
			switchNextStepLayout(currentStep);
		} else {
			finish();
		}
	}

	@Override
	public void keyCodePressedHome() {
		
	}

	/**
	 * Closes this screen when the profile-fill success broadcast arrives, unless it is already
	 * finishing.
	 */
	class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.voicegame.user.filluser.success")) {
				if (!isFinishing()) {
					finish();
				}
			}
		}
	}
	
	private SmsReceiver smsReceiver;
	private IntentFilter intentFilter;
	
	/**
	 * 收到短信验证码后自动填入输入框
	 */
	private FastCallBack smsResultCallBack = new FastCallBack() {
		@Override
		public void callback(int eventModel, Object value) {
			switch (eventModel) {
			case 1:
				if(value != null){
					String smsCode = String.valueOf(value);
					if(!StringUtils.stringEmpty(smsCode)){
						et_inputCode.setText(smsCode);
					}
				}
				break;
			default:
				break;
			}
		}
	};
}
