/*
 * Changes the logged-in user's password on a background thread and reports the outcome to
 * UpdatePasswordActivity through a Handler. updatePasswordIpl calls AccountApi and has
 * ResponseParse read the reply as a JsonBasicsBean. On success it stores the new password in
 * LoginUserSession, sends the IM login broadcast and posts a success message. A parse failure or
 * an exception posts a failure message instead. initUIHandler must run before a request finishes,
 * because both outcomes post to mHandler.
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
import com.prirabex.voicegames.service.SendBroadCastToServiceUtils;
import com.prirabex.voicegames.ui.activity.setting.UpdatePasswordActivity;
import com.prirabex.voicegames.webapi.AccountApi;

public class UpdatePasswordController extends BaseController {
	private UpdatePasswordActivity updatePwdActivity;

	/**
	 * The two codes are distinct and are seen only by this controller's own Handler.
	 */
	private static final int UPDATE_PASSWORD_SUCCESS = 0x000001;
	private static final int UPDATE_PASSWORD_FAILURE = 0x000002;

	public UpdatePasswordController(BaseActivity baseActivity) {
		super(baseActivity);
	}

	@Override
	public BaseActivity getActivity() {
		return updatePwdActivity;
	}

	@Override
	public void setBaseActivity(BaseActivity activity) {
		this.updatePwdActivity = (UpdatePasswordActivity) activity;
	}

	/**
	 * Created with no Looper argument, so handleMessage runs on the thread that called
	 * initUIHandler.
	 */
	private Handler mHandler;

	@Override
	public void initUIHandler() {
		// 所有操作Ui的handler
		mHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {

				switch (msg.what) {
				case UPDATE_PASSWORD_SUCCESS:
					updatePwdActivity.showToastUpdatePwdSuccess();
					break;

				case UPDATE_PASSWORD_FAILURE:
					// The failure text stays null when obj is null, as on the exception path, so
					// the activity must accept a null message.
					String str = null;
					if (null != msg.obj) {
						str = String.valueOf(msg.obj);
					}
					updatePwdActivity.showToastUpdatePwdFailure(str);
					break;
				}
				return true;
			}
		});

	}

	/**
	 * Only userID, oldPassword and newPassword are sent to AccountApi.
	 */
	public void updatePasswordIpl(final long userID,
			final String oldPassword, final String newPassword,
			final String repeatPassword) {
		asynCall(new BaseRunnable() {
			@Override
			protected void onRunning() {
				String requestResult = AccountApi.getInstance()
						.updatePassword(userID, oldPassword, newPassword);
				ResponseParse.getInstance().parseJsonData(requestResult,
						JsonBasicsBean.class, new ResponseListener() {
							@Override
							public void requestSuccess(Object bean) {
								// 修改成功发广播，刷新聊天登录密码
								LoginUserSession.getInstance().setLoginUserPass(
										newPassword);
								// The session password is updated before the broadcast, so
								// anything the broadcast triggers reads the new password.
								SendBroadCastToServiceUtils
										.sendBroad_IM_Login();
								mHandler.sendEmptyMessage(UPDATE_PASSWORD_SUCCESS);
							}

							@Override
							public void requestFailure(int errorCode,
									String failureStr) {
								Message msg = new Message();
								msg.what = UPDATE_PASSWORD_FAILURE;
								msg.obj = failureStr;
								mHandler.sendMessage(msg);
							}
						});

			}

			@Override
			protected void onException(Exception ex) {
				// Posts the failure code with no obj, so the activity receives a null failure
				// text.
				mHandler.sendEmptyMessage(UPDATE_PASSWORD_FAILURE);
			}
		});
	}

}
