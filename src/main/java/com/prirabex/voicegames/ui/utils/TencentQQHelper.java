/*
 * Runs a QQ login through the Tencent SDK and hands the resulting open ID, nickname and sex to a
 * ThirdAuthListener. login() ends any valid session and starts the SDK login. A non-empty JSON
 * result goes to initOpenidAndToken, which stores the token and open ID on the shared static
 * Tencent instance. updateUserInfo then requests the profile, and its reply is posted to mHandler,
 * which fills thirdAuthInfo and calls onAuthSuccess. The constructor must run before login(),
 * since it creates the mTencent instance that login() uses.
 */
package com.prirabex.voicegames.ui.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.prirabex.voicegames.AppContext;
import com.prirabex.voicegames.common.StringUtils;
import com.prirabex.voicegames.event.ThirdAuthListener;

import org.json.JSONException;
import org.json.JSONObject;

public class TencentQQHelper {

	private static final String TAG = "TencentQQHelper";

	public static final String APP_ID = "YOUR_QQ_APP_ID";
	public Activity mContext;
	/**
	 * Static and shared by every helper: each constructor replaces it, and getTentInstance creates
	 * it only when it is still null.
	 */
	public static Tencent mTencent;
	public String SCOPE = "all";

	private ThirdAuthListener authListener;
	public ThirdAuthListener.ThirdAuthInfo thirdAuthInfo;
	private UserInfo mInfo;

	public TencentQQHelper(ThirdAuthListener authListener, Activity context) {
		this.mContext = context;
		this.authListener = authListener;
		thirdAuthInfo = new ThirdAuthListener.ThirdAuthInfo();
		// Type 2 is set once here and travels in the info object handed to onAuthSuccess.
		thirdAuthInfo.setThirdType(2);

		mTencent = Tencent.createInstance(APP_ID, AppContext.getInstance()
				.getApplication());

	}

	public static Tencent getTentInstance() {
		if (mTencent == null) {
			mTencent = Tencent.createInstance(APP_ID, AppContext.getInstance()
					.getApplication());
		}
		return mTencent;
	}

	public void login() {
		// A still-valid session is logged out first, so every call goes through a fresh
		// authorization.
		if (mTencent.isSessionValid())
			mTencent.logout(mContext);
		// Only doComplete is overridden; BaseUiListener calls it only for non-null, non-empty
		// responses.
		mTencent.login(mContext, SCOPE, new BaseUiListener() {
			protected void doComplete(JSONObject values) {
				initOpenidAndToken(values);
				// Runs after the token is stored, because updateUserInfo checks isSessionValid and
				// builds UserInfo from getQQToken.
				updateUserInfo();
				updateLoginButton();

			}
		});
	}

	/**
	 * 
	 * 初始化AccessToken和OpenID
	 */
	public void initOpenidAndToken(JSONObject jsonObject) {
		try {
			// A missing key makes getString throw, which reaches the catch and reports failure;
			// empty values instead pass silently and store nothing.
			String token = jsonObject.getString("access_token");
			String expires = jsonObject.getString("expires_in");
			String openId = jsonObject.getString("openid");
			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
					&& !TextUtils.isEmpty(openId)) {
				thirdAuthInfo.setOpenID(openId);
				mTencent.setAccessToken(token, expires);
				mTencent.setOpenId(openId);
			}
		} catch (Exception e) {
			if (authListener != null) {
				authListener.onAuthFailure("获取用户资料异常");
			}
		}
	}

	/**
	 * 
	 * 更新用户信息
	 */
	private void updateUserInfo() {
		if (mTencent != null && mTencent.isSessionValid()) {
			// onError and onCancel do nothing, so in those cases authListener hears no result.
			IUiListener listener = new IUiListener() {
				@Override
				public void onError(UiError e) {
				}

				@Override
				public void onComplete(final Object response) {
					// The reply is posted with what 0 so that parsing and the success callback run
					// on the thread that owns mHandler.
					Message msg = new Message();
					msg.obj = response;
					msg.what = 0;
					mHandler.sendMessage(msg);
				}

				@Override
				public void onCancel() {
				}
			};
			mInfo = new UserInfo(mContext, mTencent.getQQToken());
			mInfo.getUserInfo(listener);

		} else {
			if (authListener != null)
				authListener.onAuthFailure("获取资料失败");
		}
	}

	/**
	 * A Handler built without a Looper binds to the looper of the thread that creates this helper.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				JSONObject response = (JSONObject) msg.obj;
				// A reply without a nickname produces no callback at all.
				if (response.has("nickname")) {
					try {
						String nickName = response.getString("nickname");
						if (!StringUtils.stringEmpty(nickName)) {
							thirdAuthInfo.setNickName(nickName);
						}

						// A missing gender makes getString throw; the trace is printed and
						// onAuthSuccess is skipped, even though the nickname was already stored.
						String sex = response.getString("gender");
						if (!StringUtils.stringEmpty(sex)) {
							// Only these two values set sex, to 0 or 1; any other value leaves sex
							// untouched.
							if ("男".equals(sex)) {
								thirdAuthInfo.setSex(0);
							} else if ("女".equals(sex)) {
								thirdAuthInfo.setSex(1);
							}
						}

						if (authListener != null) {
							authListener.onAuthSuccess(thirdAuthInfo);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		}

	};

	/**
	 * 
	 * QQ登入授权的IuiListener
	 * 
	 * 
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			// Null and empty JSON both stop here with only a log line, so doComplete never
			// receives them.
			if (null == response) {
				Log.i("TencentQQHelper", "null == response");
				return;
			}
			JSONObject jsonResponse = (JSONObject) response;
			if (null != jsonResponse && jsonResponse.length() == 0) {
				Log.i("TencentQQHelper", "jsonResponse.length() == 0");
				return;
			}
			Log.i("TencentQQHelper", "doComplete");
			doComplete((JSONObject) response);
		}

		/**
		 * Empty hook that the subclass in login() fills in.
		 */
		protected void doComplete(JSONObject values) {

		}

		@Override
		public void onError(UiError e) {
			// Errors and cancels are only logged; authListener is not told.
			Log.i("TencentQQHelper", "onError:" + e.errorDetail);
		}

		@Override
		public void onCancel() {
			Log.i("TencentQQHelper", "onCancel");
		}

	}

	/**
	 * 
	 * 授权完成后输出日志
	 * 
	 */
	private void updateLoginButton() {
		Log.i("TencentQQHelper", "QQ授权成功!");
		Log.i("TencentQQHelper", "QQ授权失败!");
	}
}
