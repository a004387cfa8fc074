/*
 * Shows a splash screen for a fixed two seconds. During that time it runs app setup through
 * SplashController, requests the server list and, when an account is saved, starts a background
 * login. backGroundLoginSuccess and backGroundLoginFafilure only record results. Every navigation
 * decision waits for countDownTimer to finish, which then picks between an unsupported-version
 * exit, MainActivity or RegisterUserInfoActivity, AppStartActivity with an error, or a plain
 * AppStartActivity when no login is saved.
 */
package com.prirabex.voicegames.ui.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;

import com.ralbevio.sd.R;
import com.umeng.analytics.MobclickAgent;
import com.prirabex.voicegames.base.BaseActivity;
import com.prirabex.voicegames.base.BaseController;
import com.prirabex.voicegames.common.AppUtils;
import com.prirabex.voicegames.common.StringUtils;
import com.prirabex.voicegames.db.DB_MyUsers;
import com.prirabex.voicegames.init.LoginUserSession;
import com.prirabex.voicegames.net.GetServerIp;
import com.prirabex.voicegames.ui.activity.user.AppStartActivity;
import com.prirabex.voicegames.ui.activity.user.RegisterUserInfoActivity;
import com.prirabex.voicegames.ui.controller.SplashController;
import com.prirabex.voicegames.voip.ImSession;

public class SplashActivity extends BaseActivity {

	private SplashController splashController;
	private ImageView imageView_shoufa_icon;
	
	/**----------------成员属性----------------*/
	CountDownTimer countDownTimer = null;
	/**
	 * Splash length in milliseconds. A login answer arriving after this is not waited for, because
	 * onFinish reads the flags as they stand.
	 */
	long loginTimsOut = 2 * 1000;
	/**
	 * Set by backGroundLoginFafilure when errorCode is 700, and checked when the timer finishes to
	 * route to the login failure path.
	 */
	boolean isPasswordIsUpdate = false;
	boolean isAlreadLogin = false;
	/**
	 * A value of 9 sends the user to MainActivity when the timer finishes. Any other value passed
	 * to backGroundLoginSuccess opens RegisterUserInfoActivity instead.
	 */
	int login_info_state = 9;
	
	/**
	 * 0 when the saved account logs in with userName and password, 1 when it uses an open id, and
	 * -1 when nothing is saved. loginFailureStartActivity picks its target from this value.
	 */
	int loginType = -1;
	String userMobile = null;
	int thirdloginType = -1;
	String openID = null;
	
	@Override
	public int getContentViewLayoutId() {
		return R.layout.splash_activity;
	}

	@Override
	public void initViewsUIController() {
		splashController = new SplashController(this);
	}

	@Override
	public BaseController getUIController() {
		return splashController;
	}
	
	@Override
	public void initViewsAndListeners() {
		imageView_shoufa_icon = (ImageView) findViewById(R.id.icon_shoufa);
		
		int channeld = StringUtils.getChannelCode();
		if(channeld == 34){
			imageView_shoufa_icon.setVisibility(View.VISIBLE);
			if(channeld == 3){
				imageView_shoufa_icon.setImageResource(R.drawable.icon_360logo);
			}else if(channeld == 15){
				imageView_shoufa_icon.setImageResource(R.drawable.icon_wandoujia);
			}else if(channeld == 7){
				imageView_shoufa_icon.setImageResource(R.drawable.icon_meizu);
			}else if(channeld == 34){
				imageView_shoufa_icon.setImageResource(R.drawable.icon_pp);
			}
		}else{
			imageView_shoufa_icon.setVisibility(View.GONE);
		}
		
		MobclickAgent.updateOnlineConfig(this);
		// 配置全局参数
		splashController.initApp();
		// 请求服务器列表
		GetServerIp.getInstance().requestServerList();
		// 获取用户登陆状态
		DB_MyUsers.DB_UsersInfo usersInfo = LoginUserSession.getInstance().CheckUserLogined();
		// A saved record with loginType 0 logs in by name and password. Any higher loginType is
		// passed on as the third-party type together with the open id, and a value below 0 counts
		// as not logged in.
		if ((usersInfo != null) && (usersInfo.loginType > -1)) {
			isAlreadLogin = true;
			if (usersInfo.loginType == 0) {
				loginType = 0;
				userMobile = usersInfo.userName;
				splashController.userLoginHttpIpl(usersInfo.userName, usersInfo.userPass);
			} else {
				loginType = 1;
				thirdloginType = usersInfo.loginType;
				openID = usersInfo.openId;
				splashController.userThirdLoginHttpIpl(openID, thirdloginType);
			}
		} else {
			isAlreadLogin = false;
		}
		initCountDownTimer(loginTimsOut);
	}
	
	public void backGroundLoginSuccess(int loginState) {
		isPasswordIsUpdate = false;
		login_info_state = loginState;
	}
	
	public void loginSuccessStartActivity() {
		if (login_info_state == 9) 
		{
			Bundle bundle = new Bundle();
			AppUtils.startForwardActivity(this,MainActivity.class,true,bundle); 
		} else {
			Bundle bundle = new Bundle();
			bundle.putInt("from_type_key", 1);
			AppUtils.startForwardActivity(this,RegisterUserInfoActivity.class,true,bundle);
		}
		this.overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
	}
	
	public void loginFailureStartActivity(String failureStr) {
		if (!StringUtils.stringEmpty(failureStr)) {
			showToast(failureStr);
		} else {
			showToast(R.string.user_logfailure);
		}
		
		// Name-and-password accounts return to AppStartActivity with the mobile number passed via
		// is_forward, while open-id accounts get a plain AppStartActivity. With loginType -1
		// nothing is opened here.
		if (loginType == 0) {
			Bundle bundle = new Bundle();
			bundle.putBoolean("is_forward", true);
			bundle.putString("is_forward_mobile", userMobile);
			AppUtils.startForwardActivity(this, AppStartActivity.class,true, bundle);
			this.overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
		} else if (loginType == 1) {
			AppUtils.startForwardActivity(this, AppStartActivity.class,true);
			this.overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
		}
	}
	
	public void backGroundLoginFafilure(String failureStr, int errorCode) {
		// Only errorCode 700 marks the credentials as rejected. Other errors call
		// cacheRecoveryRestData and still let the timer take the success route.
		if (errorCode == 700) {
			isPasswordIsUpdate = true;
		} else {
			isPasswordIsUpdate = false;// 备份数据
			LoginUserSession.getInstance().cacheRecoveryRestData();
			
		}
	}
	
	public void initCountDownTimer(long millis) {
		// The timer is created once; later calls cancel and restart it with the first millis
		// value.
		if (countDownTimer == null) {
			countDownTimer = new CountDownTimer(millis, 1000) {
				public void onTick(long millisUntilFinished) {}

				public void onFinish() {
					// Build.VERSION.SDK is the API level as a string. Below 13 the app shows a
					// toast and closes.
					if(Integer.parseInt(Build.VERSION.SDK) < 13){
						showToast(R.string.version_law_not_support);
						finish();
					} else if (isAlreadLogin) {
						if (isPasswordIsUpdate) {
							loginFailureStartActivity("账号或者密码不正确");
							ImSession.GetInstance().LoginOut();
							ImSession.GetInstance().Close();
						} else {
							loginSuccessStartActivity();
						}
					} else {
						AppUtils.startForwardActivity(SplashActivity.this,AppStartActivity.class,true);
						SplashActivity.this.overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
					}
				}
			};
		}
		countDownTimer.cancel();
		countDownTimer.start();
	}
	
	@Override
	protected void onDestroy() {
		// Cancelled before super.onDestroy so onFinish cannot start another activity after this
		// one is gone.
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void keyCodePressedHome() {
		
	}
}
