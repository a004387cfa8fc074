/*
 * Shows the chat conversation list. It loads conversation rows from the local message database,
 * attaches user info to each row from the shared cache or the friend list, and switches between
 * the list and an empty or failure placeholder. A worker-thread request fetches user info for the
 * listed users, and mHandler brings the reply back to the UI thread to update the cache and
 * rebuild the list. A receiver registered in initViewsUIController and unregistered in onDestroy
 * re-reads the list when messages, friends or send states change. Tapping a row opens the stranger
 * group or a one-to-one chat, and a long press offers to delete the conversation, with itemClicked
 * blocking taps while that dialog is open.
 */
package com.prirabex.voicegames.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralbevio.sd.R;
import com.prirabex.voicegames.AppContext;
import com.prirabex.voicegames.base.BaseActivity;
import com.prirabex.voicegames.base.BaseController;
import com.prirabex.voicegames.common.AppUtils;
import com.prirabex.voicegames.common.StringUtils;
import com.prirabex.voicegames.db.DB_Message;
import com.prirabex.voicegames.event.FastCallBack;
import com.prirabex.voicegames.init.AppSharedData;
import com.prirabex.voicegames.init.FriendList;
import com.prirabex.voicegames.model.json.BasicsFriendInfo;
import com.prirabex.voicegames.model.json.JsonMessageUserRequestInfoBean;
import com.prirabex.voicegames.model.json.JsonMessageUserRequestInfoBean.BasicsMessageUserInfo;
import com.prirabex.voicegames.net.ResponseListener;
import com.prirabex.voicegames.net.ResponseParse;
import com.prirabex.voicegames.ui.activity.chat.ChattingActivity;
import com.prirabex.voicegames.ui.activity.chat.MessageBody;
import com.prirabex.voicegames.ui.activity.chat.MessageListInfo;
import com.prirabex.voicegames.ui.activity.chat.StrangeChatActivity;
import com.prirabex.voicegames.ui.adapter.ChatListAdapter;
import com.prirabex.voicegames.ui.dialog.CustomizeDialogs;
import com.prirabex.voicegames.webapi.AccountApi;

import java.util.List;

/**
 * <p>
 * Description: 朋友聊天主页面
 * </p>
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Created and registered in initViewsUIController; onDestroy sets it back to null after
	 * unregistering so the unregister happens only once.
	 */
	private MyReceiver myReceiver;
	/**
	 * Broadcasts with this action are read in MyReceiver through the "update" and "update_type"
	 * extras, which pick between fetching one user's info and reloading the list.
	 */
	public final static String UpdateListAction = "com.prirabex.voicegames.ui.activity.ChatActivity";
	/**
	 * Values for Message.what that the worker thread posts to mHandler.
	 */
	public static final int GET_USERINFO_LIST_SUCCESS = 1;
	public static final int GET_USERINFO_LIST_FAILURE = 2;
	
	// 声明控件对象
	private ListView lv_community_list;
	private ChatListAdapter adapter; // 声明主列表适配器
	/**
	 * showEmptyView reads this field, so every reload assigns it as well as passing the new list
	 * to the adapter.
	 */
	private List<MessageListInfo> listData = null; // 声明主列表数据对象
	private LinearLayout emptyLoadingLayout,emptyLinearLayout, emptyFilureLayout; 
	private ProgressBar loadProgress; 
	private TextView errorText; // 错误提示对象
	private TextView tipText; // 提示对象 
	
	 /**
	  * A long press sets itemClicked, so clearing it here lets taps work again after returning
	  * from another screen.
	  */
	 @Override  
	 public void onResume() {
		// 恢复列表项可点击状态
		itemClicked = false;				
		super.onResume();
	 }
	
	@Override
	public int getContentViewLayoutId() {
		return R.layout.tab_chat_layout;
	}

    @Override
    public void initViewsUIController() {
        // Every action added below is handled by MyReceiver.onReceive.
        myReceiver = new MyReceiver();
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(UpdateListAction);
        //接收消息
        myIntentFilter.addAction("message_receiver_action");
        //消息状态更新
        myIntentFilter.addAction("message_state_update_action");
        //发送未成功，更新界面
        myIntentFilter.addAction("message_send_failure_action");
        //同意加为好友，增加对方到列表
        myIntentFilter.addAction("message_agree_add_friend_action");
        //删除好友
        myIntentFilter.addAction("friend_delete_success_remove_message");
        registerReceiver(myReceiver, myIntentFilter);
    }

    @Override
    public BaseController getUIController() {
        // No controller is used; the screen works only through the activity's own methods.
        return null;
    }

	/**
	 * onItemClick does nothing while this is true; it is set by a long press and cleared when the
	 * delete dialog is dismissed or the activity resumes.
	 */
	private boolean itemClicked = false;// 防止频繁点击标识
	/**
	 * clickEmptyView reloads only while this is false.
	 */
	public boolean isClick = false;// 防止重复点击标识

	@Override
	public void initViewsAndListeners() {
		// 初始化错误状态空白页面控件
		emptyLinearLayout = (LinearLayout) findViewById(R.id.list_empty);
		emptyFilureLayout = (LinearLayout) findViewById(R.id.load_failure_layout);
		emptyLoadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
		loadProgress = (ProgressBar) findViewById(R.id.loading_icon);	
		errorText = (TextView) findViewById(R.id.error_text);
		tipText = (TextView) findViewById(R.id.tip_text);	
		// Only the error text is used in the placeholder, so the tip text is hidden from the
		// start.
		tipText.setVisibility(View.GONE);	
		
		errorText.setText("当前没有消息");
		
		Drawable drawable=getResources().getDrawable(R.drawable.empty_load_state);		
		loadProgress.setIndeterminateDrawable(drawable);
		// 为空白页面添加点击监听器
		emptyLinearLayout.setOnClickListener(this);
		
		// 获取滑动列表控件对象
		lv_community_list = (ListView) findViewById(R.id.chat_list);
        lv_community_list.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
        
		lv_community_list.setCacheColorHint(Color.TRANSPARENT);
		
		// Local rows are shown at once; httpRequestAllUserInfo at the end of this method refreshes
		// their user info later.
		listData = reReadChatMainList();		
		adapter = new ChatListAdapter(this, listData);
		// Event 1 from the adapter causes a redraw, posted through runOnUiThread so it runs on the
		// UI thread whichever thread the adapter calls back on.
		adapter.setFastCallBack(new FastCallBack() {
			
			@Override
			public void callback(int eventModel, Object ob) {			
				if (eventModel == 1) {
					if (adapter != null) {
							runOnUiThread(new Runnable() {										
							public void run() {
								adapter.notifyDataSetChanged();	
							}							
						});
					}
				}
			}
		});
		
		lv_community_list.setAdapter(adapter);
		// Chooses between the list and the placeholder for the initial rows.
		showEmptyView();
			
		lv_community_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long id) {
				if (!itemClicked) {
					MessageBody messageInfo = adapter.getItem(position);
					if (messageInfo != null) {
						// The read state is updated before notifyDataSetChanged so the group row
						// is redrawn as read before the stranger screen opens.
						if (messageInfo.msg_id == 10010){
							//陌生人消息分组
							AppSharedData.updateStrangeReadState(true);
							adapter.notifyDataSetChanged();
							AppUtils.startForwardActivity(ChatActivity.this,
									StrangeChatActivity.class, false);
						}else {
							Bundle bundle = new Bundle();
							// 标记对方是否为好友
							if (FriendList.getInstance().SearchUserInFriendList(
									messageInfo.userID) != null) {
								bundle.putBoolean("user_isfriend", true);
							} else {
								bundle.putBoolean("user_isfriend", false);
							}
							bundle.putLong("user_id", messageInfo.userID);
							bundle.putInt("chat_view_from", 3);
							// baseUserInfo is only set when reReadChatMainList found the user in
							// the cache or the friend list, so the extra can be absent.
							if (messageInfo.baseUserInfo != null) {
								bundle.putSerializable("userinfo",
										messageInfo.baseUserInfo);
							}
	
							AppUtils.startForwardActivity(ChatActivity.this,
									ChattingActivity.class, false, bundle);
							
						}
						
					}
				}
			}
		});
		
		lv_community_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View view,
					int position, long id) {
				// Because this method returns false, the list still delivers an item click when
				// the finger lifts; setting the flag first makes onItemClick ignore that click.
				itemClicked = true;
				// 用户ID为0时不弹出删除对话框
				MessageBody messageBody = adapter.getItem(position);
				// Rows whose userID is zero or below get no dialog, so the flag stays set until
				// the next onResume.
				if (messageBody != null && messageBody.userID > 0){
					showDeleteMessageDialog(messageBody,position);	
				}
				return false;
			}
		});
		
		httpRequestAllUserInfo();
	}
	
	/**
	 * 询问是否删除这个消息通道
	 * @param messageBody
	 * @param position
	 */
	public void showDeleteMessageDialog(final MessageBody messageBody,final int position) {
		// The dialog is built on getParent(), the activity this screen is embedded in.
		final CustomizeDialogs customizeDialogs=new CustomizeDialogs(getParent());
		customizeDialogs.setMessage(StringUtils.getResourcesString(R.string.delete_chat_message));
		customizeDialogs.setButtonText(StringUtils.getResourcesString(R.string.btn_cancle),StringUtils.getResourcesString(R.string.btn_ok));
		customizeDialogs.setCanceledOnTouchOutside(true);	
		customizeDialogs.setButtonProperty(new CustomizeDialogs.IDialogsCallBack() {					
			@Override
			public void DialogsCallBack(CustomizeDialogs.ButtonType buttonType, CustomizeDialogs thisDialogs) {					
				// The left button only closes the dialog; the right button confirms the deletion.
				switch (buttonType) {
				case leftButton:
					customizeDialogs.dismiss();
					break;
				case rightButton:
					customizeDialogs.dismiss();
					if (adapter != null) {
						// listData is taken from the adapter so that showEmptyView at the end
						// checks the rows the adapter holds after the removal.
						listData = adapter.getListData();												
						adapter.RemoveItem(position);						
					}
					// The stranger group entry removes the whole stranger group from the database;
					// any other row removes only that user's messages.
					if (messageBody.msg_id==10010){
						DB_Message.deleteStrangeGroupMessage();
					}else {
						DB_Message.deleteMsgList(messageBody.userID);
					}
					
					showEmptyView();									
					break;
				default:
					break;
				}				
			}
		});
		// Runs on every close, including cancel, confirm and a touch outside, so taps are always
		// unblocked once the dialog is gone.
		customizeDialogs.setOnDismissListener(new DialogInterface.OnDismissListener() {				
			@Override
			public void onDismiss(DialogInterface arg0) {					
				itemClicked = false;
			}
		});
		customizeDialogs.show();
	}
	

	@Override
	public void onClick(View view) {
		// Only the empty placeholder is registered with this listener.
		switch (view.getId()) {
		case R.id.list_empty: // 点击空白区域
			clickEmptyView();
			break;
		}
	}
	
	/**
	 * 获取用户交互聊天列表
	 */
	public List<MessageListInfo> reReadChatMainList(){
		// For each row, scans the cached user list for a matching id; because the scan does not
		// stop at a match, a later cached entry with the same id wins. If there is no match, the
		// friend list is tried and its entry converted. Example: cache holds ids 5 and 7, and a
		// row for 9 who is a friend gets the converted friend info. When the cache is null or
		// empty, rows come back with no info, even for friends. The same list object from the
		// database is returned in every branch, including null.
		List<MessageListInfo> dbListData = DB_Message.getChatMainList();
		if (dbListData != null && dbListData.size()>0){
			List<BasicsMessageUserInfo> messageUserInfoList =  AppSharedData.getMessageUserList();
			if (messageUserInfoList!=null&&messageUserInfoList.size()>0){
				for (int i= 0;i<dbListData.size();i++){
					MessageBody messageInfo = dbListData.get(i);					
					if (messageInfo != null) {
						boolean isSearch = false;
						for (int j=0 ;j < messageUserInfoList.size();j++){
							BasicsMessageUserInfo basicsUserInfo = messageUserInfoList.get(j);
							if ((basicsUserInfo != null) && (basicsUserInfo.id == messageInfo.userID)) {
								messageInfo.baseUserInfo = basicsUserInfo;
								isSearch = true;
							} 
						}
						if (!isSearch){
							BasicsFriendInfo friendInfo = FriendList.getInstance().SearchUserInFriendList(messageInfo.userID);
							if (friendInfo != null){
								messageInfo.baseUserInfo = BasicsFriendInfo.FriendInfoConverBasicUserInfo(friendInfo);
							}
						}
					}
				}
			
				return dbListData;
			}else {
				return dbListData;
			}			
		}else {
			return dbListData;
		}
		
	}
	
	/**
	 * 拉取列表人的用户信息
	 */
	public void httpRequestAllUserInfo(){
		// Reads the rows again and joins their user ids with commas, for example rows for 4, 9 and
		// 12 give "4,9,12"; no request is made when there are no rows.
		List<MessageListInfo> dbListData = DB_Message.getChatMainList();							
		if (dbListData != null && dbListData.size()>0){
			StringBuffer userIds = new StringBuffer();
			for (int m = 0;m<dbListData.size();m++){
				MessageBody info = dbListData.get(m);
                if ( info != null){
                	if (m == (dbListData.size() - 1)){
                		userIds.append(info.userID);
                	}else {
                		userIds.append(info.userID + ",");
                	}
                	
                }
			}
			
			if (userIds != null){
				httpRequestRandomUserList(userIds.toString());
			}
			
		}	
	}
	
	/**
	 * 点击空白页面触发加载
	 */
	public void clickEmptyView() {
		if (!isClick) {
			// Shows the loading layout before the reload; showEmptyView then hides it again if the
			// list is still empty.
			emptyFilureLayout.setVisibility(View.GONE);
			emptyLinearLayout.setVisibility(View.VISIBLE);			
			emptyLoadingLayout.setVisibility(View.VISIBLE);
            listData = reReadChatMainList();
            if (adapter != null){
            	adapter.ResetListData(listData);
            }
			showEmptyView();

		}
	}

	/**
	 * 控制空白页面的显示方式
	 */
	public void showEmptyView() {
		// 列表没有数据时只显示标题栏和空白页面
		if (listData != null && listData.size() > 0) {
			// With rows to show, the placeholder is hidden and the list shown.
			emptyLinearLayout.setVisibility(View.GONE);
			lv_community_list.setVisibility(View.VISIBLE);
		} else {
			
			// With no rows, the failure layout is shown and loading hidden, so an empty list
			// always displays the failure view with the "no messages" text.
			lv_community_list.setVisibility(View.GONE);
			emptyLinearLayout.setVisibility(View.VISIBLE);
			lv_community_list.setVisibility(View.GONE);
			emptyFilureLayout.setVisibility(View.VISIBLE);
			
			emptyLoadingLayout.setVisibility(View.GONE);
		}
		
	}	
	
	/**
	 * The null check keeps a second call from unregistering a receiver that is already gone.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if (myReceiver != null){
			this.unregisterReceiver(myReceiver);
			myReceiver = null;
		}
	}
	
	//进行HttpRequest处理 
	private Handler mHandler = new Handler() {
		// The Handler is created with the activity on the main thread, so this code runs on the UI
		// thread even though messages are sent from the worker thread.
		public void handleMessage(Message msg) {			
			switch (msg.what) {			
			case GET_USERINFO_LIST_SUCCESS:
				if (msg.obj != null) {			
					JsonMessageUserRequestInfoBean jsonUserRequestInfoBean = (JsonMessageUserRequestInfoBean)msg.obj;
					if (jsonUserRequestInfoBean != null && jsonUserRequestInfoBean.data != null){
						List<BasicsMessageUserInfo> userList = jsonUserRequestInfoBean.data.users;
	                    if (userList != null && userList.size() > 0){
	                    	// A one-user reply, as from the per-user requests, is added to the
	                    	// cache; a larger reply goes through saveMessageUserList.
	                    	if (userList.size() == 1){
	                    		BasicsMessageUserInfo itemInfo = userList.get(0);
	                    		if (itemInfo != null){
	                    			AppSharedData.addUserInfoToMessageUserList(userList.get(0));
	                    		}
	                    	}else {
	                    		AppSharedData.saveMessageUserList(userList);
	                    	}
	                    	// Rebuilds the rows so reReadChatMainList attaches the info just
	                    	// stored.
	                    	listData = reReadChatMainList();
	                    	if (adapter != null){
	                    		adapter.ResetListData(listData);
	                    		showEmptyView();
	    					}	
	                    }
					}					
				}
				break;
			// On failure the local rows are still reloaded, so the list appears even without
			// fetched user info.
			case GET_USERINFO_LIST_FAILURE:
				listData = reReadChatMainList();
				if (adapter != null){
            		adapter.ResetListData(listData);
            		showEmptyView();
				}
				break;				
				
			default:
			}
		}
	};
	
	// 拉取指定用户的信息
	public void httpRequestRandomUserList(final String userIds) {
		// getMessageUserInfoExtend returns the response as a String once it completes, so it runs
		// on the global thread pool and not on the UI thread.
		AppContext
				.getInstance()
				.getGlobalThreadPools()
				.execute(
						new Runnable() {
							@Override
							public void run() {
								String requestResult = AccountApi.getInstance()
										.getMessageUserInfoExtend(userIds);

								ResponseParse
										.getInstance()
										.parseJsonData(
												requestResult,
												JsonMessageUserRequestInfoBean.class,
												new ResponseListener() {
													@Override
													public void requestSuccess(
															Object result) {
																										
														// Results go through mHandler so that list and view
														// updates happen on the UI thread.
														Message msg = new Message();
														msg.what = GET_USERINFO_LIST_SUCCESS;
														msg.obj = result;
														mHandler.sendMessage(msg);
													}

													@Override
													public void requestFailure(
															int errorCode,
															String failureStr) {
														Message msg = new Message();
														msg.what = GET_USERINFO_LIST_FAILURE;
														// The failure text is attached, but the failure
														// branch of mHandler does not read it.
														msg.obj = failureStr;
														mHandler.sendMessage(msg);

													}
												});

							}
						});
	}

	/**
	 * 检测消息通道是否存在用户的基本信息
	 * @param checkUserID
	 * @return
	 */
	public boolean checkMessageBasicUserInfoIsNull(long checkUserID){
		// Returns true when a row for checkUserID already has baseUserInfo, and false when it
		// lacks info or no such row exists.
		boolean userInfoExits = false;
		if (listData != null && listData.size() > 0){
			for (MessageBody msgBody : listData){
				if (msgBody != null && msgBody.userID == checkUserID){
					 if (msgBody.baseUserInfo != null){
						 userInfoExits = true;
					 }
				}
			}
		}
		return userInfoExits;
		
	}
	
	/**
	 * Pressing Home needs no handling on this screen.
	 */
	@Override
	public void keyCodePressedHome() {
	}
    
    /**
     * 广播接收器
     */
    public class MyReceiver extends BroadcastReceiver { 
        @Override 
        public void onReceive(Context context, Intent intent) { 
            String action = intent.getAction(); 
            
            // With update set, type 1 fetches info for friend_id when it is above zero, type 2
            // reloads from the database, and other types are ignored.
            if (UpdateListAction.equals(action)){
            	Boolean isUpdate = intent.getBooleanExtra("update", false);
            	if (isUpdate){
            		int updateState = intent.getIntExtra("update_type", 0);
            		switch (updateState) {
					case 1 :
						long friendID = intent.getLongExtra("friend_id", 0);
						if (friendID > 0){
							httpRequestRandomUserList(String.valueOf(friendID));
						}
						break;
					case 2 :
	            		listData = reReadChatMainList();
	            		if (adapter != null){
	                		adapter.ResetListData(listData);
						}	
	            		showEmptyView();
	            		break;
					default:
						break;
					}
            		
            	}            	
            }else if("message_receiver_action".equals(action)){
            	Bundle bundle = intent.getBundleExtra("receiver_msg");
            	if (bundle != null){
            		long userID = bundle.getLong("friend_id");
            		// Checked against the list before the reload below, so a user whose row
            		// already had info does not trigger another request.
            		boolean userInfoExits = checkMessageBasicUserInfoIsNull(userID);
            		if (userID > 0){
            			listData = reReadChatMainList();
                		if (adapter != null){
                    		adapter.ResetListData(listData);
    					}	
                		showEmptyView();
                		// This receiver also handles message_state_update_action, so the list is
                		// read once more when that broadcast arrives.
                		sendBroadcast(new Intent("message_state_update_action"));//更新界面
                		if (!userInfoExits){
                			httpRequestRandomUserList(String.valueOf(userID));
                		}
                		
            		}
            	}            	
            }else if("message_state_update_action".equals(action)){
            	// The state update, send failure, friend added and friend deleted actions all
            	// reload the rows from the database and refresh the placeholder.
            	listData = reReadChatMainList();
        		if (adapter != null){
            		adapter.ResetListData(listData);
				}	
        		showEmptyView();
            }else if ("message_send_failure_action".equals(action)){
            	listData = reReadChatMainList();
        		if (adapter != null){
            		adapter.ResetListData(listData);
				}	
        		showEmptyView();
            }else if ("message_agree_add_friend_action".equals(action)){
            	listData = reReadChatMainList();
        		if (adapter != null){
            		adapter.ResetListData(listData);
				}	
        		showEmptyView();
            }else if ("friend_delete_success_remove_message".equals(action)){
            	listData = reReadChatMainList();
        		if (adapter != null){
            		adapter.ResetListData(listData);
				}	
        		showEmptyView();
            }        
        }
    }
	
	
}
