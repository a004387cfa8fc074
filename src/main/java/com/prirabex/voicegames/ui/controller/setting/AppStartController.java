/*
 * Starts account login or third-party login through LoginUserSession and relays its replies to
 * AppStartActivity. Both login methods hand mHandler to LoginUserSession, so whatever it posts
 * arrives in the switch in initUIHandler. Only codes 1 and 2 are acted on, and initUIHandler must
 * run before either login starts.
 */
package com.prirabex.voicegames.ui.controller.setting;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.prirabex.voicegames.base.BaseActivity;
import com.prirabex.voicegames.base.BaseController;
import com.prirabex.voicegames.event.ThirdAuthListener;
import com.prirabex.voicegames.init.LoginUserSession;
import com.prirabex.voicegames.ui.activity.user.AppStartActivity;

public class AppStartController extends BaseController {

	public static final String TAG = "AppStartController";

	private AppStartActivity appStartActivity;
	
	private Handler mHandler;

	private ThirdAuthListener.ThirdAuthInfo authUserInfo;
	public AppStartController(BaseActivity activity) {
		super(activity);
	}

	@Override
	public BaseActivity getActivity() {
		return appStartActivity;
	}

	@Override
	public void setBaseActivity(BaseActivity activity) {
		appStartActivity = (AppStartActivity)activity;
	}

	@Override
	public void initUIHandler() {
		
		mHandler = new Handler(new Handler.Callback(){

			@Override
			public boolean handleMessage(Message msg) {
				
				switch(msg.what)
				{
					// 第三方账号已注册
					case 1:
						if(msg.obj != null)
						{
							// obj must be an Integer for this cast to succeed; a message without
							// obj is ignored.
							int registerFlag = (Integer)msg.obj;
							appStartActivity.thirdAlreadRegister(registerFlag);
						}
						break;
					// 第三方账号未注册
					case 2:
						Log.i(TAG, ">>>>>>>>>>>>>>>>> 第三方账号登录没有注册过!!!  <<<<<<<<<<<<<<<<<<");
						appStartActivity.thirdNoRegister(authUserInfo);
						break;

				}
				
				return true;
			}});
	}
	
	
	
	
	/**
	 * 第三方登录后 通过 openID 网络请求验证
	 */
	public void thirdAuthCheckAlreadRegiterHttpIpl(ThirdAuthListener.ThirdAuthInfo authUserInfo) {
		// Stored before the request starts, so that the not-registered case can hand it to
		// thirdNoRegister.
		this.authUserInfo = authUserInfo;
		LoginUserSession.startThirdLogin(authUserInfo.getOpenID(),authUserInfo.getThirdType(),mHandler);
	}
	
	/**
	 * 用户登录 
	 */
	public void userLoginHttpIpl(String loginUserName,String loginUserPwd)
	{
		// Shares mHandler with third-party login, so its replies go through the same switch.
		LoginUserSession.startLogin(loginUserName, loginUserPwd,mHandler);
	}

}
