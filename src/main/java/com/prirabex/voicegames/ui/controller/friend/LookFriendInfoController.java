/*
 * Loads and edits one friend's profile for LookFriendInfoActivity: fetching friend and user
 * details, deleting the friend, changing the memo name and memo description, and downloading their
 * signature. Each request runs through asynCall, parses the reply with ResponseParse, and posts a
 * coded Message to mHandler. The handler's callback then updates the activity on the thread that
 * ran initUIHandler. initUIHandler must run before any request or downloadUserSign, because
 * mHandler is assigned only there and downloadUserSign hands it to SignDownloadUtils. Friend
 * details fetched here are written to DB_MyFriends before the screen is updated.
 */
package com.prirabex.voicegames.ui.controller.friend;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.prirabex.voicegames.base.BaseActivity;
import com.prirabex.voicegames.base.BaseController;
import com.prirabex.voicegames.base.BaseRunnable;
import com.prirabex.voicegames.db.DB_MyFriends;
import com.prirabex.voicegames.model.json.BasicsFriendInfo;
import com.prirabex.voicegames.model.json.BasicsUserInfo;
import com.prirabex.voicegames.model.json.JsonBasicsBean;
import com.prirabex.voicegames.model.json.JsonFriendListBean;
import com.prirabex.voicegames.model.json.JsonUserRequestInfoBean;
import com.prirabex.voicegames.net.ResponseListener;
import com.prirabex.voicegames.net.ResponseParse;
import com.prirabex.voicegames.net.utils.SignDownloadUtils;
import com.prirabex.voicegames.ui.activity.friend.LookFriendInfoActivity;
import com.prirabex.voicegames.webapi.AccountApi;
import com.prirabex.voicegames.webapi.FriendApi;

import java.net.URLEncoder;
import java.util.List;

public class LookFriendInfoController extends BaseController {
	public final static String TAG = "LookFriendInfoController";
	private LookFriendInfoActivity lookFriendActivity;
	
	/**
	 * These codes, and those below, must stay distinct from 8, which the handler treats as a
	 * finished signature download.
	 */
	private final static int READ_FRIEND_INFO_SUCCESS = 1;
	private final static int READ_FRIEND_INFO_FAILURE = 2;
	private final static int UPDATE_Memo_SUCCESS = 3;
	private final static int UPDATE_Memo_FAILURE = 4;
	private final static int UPDATE_MemoDesc_SUCCESS = 5;
	private final static int UPDATE_MemoDesc_FAILURE = 6;
	
	public static final int DELETE_FRIEND_SUCCESS = 10;
	public static final int DELETE_FRIEND_FAILURE = 11;
	
	/**
	 * 111 and 222 keep the user-info results apart from the smaller codes above.
	 */
	private static final int GET_USERINFO_SUCCESS = 111;
	private static final int GET_USERINFO_FAILURE = 222;
	
	private Handler mHandler;
	
	public LookFriendInfoController(BaseActivity activity) {
		super(activity);
	}

	@Override
	public BaseActivity getActivity() {
		return lookFriendActivity;
	}

	@Override
	public void setBaseActivity(BaseActivity activity) {
		this.lookFriendActivity = (LookFriendInfoActivity)activity;
	}

	@Override
	public void initUIHandler() {
		
		mHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case READ_FRIEND_INFO_SUCCESS:
					// Only the first entry of data.friends is used: it is saved to the local
					// friend table under its friendId and then shown.
					if(msg.obj!=null)
					{
						JsonFriendListBean  requestResult = (JsonFriendListBean ) msg.obj;
						if(requestResult.data !=null && requestResult.data.friends !=null )
						{
							List<BasicsFriendInfo> friendInfo = requestResult.data.friends;
							if(friendInfo!=null && friendInfo.size()>0)
							{
								BasicsFriendInfo info = friendInfo.get(0);
								if(info!=null)
								{
									DB_MyFriends.updateFriendInfo(info.friendId, info);
									lookFriendActivity.UpdateFriendInfo(info);
								}
							}
						}
					}
					break;
				// Read failures are received but leave the screen unchanged.
				case READ_FRIEND_INFO_FAILURE:
					
					break;
				case UPDATE_Memo_SUCCESS:
					lookFriendActivity.updateMemoSuccess();
					break;
				case UPDATE_Memo_FAILURE:
					// obj is null when the failure came from onException through sendEmptyMessage,
					// so the activity receives null in that case.
					String failureMemo = null;
					if(msg.obj!=null)
						failureMemo = String.valueOf(msg.obj);
					lookFriendActivity.updateMemoFailure(failureMemo);
					break;
				case UPDATE_MemoDesc_SUCCESS:
					lookFriendActivity.updateMemoDescSuccess();
					break;
				case UPDATE_MemoDesc_FAILURE:
					String failureMemoDesc = null;
					if(msg.obj!=null)
						failureMemoDesc = String.valueOf(msg.obj);
					lookFriendActivity.updateMemoDescFailure(failureMemoDesc);
					break;
				case DELETE_FRIEND_SUCCESS: // 删除好友
				{
					// The id arrives as a boxed Long from httpRequestDeleteFriend; 0 is passed if
					// obj is missing.
					long friendID = 0;
					if(msg.obj!=null)
					{
						friendID = (Long)msg.obj;
					}
					lookFriendActivity.deleteFriendSuccess(friendID);
				}
					break;
				case DELETE_FRIEND_FAILURE:
					lookFriendActivity.deleteFriendFailure();
					break;
				// GET_USERINFO_FAILURE has no case, so those messages are consumed without any
				// change on screen.
				case GET_USERINFO_SUCCESS:
					if(msg.obj!=null)
					{
						JsonUserRequestInfoBean requestResult = (JsonUserRequestInfoBean ) msg.obj;
						if(requestResult.data !=null && requestResult.data.users !=null )
						{
							List<BasicsUserInfo> userInfo = requestResult.data.users;
							if(userInfo!=null && userInfo.size()>0)
							{
								// As with friend info, only the first user in data.users is shown,
								// and unlike friend info it is not stored locally.
								BasicsUserInfo info = userInfo.get(0);
								if(info!=null)
								{
									lookFriendActivity.UpdateUserInfo(info);
								}
							}
						}
					}
					break;
				// None of this class's request methods post 8; the only other route into mHandler
				// shown here is the handler passed to SignDownloadUtils in downloadUserSign.
				case 8: // 签名下载完成
					lookFriendActivity.showDownLoadSignOkUI();
					break;
				}
				return true;
			}
		});
	}
	
	/**
	 * onException posts nothing, so an exception here produces no message for the activity.
	 */
	public void readFriendInfo(final long friendID)
	{
		asynCall(new BaseRunnable() {
            @Override
            protected void onException(Exception e) {
            	
            }

            @Override
            protected void onRunning() {
                String requestResult  = FriendApi.getInstance().getFriendInfo(friendID);
                ResponseParse.getInstance().parseJsonData(requestResult, JsonFriendListBean.class, new ResponseListener() {
					
					@Override
					public void requestSuccess(Object obj) {
						//更新界面
						Message msg = new Message();
						msg.what = READ_FRIEND_INFO_SUCCESS;
						msg.obj = obj;
						mHandler.sendMessage(msg);
					}
					
					@Override
					public void requestFailure(int errorNo, String failureStr) {
						Message msg = new Message();
						msg.what = READ_FRIEND_INFO_FAILURE;
						msg.obj = failureStr;
						mHandler.sendMessage(msg);
					}
				});
            }
        });
	}
	
	public void getUserBasicsInfo(final long friendID)
	{
		// Ids of zero or below are logged and dropped without posting any message.
		if(friendID<=0)
		{
			Log.e(TAG, "friend userid is null !");
			return;
		}
		asynCall(new BaseRunnable() {

			@Override
			protected void onException(Exception e) {
				mHandler.sendEmptyMessage(GET_USERINFO_FAILURE);
			}

			@Override
			protected void onRunning() {
				// The numeric id is sent to AccountApi as a string.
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
	
	public void httpRequestDeleteFriend(final long userID)
	{
		asynCall(new BaseRunnable() {
            @Override
            protected void onException(Exception e) {
            	mHandler.sendEmptyMessage(DELETE_FRIEND_FAILURE);
            }

            @Override
            protected void onRunning() {
                String requestResult  = FriendApi.getInstance().deleteFriend(userID);
                ResponseParse.getInstance().parseJsonData(requestResult, JsonBasicsBean.class, new ResponseListener() {
					
					@Override
					public void requestSuccess(Object obj) {
						//更新界面
						Message msg = new Message();
						msg.what = DELETE_FRIEND_SUCCESS;
						// The requested userID is sent instead of the parsed reply, so the
						// activity knows which friend to remove; it is autoboxed to Long, which
						// matches the cast in the handler.
						msg.obj = userID;
						mHandler.sendMessage(msg);
					}
					
					@Override
					public void requestFailure(int errorNo, String failureStr) {
						Message msg = new Message();
						msg.what = DELETE_FRIEND_FAILURE;
						msg.obj = failureStr;
						mHandler.sendMessage(msg);
					}
				});
            }
        });
	}
	
	/**
	 * Sends a new memo name for friendID. Success carries no data, so the activity is told only
	 * that the change worked.
	 */
	public void updateFriendBeizhuName(final long friendID, final String memoStr)
	{
		asynCall(new BaseRunnable() {
            @Override
            protected void onException(Exception e) {
            	mHandler.sendEmptyMessage(UPDATE_Memo_FAILURE);
            }

            @Override
            protected void onRunning() {
                // The one-argument URLEncoder.encode uses the platform default charset and turns
                // spaces into plus signs, so "my pal" is sent as "my+pal".
                String requestResult  = FriendApi.getInstance().updateFriendMemo(friendID, URLEncoder.encode(memoStr));
                ResponseParse.getInstance().parseJsonData(requestResult, JsonBasicsBean.class, new ResponseListener() {
					
					@Override
					public void requestSuccess(Object obj) {
						//更新界面
						mHandler.sendEmptyMessage(UPDATE_Memo_SUCCESS);
					}
					
					@Override
					public void requestFailure(int errorNo, String failureStr) {
						Message msg = new Message();
						msg.what = UPDATE_Memo_FAILURE;
						msg.obj = failureStr;
						mHandler.sendMessage(msg);
					}
				});
            }
        });
	}
	
	/**
	 * Follows the same flow as updateFriendBeizhuName, but for the memo description and with the
	 * MemoDesc codes.
	 */
	public void updateFriendBeizhuEvent(final long friendID, final String memoDesc)
	{
		asynCall(new BaseRunnable() {
            @Override
            protected void onException(Exception e) {
            	mHandler.sendEmptyMessage(UPDATE_MemoDesc_FAILURE);
            }

            @Override
            protected void onRunning() {
                String requestResult  = FriendApi.getInstance().updateFriendMemoDesc(friendID, URLEncoder.encode(memoDesc));
                ResponseParse.getInstance().parseJsonData(requestResult, JsonBasicsBean.class, new ResponseListener() {
					
					@Override
					public void requestSuccess(Object obj) {
						//更新界面
						mHandler.sendEmptyMessage(UPDATE_MemoDesc_SUCCESS);
					}
					
					@Override
					public void requestFailure(int errorNo, String failureStr) {
						Message msg = new Message();
						msg.what = UPDATE_MemoDesc_FAILURE;
						msg.obj = failureStr;
						mHandler.sendMessage(msg);
					}
				});
            }
        });
	}
	
	public void downloadUserSign(String userSingUrl)
	{
		// The download reports back through mHandler.
		SignDownloadUtils.downloadUserSign(userSingUrl, mHandler);
	}
}
