/*
 * Drives the splash screen: a background task sets up a desktop shortcut once, and login requests,
 * by account or third party, go to LoginUserSession together with a Handler whose messages call
 * back into SplashActivity. initUIHandler must have run before either login method, because it
 * alone creates the Handler they pass on; until then they pass null.
 */
package com.prirabex.voicegames.ui.controller;

import android.os.Handler;
import android.os.Message;

import com.ralbevio.sd.R;
import com.prirabex.voicegames.base.BaseActivity;
import com.prirabex.voicegames.base.BaseController;
import com.prirabex.voicegames.base.BaseRunnable;
import com.prirabex.voicegames.common.AppUtils;
import com.prirabex.voicegames.common.StringUtils;
import com.prirabex.voicegames.init.AppSharedData;
import com.prirabex.voicegames.init.LoginUserSession;
import com.prirabex.voicegames.ui.activity.SplashActivity;

public class SplashController extends BaseController{
	public static final String TAG=SplashController.class.getSimpleName();
	
	private SplashActivity splashActivity;
	
	public SplashController(BaseActivity baseActivity) {
		super(baseActivity);
	}
	/**
	 * 
	*方法说明:BaseController 子类要继承
	 */
	@Override
	public BaseActivity getActivity() {
		return splashActivity;
	}

	@Override
	public void setBaseActivity(BaseActivity activity) {
		// Casts, so any activity other than SplashActivity throws ClassCastException; getActivity
		// returns what is stored here.
		splashActivity=(SplashActivity) activity;
	}


	private Handler mHandler;
	
	/**
	 * 
	*方法说明:
	 * 编写 UI 消息处理 
	 * 对UI的处理
	 */
	@Override
	public void initUIHandler() {
		// The Handler binds to the calling thread's Looper, so results posted from background work
		// are handled on that thread. Code 1 carries an int in obj and is forwarded only when obj
		// is set; code 2 forwards obj as text, or null, together with arg1.
		mHandler = new Handler(new Handler.Callback() {
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					int resultMsg=0;
					if(msg.obj!=null){
						resultMsg=(int) msg.obj;
						splashActivity.backGroundLoginSuccess(resultMsg);
					}
					break;
				case 2:
					String failedMsg=null;
					if(msg.obj!=null){
						failedMsg=String.valueOf(msg.obj);
					}
					splashActivity.backGroundLoginFafilure(failedMsg,msg.arg1);
					break;
				
				default:
					break;
				}
				return true;
			}
		});

	}
	
	/**
	 * 
	*方法说明:用于创建桌面快捷方式
	 */
	public void initApp(){
		asynCall(new BaseRunnable() {
			
			@Override
			protected void onRunning() {
				// The saved flag makes this run once: it is set first, then any existing shortcut
				// under the app name is removed before a new one pointing at SplashActivity is
				// added.
				if(!AppSharedData.createDeskShortCut()){
					AppSharedData.setDeskShortCut();
					AppUtils.delShortcut(splashActivity,splashActivity.getPackageName(),StringUtils.getResourcesString(R.string.app_name), splashActivity.getLocalClassName());
					AppUtils.createDeskShortCut(splashActivity, StringUtils.getResourcesString(R.string.app_name),R.drawable.app_icon, SplashActivity.class);
				}
				
			}
			
			@Override
			protected void onException(Exception e) {
				e.printStackTrace();
			}
		});
	}
	
	/**
	 * 
	*方法说明:用户账号登陆请求
	 */
	public void userLoginHttpIpl(String userMobile,String userPassword){
		LoginUserSession.startLogin(userMobile, userPassword, mHandler);
	}
	
	/**
	 * 
	*方法说明:第三方账号登陆请求
	 */
	public void userThirdLoginHttpIpl(String openID ,int loginType){
		LoginUserSession.startThirdLogin(openID, loginType, mHandler);
	}
}
