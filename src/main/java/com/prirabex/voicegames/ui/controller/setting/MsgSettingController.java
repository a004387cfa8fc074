/*
 * Sends two message settings, a free-time value and a stranger on/off flag, to the account API on
 * a background runnable and reports the outcome to MsgSettingActivity through a Handler. Each
 * request parses the reply as JsonBasicsBean. On success the new value is saved in AppSharedData
 * before a message is posted. On failure or exception a failure code is posted instead.
 * initUIHandler must run before either request completes, since both callbacks post to mHandler.
 */
package com.prirabex.voicegames.ui.controller.setting;

import android.os.Handler;
import android.os.Message;

import com.prirabex.voicegames.base.BaseActivity;
import com.prirabex.voicegames.base.BaseController;
import com.prirabex.voicegames.base.BaseRunnable;
import com.prirabex.voicegames.init.AppSharedData;
import com.prirabex.voicegames.model.json.JsonBasicsBean;
import com.prirabex.voicegames.net.ResponseListener;
import com.prirabex.voicegames.net.ResponseParse;
import com.prirabex.voicegames.ui.activity.setting.MsgSettingActivity;
import com.prirabex.voicegames.voip.ImSession;
import com.prirabex.voicegames.webapi.AccountApi;
import com.ralbevio.sd.R;

public class MsgSettingController extends BaseController{

	/**
	 * Assigned only in initUIHandler. The Handler(Callback) constructor binds it to the calling
	 * thread's looper, so messages posted from the background runnable are handled on that thread.
	 */
	private Handler mHandler;

	/**
	 * These codes only need to be distinct within this controller's own handler.
	 */
	private static final int SETTING_FREE_TIME_SUCCESS = 1;
	private static final int SETTING_FREE_TIME_FAILURE = 2;
	
	private static final int SETTING_STRANGE_SUCCESS = 3;
	private static final int SETTING_STRANGE_FAILURE = 4;
	
	private MsgSettingActivity msgSettingActivity;
	
	public MsgSettingController(BaseActivity baseActivity) {
		super(baseActivity);
	}

	@Override
	public BaseActivity getActivity() {
		return msgSettingActivity;
	}

	@Override
	public void setBaseActivity(BaseActivity baseActivity) {
		// The cast throws ClassCastException if any other activity type is passed.
		msgSettingActivity = (MsgSettingActivity) baseActivity;
	}

	@Override
	public void initUIHandler() {
		mHandler = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				// Both success codes call ImSession.onTransportFailed(), which makes the service log
				// in to IM again. A failure shows the server's reason, or a general one when the
				// answer carries none.
				switch(msg.what) {
				case SETTING_FREE_TIME_SUCCESS:
				    ImSession.onTransportFailed();
					break;
				case SETTING_STRANGE_SUCCESS:
				    ImSession.onTransportFailed();
				    break;
				case SETTING_FREE_TIME_FAILURE:
				case SETTING_STRANGE_FAILURE:
					if (msg.obj != null) {
						msgSettingActivity.showToast(String.valueOf(msg.obj));
					} else {
						msgSettingActivity.showToast(R.string.user_submit_failure);
					}
					break;
				}

				// Returning true marks every code as handled, including unknown ones.
				return true;
			}
		});
	}
	
	
	public void settingFreeTimeIpl(final int status, final String freeTime){
		asynCall(new BaseRunnable() {
			@Override
			protected void onRunning() {
				String requestResult = AccountApi.getInstance()
						.freeSet(status, freeTime);
				ResponseParse.getInstance().parseJsonData(requestResult,
						JsonBasicsBean.class, new ResponseListener() {
					@Override
					public void requestSuccess(Object obj) {
						// The free-time string is stored on any parsed success, but the message is
						// only sent when the parsed object is non-null. A null result therefore
						// updates the stored value without notifying the UI.
						AppSharedData.setFreeTimeStr(freeTime);
						if (obj != null) {
							Message msg = new Message();
							msg.what = SETTING_FREE_TIME_SUCCESS;
							msg.obj = obj;
							mHandler.sendMessage(msg);
						}
					}
					@Override
					public void requestFailure(int errorCode, String description) {
						Message msg = new Message();
						msg.what = SETTING_FREE_TIME_FAILURE;
						// The description rides in obj so the handler can show the server's text.
						msg.obj = description;
						mHandler.sendMessage(msg);
					}
				});
			}
			@Override
			protected void onException(Exception e) {
				// An empty message leaves obj null, so the handler shows the generic failure
				// string.
				mHandler.sendEmptyMessage(SETTING_FREE_TIME_FAILURE);
			}

		});
	}
	
	public void updateUserStrangeIpl(final long userID, final boolean strangerSelected) {
		
		asynCall(new BaseRunnable() {
			@Override
			protected void onRunning() {
				// Maps the checkbox to the numeric flag the API takes: true sends 1 and false
				// sends 0.
				int strangeState =0;
				if (strangerSelected) {
					strangeState =1;
				}
				String requestResult = AccountApi.getInstance()
						.updateStrange(userID,strangeState);
				ResponseParse.getInstance().parseJsonData(requestResult,
						JsonBasicsBean.class, new ResponseListener() {
					@Override
					public void requestSuccess(Object obj) {

					    // The flag is saved before the message is posted, so it is already current
					    // when the handler runs.
					    AppSharedData.setStrangerIsSelected(strangerSelected);
					
						mHandler.sendEmptyMessage(SETTING_STRANGE_SUCCESS);
					}
					@Override
					public void requestFailure(int errorCode, String description) {
						Message msg = new Message();
						msg.what = SETTING_STRANGE_FAILURE;
						msg.obj = description;
						mHandler.sendMessage(msg);
					}
				});
			}
			@Override
			protected void onException(Exception e) {
				mHandler.sendEmptyMessage(SETTING_STRANGE_FAILURE);
			}
		});
	}
}
