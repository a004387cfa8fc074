/*
 * Changes or binds the logged-in user's phone number on the server and reports back to
 * BindPhoneActivity. updateBindPhone sends only the new number via mobileSet and answers with the
 * FIRST_BIND_PHONE codes. submitNoBindUser sends the number, code and password via mobileFinish
 * and answers with the BIND codes. Both run inside asynCall, parse the reply as JsonBasicsBean and
 * post to mHandler, whose callback picks the activity method, so initUIHandler must run first.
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
import com.prirabex.voicegames.ui.activity.setting.BindPhoneActivity;
import com.prirabex.voicegames.webapi.AccountApi;

/**
 * 修改手机号
 */
public class BindPhoneController extends BaseController {
	public static final String TAG = "UpdatePhoneController";

	private BindPhoneActivity updatePhoneActivity;

	private Handler mHandler;

	/**
	 * There are four distinct codes, one success and one failure per request, so the handler can
	 * tell which request a reply belongs to.
	 */
	private static final int
	/** 第一安全引用绑定手机号 */
	FIRST_BIND_PHONE_SUCCESS = 5, FIRST_BIND_PHONE_FAILURE = 6,
			/** 绑定手机号 */
			BIND_SUCCESS = 7, BIND_FAILURE = 8;

	public BindPhoneController(BaseActivity activity) {
		super(activity);
	}

	@Override
	public BaseActivity getActivity() {
		return updatePhoneActivity;
	}

	@Override
	public void setBaseActivity(BaseActivity activity) {
		updatePhoneActivity = (BindPhoneActivity) activity;
	}

	@Override
	public void initUIHandler() {

		// Bound to the looper of the thread calling initUIHandler, so the activity methods run
		// there.
		mHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(final Message msg) {

				switch (msg.what) {

				case FIRST_BIND_PHONE_SUCCESS:

					updatePhoneActivity.userUpdatePhoneSuccess();

					break;
				case FIRST_BIND_PHONE_FAILURE:

					// The failure text is the server's JSON when requestFailure fired, and null
					// after an exception.
					String errMsg = null;
					if (msg.obj != null) {
						errMsg = String.valueOf(msg.obj);
					}
					updatePhoneActivity.userUpdatePhoneFailure(errMsg);
					break;

				case BIND_SUCCESS:

					updatePhoneActivity.userBindPhoneSuccess();

					break;
				case BIND_FAILURE:

					String errMsg2 = null;
					if (msg.obj != null) {
						errMsg2 = String.valueOf(msg.obj);
					}
					updatePhoneActivity.userBindPhoneFailure(errMsg2);
					break;

				}

				return true;
			}
		});
	}

	public void updateBindPhone(final String newMobile) {

		asynCall(new BaseRunnable() {

			@Override
			protected void onException(Exception e) {
				mHandler.sendEmptyMessage(FIRST_BIND_PHONE_FAILURE);

			}

			@Override
			protected void onRunning() {
				// The user id is read from the current LoginUserSession at the moment the request
				// runs.
				String updateRequestResult = AccountApi.getInstance().mobileSet(
						LoginUserSession.getInstance().getUsserId(), newMobile);

				ResponseParse.getInstance().parseJsonData(updateRequestResult,
						JsonBasicsBean.class, new ResponseListener() {

							@Override
							public void requestSuccess(final Object object) {
								mHandler.sendEmptyMessage(FIRST_BIND_PHONE_SUCCESS);
							}

							@Override
							public void requestFailure(final int errCode,
									final String json) {
								Message message = new Message();
								message.what = FIRST_BIND_PHONE_FAILURE;
								message.obj = json;
								mHandler.sendMessage(message);
							}

						});

			}
		});

	}

	public void submitNoBindUser(final String newMobile, final String code,
			final String password) {
		asynCall(new BaseRunnable() {

			@Override
			protected void onException(Exception e) {
				// An exception posts BIND_FAILURE with no obj, so userBindPhoneFailure receives
				// null.
				mHandler.sendEmptyMessage(BIND_FAILURE);
			}

			@Override
			protected void onRunning() {
				String updateRequestResult = AccountApi.getInstance().mobileFinish(
						LoginUserSession.getInstance().getUsserId(), newMobile,
						code, password);

				ResponseParse.getInstance().parseJsonData(updateRequestResult,
						JsonBasicsBean.class, new ResponseListener() {

							@Override
							public void requestSuccess(final Object object) {
								mHandler.sendEmptyMessage(BIND_SUCCESS);
								// On success the session's stored login name and password are
								// replaced with the new number and password, so later logins use
								// them. A null session is skipped.
								LoginUserSession loginUserSession = LoginUserSession.getInstance();
								if(loginUserSession != null)
								{
									loginUserSession.setLoginUserName(newMobile);
									loginUserSession.setLoginUserPass(password);
								}
							}

							@Override
							public void requestFailure(final int errCode,
									final String json) {
								Message message = new Message();
								message.what = BIND_FAILURE;
								message.obj = json;
								mHandler.sendMessage(message);
							}

						});

			}
		});
	}

	@Override
	public void onDestory() {

		// Adds nothing beyond the base class teardown.
		super.onDestory();

	}
}
