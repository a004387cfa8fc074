/*
 * Runs a two-step change of the account's bound phone number, tracked by the step field. In
 * STEP_UPDATE the user enters a password and a new mobile; netStepButtonClick_01 validates them,
 * stores them, and calls updateAlreadBindUserPhone. userUpdatePhoneSuccess then moves to
 * STEP_BIND, shows the code-entry layout and starts a 60-second resend countdown.
 * netStepButtonClick_02 submits the code with the stored mobile, and userBindPhoneSuccess closes
 * the screen after a short delay. An SMS receiver, registered in initViewsUIController and
 * unregistered in onDestroy, fills in the code automatically when it reports one.
 */
package com.prirabex.voicegames.ui.activity.setting;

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
import com.prirabex.voicegames.init.LoginUserSession;
import com.prirabex.voicegames.reveiver.SmsReceiver;
import com.prirabex.voicegames.ui.controller.setting.UpdatePhoneController;

public class UpdateBindPhoneActivity extends BaseActivity implements
		View.OnClickListener {

	public static final String TAG = "UpdatePhoneActivity";

	/**
	 * Values of step: STEP_UPDATE shows the password and mobile form, and STEP_BIND shows the code
	 * form.
	 */
	private static final int STEP_UPDATE = 0;
	private static final int STEP_BIND = 1;

	private UpdatePhoneController updatePhoneController;

	private ImageView titleBack;
	private LinearLayout inputMobilePasslayout;
	private TextView currentPhone;

	private EditText updateInputPass;
	private EditText updateInputMobile;
	private ImageView clearInputPass;
	private ImageView clearInputMobile;
	private TextView netStepImage;

	private LinearLayout inputCodelayout;
	private TextView tv_showMobile;
	private EditText et_inputCode;
	private TextView tv_resetCode;

	private SmsReceiver smsReceiver;
	private IntentFilter intentFilter;

	/**
	 * Set only after validation in netStepButtonClick_01, then reused by the resend button and the
	 * bind submission.
	 */
	private String userNewPass = "";
	private String userNewMobile = "";

	private CountDownTimer mDownTimer = null;
	private ImageView clearInputCode;

	private int step = STEP_UPDATE;

	/**
	 * Only event 1 with a non-null, non-empty value changes anything; it writes the value into the
	 * code field, which also reveals the clear button.
	 */
	private FastCallBack smsResultCallBack = new FastCallBack() {

		@Override
		public void callback(int eventModel, Object ob) {
			// event 1: code received by the SMS receiver
			if (eventModel == 1) {
				if (ob != null) {
					String smsCode = String.valueOf(ob);
					if (!StringUtils.stringEmpty(smsCode)) {
						et_inputCode.setText(smsCode);
					}
				}
			}
		}
	};

	@Override
	public int getContentViewLayoutId() {
		return R.layout.setting_update_phone_activity;
	}

	@Override
	public void initViewsUIController() {
		updatePhoneController = new UpdatePhoneController(this);
		this.smsReceiver = new SmsReceiver(smsResultCallBack);
		this.intentFilter = new IntentFilter();
		// Listens for incoming SMS broadcasts at the highest int priority, so this receiver is
		// asked before lower-priority ones.
		this.intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
		this.intentFilter.setPriority(Integer.MAX_VALUE);
		this.registerReceiver(this.smsReceiver, this.intentFilter);
	}

	@Override
	public BaseController getUIController() {
		return this.updatePhoneController;
	}

	@Override
	public void initViewsAndListeners() {

		this.titleBack = (ImageView) this.findViewById(R.id.title_back);
		this.titleBack.setOnClickListener(this);

		inputMobilePasslayout = (LinearLayout) this
				.findViewById(R.id.input_mobile_pass_layout);

		currentPhone = (TextView) this.findViewById(R.id.current_phone);
		// The logged-in user name is shown as the current phone number.
		currentPhone.setText(LoginUserSession.getInstance().getUserName());

		this.updateInputPass = (EditText) this
				.findViewById(R.id.update_input_password);
		this.updateInputPass.requestFocus();
		this.updateInputMobile = (EditText) this
				.findViewById(R.id.update_input_new_mobile);

		clearInputPass = (ImageView) this.findViewById(R.id.clear_input_password);
		clearInputMobile = (ImageView) this
				.findViewById(R.id.clear_input_new_mobile);

		clearInputPass.setOnClickListener(this);
		clearInputMobile.setOnClickListener(this);

		this.netStepImage = (TextView) this
				.findViewById(R.id.register_next_step_img);
		this.netStepImage.setOnClickListener(this);

		inputCodelayout = (LinearLayout) this
				.findViewById(R.id.update_phone_code_layout);
		this.tv_showMobile = (TextView) this.findViewById(R.id.show_tip_mobile);
		this.et_inputCode = (EditText) this.findViewById(R.id.input_yanzhen_code);
		this.tv_resetCode = (TextView) this.findViewById(R.id.reset_send_code);
		clearInputCode = (ImageView) this.findViewById(R.id.clear_input_code);

		this.tv_resetCode.setOnClickListener(this);
		clearInputCode.setOnClickListener(this);

		// All three watchers follow one rule: a field's clear button is visible only while that
		// field holds text.
		this.updateInputPass.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s != null && s.length() > 0) {
					clearInputPass.setVisibility(View.VISIBLE);
				} else {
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

		this.updateInputMobile.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s != null && s.length() > 0) {
					clearInputMobile.setVisibility(View.VISIBLE);
				} else {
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

		this.et_inputCode.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s != null && s.length() > 0) {
					clearInputCode.setVisibility(View.VISIBLE);
				} else {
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

	}

	/**
	 * Handles a successful update request; it also runs after a resend from the code step.
	 */
	public void userUpdatePhoneSuccess() {
		this.cancelProgressDialog();
		this.tv_showMobile.setText(StringUtils.getResourcesString(
				R.string.inputmobile_code_send_text, userNewMobile));
		
		// The countdown starts here only on the first success, because a resend already restarted
		// it in onClick before sending the request.
		if (step == STEP_UPDATE) {
			initCountDownTimer();
		}
		step = STEP_BIND;
		switchStepView();
	}

	public void userUpdatePhoneFailure(String failureStr) {
		this.cancelProgressDialog();
		// An empty failure message falls back to a generic toast.
		if (StringUtils.stringEmpty(failureStr)) {
			showToast("号码修改申请失败");
		} else {
			showToast(failureStr);
		}
	}

	public void switchStepView() {
		if (step == STEP_UPDATE) {
			inputMobilePasslayout.setVisibility(View.VISIBLE);
			inputCodelayout.setVisibility(View.GONE);
		} else if (step == STEP_BIND) {
			inputMobilePasslayout.setVisibility(View.GONE);
			inputCodelayout.setVisibility(View.VISIBLE);
		}
	}

	public void userBindPhoneFailure(String failureStr) {
		this.cancelProgressDialog();
		if (StringUtils.stringEmpty(failureStr)) {
			showToast("号码绑定失败");
		} else {
			showToast(failureStr);
		}
	}

	public void userBindPhoneSuccess() {
		showToast("修改绑定成功，下次请用账号登录");
		// The 1500 ms delay keeps the toast visible before the screen closes.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				UpdateBindPhoneActivity.this.finish();
			}
		}, 1500);
	}

	public void initCountDownTimer() {

		// Cancels any running timer first, so two timers never write to the resend button at once.
		if (mDownTimer != null) {
			mDownTimer.cancel();
		}

		// Runs 60 s in 1 s ticks; with 59,400 ms remaining, integer division gives 59, and the
		// button shows 59.
		mDownTimer = new CountDownTimer(60000L, 1000L) {

			@Override
			public void onTick(long millisUntilFinished) {
				long tick = millisUntilFinished / 1000L;

				updateButtonCount(tick, false);
			}

			@Override
			public void onFinish() {

				// isFinish is true, so the 60 is ignored and the button returns to its enabled
				// request text.
				updateButtonCount(60L, true);

			}
		};

		mDownTimer.start();

	}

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
					R.string.reg_request_code_timer, tickTime));
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.title_back:
			UpdateBindPhoneActivity.this.finish();
			break;
		case R.id.register_next_step_img:
			if (step == STEP_UPDATE) {
				netStepButtonClick_01();
			} else if (step == STEP_BIND) {
				netStepButtonClick_02();
			}
			break;
		case R.id.clear_input_code:
			et_inputCode.setText("");
			clearInputCode.setVisibility(View.GONE);
			break;
		case R.id.reset_send_code:
			// The break skips both the countdown and the request when offline.
			if (!NetworkUtils.isNetworkAvailable(this)) {
				showToast(R.string.net_disconnect_error);
				break;
			}
			// Resending reuses the stored mobile and password without a progress dialog; the
			// countdown restarts before the request goes out.
			initCountDownTimer();
			updatePhoneController.updateAlreadBindUserPhone(userNewMobile,
					userNewPass);
			break;
		case R.id.clear_input_password:
			updateInputPass.setText("");
			clearInputPass.setVisibility(View.GONE);
			break;
		case R.id.clear_input_new_mobile:
			updateInputMobile.setText("");
			clearInputMobile.setVisibility(View.GONE);
			break;
		}
	}

	public void netStepButtonClick_01() {
		String inputNewPass = this.updateInputPass.getText().toString();
		String inputNewMobile = this.updateInputMobile.getText().toString();

		// The password length must be 6 to 30 inclusive; for example, 5 characters are rejected
		// and 30 are accepted.
		if (StringUtils.stringEmpty(inputNewPass)) {
			showToast(R.string.reg_pass_empty);
		} else if (inputNewPass.length() < 6
				|| inputNewPass.length() > 30) {
			showToast(R.string.reg_pass_invalidate);
		} else {
			// The password is stored before the mobile is checked, so it is kept even when the
			// mobile format fails.
			this.userNewPass = inputNewPass;
			if (!StringUtils.registerPhoneFormat(inputNewMobile)) {
				showToast(R.string.reg_account_invalidate_only_phone);
			} else {
				this.userNewMobile = inputNewMobile;

				// Both values are already stored when the offline check returns, so a later resend
				// would use them.
				if (!NetworkUtils.isNetworkAvailable(this)) {
					showToast(R.string.net_disconnect_error);
					return;
				}
				this.showProgressDialog(
						StringUtils.getResourcesString(R.string.reg_submitting),
						false);

				updatePhoneController.updateAlreadBindUserPhone(userNewMobile,
						userNewPass);
			}
		}
	}

	public void netStepButtonClick_02() {
		String inputCode = et_inputCode.getText().toString();
		// Codes shorter than 5 characters are rejected; there is no upper length bound.
		if (inputCode.length() < 5) {
			showToast(R.string.reg_captcha_invalidate);
		} else {
			if (!NetworkUtils.isNetworkAvailable(this)) {
				showToast(R.string.net_disconnect_error);
				return;
			}
			this.showProgressDialog(
					StringUtils.getResourcesString(R.string.reg_submitting),
					false);
			// Submits with the mobile stored in the first step, not the value currently in the
			// edit field.
			updatePhoneController.submitAlreadBindUser(userNewMobile, inputCode);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the field after unregistering prevents a second unregister call on the same
		// receiver.
		if (smsReceiver != null) {
			unregisterReceiver(smsReceiver);
			smsReceiver = null;
		}
	}
	/**
	 * Empty override, so pressing Home does nothing extra on this screen.
	 */
	@Override
	public void keyCodePressedHome() {
		
	}
}
