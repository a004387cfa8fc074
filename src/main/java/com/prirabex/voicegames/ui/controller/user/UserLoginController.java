/*
 * Runs phone-and-password login for UserLoginActivity: userLoginHttpIpl hands the credentials and
 * mHandler to LoginUserSession, and the handler's callback turns code 1 into a success call and
 * code 2 into a failure call on the activity. initUIHandler must run first so that mHandler is not
 * null when passed on.
 */
package com.prirabex.voicegames.ui.controller.user;

import android.os.Handler;
import android.os.Message;

import com.prirabex.voicegames.base.BaseActivity;
import com.prirabex.voicegames.base.BaseController;
import com.prirabex.voicegames.init.LoginUserSession;
import com.prirabex.voicegames.ui.activity.user.UserLoginActivity;

/**
 * 登录Controller
 */
public class UserLoginController extends BaseController{
	public static final String TAG = "UserLoginController";
	private UserLoginActivity loginActivity;
	private Handler mHandler;
	public UserLoginController(BaseActivity baseActivity) {
		super(baseActivity);
	}

	@Override
	public BaseActivity getActivity() {
		return loginActivity;
	}

	@Override
	public void setBaseActivity(BaseActivity baseActivity) {
		// The cast means only a UserLoginActivity can be bound; any other BaseActivity throws
		// ClassCastException.
		loginActivity = (UserLoginActivity)baseActivity;
	}

	@Override
	public void initUIHandler() {
		mHandler = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				
				switch (msg.what) {
				case 1:
					// Code 1 expects an Integer register state in obj; without one the message is
					// dropped and userLoginSuccess is not called.
					if(msg.obj != null){
						int registerState = (Integer)msg.obj;
						loginActivity.userLoginSuccess(registerState);//登陆成功
					}
					
					break;
				case 2:
					// A null obj is passed on as a null failure text.
					String loginFailure = null;
					if(msg.obj != null){
						loginFailure = String.valueOf(msg.obj);
					}
					loginActivity.userLoginFailure(loginFailure);
					break;
				}
				return true;
			}
			
		});
		
	}
	
	/**
	 * 
	 * @param userMobile
	 * @param userPassword
	 */
	public void userLoginHttpIpl(String userMobile, String userPassword){
		LoginUserSession.startLogin(userMobile, userPassword, mHandler);
	}
}
