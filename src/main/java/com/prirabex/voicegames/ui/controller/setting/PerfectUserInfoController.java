/*
 * Updates four profile fields (sex, birthday, head image and nickname), each by calling the
 * account API on a background runnable and parsing the reply as JsonBasicsBean. On success the new
 * value is copied into LoginUserSession. Every outcome is posted as a message code to mHandler,
 * which maps all four success codes to UpdateSuccess and all four failure codes to UpdateFailure
 * on PerfectUserInfoActivity. The session is written only after a parsed success, so a failed
 * request leaves the cached profile unchanged. initUIHandler must be called before any request
 * completes.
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
import com.prirabex.voicegames.ui.activity.setting.PerfectUserInfoActivity;
import com.prirabex.voicegames.webapi.AccountApi;

import java.net.URLEncoder;

/**
 * 完善用户信息Controller类
 * 
 */
public class PerfectUserInfoController extends BaseController {
	/**
	 * Assigned only in initUIHandler; a request that finishes before that call would find this
	 * field null.
	 */
	private Handler mHandler;

	/**
	 * Each operation uses an odd success value followed by the next even failure value. The codes
	 * are public but are consumed only by this class's handler.
	 */
	public static final int UPDATE_SEX_SUCCESS = 1;
	public static final int UPDATE_SEX_FAILURE = 2;
	
	public static final int UPDATE_NICKNAME_SUCCESS = 3;
	public static final int UPDATE_NICKNAME_FAILURE = 4;
	
	public static final int UPDATE_BIRTHDAY_SUCCESS = 7;
	public static final int UPDATE_BIRTHDAY_FAILURE = 8;
	
	public static final int UPDATE_HEAD_SUCCESS = 9;
	public static final int UPDATE_HEAD_FAILURE = 10;

	private PerfectUserInfoActivity fillInformationActivity;

	public PerfectUserInfoController(BaseActivity baseActivity) {
		super(baseActivity);
	}

	@Override
	public BaseActivity getActivity() {
		return fillInformationActivity;
	}

	@Override
	public void setBaseActivity(BaseActivity baseActivity) {
		fillInformationActivity = (PerfectUserInfoActivity) baseActivity;
	}

	/**
	 * 设置性别
	 */
	public void UpdateSexIpl(final long userID,final int sex) {
		asynCall(new BaseRunnable() {
			@Override
			protected void onRunning() {
				String requestResult = AccountApi.getInstance()
						.updateSex(userID,sex);
				ResponseParse.getInstance().parseJsonData(requestResult,
						JsonBasicsBean.class, new ResponseListener() {
							@Override
							public void requestSuccess(Object obj) {
								// The session is updated before the message is posted, so it
								// already holds the new sex when the handler runs.
								LoginUserSession.getInstance().setUserSex(sex);

								mHandler.sendEmptyMessage(UPDATE_SEX_SUCCESS);
							}

							@Override
							public void requestFailure(int errorCode,
									String description) {
								Message msg = new Message();
								msg.what = UPDATE_SEX_FAILURE;
								msg.obj = description;
								mHandler.sendMessage(msg);
							}
						});
			}

			@Override
			protected void onException(Exception e) {
				mHandler.sendEmptyMessage(UPDATE_SEX_FAILURE);

			}
		});
	}
	
	/**
	 * 更新生日
	 */
	public void UpdateBirthdayIpl(final long userID, final String birthday) {
		asynCall(new BaseRunnable() {
			@Override
			protected void onRunning() {
				String requestResult = AccountApi.getInstance()
						.updateBirthday(userID, birthday);
				ResponseParse.getInstance().parseJsonData(requestResult,
						JsonBasicsBean.class, new ResponseListener() {
							@Override
							public void requestSuccess(Object obj) {
								// The birthday string is stored exactly as passed; no format is
								// checked here.
								LoginUserSession.getInstance().setUserBirthday(birthday);
								mHandler.sendEmptyMessage(UPDATE_BIRTHDAY_SUCCESS);
							}

							@Override
							public void requestFailure(int errorCode,
									String description) {
								Message msg = new Message();
								msg.what = UPDATE_BIRTHDAY_FAILURE;
								msg.obj = description;
								mHandler.sendMessage(msg);
							}
						});
			}

			@Override
			protected void onException(Exception e) {
				mHandler.sendEmptyMessage(UPDATE_BIRTHDAY_FAILURE);

			}
		});
	}
	
	/**
	 * 更新用户的头像
	 */
	public void updateUserHeadIpl(final long userID, final String imageName) {
		asynCall(new BaseRunnable() {
			@Override
			protected void onRunning() {
				String requestResult = AccountApi.getInstance()
						.updateHead(userID, imageName);
				ResponseParse.getInstance().parseJsonData(requestResult,
						JsonBasicsBean.class, new ResponseListener() {
							@Override
							public void requestSuccess(Object obj) {

							    // Only the image name is sent and stored; no image data passes
							    // through this method.
							    LoginUserSession.getInstance().setUserHead(imageName);
								mHandler.sendEmptyMessage(UPDATE_HEAD_SUCCESS);
							}
							@Override
							public void requestFailure(int errorCode, String description) {
								Message msg = new Message();
								msg.what = UPDATE_HEAD_FAILURE;
								msg.obj = description;
								mHandler.sendMessage(msg);
							}
						});
			}
			@Override
			protected void onException(Exception e) {
				mHandler.sendEmptyMessage(UPDATE_HEAD_FAILURE);
			}
		});
	}
	
	
	public void updateUserNickNameIpl(final long userID, final String nickName) {
		asynCall(new BaseRunnable() {
			@Override
			protected void onRunning() {
				String requestResult = AccountApi.getInstance()
						.updateNickName(userID, URLEncoder.encode(nickName));
				ResponseParse.getInstance().parseJsonData(requestResult,
						JsonBasicsBean.class, new ResponseListener() {
					@Override
					public void requestSuccess(Object obj) {
						LoginUserSession.getInstance().setUserNickName(nickName);
						mHandler.sendEmptyMessage(UPDATE_NICKNAME_SUCCESS);
					}
					@Override
					public void requestFailure(int errorCode, String description) {
						Message msg = new Message();
						msg.what = UPDATE_NICKNAME_FAILURE;
						msg.obj = description;
						mHandler.sendMessage(msg);
					}
				});
			}
			@Override
			protected void onException(Exception e) {
				mHandler.sendEmptyMessage(UPDATE_NICKNAME_FAILURE);
			}
		});
	}

	@Override
	public void initUIHandler() {
		mHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// This stays null unless a failure message carries an object, so exceptions and
				// null descriptions both reach UpdateFailure as null.
				String errorDesc = null;
				switch (msg.what) {
				case UPDATE_SEX_SUCCESS:
				case UPDATE_NICKNAME_SUCCESS:
				case UPDATE_BIRTHDAY_SUCCESS:
				case UPDATE_HEAD_SUCCESS:
					// All four fields share one success callback, so the activity is not told
					// which update finished.
					fillInformationActivity.UpdateSuccess();
					break;

				case UPDATE_SEX_FAILURE:
				case UPDATE_NICKNAME_FAILURE:
				case UPDATE_BIRTHDAY_FAILURE:
				case UPDATE_HEAD_FAILURE:
					if(msg.obj != null)
						errorDesc = String.valueOf(msg.obj);
					fillInformationActivity.UpdateFailure(errorDesc);
					break;
				default:
					break;
				}
				return true;
			}
		});
	}
}
