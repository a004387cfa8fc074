/*
 * Sends one push-notification preference, a type and a selected state, to the account API on a
 * background runnable. When the reply parses as a success, it saves the pair in AppSharedData,
 * keyed by the logged-in user's id. Results are posted as message codes to mHandlerUI, which this
 * class assigns in initUIHandler but inherits from BaseController. The handler consumes both codes
 * without further action.
 */
package com.prirabex.voicegames.ui.controller.setting;

import android.os.Handler;
import android.os.Message;

import com.prirabex.voicegames.base.BaseActivity;
import com.prirabex.voicegames.base.BaseController;
import com.prirabex.voicegames.base.BaseRunnable;
import com.prirabex.voicegames.init.AppSharedData;
import com.prirabex.voicegames.init.LoginUserSession;
import com.prirabex.voicegames.model.json.JsonBasicsBean;
import com.prirabex.voicegames.net.ResponseListener;
import com.prirabex.voicegames.net.ResponseParse;
import com.prirabex.voicegames.ui.activity.setting.PushNotifySettingActivity;
import com.prirabex.voicegames.webapi.AccountApi;

public class PushNotifySettingController extends BaseController{


	private static final int SETTING_PUSH_NOTIFY_SUCCESS = 1;
	private static final int SETTING_PUSH_NOTIFY_FAILURE = 2;
	
	private PushNotifySettingActivity msgSettingActivity;
	
	public PushNotifySettingController(BaseActivity baseActivity) {
		super(baseActivity);
	}

	@Override
	public BaseActivity getActivity() {
		return msgSettingActivity;
	}

	@Override
	public void setBaseActivity(BaseActivity baseActivity) {
		msgSettingActivity = (PushNotifySettingActivity) baseActivity;
	}

	@Override
	public void initUIHandler() {
		mHandlerUI = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				switch(msg.what) {
				case SETTING_PUSH_NOTIFY_SUCCESS:

					break;
				case SETTING_PUSH_NOTIFY_FAILURE:

				    break;
				}

				return true;
			}
		});
	}
	
	
	public void updateUserPushStateIpl(final int pushType, final int selectedState) {
		asynCall(new BaseRunnable() {
			@Override
			protected void onRunning() {

				String requestResult = AccountApi.getInstance()
						.userPushSettingState(pushType,selectedState);
				ResponseParse.getInstance().parseJsonData(requestResult,
						JsonBasicsBean.class, new ResponseListener() {
					@Override
					public void requestSuccess(Object obj) {

						// Keying by user id keeps each user's push choices separate on the same
						// device. The value is written only after a parsed success, so a failed
						// request leaves the stored choice as it was.
						AppSharedData.savePushNotifyType(LoginUserSession.getInstance().getUsserId(),pushType,selectedState);
						
						mHandlerUI.sendEmptyMessage(SETTING_PUSH_NOTIFY_SUCCESS);
					}
					@Override
					public void requestFailure(int errorCode, String description) {
						Message msg = new Message();
						msg.what = SETTING_PUSH_NOTIFY_FAILURE;
						msg.obj = description;
						mHandlerUI.sendMessage(msg);
					}
				});
			}
			@Override
			protected void onException(Exception e) {
				// Exceptions share the failure code with server failures but carry no description.
				mHandlerUI.sendEmptyMessage(SETTING_PUSH_NOTIFY_FAILURE);
			}
		});
	}
}
