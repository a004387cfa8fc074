/*
 * Backs an incoming-call screen by fetching the caller's details from the server on a worker
 * thread and handing the results to the activity through mHandler. getUserBasicsInfo loads basic
 * user info and shows the first user in the reply. readFriendInfo loads friend info, shows the
 * first friend, writes it to the local friend table and sends a broadcast. The parse callbacks
 * post numbered messages, so initUIHandler must run before either request is made.
 */
package com.prirabex.voicegames.ui.controller.call;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.prirabex.voicegames.base.BaseActivity;
import com.prirabex.voicegames.base.BaseController;
import com.prirabex.voicegames.base.BaseRunnable;
import com.prirabex.voicegames.db.DB_MyFriends;
import com.prirabex.voicegames.model.json.BasicsFriendInfo;
import com.prirabex.voicegames.model.json.BasicsUserInfo;
import com.prirabex.voicegames.model.json.JsonFriendListBean;
import com.prirabex.voicegames.model.json.JsonUserRequestInfoBean;
import com.prirabex.voicegames.net.ResponseListener;
import com.prirabex.voicegames.net.ResponseParse;
import com.prirabex.voicegames.ui.activity.call.Calling_In_Activity;
import com.prirabex.voicegames.webapi.AccountApi;
import com.prirabex.voicegames.webapi.FriendApi;

import java.util.List;

/**
 * 呼入电话界面controller
 * 
 */
public class Calling_In_Controller extends BaseController {

	public static final String TAG = "Calling_In_Controller";
	/**
	 * Message codes that link the worker-thread callbacks to the handler.
	 */
	private static final int GET_USERINFO_SUCCESS = 1;
	private static final int GET_USERINFO_FAILURE = 2;
	private static final int READ_FRIEND_INFO_SUCCESS = 3;
	private static final int READ_FRIEND_INFO_FAILURE = 4;
	private Handler mHandler;
	private Calling_In_Activity callingActivity;

	public Calling_In_Controller(BaseActivity baseActivity) {
		super(baseActivity);
	}

	@Override
	public BaseActivity getActivity() {
		return callingActivity;
	}

	@Override
	public void setBaseActivity(BaseActivity baseActivity) {
		// Throws ClassCastException unless the activity is a Calling_In_Activity.
		callingActivity = (Calling_In_Activity) baseActivity;
	}

	@Override
	public void initUIHandler() {
		mHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case GET_USERINFO_SUCCESS:
					// A null payload, null data or an empty user list leaves the screen unchanged;
					// only the first user is shown.
					if (msg.obj != null) {
						JsonUserRequestInfoBean userLoginInfo = (JsonUserRequestInfoBean) msg.obj;
						if (userLoginInfo != null
								&& userLoginInfo.data != null) {
							List<BasicsUserInfo> list = userLoginInfo.data.users;
							if (list != null && list.size() > 0) {
								callingActivity.updateUserInfoUI(list.get(0));
							}
						}
					}
					break;
				case READ_FRIEND_INFO_SUCCESS:
					// The payload is cast to JsonFriendListBean, the type readFriendInfo parses
					// into.
					if (msg.obj != null) {
						JsonFriendListBean requestResult = (JsonFriendListBean) msg.obj;
						if (requestResult.data != null
								&& requestResult.data.friends != null) {
							List<BasicsFriendInfo> list = requestResult.data.friends;
							if (list != null && list.size() > 0) {
								BasicsFriendInfo friend = list.get(0);
								if (friend != null) {
									callingActivity.updateFriendInfoUI(friend);
									// Saves the friend under friendId, then broadcasts the action
									// with friend_id and update_type 3, so any receiver registered
									// for that action can refresh.
									DB_MyFriends.updateFriendInfo(
											friend.friendId, friend);
									Intent intent = new Intent(
											"friendfragment.friendInfo.update");
									intent.putExtra(
											"friend_id",
											friend.friendId);
									intent.putExtra(
											"update_type",
											3);
									callingActivity.sendBroadcast(intent);
								}
							}
						}
					}
					break;

				}
				return true;
			}
		});
	}

	/**
	 * 获取朋友的基本信息
	 * 
	 * @param friendID
	 *            朋友ID
	 */
	public void getUserBasicsInfo(final long friendID) {
		// Ids of zero or below are rejected before any request; readFriendInfo makes no such
		// check.
		if (friendID <= 0) {// 不向服务器上传空的friendid
			Log.e(TAG, "friend userid is null !");
			return;
		}
		asynCall(new BaseRunnable() {

			@Override
			protected void onRunning() {
				String requestResult = AccountApi.getInstance().getUserInfo(
						String.valueOf(friendID));
				// parseJsonData chooses success or failure and calls the listener on this worker
				// thread, so results reach the UI only through mHandler.
				ResponseParse.getInstance().parseJsonData(requestResult,
						JsonUserRequestInfoBean.class, new ResponseListener() {

							@Override
							public void requestSuccess(Object result) {
								Message message = new Message();
								message.what = GET_USERINFO_SUCCESS;
								message.obj = result;
								mHandler.sendMessage(message);
							}

							@Override
							public void requestFailure(int errorCode,
									String failureStr) {
								Message message = new Message();
								message.what = GET_USERINFO_FAILURE;
								message.obj = failureStr;
								mHandler.sendMessage(message);
							}
						});
			}

			@Override
			protected void onException(Exception e) {
				// An exception posts a failure with a null payload.
				mHandler.sendEmptyMessage(GET_USERINFO_FAILURE);
			}
		});

	}

	/**
	 * 获取朋友信息
	 * 
	 * @param friendID
	 *            朋友ID
	 */
	public void readFriendInfo(final long friendID) {
		asynCall(new BaseRunnable() {

			@Override
			protected void onRunning() {
				String requestResult = FriendApi.getInstance().getFriendInfo(
						friendID);

				ResponseParse.getInstance().parseJsonData(requestResult,
						JsonFriendListBean.class, new ResponseListener() {

							@Override
							public void requestSuccess(Object result) {
								Message message = new Message();
								message.what = READ_FRIEND_INFO_SUCCESS;
								message.obj = result;
								mHandler.sendMessage(message);
							}

							@Override
							public void requestFailure(int errorCode,
									String failureStr) {
								Message message = new Message();
								message.what = READ_FRIEND_INFO_FAILURE;
								message.obj = failureStr;
								mHandler.sendMessage(message);
							}
						});
			}

			// Exceptions here post nothing, so the screen keeps its current friend details.
			@Override
			protected void onException(Exception e) {
			}
		});
	}

}
