/*
 * Drives the profile-completion screen: it submits nickname, sex and birthday, uploads a recording
 * file, and can start a login, running the network work through asynCall. Every background result
 * is posted as a Message to mHandler, whose callback turns the what code into a call on the bound
 * RegisterUserInfoActivity. mHandler is set only in initUIHandler, so that must run before any
 * request method or the callbacks will hit a null handler. The login call hands mHandler to
 * LoginUserSession, and codes 1 and 2, which this class never sends itself, are handled as login
 * success and failure.
 */
package com.prirabex.voicegames.ui.controller.user;

import android.os.Handler;
import android.os.Message;

import com.prirabex.voicegames.base.BaseActivity;
import com.prirabex.voicegames.base.BaseController;
import com.prirabex.voicegames.base.BaseRunnable;
import com.prirabex.voicegames.common.NetworkUtils;
import com.prirabex.voicegames.db.DB_MyUsers;
import com.prirabex.voicegames.init.AppSharedData;
import com.prirabex.voicegames.init.LoginUserSession;
import com.prirabex.voicegames.model.json.JsonBasicsBean;
import com.prirabex.voicegames.net.ResponseListener;
import com.prirabex.voicegames.net.ResponseParse;
import com.prirabex.voicegames.ui.activity.user.RegisterUserInfoActivity;
import com.prirabex.voicegames.webapi.AccountApi;

import java.net.URLEncoder;

public class RegisterUserInfoController extends BaseController{

	/**
	 * Message codes for this controller's own requests; they must stay distinct from 1 and 2,
	 * which handleMessage treats as login outcomes.
	 */
	public final static int SUBMIT_INFO_SUCCESS = 11;
	public final static int SUBMIT_INFO_FAILURE = 22;
	public final static int UPLOAD_SING_SUCCESS = 33;
	public final static int UPLOAD_SING_FAILURE = 44;
	
	/**
	 * Set by setBaseActivity through a cast, so the controller only works with a
	 * RegisterUserInfoActivity; any other BaseActivity throws ClassCastException there.
	 */
	private RegisterUserInfoActivity registerInfoActivity;
	private Handler mHandler;
	public RegisterUserInfoController(BaseActivity baseActivity) {
		super(baseActivity);
	}

	@Override
	public BaseActivity getActivity() {
		return registerInfoActivity;
	}

	@Override
	public void setBaseActivity(BaseActivity baseActivity) {
		registerInfoActivity = (RegisterUserInfoActivity)baseActivity;
	}

	@Override
	public void initUIHandler() {
		// A Handler built with only a callback binds to the Looper of the thread calling
		// initUIHandler, so handleMessage, and with it every activity call, runs on that thread;
		// returning true marks each message as handled.
		mHandler = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 1://后台异地登陆成功
					registerInfoActivity.backGroundLoginSuccess();
					break;
				case 2:
					// A missing obj reaches the activity as null rather than the string "null".
					String msgFailure = null;
					if(msg.obj != null){
						msgFailure = String.valueOf(msg.obj);
					}
					registerInfoActivity.loginFailureStartActivity(msgFailure);
					break;
				case SUBMIT_INFO_SUCCESS:
					registerInfoActivity.submitUserInfoSuccess();
					break;
				case SUBMIT_INFO_FAILURE:
					String inFoFailure = null;
					if(msg.obj != null){
						inFoFailure = String.valueOf(msg.obj);
					}
					registerInfoActivity.SubmitUserInfoFailure(inFoFailure);
					break;
				case UPLOAD_SING_SUCCESS:
					registerInfoActivity.UploadSignSuccess();
					break;
				case UPLOAD_SING_FAILURE:
					String singFailure = null;
					if(msg.obj != null){
						singFailure = String.valueOf(msg.obj);
					}
					registerInfoActivity.UploadSignFailure(singFailure);
					break;
				}
				return true;
			}
		});
	}
	
	/**
	 * Sends the profile update, and only once the response parses as success writes the same
	 * fields to the local DB_MyUsers record and posts SUBMIT_INFO_SUCCESS; on failure the local
	 * record is left as it was.
	 */
	public void SubmitUserInfoIpl(final long userID, final String nickName, final int sex, final String birthday){
		
		asynCall(new BaseRunnable() {
			
			@Override
			protected void onRunning() {
				// The nickname is trimmed and URL-encoded for the request, while the local record
				// below keeps the value as it was passed in.
				String resultResponse = AccountApi.getInstance().updateUserInfo(userID, URLEncoder.encode(nickName.trim()), sex, birthday);
				ResponseParse.getInstance().parseJsonData(resultResponse, JsonBasicsBean.class, new ResponseListener() {
					
					@Override
					public void requestSuccess(Object object) {
						// Picks the row to update: the session's user id, or, when that is zero or
						// negative (for example 0), the id saved at registration.
						long userID = LoginUserSession.getInstance().getUsserId();
						if(userID <= 0){
							userID = AppSharedData.getRegisterSaveUserid();
						}
						DB_MyUsers.DB_UsersInfo sinUserInfo = new DB_MyUsers.DB_UsersInfo();
						sinUserInfo.userSex = sex;
						sinUserInfo.nickName = nickName;
						sinUserInfo.birthday = birthday;
						DB_MyUsers.updateUserInfo(userID, sinUserInfo);
						mHandler.sendEmptyMessage(SUBMIT_INFO_SUCCESS);
						
					}
					
					@Override
					public void requestFailure(int errorCode, String msgStr) {
						Message msg = new Message();
						msg.what = SUBMIT_INFO_FAILURE;
						msg.obj = msgStr;
						mHandler.sendMessage(msg);
						
					}
				});
				
			}

			@Override
			protected void onException(Exception e) {
				// Exceptions post a failure with no obj, so SubmitUserInfoFailure receives null.
				mHandler.sendEmptyMessage(SUBMIT_INFO_FAILURE);
				
			}
		});
	}
	
		/**
		 * Uploads the given recording file; a success callback with a null result sends no
		 * message, so the activity then gets neither upload callback.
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
				mHandler.sendEmptyMessage(UPLOAD_SING_FAILURE);
				
			}
		});
	}
	
	
	/**
	 * 
	 * @param userMobile
	 * @param userPassword
	 */
	public void userLoginHttpIpl(String userMobile, String userPassword){
		// The outcome comes back through mHandler as code 1 or 2, handled above.
		LoginUserSession.startLogin(userMobile, userPassword, mHandler);
	}

}
