/*
 * Runs two phone-related account requests for the logged-in user on background threads and posts
 * each outcome to UpdateBindPhoneActivity through one Handler. updateAlreadBindUserPhone sends a
 * new mobile number with a password. submitAlreadBindUser sends a new mobile number with a code
 * and, on success, also stores that number as the session's login name. Both read the user id from
 * LoginUserSession and parse the reply as a JsonBasicsBean. Each maps a failure or an exception to
 * its own failure code, carrying the server's text or null. initUIHandler must have run before a
 * reply arrives.
 */
package com.prirabex.voicegames.ui.controller.setting;

import android.os.Handler;
import android.os.Message;

import com.prirabex.voicegames.base.BaseActivity;
import com.prirabex.voicegames.base.BaseController;
import com.prirabex.voicegames.base.BaseRunnable;
import com.prirabex.voicegames.init.LoginUserSession;
import com.prirabex.voicegames.model.json.JsonBasicsBean;
import com.prirabex.voicegames.net.ResponseListener;
import com.prirabex.voicegames.net.ResponseParse;
import com.prirabex.voicegames.ui.activity.setting.UpdateBindPhoneActivity;
import com.prirabex.voicegames.webapi.AccountApi;

public class UpdatePhoneController extends BaseController {
	private UpdateBindPhoneActivity updatePhoneActivity;
	/**
	 * Four distinct codes pair a success and a failure for each request, so the handler can tell
	 * the two flows apart.
	 */
	private static final int UPDATE_PHONE_SUCCESS = 0x000001;
	private static final int UPDATE_PHONE_FAILURE = 0x000002;
	private static final int UPDATE_BIND_SUCCESS = 0x000003;
	private static final int UPDATE_BIND_FAILURE = 0x000004;

	public static final String TAG = "UpdatePhoneController";

	public UpdatePhoneController(BaseActivity baseActivity) {
		super(baseActivity);
	}

	@Override
	public BaseActivity getActivity() {
		return updatePhoneActivity;
	}

	@Override
	public void setBaseActivity(BaseActivity activity) {
		this.updatePhoneActivity = (UpdateBindPhoneActivity) activity;
	}

	/**
	 * Bound to the Looper of the thread that calls initUIHandler, which is where the activity
	 * callbacks run.
	 */
	private Handler mHandler;

	@Override
	public void initUIHandler() {
		mHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case UPDATE_PHONE_SUCCESS:
					updatePhoneActivity.userUpdatePhoneSuccess();
					break;
				case UPDATE_PHONE_FAILURE:
					// obj is null on the exception path, so userUpdatePhoneFailure can receive a
					// null string.
					String str = null;
					if (null != msg.obj) {
						str = String.valueOf(msg.obj);
					}
					updatePhoneActivity.userUpdatePhoneFailure(str);
					break;
				case UPDATE_BIND_SUCCESS:
					updatePhoneActivity.userBindPhoneSuccess();
					break;
				case UPDATE_BIND_FAILURE:
					// As with the update flow, the rebind failure text is null when an exception
					// occurred.
					String strBind = null;
					if (null != msg.obj) {
						strBind = String.valueOf(msg.obj);
					}
					updatePhoneActivity.userBindPhoneFailure(strBind);
					break;
				}
				// Returns true for every code, including ones not listed, so no other handling
				// runs.
				return true;
			}
		});
	}

	/**
	 * 
	 * 主播已经绑定用户 更新手机号码
	 */
	public void updateAlreadBindUserPhone(final String newMobile,
			final String newPass) {
		asynCall(new BaseRunnable() {
			@Override
			protected void onRunning() {
				// The user id is read from the session at request time on the background thread,
				// not when the method is called.
				String requestResult = AccountApi.getInstance().updateMobile(
						LoginUserSession.getInstance().getUsserId(), newMobile, newPass);

				ResponseParse.getInstance().parseJsonData(requestResult,
						JsonBasicsBean.class, new ResponseListener() {
							@Override
							public void requestSuccess(Object bean) {
								mHandler.sendEmptyMessage(UPDATE_PHONE_SUCCESS);
							}

							@Override
							public void requestFailure(int errorCode,
									String failureStr) {
								Message msg = new Message();
								msg.what = UPDATE_PHONE_FAILURE;
								msg.obj = failureStr;
								mHandler.sendMessage(msg);
							}
						});
			}

			@Override
			protected void onException(Exception ex) {
				mHandler.sendEmptyMessage(UPDATE_PHONE_FAILURE);
			}
		});
	}

	/**
	 * 
	 * 主播已经绑定用户 重新绑定
	 */
	public void submitAlreadBindUser(final String newMobile, final String code) {
		asynCall(new BaseRunnable() {
			@Override
			protected void onRunning() {
				// The rebind request sends the code instead of a password; the success and failure
				// codes keep it separate from the plain update.
				String requestResult = AccountApi.getInstance().updateBind(
						LoginUserSession.getInstance().getUsserId(), newMobile, code);
				ResponseParse.getInstance().parseJsonData(requestResult,
						JsonBasicsBean.class, new ResponseListener() {
							@Override
							public void requestSuccess(Object bean) {
								mHandler.sendEmptyMessage(UPDATE_BIND_SUCCESS);
								// The login name becomes newMobile only on success; a failed
								// rebind leaves the session unchanged.
								LoginUserSession.getInstance().setLoginUserName(
										newMobile);
							}

							@Override
							public void requestFailure(int errorCode,
									String failureStr) {
								Message msg = new Message();
								msg.what = UPDATE_BIND_FAILURE;
								msg.obj = failureStr;
								mHandler.sendMessage(msg);
							}
						});
			}

			@Override
			protected void onException(Exception ex) {
				// An exception reports UPDATE_BIND_FAILURE with no text, as the password flow
				// does.
				mHandler.sendEmptyMessage(UPDATE_BIND_FAILURE);
			}
		});
	}

	@Override
	public void onDestory() {
		super.onDestory();
	}
}
