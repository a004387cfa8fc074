/*
 * Drives sign-up with a third-party account: it registers the open ID, login type, nickname, sex
 * and birthday, can upload a recording file, and can start a third-party login, running the
 * network work through asynCall. Each outcome is posted to mHandler, whose callback maps the what
 * code onto a ThirdRegisterUserInfoActivity method. On a successful registration the new user id
 * is saved through AppSharedData before the success message goes out. mHandler exists only after
 * initUIHandler, so that must be called before any request. Codes 1 and 2 are never sent here;
 * they are the login results handled for the login started through LoginUserSession, which
 * receives this same handler.
 */
package com.prirabex.voicegames.ui.controller.user;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.prirabex.voicegames.base.BaseActivity;
import com.prirabex.voicegames.base.BaseController;
import com.prirabex.voicegames.base.BaseRunnable;
import com.prirabex.voicegames.common.NetworkUtils;
import com.prirabex.voicegames.init.AppSharedData;
import com.prirabex.voicegames.init.LoginUserSession;
import com.prirabex.voicegames.model.json.JsonUserLoginBean;
import com.prirabex.voicegames.net.ResponseListener;
import com.prirabex.voicegames.net.ResponseParse;
import com.prirabex.voicegames.ui.activity.user.ThirdRegisterUserInfoActivity;
import com.prirabex.voicegames.webapi.AccountApi;

import java.net.URLEncoder;

public class ThirdRegisterUserInfoController extends BaseController{
	public static final String TAG = "ThirdRegisterUserInfoController";

	/**
	 * Codes 3 to 6 sit just above the login codes 1 and 2 that the same handler receives; new
	 * codes must not reuse any of these.
	 */
	public final static int THIRD_REGISTER_SUCCESS = 3;
	public final static int THIRD_REGISTER_FAILURE = 4;
	public final static int UPLOAD_SING_SUCCESS = 5;
	public final static int UPLOAD_SING_FAILURE = 6;
	
	/**
	 * Set by setBaseActivity through a cast, so only a ThirdRegisterUserInfoActivity works here;
	 * any other BaseActivity throws ClassCastException.
	 */
	private ThirdRegisterUserInfoActivity thirdregisterInfoActivity;
	private Handler mHandler;
	public ThirdRegisterUserInfoController(BaseActivity baseActivity) {
		super(baseActivity);
	}

	@Override
	public BaseActivity getActivity() {
		return thirdregisterInfoActivity;
	}

	@Override
	public void setBaseActivity(BaseActivity baseActivity) {
		thirdregisterInfoActivity = (ThirdRegisterUserInfoActivity)baseActivity;
	}

	@Override
	public void initUIHandler() {
		// Bound to the Looper of the thread that calls initUIHandler, so all activity calls below
		// run on that thread.
		mHandler = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 1://后台异地登陆成功
					thirdregisterInfoActivity.backGroundLoginSuccess();
					break;
				case 2:
					String msgFailure = null;
					if(msg.obj != null){
						msgFailure = String.valueOf(msg.obj);
					}
					thirdregisterInfoActivity.loginFailureStartActivity(msgFailure);
					break;
				case THIRD_REGISTER_SUCCESS:
					thirdregisterInfoActivity.thirdRegisterSuccess();
					break;
				case THIRD_REGISTER_FAILURE:
					// A null obj, as posted by onException, reaches thirdRegisterSuccessFailure as
					// null.
					String inFoFailure = null;
					if(msg.obj != null){
						inFoFailure = String.valueOf(msg.obj);
					}
					thirdregisterInfoActivity.thirdRegisterSuccessFailure(inFoFailure);
					break;
				case UPLOAD_SING_SUCCESS:
					thirdregisterInfoActivity.UploadSignSuccess();
					break;
				case UPLOAD_SING_FAILURE:
					String singFailure = null;
					if(msg.obj != null){
						singFailure = String.valueOf(msg.obj);
					}
					thirdregisterInfoActivity.UploadSignFailure(singFailure);
					break;
				}
				return true;
			}
		});
	}

	/**
	 * 第三方注册
	 * @param openID
	 * @param loginType
	 * @param nickName
	 * @param sex
	 * @param birthday
	 */
	public void thirdRegiterHttpIpl(final String openID, final int loginType, final String nickName, final int sex, final String birthday){
		
		// The request and its parsing run off the calling thread; only the posted messages reach
		// the activity.
		asynCall(new BaseRunnable() {
			
			@Override
			protected void onRunning() {
				// Only the nickname is URL-encoded; the open ID and birthday go to registerThird
				// as given.
				String resultResponse = AccountApi.getInstance().registerThird(openID, loginType, URLEncoder.encode(nickName), sex, birthday);
				ResponseParse.getInstance().parseJsonData(resultResponse, JsonUserLoginBean.class, new ResponseListener() {
					
					@Override
					public void requestSuccess(Object object) {
						// Success is reported only when the parsed bean has data with an id above
						// zero; a null object, missing data or an id of 0 sends no message at all,
						// so the activity hears nothing.
						if(object != null){
							Log.i(TAG, ">>>>>>>>>>>>>>>>> 第三方账号注册成功!!!  <<<<<<<<<<<<<<<<<<");
							JsonUserLoginBean jsonUserLoginBean = (JsonUserLoginBean)object;
							if(jsonUserLoginBean != null && jsonUserLoginBean.data != null){
								if(jsonUserLoginBean.data.id > 0){
									AppSharedData.saveRegisterSuccessUserID(((JsonUserLoginBean)object).data.id);//保存注册成功后的UID到SharedPreferences
									mHandler.sendEmptyMessage(THIRD_REGISTER_SUCCESS);
								}
							}
						}
					}
					
					@Override
					public void requestFailure(int errorCode, String msgStr) {
						// Server-side failures carry the server's message text in obj, unlike the
						// exception path.
						Message msg = new Message();
						msg.what = THIRD_REGISTER_FAILURE;
						msg.obj = msgStr;
						mHandler.sendMessage(msg);
						
					}
				});
				
			}

			@Override
			protected void onException(Exception e) {
				mHandler.sendEmptyMessage(THIRD_REGISTER_FAILURE);
				
			}
		});
	}
	
	/**
	 * Uploads the given recording file; a success callback with a null result posts nothing, so
	 * neither upload callback fires.
	 */
	public void uploadRecorderIpl(final String recorderFileName){
		
		asynCall(new BaseRunnable() {
			
			@Override
			protected void onRunning() {
				NetworkUtils.UploadUserSingFile(recorderFileName, new ResponseListener() {
					
					@Override
					public void requestSuccess(Object object) {
						if(object != null){
							mHandler.sendEmptyMessage(UPLOAD_SING_SUCCESS);
						}
					}
					
					@Override
					public void requestFailure(int errorCode, String msgStr) {
						mHandler.sendEmptyMessage(UPLOAD_SING_FAILURE);
						
					}
				}, 0, null, null);
				
			}

			@Override
			protected void onException(Exception e) {
				// Exceptions post the upload failure code with no text.
				mHandler.sendEmptyMessage(UPLOAD_SING_FAILURE);
				
			}
		});
	}	
	
	
	
	/**
	 * 第三方登陆
	 * @param openID
	 * @param loginType
	 */
	public void userThirdLoginHttpIpl(String openID, int loginType){
		// The outcome returns through mHandler as code 1 or 2.
		LoginUserSession.startThirdLogin(openID, loginType, mHandler);
	}
}
