/*
 * Shows the list of conversations with strangers, built from DB_StrangeMessage rows that are
 * matched to user info from the AppSharedData cache or the friend list. A broadcast receiver
 * reloads the list on UpdateListAction and several message actions. User info that is missing is
 * fetched on a thread pool through AccountApi, and the parsed result comes back through mHandler,
 * which caches it and reloads the list. Whenever the list turns out empty, on resume or after a
 * delete, the activity deletes the stranger group entry from DB_Message, sends a type-2 update
 * broadcast and finishes. The receiver is registered in initViewsUIController and unregistered in
 * onDestroy or on the empty-list path.
 */
package com.prirabex.voicegames.ui.activity.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.ralbevio.sd.R;
import com.prirabex.voicegames.AppContext;
import com.prirabex.voicegames.base.BaseActivity;
import com.prirabex.voicegames.base.BaseController;
import com.prirabex.voicegames.common.AppUtils;
import com.prirabex.voicegames.common.StringUtils;
import com.prirabex.voicegames.db.DB_Message;
import com.prirabex.voicegames.db.DB_StrangeMessage;
import com.prirabex.voicegames.event.FastCallBack;
import com.prirabex.voicegames.init.AppSharedData;
import com.prirabex.voicegames.init.FriendList;
import com.prirabex.voicegames.model.json.BasicsFriendInfo;
import com.prirabex.voicegames.model.json.JsonMessageUserRequestInfoBean;
import com.prirabex.voicegames.model.json.JsonMessageUserRequestInfoBean.BasicsMessageUserInfo;
import com.prirabex.voicegames.net.ResponseListener;
import com.prirabex.voicegames.net.ResponseParse;
import com.prirabex.voicegames.ui.adapter.ChatListAdapter;
import com.prirabex.voicegames.ui.dialog.CustomizeDialogs;
import com.prirabex.voicegames.webapi.AccountApi;

import java.util.ArrayList;
import java.util.List;

/** 
 * 陌生人好友聊天列表
 */
public class StrangeChatActivity extends BaseActivity implements View.OnClickListener
{

	/**请求成功*/
	public static final int GET_USERINFO_LIST_SUCCESS = 0x01;
	/**请求失败*/
	public static final int GET_USERINFO_LIST_FAILURE = 0x02;

	/** 数据广播更新 */
	public static final String UpdateListAction = "com.prirabex.voicegames.ui.activity.ChatActivity";
	private ListView lv_community_list;
	private ChatListAdapter adapter;
	/**消息列表*/
	private List<MessageListInfo> listData = new ArrayList<MessageListInfo>();
	private ImageView backImage;
	/** 消息状态广播接收器 */
	private MyReceiver myReceiver;
	/**
	 * Set by a long press so the click that follows it does not open a chat; cleared when the
	 * delete dialog closes and in onResume.
	 */
	private boolean itemClicked = false;


	@Override
	public void onResume()
	{
		itemClicked = false;
		// Reloads on every resume so rows deleted or changed inside the chat screen are reflected
		// before the empty check.
		listData = reReadChatMainList();
		if (listData == null || (listData != null && listData.size() == 0))
		{
			// With no stranger conversations left, the group entry in the main message list is
			// removed and this screen closes.
			DB_Message.deleteStrangeGroupMessage();
			if (myReceiver != null)
			{
				// Unregistering here and nulling the field keeps onDestroy from unregistering the
				// same receiver a second time.
				unregisterReceiver(myReceiver);
				myReceiver = null;
			}
			// The local receiver is already gone, so this type-2 refresh reaches only other
			// receivers of the action.
			Intent intent = new Intent(UpdateListAction);
			intent.putExtra("update", true);
			intent.putExtra("update_type", 2);
			sendBroadcast(intent);
			finish();
		}
		super.onResume();
	}

	// 绑定广播接收器
	@Override
	public void initViewsUIController()
	{
		// Each action added here is matched by its literal string in MyReceiver.onReceive, so the
		// two lists must change together.
		myReceiver = new MyReceiver();
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction(UpdateListAction);
		intentfilter.addAction("message_receiver_action");
		intentfilter.addAction("message_state_update_action");
		intentfilter.addAction("message_send_failure_action");
		intentfilter.addAction("message_agree_add_friend_action");
		intentfilter.addAction("friend_delete_success_remove_message");
		registerReceiver(myReceiver, intentfilter);

	}


	@Override
	public int getContentViewLayoutId()
	{
		return R.layout.chat_strange_activity_layout;
	}

	@Override
	public BaseController getUIController()
	{
		return null;
	}

	@Override
	public void initViewsAndListeners()
	{

		backImage = (ImageView) findViewById(R.id.title_back);
		backImage.setOnClickListener(this);
		
		lv_community_list = (ListView) findViewById(R.id.chat_list);
		lv_community_list.setOverScrollMode(View.OVER_SCROLL_NEVER);
		lv_community_list.setCacheColorHint(0);

		// The adapter starts with this list; later refreshes swap in a fresh list through
		// ResetListData.
		listData = reReadChatMainList();
		adapter = new ChatListAdapter(this, listData);
		adapter.setFastCallBack(new FastCallBack()
		{

			@Override
			public void callback(int eventModel, Object ob)
			{
				// Event 1 asks for a redraw; runOnUiThread lets the callback arrive from any
				// thread while the redraw runs on the main thread.
				if (eventModel == 1)
				{
					if (adapter != null)
					{
						runOnUiThread(new Runnable()
						{

							@Override
							public void run()
							{
								adapter.notifyDataSetChanged();
							}
						});
					}
				}

			}
		});
		lv_community_list.setAdapter(adapter);
		lv_community_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id)
			{
				// A long press returns false, so the list also delivers a click afterwards; the
				// flag stops that click from opening a chat.
				if (!itemClicked)
				{
					MessageBody messageInfo = adapter.getItem(position);
					if (messageInfo != null)
					{
						Bundle bundle = new Bundle();
						// The chat screen receives whether the user is currently a friend, the
						// user id, source code 3 and, if known, the cached user info.
						if (FriendList.getInstance().SearchUserInFriendList(messageInfo.userID) != null)
						{
							bundle.putBoolean("user_isfriend", true);
						}
						else
						{
							bundle.putBoolean("user_isfriend", false);
						}
						bundle.putLong("user_id", messageInfo.userID);
						bundle.putInt("chat_view_from", 3);
						if (messageInfo.baseUserInfo != null)
						{
							bundle.putSerializable("userinfo", messageInfo.baseUserInfo);
						}
						AppUtils.startForwardActivity(StrangeChatActivity.this, ChattingActivity.class, false, bundle);
					}
				}
			}
		});
		lv_community_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View view, int position, long id)
			{
				// Set before the dialog opens, so the click the list delivers after this
				// unconsumed long press is ignored.
				itemClicked = true;
				MessageBody messageBody = adapter.getItem(position);
				// Rows with no positive user id get no delete dialog.
				if (messageBody != null && messageBody.userID > 0)
				{
					showDeleteMessageDialog(messageBody, position);
				}
				return false;
			}
		});

		httpRequestAllUserInfo();
	}

	/**
	 * 显示删除弹窗
	 */
	public void showDeleteMessageDialog(final MessageBody messageBody, final int position)
	{
		// The right button deletes the row; the left button, a touch outside or any other
		// dismissal only closes the dialog.
		final CustomizeDialogs customizeDialogs = new CustomizeDialogs(this);
		customizeDialogs.setMessage(StringUtils.getResourcesString(R.string.delete_chat_message));
		customizeDialogs.setButtonText(StringUtils.getResourcesString(R.string.btn_cancle), StringUtils.getResourcesString(R.string.btn_ok));
		customizeDialogs.setCanceledOnTouchOutside(true);
		customizeDialogs.setButtonProperty(new CustomizeDialogs.IDialogsCallBack()
		{

			@Override
			public void DialogsCallBack(CustomizeDialogs.ButtonType buttonType, CustomizeDialogs thisDialogs)
			{
				switch (buttonType)
				{
					case leftButton:
						customizeDialogs.dismiss();
						break;
					case rightButton:
						customizeDialogs.dismiss();
						if (adapter != null)
						{
							// The row is removed from the adapter first, then the user's stored
							// messages, so the adapter's list is the one checked for emptiness
							// below.
							adapter.RemoveItem(position);
						}

						DB_StrangeMessage.deleteMsgList(messageBody.userID);
						listData = adapter.getListData();
						// Deleting the last row follows the same close path as onResume.
						if (listData == null || (listData != null && listData.size() == 0))
						{
							DB_Message.deleteStrangeGroupMessage();
							Intent intent = new Intent(UpdateListAction);
							intent.putExtra("update", true);
							intent.putExtra("update_type", 2);
							sendBroadcast(intent);
							finish();
							return;
						}

						// The group summary is updated, and this broadcast also reaches the local
						// receiver, which reloads the list from the database.
						DB_StrangeMessage.updateMessageListStragenGroup();
						Intent intent = new Intent(UpdateListAction);
						intent.putExtra("update", true);
						intent.putExtra("update_type", 2);
						sendBroadcast(intent);

						break;
				}
			}
		});
		customizeDialogs.setOnDismissListener(new DialogInterface.OnDismissListener()
		{

			@Override
			public void onDismiss(DialogInterface arg0)
			{
				// Runs for every way the dialog closes, including after a delete.
				itemClicked = false;

			}
		});
		customizeDialogs.show();
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.title_back:
				finish();
				break;
		}

	}

	/**
	 * 当收到信息的时候，包含信息更新的操作，
	 * 需要将列表的信息和用户的基本信息进行匹配
	 */
	public List<MessageListInfo> reReadChatMainList()
	{
		// Loads the stored rows and attaches user info to each. The first source is the cached
		// user list matched by id; rows with no match fall back to friend-list info converted with
		// FriendInfoConverBasicUserInfo. When the cache is empty, rows come back without new info,
		// and a null or empty database result is returned as is.
		List<MessageListInfo> dbListData = DB_StrangeMessage.getChatMainList();
		if (dbListData != null && dbListData.size() > 0)
		{
			List<BasicsMessageUserInfo> messageUserInfoList = AppSharedData.getMessageUserList();
			if (messageUserInfoList != null && messageUserInfoList.size() > 0)
			{
				for (int i = 0; i < dbListData.size(); i++)
				{
					MessageBody messageInfo = dbListData.get(i);
					if (messageInfo != null)
					{
						boolean isSearch = false;
						for (int j = 0; j < messageUserInfoList.size(); j++)
						{
							BasicsMessageUserInfo basicsUserInfo = messageUserInfoList.get(j);
							// The scan has no break, so if the cache holds the same id twice, the
							// later entry wins.
							if (basicsUserInfo != null && basicsUserInfo.id == messageInfo.userID)
							{
								messageInfo.baseUserInfo = basicsUserInfo;
								isSearch = true;
							}
						}

						if (!isSearch)
						{
							BasicsFriendInfo friendInfo = FriendList.getInstance().SearchUserInFriendList(messageInfo.userID);
							if (friendInfo != null)
							{
								messageInfo.baseUserInfo = BasicsFriendInfo.FriendInfoConverBasicUserInfo(friendInfo);
							}
						}
					}

				}

				return dbListData;
			}
			return dbListData;
		}

		return dbListData;
	}

	/**
	 * 查询全部的用户信息，查询用户的基础信息之后，
	 * 将头像，用户名，添加好友等，呈现在用户列表即可
	 */
	public void httpRequestAllUserInfo()
	{
		// Builds one comma-separated id string for all stored rows and requests their info in a
		// single call; rows with user ids 5, 7 and 9 give "5,7,9".
		List<MessageListInfo> dbListData = DB_StrangeMessage.getChatMainList();
		if (dbListData != null && dbListData.size() > 0)
		{
			StringBuffer userIds = new StringBuffer();
			for (int m = 0; m < dbListData.size(); m++)
			{
				MessageBody info = dbListData.get(m);
				if (info != null)
				{
					// Only the last row skips the separator, so there is no trailing comma when
					// every row is non-null.
					if (m == dbListData.size() - 1)
					{
						userIds.append(info.userID);
					}
					else
					{
						userIds.append(info.userID + ",");
					}
				}
			}

			if (userIds != null)
			{
				httpRequestRandomUserList(userIds.toString());
			}
		}

	}
	

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Null when onResume already unregistered the receiver on the empty-list path.
		if (myReceiver != null)
		{
			unregisterReceiver(myReceiver);
			myReceiver = null;
		}
	}

	/**
	 * The home key is ignored on this screen.
	 */
	@Override
	public void keyCodePressedHome()
	{

	}
	

	public class MyReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (UpdateListAction.equals(action))
			{
				Boolean isUpdate = intent.getBooleanExtra("update", false);
				if (isUpdate)
				{
					// Type 1 fetches info for the positive friend_id in the extra; type 2 reloads
					// from the database; other values do nothing.
					int updateState = intent.getIntExtra("update_type", 0);
					switch (updateState)
					{
						case 1:// 查询用户信息
							long friendID = intent.getLongExtra("friend_id", 0);
							if (friendID > 0)
							{
								httpRequestRandomUserList(String.valueOf(friendID));
							}
							break;
						case 2:// 更新UI
							listData = reReadChatMainList();
							if (adapter != null)
							{
								adapter.ResetListData(listData);
							}
							break;
					}
				}
			}
			else if ("message_receiver_action".equals(action))
			{
				Bundle bundle = intent.getBundleExtra("receiver_msg");
				if (bundle != null)
				{
					long userID = bundle.getLong("friend_id");
					// 判断列表中是否已有当前用户的信息，没有则发送网络查询
					boolean userInfoExits = checkMessageBasicUserInfoIsNull(userID);
					if (userID > 0)
					{
						listData = reReadChatMainList();
						if (adapter != null)
						{
							adapter.ResetListData(listData);
						}
						// Marks stranger messages as read and sends message_state_update_action,
						// which this receiver also handles, so one incoming message reloads the
						// list twice.
						AppSharedData.updateStrangeReadState(true);
						sendBroadcast(new Intent("message_state_update_action"));
						if (!userInfoExits)
						{
							httpRequestRandomUserList(String.valueOf(userID));
						}

					}
				}
			}
			else if ("message_state_update_action".equals(action))
			{
				// The remaining actions each reload rows and user info from scratch and hand the
				// new list to the adapter.
				listData = reReadChatMainList();
				if (adapter != null)
				{
					adapter.ResetListData(listData);
				}
			}
			else if ("message_send_failure_action".equals(action))
			{
				listData = reReadChatMainList();
				if (adapter != null)
				{
					adapter.ResetListData(listData);
				}
			}
			else if ("message_agree_add_friend_action".equals(action))
			{
				listData = reReadChatMainList();
				if (adapter != null)
				{
					adapter.ResetListData(listData);
				}
			}
			else if ("friend_delete_success_remove_message".equals(action))
			{
				listData = reReadChatMainList();
				if (adapter != null)
				{
					adapter.ResetListData(listData);
				}
			}
		}
	}

	/**
	 * 获取指定的用户信息，查询基础用户信息
	 * @param userIds id(1,2,3,4)用逗号隔开
	 */
	public void httpRequestRandomUserList(final String userIds)
	{
		// The request and parsing run off the main thread; both outcomes are posted to mHandler so
		// list changes happen on the thread that created it.
		AppContext.getInstance().getGlobalThreadPools().execute(new Runnable()
		{

			@Override
			public void run()
			{
				String requestResult = AccountApi.getInstance().getMessageUserInfoExtend(userIds);
				ResponseParse.getInstance().parseJsonData(requestResult, JsonMessageUserRequestInfoBean.class, new ResponseListener()
				{

					@Override
					public void requestSuccess(Object result)
					{
						Message msg = new Message();
						msg.what = GET_USERINFO_LIST_SUCCESS;
						msg.obj = result;
						mHandler.sendMessage(msg);
					}

					@Override
					public void requestFailure(int errorCode, String failureStr)
					{
						Message msg = new Message();
						msg.what = GET_USERINFO_LIST_FAILURE;
						msg.obj = failureStr;
						mHandler.sendMessage(msg);
					}
				});
			}
		});
	}

	/**
	 * Created without an explicit looper, it binds to the thread that builds the activity, the
	 * main thread, where adapter updates are allowed.
	 */
	private Handler mHandler = new Handler()
	{

		@Override
		public void handleMessage(android.os.Message msg)
		{
			switch (msg.what)
			{
				case GET_USERINFO_LIST_SUCCESS:
				{
					if (msg.obj != null)
					{
						JsonMessageUserRequestInfoBean jsonUserRequestInfoBean = (JsonMessageUserRequestInfoBean) msg.obj;
						if (jsonUserRequestInfoBean != null && jsonUserRequestInfoBean.data != null)
						{
							List<BasicsMessageUserInfo> userList = jsonUserRequestInfoBean.data.users;
							if (userList != null && userList.size() > 0)
							{
								// A single returned user goes through addUserInfoToMessageUserList
								// and a larger result through saveMessageUserList; the reload then
								// matches rows against the updated cache.
								if (userList.size() == 1)
								{
									BasicsMessageUserInfo itemInfo = userList.get(0);
									if (itemInfo != null)
									{
										AppSharedData.addUserInfoToMessageUserList(userList.get(0));
									}

								}
								else
								{
									AppSharedData.saveMessageUserList(userList);
								}
								listData = reReadChatMainList();
								if (adapter != null)
								{
									adapter.ResetListData(listData);
								}
							}
						}

					}
				}
					break;

				case GET_USERINFO_LIST_FAILURE:
				{
					// Even on failure the list is reloaded, so rows can still get friend-list
					// info.
					listData = reReadChatMainList();
					if (adapter != null)
					{
						adapter.ResetListData(listData);
					}
				}
					break;
			}
		};
	};

	/**
	 * 根据所查询的用户信息数据进行匹配，
	 * 列表中该用户的用户信息不为空时返回true，
	 * 则不触发网络请求
	 */
	public boolean checkMessageBasicUserInfoIsNull(long checkUserID)
	{
		// Returns true when any row in the current listData has this user id and non-null
		// baseUserInfo; a null or empty list gives false, which makes the caller start a network
		// lookup.
		boolean userInfoExits = false;
		if (listData != null && listData.size() > 0)
		{
			for (MessageBody msgBody : listData)
			{
				if (msgBody != null && msgBody.userID == checkUserID && msgBody.baseUserInfo != null)
				{
					userInfoExits = true;
				}
			}
			return userInfoExits;
		}
		else
		{
			return userInfoExits;
		}
	}

}
