/*
 * Shows the signed-in user's friend list inside the friend tab of ContactChatTabActivity and keeps
 * it current from broadcasts. The list starts from the in-memory FriendList, or from the friends
 * database when that is empty. Each resume sends online queries through ImSession, and the
 * "onlinequery" replies rebuild the list with online friends first. Long-pressing a row offers to
 * delete that friend: the request runs on a pool thread, and mHandler applies the result on the
 * main thread to memory, the database and stored messages. Other broadcasts change a friend's
 * memo, mood text, sign state or whole entry in place.
 */
package com.prirabex.voicegames.ui.activity;

import android.annotation.SuppressLint;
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
import android.widget.LinearLayout;

import com.ralbevio.sd.R;
import com.prirabex.voicegames.AppContext;
import com.prirabex.voicegames.base.BaseActivity;
import com.prirabex.voicegames.base.BaseController;
import com.prirabex.voicegames.common.AppUtils;
import com.prirabex.voicegames.common.StringUtils;
import com.prirabex.voicegames.db.DB_Message;
import com.prirabex.voicegames.db.DB_MyFriends;
import com.prirabex.voicegames.db.DB_StrangeMessage;
import com.prirabex.voicegames.init.AppSharedData;
import com.prirabex.voicegames.init.FriendList;
import com.prirabex.voicegames.init.LoginUserSession;
import com.prirabex.voicegames.model.json.BasicsFriendInfo;
import com.prirabex.voicegames.model.json.JsonBasicsBean;
import com.prirabex.voicegames.net.ResponseListener;
import com.prirabex.voicegames.net.ResponseParse;
import com.prirabex.voicegames.service.SendBroadCastToServiceUtils;
import com.prirabex.voicegames.ui.activity.friend.LookFriendInfoActivity;
import com.prirabex.voicegames.ui.adapter.FriendListAdapter;
import com.prirabex.voicegames.ui.dialog.CustomizeDialogs;
import com.prirabex.voicegames.ui.view.refresh.XListView;
import com.prirabex.voicegames.voip.ImSession;
import com.prirabex.voicegames.webapi.FriendApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * ====================通迅录====================
 * 
 */

@SuppressLint("NewApi")
public class ContactActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {


	/**
	 * Shown instead of the list whenever friendListData is null or empty; updateListDataEmptyUI
	 * switches between the two.
	 */
	private LinearLayout empty_Layout;
	
	/**
	 * 好友列表
	 */
	private XListView friendListView;
	
	/**
	 * The adapter and friendListData start as the same list; the online-query receiver later swaps
	 * in a new list and hands it to the adapter through ResetListData.
	 */
	private FriendListAdapter adapter = null;
	private List<BasicsFriendInfo> friendListData = null;
	// Friend ids reported online by every reply of the current query round.
	private Set<Long> onlineFriendIds = new HashSet<Long>();
	
	
	private MyReceiver myReceiver;
	private IntentFilter intentFilter;
	
	/**
	 * Set by a long press so that the click delivered after it does not also open the friend page;
	 * cleared when the delete dialog closes and on every resume.
	 */
	private boolean itemClicked = false;
	/**
	 * Broadcast actions handled by MyReceiver, registered in initViewsUIController.
	 */
	public static final String Update_User_Info_Action = "friendfragment.friendInfo.update";
	public static final String FRIEND_LIST_UPDATE = "friendfragment.friendlist.update";
	
	public static final String FRIEND_UPDATE_TYPE = "type";
	public static final String FRIEND_ID_KEY = "friend_id";
	
	
	/**
	 * Values of the FRIEND_UPDATE_TYPE extra carried by a FRIEND_LIST_UPDATE broadcast.
	 */
	public static final int FRIEND_ADD = 1;
	public static final int FRIEND_DELETE = 2;
	public static final int FRIEND_LIST_NOTIFY = 3;
	public static final int FRIEND_SIGN_STATE = 4;
	
	/**
	 * Message.what codes for mHandler only, so sharing the values 3 and 4 with the update types
	 * above causes no clash.
	 */
	public static final int DELETE_FRIEND_SUCCESS = 3;
	public static final int DELETE_FRIEND_FAILURE = 4;

	@Override
	public int getContentViewLayoutId() {
		return R.layout.tab_friend_layout;
	}
	@Override
	public void onResume() {
		itemClicked = false;
		// Re-queries online state on each return to this tab, so the online markers and ordering
		// are refreshed.
		queryFriendOnline(friendListData);
		updateListDataEmptyUI();
		super.onResume();
	}

	@Override
	public void initViewsUIController() {
		myReceiver = new MyReceiver();
		intentFilter = new IntentFilter();
		intentFilter.addAction(ContactActivity.Update_User_Info_Action);
		intentFilter.addAction(ContactActivity.FRIEND_LIST_UPDATE);
		// Carries the replies to ImSession.OnlineQuery, with online ids in the "friends" extra.
		intentFilter.addAction("onlinequery");
		// Stays registered until onDestroy unregisters it.
		registerReceiver(myReceiver, intentFilter);
	}

	@Override
	public BaseController getUIController() {
		return null;
	}
	@Override
	public void initViewsAndListeners() {
		empty_Layout = (LinearLayout) findViewById(R.id.friend_list_empty);
		friendListView = (XListView) findViewById(R.id.show_friend_list);
		friendListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		
		
		// The same refresh time is restored in onLoad after each pull-to-refresh.
		friendListView.setRefreshTime(AppSharedData.getRefreshTimeByType(2));
		friendListView.setPullLoadEnable(true);
		friendListView.setXListViewListener(this);
		
		
		friendListData = FriendList.getInstance().getFriendList();
		
		// Falls back to the database when the in-memory list is null or empty.
		if(friendListData == null || (friendListData != null && friendListData.size() == 0)){
			friendListData = DB_MyFriends.getDB_FriendList(LoginUserSession.getInstance().getUsserId());
		}
		
		// Keeps the list non-null so the adapter and queryFriendOnline, which call size() on it,
		// can iterate it.
		if(friendListData == null){
			friendListData = new ArrayList<BasicsFriendInfo>();
		}
		
		adapter = new FriendListAdapter(this, friendListData);
		friendListView.setAdapter(adapter);
		friendListView.delectFooter();
		
		updateListDataEmptyUI();
		
		
		friendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
            @Override  
            public void onItemClick(AdapterView<?> parent, final View view,  
                    int position, long id) {  
            	if(!itemClicked){
					// The list's header row takes position 0, so position 1 maps to adapter item
					// 0.
					BasicsFriendInfo clickItem = adapter.getItem(position - 1);
					if(clickItem != null && clickItem.friendId > 0){
						Bundle bundle = new Bundle();
						bundle.putLong(FRIEND_ID_KEY, clickItem.friendId);
						AppUtils.startForwardActivity(ContactActivity.this,LookFriendInfoActivity.class, false, bundle);
					}
				}
            }  
        });  
		friendListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
				itemClicked = true;
				BasicsFriendInfo clickItem = adapter.getItem(position-1);
				if(clickItem != null && clickItem.friendId > 0){
					showDeleteFriendDialog(clickItem.friendId, clickItem.nick);
				}
				// Returning false lets the normal click fire as well; itemClicked is what stops it
				// from opening the friend page.
				return false;
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		
		default:
			break;
		}
	}
	
	/**
	 * Builds the dialog on getParent(), the hosting tab activity. The left button only closes it;
	 * the right button shows progress and starts the delete request. Any dismissal clears
	 * itemClicked.
	 */
	public void showDeleteFriendDialog(final long friendID, String friendNickname){
		final CustomizeDialogs customizeDialogs = new CustomizeDialogs(getParent());
		customizeDialogs.setMessage(StringUtils.getResourcesString(R.string.delete_friend_message));
		customizeDialogs.setButtonText(StringUtils.getResourcesString(R.string.btn_cancle), StringUtils.getResourcesString(R.string.btn_ok));
		customizeDialogs.setCanceledOnTouchOutside(true);
		customizeDialogs.setButtonProperty(new CustomizeDialogs.IDialogsCallBack(){
			@Override
			public void DialogsCallBack(CustomizeDialogs.ButtonType buttonType, CustomizeDialogs thisDialogs) {
				switch(buttonType){
					case leftButton:
						customizeDialogs.dismiss();
						break;
					case rightButton:
						customizeDialogs.dismiss();
						showProgressDialog("正在解除好友关系...", true, getParent());
						httpRequestDeleteFriend(friendID);
				}
			}
		});
		customizeDialogs.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				itemClicked = false;
			}
		});
		customizeDialogs.show();
	}
	
	public void updateListDataEmptyUI(){
		if(friendListData != null && friendListData.size() > 0){
			empty_Layout.setVisibility(View.GONE);
			friendListView.setVisibility(View.VISIBLE);
		}else{
			empty_Layout.setVisibility(View.VISIBLE);
			friendListView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Created while the activity is built on the main thread, so messages posted from the pool
	 * thread are handled there and can touch views.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case DELETE_FRIEND_SUCCESS://删除个人好友成功
				cancelProgressDialog();
				// Success messages carry the deleted friend's id as a Long; failure messages carry
				// an error string, which is not displayed.
				if(msg.obj != null){
					long friendID = (Long) msg.obj;
					if(friendID > 0){
						showToast("删除成功");
						// Removes the friend from the shared in-memory list, the database and this
						// screen's list, in that order.
						FriendList.getInstance().DeleteFriendInFriendList(friendID);
						DB_MyFriends.deleteFriendBy(friendID);
						deleteFriendBy(friendID);
						
						AppSharedData.deleteMessageIDList(friendID);
						
						// Clears chat history from the regular message store if it holds any;
						// otherwise from the stranger store, whose group list is then refreshed.
						if(DB_Message.getMessageCount(friendID) > 0){
							DB_Message.deleteMsgList(friendID);
						}else if(DB_StrangeMessage.getMessageCount(friendID)>0){
							DB_StrangeMessage.deleteMsgList(friendID);
							DB_StrangeMessage.updateMessageListStragenGroup();
						}
						// Tells other screens to drop their conversation with this friend.
						Intent intent = new Intent("friend_delete_success_remove_message");
						intent.putExtra(FRIEND_ID_KEY, friendID);
						sendBroadcast(intent);
					}
				}
				break;
			case DELETE_FRIEND_FAILURE://删除个人好友失败
				cancelProgressDialog();
				showToast("删除失败");
				break;
			
			}
		};
	};
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The null check stops a second unregister if onDestroy is reached twice.
		if(myReceiver != null){
			unregisterReceiver(myReceiver);
			myReceiver = null;
		}
	}
	
	/**
	 * Runs the network call off the main thread; both outcomes come back through mHandler.
	 */
	public void httpRequestDeleteFriend(final long userID){
		AppContext.getInstance().getGlobalThreadPools().execute(new Runnable() {
			@Override
			public void run() {
				String requestResult = FriendApi.getInstance().deleteFriend(userID);
				ResponseParse.getInstance().parseJsonData(requestResult, JsonBasicsBean.class, new ResponseListener() {
					@Override
					public void requestSuccess(Object object) {
						
						Message msg = new Message();
						msg.what = DELETE_FRIEND_SUCCESS;
						msg.obj = userID;
						mHandler.sendMessage(msg);
					}
					@Override
					public void requestFailure(int errorCode, String failureStr) {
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
	 * Linear search that removes only the first entry with this id. Removing inside the loop is
	 * safe because the loop breaks straight after.
	 */
	public void deleteFriendBy(long _friendID){
		
		if(friendListData != null && friendListData.size() > 0){
			for(int i=0; i<friendListData.size(); i++){
				BasicsFriendInfo item = friendListData.get(i);
				if(item != null && item.friendId == _friendID){
					friendListData.remove(item);
					updateListDataEmptyUI();
					
					if(adapter != null){
						adapter.notifyDataSetChanged();
					}
					
					break;
				}
			}
		}
	}
	
	
	public void updateFriendSignState(long _friendID){
		
		if(friendListData != null && friendListData.size() > 0){
			for(int i=0; i<friendListData.size(); i++){
				BasicsFriendInfo item = friendListData.get(i);
				if(item != null && item.friendId == _friendID){
					
					item.signIsRead = 1;
					
					if(adapter != null){
						adapter.notifyDataSetChanged();
					}
					
					break;
				}
			}
		}
	}
	
	
	public void updateFriendMemoBy(String _memo, long _friendID){
		
		if(friendListData != null && friendListData.size() > 0){
			for(int i=0; i<friendListData.size(); i++){
				BasicsFriendInfo item = friendListData.get(i);
				if(item != null && item.friendId == _friendID){
					
					item.friendMemo = _memo;
					
					if(adapter != null){
						adapter.notifyDataSetChanged();
					}
					
					break;
				}
			}
		}
	}
	
	
	/**
	 * 个人说说签名更新
	 * @param _friendID
	 */
	public void updateFriendMemoDescBy(String _memodesc, long _friendID){
		
		if(friendListData != null && friendListData.size() > 0){
			for(int i=0; i<friendListData.size(); i++){
				BasicsFriendInfo item = friendListData.get(i);
				if(item != null && item.friendId == _friendID){
					
					item.friendMemoDesc = _memodesc;
					
					if(adapter != null){
						adapter.notifyDataSetChanged();
					}
					
					break;
				}
			}
		}
	}
	
	
	/**
	 * Replaces the matching entry with a fresh database copy. If the database has no record, the
	 * break is skipped and scanning continues to later entries.
	 */
	public void updateFriendInfo(long _friendID){
		
		if(friendListData != null && friendListData.size() > 0){
			for(int i=0; i<friendListData.size(); i++){
				BasicsFriendInfo item = friendListData.get(i);
				if(item != null && item.friendId == _friendID){
					
					BasicsFriendInfo friendInfo = DB_MyFriends.getDB_FriendInfo(_friendID);
					
					if(friendInfo != null){
						friendListData.set(i, friendInfo);
						
						if(adapter != null){
							adapter.notifyDataSetChanged();
						}
						
						break;
					}
				}
			}
		}
	}
	
	
	
	/**
	 * Dispatches on action: online replies reorder the list, user-info updates patch single
	 * entries, and list updates add, delete or mark friends.
	 */
	class MyReceiver extends BroadcastReceiver{
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String actionStr = intent.getAction();
			
			if("onlinequery".equals(actionStr)){
				String onlines = intent.getStringExtra("friends");
				// A missing extra becomes "", which splits into one empty token; that token fails
				// to parse and is skipped.
				if(onlines == null){
					onlines = "";
				}
				// For example, "12,34" gives ["12", "34"]; ids that fail to parse are skipped
				// below.
				String[] friends = onlines.split(",");
				
				if(friends.length > 0){
					// Starts from a fresh database list and marks every friend reported online
					// by any reply of the current query round.
					List<BasicsFriendInfo> listData = DB_MyFriends.getDB_FriendList(LoginUserSession.getInstance().getUsserId());
					
					List<BasicsFriendInfo> onlineList = new ArrayList<BasicsFriendInfo>();
					// With an empty database list nothing is rebuilt, and only the empty-view
					// state is refreshed.
					if (listData != null && listData.size() > 0) {
						
						for (int i = 0; i < friends.length; i++) {
							try {
								onlineFriendIds.add(Long.parseLong(friends[i]));
							} catch (Exception e) {
							}
						}
						// Moves each matched friend from listData to onlineList with online set to
						// 1. With ids {34} and a database list [12, 34, 56], the result is
						// onlineList [34] and listData [12, 56]. Unmatched friends keep the online
						// value loaded from the database.
						for (Long uid : onlineFriendIds) {
							if (listData != null && listData.size() > 0) {
								for (int j = 0; j < listData.size(); j++) {
									BasicsFriendInfo friendInfo = listData .get(j);
									if (friendInfo != null && friendInfo.friendId == uid) {
										
										friendInfo.online = 1;
										onlineList.add(friendInfo);
										listData.remove(friendInfo);
										
										break;
									}
								}
							}
						}
						
						// The new list is online friends then the rest, each part sorted by
						// SortByCallTime. It replaces friendListData, so the adapter no longer
						// uses the list set up in initViewsAndListeners.
						if (adapter != null && listData != null) {
							Collections.sort(onlineList, new SortByCallTime());
							Collections.sort(listData, new SortByCallTime());
							onlineList.addAll(listData);
							friendListData = onlineList;
							adapter.ResetListData(friendListData);
							adapter.notifyDataSetChanged();
						}
					}
				}
				updateListDataEmptyUI();
			}else if(Update_User_Info_Action.equals(actionStr)){
				
				// update_type 1 sets the memo, 2 sets the mood text, and 3 reloads the entry from
				// the database; empty strings and ids of 0 or less are ignored.
				int updateType = intent.getIntExtra("update_type", 0);
				long friendID = intent.getLongExtra(FRIEND_ID_KEY, 0);
				
				if(updateType == 1){//更新个人备注
					
					String memoStr = intent.getStringExtra("user_memo");
					if(!StringUtils.stringEmpty(memoStr) && friendID > 0){
						updateFriendMemoBy(memoStr, friendID);
					}
				}else if(updateType == 2){//更新个人说说
					
					String memoDescStr = intent.getStringExtra("user_memodesc");
					if(!StringUtils.stringEmpty(memoDescStr) && friendID > 0){
						updateFriendMemoDescBy(memoDescStr, friendID);
					}
				}else if(updateType == 3){//更新某个好友的信息
					updateFriendInfo(friendID);
				}
			}else if(FRIEND_LIST_UPDATE.equals(actionStr)){
				int updateType = intent.getIntExtra(FRIEND_UPDATE_TYPE, 0);
				
				switch (updateType) {
				// Adding a friend or a general list change re-queries online state from the
				// database list; the reply then rebuilds the shown list.
				case FRIEND_ADD:
					queryFriendOnline();
					break;
				case FRIEND_DELETE:
					long friendID = intent.getLongExtra(FRIEND_ID_KEY, 0);
					if(friendID > 0){
						deleteFriendBy(friendID);
					}
					break;
				case FRIEND_LIST_NOTIFY:
					queryFriendOnline();
					break;
				case FRIEND_SIGN_STATE:
					long friendid = intent.getLongExtra(FRIEND_ID_KEY, 0);
					if(friendid > 0){
						updateFriendSignState(friendid);
					}
					break;

				default:
					break;
				}
			}
		}
	}
	
	/**
	 * Orders friends by friendCallTime, larger value first. It strips '-', ':' and spaces, drops
	 * the first four characters and parses the rest as a number. For example, if t1 parses to 300
	 * and t2 to 500, r is 200, so o1 sorts after o2. A parse failure leaves r at 0, so the two
	 * count as equal.
	 */
	class SortByCallTime implements Comparator {
		public int compare(Object o1, Object o2) {
			BasicsFriendInfo i1 = (BasicsFriendInfo) o1;
			BasicsFriendInfo i2 = (BasicsFriendInfo) o2;

			// substring(4) needs at least four characters left after stripping.
			String t1 = i1.friendCallTime.replace("-", "").replace(":", "").replace(" ", "").substring(4);
			String t2 = i2.friendCallTime.replace("-", "").replace(":", "").replace(" ", "").substring(4);

			long r = 0;
			try {
				long l1 = Long.parseLong(t1);
				long l2 = Long.parseLong(t2);
				r = l2 - l1;
			} catch (Exception ex) {
			}
			return (int) (r);
		}
	}
	
	/**
	 * Queries with a fresh database list instead of the shown list.
	 */
	public void queryFriendOnline(){
		List<BasicsFriendInfo> listData = DB_MyFriends.getDB_FriendList(LoginUserSession.getInstance().getUsserId());
		queryFriendOnline(listData);
	}
	
	/**
	 * Sends friend ids in comma-joined batches of at most 20. For example, 45 friends produce
	 * queries of 20, 20 and 5 ids. No comma follows the 20th id of a batch or the last list
	 * element.
	 */
	public void queryFriendOnline(List<BasicsFriendInfo> listData){
		// A new query round starts, so online ids from earlier rounds are dropped.
		onlineFriendIds.clear();
		String friendIds = "";
		int max_count = 20;
		int user_count = 0;
		for (int i = 0; i < listData.size(); i++) {
			BasicsFriendInfo info = listData.get(i);
			if (info != null) {
				friendIds += info.friendId;
				user_count++;
			}
			if (i == listData.size() - 1 || user_count >= max_count) {// 最后一条
			} else {
				friendIds += ",";
			}

			if (user_count >= max_count) {
				ImSession.GetInstance().OnlineQuery(friendIds);
				friendIds = "";
				user_count = 0;
			}
		}
		// Sends the final partial batch, if any.
		if (friendIds != null && friendIds.length() > 0) {
			ImSession.GetInstance().OnlineQuery(friendIds);
		}
	}
	
	/**
	 * 获取好友列表
	 */

	@Override
	public void onRefresh() {
		// Asks the service to reload the friend list. The refresh indicator stops after a fixed
		// 2000 ms, whether or not a reply has arrived.
		SendBroadCastToServiceUtils.sendBroad_GetFriendList();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 2000);
	}


	@Override
	public void onLoadMore() {
		
		
	}
	
	/**
	 * Ends both refresh and load-more animations and updates the shown refresh time.
	 */
	private void onLoad() {
		friendListView.stopRefresh();
		friendListView.stopLoadMore();
		friendListView.setRefreshTime(AppSharedData.getRefreshTimeByType(2));
	}
	@Override
	public void keyCodePressedHome() {
		
	}


}
