/*
 * Asks the server whether a newer app version exists and hands the result to AboutActivity.
 * checkAppUpgradeIpl runs the DictionariesApi request through asynCall and parses the reply as
 * JsonNewVersionInfo. It posts the outcome to mHandler, whose callback calls upgradeVersinInfo or
 * checkUpgradeFailure, so initUIHandler has to run first.
 */
package com.prirabex.voicegames.ui.controller.setting;

import android.os.Handler;
import android.os.Message;

import com.prirabex.voicegames.base.BaseActivity;
import com.prirabex.voicegames.base.BaseController;
import com.prirabex.voicegames.base.BaseRunnable;
import com.prirabex.voicegames.model.json.JsonNewVersionInfo;
import com.prirabex.voicegames.net.ResponseListener;
import com.prirabex.voicegames.net.ResponseParse;
import com.prirabex.voicegames.ui.activity.setting.AboutActivity;
import com.prirabex.voicegames.webapi.DictionariesApi;

public class AboutController extends BaseController{

	private Handler mHandler;
	
	private static final int CHECK_UPGRADE_SUCCESS = 1,CHECK_UPGRADE_FAILURE = 2;
	
	private AboutActivity aboutActivity;
	
	
	public AboutController(BaseActivity activity) {
		super(activity);
	}

	@Override
	public BaseActivity getActivity() {
		return aboutActivity;
	}

	@Override
	public void setBaseActivity(BaseActivity activity) {
		aboutActivity = (AboutActivity)activity;
	}

	@Override
	public void initUIHandler() {
		mHandler = new Handler(new Handler.Callback(){

			@Override
			public boolean handleMessage(Message msg) {
				
				switch(msg.what){
				
				case CHECK_UPGRADE_SUCCESS:
					// The activity hears about an upgrade only when both the bean and its data are
					// present; otherwise the success message is dropped with no callback at all.
					if(msg.obj != null)
					{
						JsonNewVersionInfo jsonNewVersionInfo = (JsonNewVersionInfo) msg.obj;
						if(jsonNewVersionInfo != null && jsonNewVersionInfo.data != null)
						{
							aboutActivity.upgradeVersinInfo(jsonNewVersionInfo.data);
						}
					}
					
					break;
				case CHECK_UPGRADE_FAILURE:
					// Holds the failure JSON from requestFailure. After an exception the message
					// has no obj, and the activity gets null.
					String errMsg = null;
					if(msg.obj != null)
					{
						errMsg = String.valueOf(msg.obj);
					}
					aboutActivity.checkUpgradeFailure(errMsg);
					break;
				
				}
				
				return true;
			}});
	}
	
	public void checkAppUpgradeIpl()
	{
		asynCall(new BaseRunnable() {

			@Override
			protected void onRunning() {
				String updateRequestResult = DictionariesApi.getInstance().getAppUpgrade(1);
				
				ResponseParse.getInstance().parseJsonData(updateRequestResult, JsonNewVersionInfo.class, new ResponseListener(){

					@Override
					public void requestSuccess(Object object) {
						// A null parsed object posts nothing, so neither upgradeVersinInfo nor
						// checkUpgradeFailure is called in that case.
						if(object != null)
						{
							Message msg = new Message();
							msg.what = CHECK_UPGRADE_SUCCESS;
							msg.obj = object;
							mHandler.sendMessage(msg);
						}
					}

					@Override
					public void requestFailure(int errCode, String json) {
						Message msg = new Message();
						msg.what = CHECK_UPGRADE_FAILURE;
						msg.obj = json;
						mHandler.sendMessage(msg);
					}});
			}

			@Override
			protected void onException(Exception e) {
				// Exceptions post an empty failure message, so checkUpgradeFailure receives null.
				mHandler.sendEmptyMessage(CHECK_UPGRADE_FAILURE);
			}
			});
	}
}
