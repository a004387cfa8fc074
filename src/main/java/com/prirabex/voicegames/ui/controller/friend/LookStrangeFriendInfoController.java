/*
 * Shows a non-friend user's profile in LookStrangeFriendInfoActivity. getUserBasicsInfo fetches
 * the user through AccountApi inside asynCall, and the parsed reply comes back as a Message on
 * mHandler, which passes the first returned user to the activity. downloadUserSign shares the same
 * handler, so initUIHandler must run before either method.
 */
package com.prirabex.voicegames.ui.controller.friend;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.prirabex.voicegames.base.BaseActivity;
import com.prirabex.voicegames.base.BaseController;
import com.prirabex.voicegames.base.BaseRunnable;
import com.prirabex.voicegames.model.json.BasicsUserInfo;
import com.prirabex.voicegames.model.json.JsonUserRequestInfoBean;
import com.prirabex.voicegames.net.ResponseListener;
import com.prirabex.voicegames.net.ResponseParse;
import com.prirabex.voicegames.net.utils.SignDownloadUtils;
import com.prirabex.voicegames.ui.activity.friend.LookStrangeFriendInfoActivity;
import com.prirabex.voicegames.webapi.AccountApi;

import java.util.List;

public class LookStrangeFriendInfoController extends BaseController {
	public final static String TAG = "LookStrangeFriendInfoController";
	private LookStrangeFriendInfoActivity lookFriendActivity;
	/**
	 * These must differ from 8, which the same handler treats as a finished signature download.
	 */
	private static final int GET_USERINFO_SUCCESS = 111;
	private static final int GET_USERINFO_FAILURE = 222;
	
	private Handler mHandler;
	
	public LookStrangeFriendInfoController(BaseActivity activity) {
		super(activity);
	}

	@Override
	public BaseActivity getActivity() {
		return lookFriendActivity;
	}

	@Override
	public void setBaseActivity(BaseActivity activity) {
		this.lookFriendActivity = (LookStrangeFriendInfoActivity)activity;
	}

	@Override
	public void initUIHandler() {
		mHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				// Only the first entry in data.users is shown; null data, a null list or an empty
				// list leave the screen unchanged.
				case GET_USERINFO_SUCCESS:
					if(msg.obj!=null)
					{
						JsonUserRequestInfoBean requestResult = (JsonUserRequestInfoBean ) msg.obj;
						if(requestResult.data !=null && requestResult.data.users !=null )
						{
							List<BasicsUserInfo> userInfo = requestResult.data.users;
							if(userInfo!=null && userInfo.size()>0)
							{
								BasicsUserInfo info = userInfo.get(0);
								if(info!=null)
								{
									lookFriendActivity.UpdateUserInfo(info);
								}
							}
						}
					}
					break;
				// This class never posts 8 itself; it reaches mHandler only through the handler
				// given to SignDownloadUtils.
				case 8: // 签名下载完成
					lookFriendActivity.showDownLoadSignOkUI();
					break;
				}
				return true;
			}
		});
	}
	
	public void getUserBasicsInfo(final long friendID)
	{
		// Ids of zero or below are logged, and no request is made and no message is posted.
		if(friendID<=0)
		{
			Log.e(TAG, "friend userid is null !");
			return;
		}
		asynCall(new BaseRunnable() {

			@Override
			protected void onException(Exception e) {
				// Failure codes are posted here, but initUIHandler has no case for
				// GET_USERINFO_FAILURE, so they change nothing on screen.
				mHandler.sendEmptyMessage(GET_USERINFO_FAILURE);
			}

			@Override
			protected void onRunning() {
				String  requestResult = AccountApi.getInstance().getUserInfo(String.valueOf(friendID));
				ResponseParse.getInstance().parseJsonData(requestResult,
						JsonUserRequestInfoBean.class,
						new ResponseListener() {
							@Override
							public void requestSuccess(Object obj) {
								// 更新界面
								Message msg = new Message();
								msg.what = GET_USERINFO_SUCCESS;
								msg.obj = obj;
								mHandler.sendMessage(msg);
							}

							@Override
							public void requestFailure(int errorNo,
									String failureStr) {
								Message msg = new Message();
								msg.what = GET_USERINFO_FAILURE;
								msg.obj = failureStr;
								mHandler.sendMessage(msg);
							}
						});
			}
		});
	}

	
	
	/**
	 * Passes mHandler so the download can report back to this controller's handler.
	 */
	public void downloadUserSign(String userSingUrl)
	{
		SignDownloadUtils.downloadUserSign(userSingUrl, mHandler);
	}
}
