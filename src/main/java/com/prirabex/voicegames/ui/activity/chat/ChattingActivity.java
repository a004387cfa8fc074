/*
 * Runs one chat conversation with a single user. It loads stored messages from either the main or
 * the stranger message store, shows them in a list, and sends text, voice and friend-acceptance
 * messages through ImSession, saving each one and broadcasting a list-update intent. The peer ID
 * and origin come from the launching Intent in initViewsAndListeners, which relies on the
 * controller, sound manager and receiver that initViewsUIController creates. Background work such
 * as the profile fetch and the voice re-upload posts its results to mHandler, so views are only
 * touched on the main thread. The inMainMessageList flag decides which database class every read,
 * write and delete goes to.
 */
package com.prirabex.voicegames.ui.activity.chat;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralbevio.sd.R;
import com.prirabex.voicegames.AppContext;
import com.prirabex.voicegames.base.BaseActivity;
import com.prirabex.voicegames.base.BaseController;
import com.prirabex.voicegames.common.AppUtils;
import com.prirabex.voicegames.common.NetworkUtils;
import com.prirabex.voicegames.common.StringUtils;
import com.prirabex.voicegames.db.DB_Message;
import com.prirabex.voicegames.db.DB_StrangeMessage;
import com.prirabex.voicegames.event.FastCallBack;
import com.prirabex.voicegames.event.FastCallBackParameter;
import com.prirabex.voicegames.file.FileManager;
import com.prirabex.voicegames.init.AppSharedData;
import com.prirabex.voicegames.init.FriendList;
import com.prirabex.voicegames.media.MessageSoundManager;
import com.prirabex.voicegames.media.MessageSoundRecord;
import com.prirabex.voicegames.media.MessageSoundTrack;
import com.prirabex.voicegames.model.json.BasicsFriendInfo;
import com.prirabex.voicegames.model.json.JsonAddFriendBean;
import com.prirabex.voicegames.model.json.JsonMessageUserRequestInfoBean;
import com.prirabex.voicegames.model.json.JsonUploadResultBean;
import com.prirabex.voicegames.net.FileDownloader;
import com.prirabex.voicegames.net.ResponseListener;
import com.prirabex.voicegames.net.ResponseParse;
import com.prirabex.voicegames.net.utils.SignDownloadUtils;
import com.prirabex.voicegames.ui.activity.call.Calling_Out_Activity;
import com.prirabex.voicegames.ui.activity.friend.LookFriendInfoActivity;
import com.prirabex.voicegames.ui.activity.friend.LookStrangeFriendInfoActivity;
import com.prirabex.voicegames.ui.activity.setting.PerfectUserInfoActivity;
import com.prirabex.voicegames.ui.adapter.ChatingListAdapter;
import com.prirabex.voicegames.ui.controller.chat.ChattingController;
import com.prirabex.voicegames.ui.dialog.CustomizeDialogs;
import com.prirabex.voicegames.ui.dialog.CustomizeListDialogs;
import com.prirabex.voicegames.ui.utils.NotificationHelper;
import com.prirabex.voicegames.ui.view.RecordButton;
import com.prirabex.voicegames.ui.view.chat.MyEditText;
import com.prirabex.voicegames.voip.ImSession;
import com.prirabex.voicegames.webapi.AccountApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 粗略的聊天对话界面
 *
 */
public class ChattingActivity extends BaseActivity implements View.OnClickListener, MessageSoundManager.iMessageSoundCallBack{

	/**
	 * Read from the VIEW_FROM_TYPE extra and left at -1 when it is absent; only the value 1 turns
	 * on the first-message handling in sendMessageBody.
	 */
	public int viewFromType = -1;
	
	public static final String VIEW_FROM_TYPE = "chat_view_from" ;
	/** 陌生人信息的标志**/
	public static final String USER_INFO_KEY = "userinfo" ;
	
	public static final String USER_ID_KEY = "user_id" ;

	public static final String USER_IS_MyFriend = "user_isfriend" ;
	
	public static final String USER_NICK_KEY = "user_nick" ;
	
	private static final int RESEND_RECORDE_UPLOAD_SUCCESS = 11 ;
	
	private static final int RESEND_RECORDE_UPLOAD_FAILURE = 22 ;
	
	public static final int PLAY_OVER = 888;
	
	/**
	 * Set to true in initViewsAndListeners and back to false in onDestroy. It is static so other
	 * code can ask through getCurrentChatting whether a chat screen is open.
	 */
	private static boolean currentChatting = false;

	/**
	 * Peer user ID of the chat opened most recently. It is static and is overwritten on each open,
	 * and onDestroy does not reset it.
	 */
	private static long chatUserID = 0L;
	
	public static boolean getCurrentChatting(){
		return currentChatting;
	}
	
	/**
	 * Returns the peer user ID held in chatUserID, not a message ID.
	 */
	public static long getCurrentMsgID(){
		return chatUserID;
	}
	
	private ImageView backImage;
	
	private TextView titleText;
	
	private LinearLayout addfriendRequest;
	
	private Button agreeButton;
	
	private LinearLayout addfriendTips;
	
	private RelativeLayout inputTextLayout;
	
	private ImageView openRecordIcon;
	
	private ImageView openCallIcon;
	
	private MyEditText inputTextEdit;
	
	private ImageView sendButton;
	
	private RelativeLayout inputRecordLayout;
	
	private ImageView keyBroadImage;
	
	private RecordButton recordButton;
	
	private ImageView openCallIcon2;
	
	private ChattingController chatingController = null;
	
	private ChatingListAdapter adapter;
	
	private ListView chat_listView ;
	
	private MessageSoundManager m_soundManager = null;
	
	public static final String LOOK_USERINFO_FACE_UPDATE_ACTION = "look_userinfo_face_update_action";
	
	/**
	 * Messages in display order. initMessageState loads them, and sendMessageBody and
	 * MessageReceiver append to them; initListData hands this list to the adapter.
	 */
	private List<MessageBody> listData = null;
	
	
	/**
	 * True while a voice message is playing, or is waiting for its download before it plays;
	 * TrackEventActivated and the tap logic both update it.
	 */
	private boolean currentPlaying = false;
	/**
	 * Voice message tapped last; clickOpearSignUpdateState compares its msg_body with the next tap
	 * to decide whether to toggle or switch.
	 */
	private MessageBody currentSelectedPlayBbsInfo = null;
	/**
	 * Keyed by audio URL; the download check in clickOpearSignUpdateState consults it before
	 * starting a download, and handler case 8 removes the finished URL from it.
	 */
	private HashMap<String, MessageBody> bbsDownloadMap = new HashMap<String, MessageBody>();
	
	/**
	 * Starts as the profile from the Intent and is replaced once GET_USERINFO_LIST_SUCCESS
	 * arrives; it is attached to outgoing messages and given to the adapter.
	 */
	private JsonMessageUserRequestInfoBean.BasicsMessageUserInfo baseUserInfo = null;
	
	private String nickName ;
	
	private String msgBody = "";
	
	/**
	 * True when the conversation opened with no messages, so the first sendMessageBody broadcasts
	 * update_type 1 with the peer ID instead of 2; it is then cleared.
	 */
	private boolean currentIsCreateMessage = false;
	
	private IntentFilter intentFilter = null;
	
	private MessageReceiver messageReceiver = null;
	
	private boolean isMyFriend = false;
	
	/**
	 * Chooses between the DB_Message and DB_StrangeMessage stores for every load, send, mark-read
	 * and delete; checkCurrentMessageListType sets it, and sendMessageBody can switch it to true.
	 */
	private boolean inMainMessageList = true;
	
	public static final int GET_USERINFO_LIST_SUCCESS = 0x1;
	
	public static final int GET_USERINFO_LIST_FAILURE = 0x2;
	
	
	/**
	 * A Handler built with no arguments binds to the looper of the thread creating the activity,
	 * so the results that worker threads post here are handled on the main thread.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// msg.obj is taken as an audio URL. The URL is dropped from bbsDownloadMap, and
			// playback starts only if the user still wants it.
			case 8:
				if(msg.obj != null){
					String userSingUrl = String.valueOf(msg.obj);
					bbsDownloadMap.remove(userSingUrl) ;
					// Plays when nothing is selected or the selected message has this URL. A tap
					// on another voice message in the meantime changes the selection, and that
					// message is not started here.
					if(currentPlaying && (currentSelectedPlayBbsInfo == null || 
							(currentSelectedPlayBbsInfo != null && currentSelectedPlayBbsInfo.msg_body.equals(userSingUrl)))){
						MessageBody info = updateBbsInfoAnimPlayStart(userSingUrl);
						startPlayRecord(info);
						adapter.notifyDataSetChanged() ;
					}
				}
				break;
			case RESEND_RECORDE_UPLOAD_SUCCESS:
				if(msg.obj != null){
					long _id = 0L ;
					Bundle bundle = msg.getData() ;
					if(bundle != null){
						_id = bundle.getLong("_id") ;
					}
					JsonUploadResultBean uploadResult = (JsonUploadResultBean) msg.obj ;
					if(uploadResult != null && uploadResult.data != null){
						String url = uploadResult.data.url ;
						if(!StringUtils.stringEmpty(url)){
							// The upload result gives the length and URL, encoded as Base64 of
							// "length_url"; for example, length 12 and URL "x.amr" encode the text
							// "12_x.amr".
							int recorderLenth = (int) uploadResult.data.recorderLenth ;
							
							String recordeContent = Base64.encodeToString(new StringBuilder(String.valueOf(recorderLenth)).append("_")
									.append(url).toString().getBytes(), Base64.NO_WRAP) ;
							long messageID = ImSession.GetInstance().SendMessage(new StringBuilder(String.valueOf(chatUserID)).toString(), recordeContent, "audio") ;
							// A message ID above 0 means ImSession accepted the send, and _id
							// above 0 means the bundle named a stored row; both are needed before
							// that row is updated.
							if(messageID > 0 && _id > 0){
								recoredResendSuccess(messageID, _id) ;
							}
						}
					}
				}
				break;
			case GET_USERINFO_LIST_SUCCESS:
				if(msg.obj != null){
					JsonMessageUserRequestInfoBean jsonUserRequestInfoBean = (JsonMessageUserRequestInfoBean) msg.obj ;
					if(jsonUserRequestInfoBean != null && jsonUserRequestInfoBean.data != null){
						List<JsonMessageUserRequestInfoBean.BasicsMessageUserInfo> userList = jsonUserRequestInfoBean.data.users;
						if(userList != null && userList.size() > 0){
							// Only the first user in the response is used, since the request asked
							// for a single ID.
							JsonMessageUserRequestInfoBean.BasicsMessageUserInfo currentUserInfo = userList.get(0);
							if(currentUserInfo != null){
								AppSharedData.addUserInfoToMessageUserList(currentUserInfo);
								baseUserInfo = currentUserInfo;
								
								fullUserTitleInfo();
								
								if(adapter != null){
									adapter.setFriendBasicInfo(currentUserInfo);
									adapter.notifyDataSetChanged();
								}
								
								// update_type 2 asks the conversation list to refresh an existing
								// entry rather than add one.
								Intent intent = new Intent("com.prirabex.voicegames.ui.activity.ChatActivity");
								intent.putExtra("update", true);
								intent.putExtra("update_type", 2);
								sendBroadcast(intent);
							}
						}
					}
				}
				break;
			case PLAY_OVER: //停止全部播放动画
				updateAllAnimStateStop();
				break;
			}
		}
	};

	@Override
	public int getContentViewLayoutId() {
		return R.layout.look_chat_chatint_layout;
	}

	@Override
	public void initViewsUIController() {
		m_soundManager = new MessageSoundManager(); 
		// Registers this activity for playback callbacks, so TrackEventActivated can reset the
		// animations.
		m_soundManager.m_messageSoundListener = this; 
		
		chatingController = new ChattingController(this) ;
		
		messageReceiver = new MessageReceiver();
		
		// Covers incoming messages, send failures, avatar changes, friend acceptance and friend
		// deletion; MessageReceiver branches on these same action strings.
		intentFilter = new IntentFilter();
		intentFilter.addAction("message_receiver_action") ;
		intentFilter.addAction("message_send_failure_action") ;
		intentFilter.addAction(LOOK_USERINFO_FACE_UPDATE_ACTION) ;
		intentFilter.addAction("message_agree_add_friend_action") ;
		intentFilter.addAction("friend_delete_success_remove_message") ;
		
		// On Android 13 and later the not-exported flag keeps broadcasts from other apps from
		// reaching this receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(messageReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(messageReceiver, intentFilter);
		}
	}

	@Override
	public BaseController getUIController() {
		return chatingController;
	}

	@Override
	public void initViewsAndListeners() {
		currentChatting = true ;
		
		// A missing extra gives peer ID 0.
		chatUserID = getIntent().getLongExtra(USER_ID_KEY, 0) ;
		viewFromType = getIntent().getIntExtra(VIEW_FROM_TYPE, -1) ;
		baseUserInfo = (JsonMessageUserRequestInfoBean.BasicsMessageUserInfo) getIntent().getSerializableExtra(USER_INFO_KEY) ;
		isMyFriend = getIntent().getBooleanExtra(USER_IS_MyFriend, false);
		nickName = getIntent().getStringExtra(USER_NICK_KEY) ;
		
		// The order matters. initView must run first because initMessageState sets the visibility
		// of views it looks up, and initMessageState must run before initListData because listData
		// and inMainMessageList have to be set.
		initView() ;
		initViewListener();
		initMessageState();
		initListData() ;
		
		// Fetches the peer's profile in the background; the result replaces baseUserInfo and the
		// title through mHandler.
		httpRequestRandomUserList(chatUserID) ;
	}
	
	public void initMessageState(){
		// Must run first: the store chosen here decides which table listData is loaded from.
		checkCurrentMessageListType();
		
		if(inMainMessageList){
			listData = DB_Message.getChatingMsgList(chatUserID) ;
		}else{
			listData = DB_StrangeMessage.getChatingMsgList(chatUserID) ;
		}
		
		agreeAddFriendViewState();	
		
		addFriendTipsViewState();
	}
	
	/**
	 * Checks in order: messages in the main store, messages in the stranger store, membership in
	 * the message-create list, then friendship. For example, a non-friend with no stored messages
	 * and no create-list entry ends in the stranger store.
	 */
	public void checkCurrentMessageListType(){
		if(DB_Message.getMessageCount(chatUserID) > 0){
			inMainMessageList = true;
		}else{
			if(DB_StrangeMessage.getMessageCount(chatUserID) > 0){
				inMainMessageList = false;
			}else{
				if(AppSharedData.checkUseridExistMessageCreateList(chatUserID)){
					inMainMessageList = true;
				}else{
					if(isMyFriend){
						inMainMessageList = true;
					}else{
						inMainMessageList = false;
					}
				}
			}
		}
	}
	
	/**
	 * Shows addfriendTips only in the stranger store with an empty history; user 10000 is
	 * excluded. In every other case it hides them.
	 */
	public void agreeAddFriendViewState(){
		if(!inMainMessageList){
			if(listData == null || (listData != null && listData.size() == 0)){
				if(chatUserID == 10000){
					addfriendTips.setVisibility(View.GONE) ;
				}else{
					addfriendTips.setVisibility(View.VISIBLE) ;	
				}
			}else{
				addfriendTips.setVisibility(View.GONE) ;
			}
		}else{
			addfriendTips.setVisibility(View.GONE) ;
		}	
	}
	
	/**
	 * Shows addfriendRequest for a non-friend with existing messages who is not in the create
	 * list, excluding user 10000. If the user is in the create list, visibility is left as it was.
	 */
	public void addFriendTipsViewState(){	
		boolean isCreatedMessage = AppSharedData.checkUseridExistMessageCreateList(chatUserID);
		if(!isCreatedMessage){
			if(listData != null && listData.size() > 0 && !isMyFriend){
				if(chatUserID == 10000){	
					addfriendRequest.setVisibility(View.GONE);
				}else{
					addfriendRequest.setVisibility(View.VISIBLE);
				}
			}else{
				addfriendRequest.setVisibility(View.GONE);
			}
		}
	}

	public void initView() {
		backImage = (ImageView) findViewById(R.id.title_back);
		backImage.setOnClickListener(this);
		
		titleText = (TextView) findViewById(R.id.title_text);
		
		addfriendRequest = (LinearLayout) findViewById(R.id.show_add_friend_layout);
		agreeButton = (Button) findViewById(R.id.add_friend_button);
		agreeButton.setOnClickListener(this);
		
		addfriendTips = (LinearLayout) findViewById(R.id.show_send_add_request_layout);
		
		inputTextLayout = (RelativeLayout) findViewById(R.id.input_text_layout) ;
		openRecordIcon = (ImageView) findViewById(R.id.image_speak) ;
		openRecordIcon.setOnClickListener(this) ;
		openCallIcon = (ImageView) findViewById(R.id.btn_call) ;
		openCallIcon2 = (ImageView) findViewById(R.id.btn_call_02) ;
		openCallIcon.setOnClickListener(this) ;
		openCallIcon2.setOnClickListener(this) ;
		inputTextEdit = (MyEditText) findViewById(R.id.input_content) ;
		sendButton = (ImageView) findViewById(R.id.send_msg) ;
		sendButton.setOnClickListener(this);
		
		inputRecordLayout = (RelativeLayout) findViewById(R.id.input_record_layout) ;
		keyBroadImage = (ImageView) findViewById(R.id.image_keybroad) ;
		keyBroadImage.setOnClickListener(this) ;
		
		recordButton = (RecordButton) findViewById(R.id.record_button) ;
		
		chat_listView = (ListView) findViewById(R.id.message_chat_listview) ;
		chat_listView.setCacheColorHint(0) ;
		// Hides the keyboard on any list touch; returning false lets the list still scroll and
		// handle clicks.
		chat_listView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				AppUtils.KeyBoard(inputTextEdit, false) ;
				return false;
			}
		}) ;
	}
	
	public void initViewListener() {
		inputTextEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Trimming means that whitespace-only input keeps the call icon showing instead of
				// the send button.
				String str = s.toString().trim();
				if (!StringUtils.stringEmpty(str) && str.length() > 0) {
					sendButton.setVisibility(View.VISIBLE);
					openCallIcon.setVisibility(View.GONE);
				} else {
					sendButton.setVisibility(View.GONE);
					openCallIcon.setVisibility(View.VISIBLE) ;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});

		recordButton.setFastCallBack(new FastCallBack() {

			@Override
			public void callback(int eventModel, Object ob) {
				// eventModel 1 shows the pressed background; every other event restores the normal
				// one.
				if(eventModel == 1) {
					recordButton.setBackgroundResource(R.drawable.btn_bg_reply_pressed) ;
				}else{
					recordButton.setBackgroundResource(R.drawable.btn_bg_reply_normal) ;
				}

				switch (eventModel) {
				case 1:
					// Stops any voice playback and its animations when the record button is
					// pressed.
					activityForwardStopPlay();
					break;
				case 2:
					showToast("时间太短") ;
					break;
				case 3:
					showToast("取消") ;
					break;
				case 4:
				// Events 4 and 5 both pass ob, the recorded file name, to the controller, which
				// uploads and sends it.
				case 5:
					if(ob != null){
						
						String recorderName = String.valueOf(ob) ;
						chatingController.replyBBsHttp(recorderName) ;
					}
					break;
				default:
					break;
				}
			}
		});
	}

	
	public void initListData(){
		// An empty or missing history marks this as a new conversation for the first-send
		// broadcast.
		if(listData == null || (listData != null && listData.size() == 0)){
			currentIsCreateMessage = true;
		}
		
		fullUserTitleInfo() ;
		
		if(inMainMessageList){
			// Opening the chat marks every message from this peer as read in the active store; the
			// broadcast then lets other screens refresh their unread state.
			DB_Message.UpdateMsgStateAlreadRead(chatUserID) ;
		}else{
			DB_StrangeMessage.UpdateMsgStateAlreadRead(chatUserID) ;
		}
		
		sendBroadcast(new Intent("message_state_update_action")) ;
		
		// The notification ID is the peer ID cast to int, so only its low 32 bits are used.
		NotificationHelper.getInstance().cancel((int)chatUserID) ;
		
		adapter = new ChatingListAdapter(this, listData) ;
		adapter.setFriendBasicInfo(baseUserInfo) ;
		// Long-press callback: ob is the item position as an Integer and obj is the pressed View;
		// both must be non-null before the menu opens.
		adapter.setFastCallbackParameter(new FastCallBackParameter() {
			
			@Override
			public void callback(int eventModel, Object ob, Object obj) {
				if(ob != null && obj != null){
					showItemLongDialog((View) obj, eventModel, (Integer)ob);
				}
			}
		});
		adapter.setFastCallback(new FastCallBack() {
			
			@Override
			public void callback(int eventModel, Object ob) {
				if(ob != null){
					MessageBody info = (MessageBody) ob ;
					if(info != null){
						chatItemClickListener(eventModel, info) ;
					}
				}
			}
		}) ;
		chat_listView.setAdapter(adapter) ;
		
		if(listData != null && listData.size() > 0){
			// Scrolls to the newest message, for example position 4 when there are 5 messages.
			chat_listView.setSelection(listData.size() - 1) ;
		}
	}
	
	/**
	 * Confirmation dialog shown when a message that failed to send is tapped; the right button
	 * resends it through resendFailureMessage.
	 */
	public void showResendMessageDialog(final MessageBody resendBody){
		final CustomizeDialogs customizeDialogs = new CustomizeDialogs(this) ;
		customizeDialogs.setMessage(StringUtils.getResourcesString(R.string.message_resend_tips)) ;
		customizeDialogs.setButtonText(StringUtils.getResourcesString(R.string.btn_cancle), StringUtils.getResourcesString(R.string.message_resend_text)) ;
		customizeDialogs.setCanceledOnTouchOutside(true) ;
		customizeDialogs.setButtonProperty(new CustomizeDialogs.IDialogsCallBack() {
			
			@Override
			public void DialogsCallBack(CustomizeDialogs.ButtonType buttonType, CustomizeDialogs thisDialogs) {
				switch (buttonType) {
				case leftButton:
					customizeDialogs.dismiss() ;
					break;
				case rightButton:
					customizeDialogs.dismiss() ;
					
					resendFailureMessage(resendBody) ;
					
					break ;
				}
			}
		});
		customizeDialogs.show() ;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.add_friend_button:
			showProgressDialog("正在建立好友关系请稍候...",true) ;
			chatingController.requestAddFriend(chatUserID) ;
			break ;
		case R.id.image_speak:
			inputTextLayout.setVisibility(View.GONE) ;
			inputRecordLayout.setVisibility(View.VISIBLE) ;
			AppUtils.KeyBoard(inputTextEdit, false) ;
			break;
		case R.id.btn_call://拨打电话
		case R.id.btn_call_02:
			// isFastDoubleClick filters out rapid repeat taps before the network and friendship
			// checks.
			if (!AppUtils.isFastDoubleClick()) {
				boolean connected = NetworkUtils.isNetworkAvailable(this);
				if (!connected){
					showToast(StringUtils.getResourcesString(R.string.net_disconnect_error)) ;
					break ;
				}
				if(!isMyFriend){
					showToast("非好友不能呼叫") ;
					break ;
				}
				startCallFriendActivity();
			}
			break;
		case R.id.send_msg:
			// Trimmed text is rejected if it is empty or longer than 255 characters; a
			// 256-character message shows a toast and is not sent.
			msgBody = inputTextEdit.getText().toString().trim();
			if (!StringUtils.stringEmpty(msgBody)) {
				if(msgBody.length() > 255){
					showToast("输入的内容不能超过255个字符");
					break;
				}else{
					sendTextMessage(msgBody) ;
				}
			} else {
				showToast("输入的内容不能为空");
			}
			break;
		case R.id.image_keybroad:
			inputRecordLayout.setVisibility(View.GONE) ;
			inputTextLayout.setVisibility(View.VISIBLE) ;
			inputTextEdit.requestFocus() ;
			break ;
		}
	}
	
	/**
	 * The IM send returns msg_id, and the database insert returns _id. Resend and delete match on
	 * _id and send failures match on msg_id, so both must be stored before the body reaches the
	 * list.
	 */
	public void sendTextMessage(String msgBody){
		long messageID = ImSession.GetInstance().SendMessage(new StringBuilder(String.valueOf(chatUserID)).toString(), Base64.encodeToString(msgBody.getBytes(), Base64.NO_WRAP), "text") ;
		
		long messageTime = System.currentTimeMillis() ;
		MessageBody messageBody = new MessageBody(messageID, messageTime, messageTime, 0, chatUserID, msgBody, 0, baseUserInfo, 0, isMyFriend) ;
		if(inMainMessageList){
			messageBody._id = DB_Message.sendMessageCreateMessage(messageBody, isMyFriend) ;
		}else{
			messageBody._id = DB_StrangeMessage.sendMessageCreateMessage(messageBody, isMyFriend) ;
		}
		sendMessageBody(messageBody) ;
	}
	
	/**
	 * The payload is Base64 of "length_url", the same format handler case 11 builds after a
	 * re-upload.
	 */
	public void sendRecoredMessage(String recoredUrl, int recrodeLenght){
		String content = Base64.encodeToString(new StringBuilder(String.valueOf(recrodeLenght)).append("_")
				.append(recoredUrl).toString().getBytes(), Base64.NO_WRAP) ;
		
		long messageID = ImSession.GetInstance().SendMessage(String.valueOf(chatUserID), content, "audio") ;
		
		long messageTime = System.currentTimeMillis() ;
		MessageBody messageBody = new MessageBody(messageID, messageTime, messageTime, 0, chatUserID, recoredUrl, recrodeLenght, 0, baseUserInfo, isMyFriend) ;
		if(inMainMessageList){
			messageBody._id = DB_Message.sendMessageCreateMessage(messageBody, isMyFriend) ;
		}else{
			messageBody._id = DB_StrangeMessage.sendMessageCreateMessage(messageBody, isMyFriend) ;
		}
		sendMessageBody(messageBody) ;
	}
	
	/**
	 * Written to DB_Message whatever inMainMessageList is, because accepting a friend moves the
	 * chat into the main store.
	 */
	public void sendAgreeAddFriendMessage(){
		String msgBody = StringUtils.getResourcesString(R.string.chat_agree_add_friend_text);
		long messageID = ImSession.GetInstance().SendMessage(new StringBuilder(String.valueOf(chatUserID)).toString(), Base64.encodeToString(msgBody.getBytes(), Base64.NO_WRAP), "text") ;
		long messageTime = System.currentTimeMillis() ;
		MessageBody messageBody = new MessageBody(messageID, messageTime, messageTime, 0, chatUserID, msgBody, 0, baseUserInfo, 3, isMyFriend) ;
		messageBody._id = DB_Message.sendMessageCreateMessage(messageBody, isMyFriend) ;
		sendMessageBody(messageBody) ;
	}
	
	/**
	 * Used when a voice upload fails. Nothing goes to ImSession, msg_id stays 0, the size is the
	 * local file size, and the body is "local|" plus the file name. That prefix later sends
	 * resendFailureMessage down the upload path.
	 */
	public void sendRecoredMessageFailure(String recorderFileName){
		if(!StringUtils.stringEmpty(recorderFileName)){
			int recrodeLenght = (int) FileManager.fileSize(recorderFileName) ;
			long messageTime = System.currentTimeMillis() ;
			String recorderUrl = "local|"+recorderFileName  ;
			MessageBody messageBody = new MessageBody(0, messageTime, messageTime, 0, chatUserID, recorderUrl, recrodeLenght, 0, baseUserInfo, isMyFriend) ;
			if(inMainMessageList){
				messageBody._id = DB_Message.sendMessageCreateMessage(messageBody, isMyFriend) ;
			}else{
				messageBody._id = DB_StrangeMessage.sendMessageCreateMessage(messageBody, isMyFriend) ;
			}
			sendMessageBody(messageBody) ;
		}
	}
	
	public void resendFailureTextMessage(MessageBody messageBody, long _id){
		// The stored msg_body is plain text, so it is Base64-encoded again for the IM call.
		String textContent = Base64.encodeToString(messageBody.msg_body.getBytes(), Base64.NO_WRAP) ;
		long messageID = ImSession.GetInstance().SendMessage(new StringBuilder(String.valueOf(chatUserID)).toString(), textContent, "text") ;
		if(messageID > 0){
			recoredResendSuccess(messageID, _id) ;
		}
	}
	
	public void resendFailureRecoredByIM(MessageBody messageBody, long _id){
		// Rebuilds the "size_url" payload from the stored fields for a voice message that is
		// already uploaded.
		String recordeContent = Base64.encodeToString(new StringBuilder(""+messageBody.size).append("_")
				.append(messageBody.msg_body).toString().getBytes(), Base64.NO_WRAP) ;
		long messageID = ImSession.GetInstance().SendMessage(new StringBuilder(String.valueOf(chatUserID)).toString(), recordeContent, "audio") ;
		if(messageID > 0){
			recoredResendSuccess(messageID, _id) ;
		}
	}
	
	public void resendFailureRecoredByUpload(final String msgBody, final long _id){
		// Runs on the shared thread pool, because the upload is done from here and the result goes
		// back through mHandler.
		AppContext.getInstance().getGlobalThreadPools().execute(new Runnable() {
			
			@Override
			public void run() {
				String[] bodyValue = msgBody.split("\\|") ;
				// Expects exactly "local|file". For example, "local|a.amr" splits to "a.amr",
				// while a name containing another bar gives three parts and is skipped. Without a
				// network connection nothing is attempted.
				if(bodyValue != null && bodyValue.length == 2){
					String reordeFileName = bodyValue[1] ;
					
					boolean connected = NetworkUtils.isNetworkAvailable(ChattingActivity.this) ;
					if(connected){
						chatingController.UploadUserSingFile(reordeFileName, new ResponseListener() {
							
							@Override
							public void requestSuccess(Object result) {
								Message msg = new Message() ;
								msg.what = RESEND_RECORDE_UPLOAD_SUCCESS ;
								msg.obj = result ;
								Bundle bundle = new Bundle() ;
								// Puts the row _id in the bundle so handler case 11 can find the
								// list item once the upload finishes.
								bundle.putLong("_id", _id) ;
								msg.setData(bundle) ;
								
								mHandler.sendMessage(msg) ;
							}
							
							@Override
							public void requestFailure(int errorCode,String failureStr) {
								mHandler.sendEmptyMessage(RESEND_RECORDE_UPLOAD_FAILURE) ;
							}
						}) ;
					}
				}
			}
		}) ;
	}
	
	public void recoredResendSuccess(long messageID, long field_id){
		// Finds the first item with this _id, records the new msg_id, clears its failure flag,
		// updates the store and refreshes the conversation list.
		List<MessageBody> listBodyList = adapter.getListData() ;
		if(listBodyList != null && listBodyList.size() > 0){
			for(int i = 0 ; i < listBodyList.size() ; i ++){
				MessageBody itemBody = listBodyList.get(i) ;
				if(itemBody != null && itemBody._id == field_id){
					itemBody.msg_id = messageID ;
					itemBody.send_result = 0 ;
					
					if(adapter != null){
						adapter.ResetListData(listBodyList) ;
					}
					if(inMainMessageList){
						DB_Message.ResendMessageUpdateMsgID(field_id, messageID) ;
					}else{
						DB_StrangeMessage.ResendMessageUpdateMsgID(field_id, messageID);
					}
					
					Intent intent = new Intent("com.prirabex.voicegames.ui.activity.ChatActivity");
					intent.putExtra("update", true);
					intent.putExtra("update_type", 2);
					sendBroadcast(intent);
					break ;
				}
			}
		}
	}
	
	public void resendFailureMessage(MessageBody messageBody){
		if(messageBody != null){
			long _id = messageBody._id ;
			// commType 0 resends as text. commType 1 is voice: it uploads again if the body is
			// still the local path, and otherwise resends the existing URL.
			if(messageBody.commType == 0){
				resendFailureTextMessage(messageBody, _id) ;
			}else if(messageBody.commType == 1){
				String msgBody = messageBody.msg_body ;
				if(!StringUtils.stringEmpty(msgBody)){
					if(msgBody.startsWith("local")){
						resendFailureRecoredByUpload(msgBody, _id) ;
					}else{
						resendFailureRecoredByIM(messageBody , _id) ;
					}
				}
			}
		}
	}
	
	public void startCallFriendActivity(){
		Bundle callOutBound = new Bundle() ;
		// No call is started until a profile is known, because the face and sex come from
		// baseUserInfo.
		if(baseUserInfo != null){
			callOutBound.putString("friend_face", baseUserInfo.face) ;
			callOutBound.putInt("friend_sex", baseUserInfo.sex) ;
			callOutBound.putLong("friend_id", chatUserID) ;
			callOutBound.putString("friend_name", nickName) ;
			callOutBound.putBoolean("is_my_friend", true) ;
			callOutBound.putInt("scene_type", 2) ;
			AppUtils.startForwardActivity(this, Calling_Out_Activity.class, false, callOutBound, true) ;
			
			// Stops playback so voice audio does not overlap the call screen.
			activityForwardStopPlay() ;
		}
	}
	
	public void sendMessageBody(MessageBody msgInfo){
		// Creates the list when the chat opened with none, then appends, refreshes the adapter and
		// scrolls to the new last item.
		if(listData == null){
			listData = new ArrayList<MessageBody>() ;
		}
		listData.add(msgInfo) ;
		
		if(adapter != null){
			adapter.ResetListData(listData) ;
		}
		
		if(listData != null && listData.size() > 0){
			chat_listView.setSelection(listData.size() - 1) ;
		}
		
		inputTextEdit.setText("") ;
		
		// Applies only for viewFromType 1. The first message to a non-friend not yet in the create
		// list adds them to it, shows the tips, switches to the main store and moves the stranger
		// history there.
		if(viewFromType == 1){
			if(!isMyFriend && listData.size() == 1 && !AppSharedData.checkUseridExistMessageCreateList(chatUserID)){
				AppSharedData.addMessageCreateIDList(chatUserID);
				addfriendTips.setVisibility(View.VISIBLE);
				inMainMessageList = true;
				DB_StrangeMessage.strangeMessageListMoveToMainList(chatUserID);
			}else{
				addfriendTips.setVisibility(View.GONE) ;
				
				updateMessageListStragenGroup(inMainMessageList);
			}
		}else{
			addfriendTips.setVisibility(View.GONE) ;
			
			updateMessageListStragenGroup(inMainMessageList);
		}
		
		Intent intent = new Intent("com.prirabex.voicegames.ui.activity.ChatActivity");
		intent.putExtra("update", true);
		// A new conversation tells the list to add the peer (type 1, with friend_id); otherwise it
		// only refreshes (type 2).
		if(currentIsCreateMessage){
			intent.putExtra("update_type", 1);
			intent.putExtra("friend_id", msgInfo.userID);
		}else{
			intent.putExtra("update_type", 2);
		}
		sendBroadcast(intent);
		
		currentIsCreateMessage = false;
	}
	
	public void clickOpearSignUpdateState(MessageBody info){
		// Works out the local audio file name: a "local|file" body is cut down to the file name,
		// which also rewrites that item's msg_body, and a URL is mapped through FileDownloader.
		String signFileName = "" ;
		if(!StringUtils.stringEmpty(info.msg_body)){
			if(info.msg_body.contains("local")){
				String[] signArray = info.msg_body.split("\\|") ;
				if(signArray != null && signArray.length == 2){
					signFileName = signArray[1] ;	
					
					info.msg_body = signFileName ;
				}
			}else{
				signFileName = FileDownloader.getNetUrlNameBy(info.msg_body) ;
			}
			boolean userSingnIsok = FileManager.checkFileIsExists(FileManager.FileType.Audio, signFileName) ;
			if(!userSingnIsok){
				if(NetworkUtils.isNetworkAvailable(AppContext.getInstance().getApplication())){
					// Starts a download only if this URL is not already in bbsDownloadMap;
					// mHandler receives the result in case 8.
					if(!bbsDownloadMap.containsKey(info.msg_body)){
						SignDownloadUtils.downloadUserSign(info.msg_body, mHandler) ;
					}
					stopPlayRecord() ;
					// A different or first selection asks for playback after the download, while a
					// repeat tap on the same message cancels the pending play.
					if(currentSelectedPlayBbsInfo == null || 
							(currentSelectedPlayBbsInfo != null && !currentSelectedPlayBbsInfo.msg_body.equals(info.msg_body))){
						currentPlaying = true;
					}else{
						currentPlaying = false;
					}
					updatePlayAnimState(info) ;
					
					currentSelectedPlayBbsInfo = info;
				}else{
					showToast("网络不稳定,请稍后重试") ;
				}
			}else{
				boolean isFrist = false;
				// The first tap with no selection always plays. A repeat tap on the same message
				// toggles between play and stop, and a tap on a different message stops the
				// current one and plays the new one.
				if(currentSelectedPlayBbsInfo == null){
					isFrist = true;
					currentSelectedPlayBbsInfo = info;
				}
				
				if(currentSelectedPlayBbsInfo.msg_body.equals(info.msg_body)){
					if(isFrist){
						currentPlaying = true;
						startPlayRecord(info) ;
					}else{
						if(currentPlaying){
							stopPlayRecord();
							currentPlaying = false;
						}else{
							currentPlaying = true;
							startPlayRecord(info) ;
						}
					}
				}else{
					stopPlayRecord();
					startPlayRecord(info) ;
					currentPlaying = true;
				}
				
				// Flips the animation flag of the tapped message and clears all the others, so its
				// animation follows the play or stop just done.
				updatePlayAnimState(info) ;
				
				currentSelectedPlayBbsInfo = info;
			}
		}
	}
	
	/**
	 * 更新指定item的动画状态
	 * @param itemInfo
	 */
	public synchronized void updatePlayAnimState(MessageBody itemInfo) {
		// Matches items by msg_body. Matching items have isShowAnim flipped and all others are
		// cleared, so at most one voice message shows an animation unless two items share a body.
		List<MessageBody> tempData = adapter.getListData() ;
		if(tempData != null && tempData.size() > 0){
			for(int i = 0 ; i < tempData.size() ; ++ i){
				MessageBody bbsInfo = tempData.get(i) ;
				if(bbsInfo != null){
					if(bbsInfo.msg_body.equals(itemInfo.msg_body)){
						bbsInfo.isShowAnim = !bbsInfo.isShowAnim ;
					}else{
						bbsInfo.isShowAnim = false ;
					}
				}
			}
			
			adapter.ResetListData(tempData) ;
		}
		
	}
	
	/**
	 * Only looks up and returns the first listData item whose msg_body equals the URL, or null; it
	 * changes no animation flags.
	 */
	public MessageBody updateBbsInfoAnimPlayStart(String signUrl){
		if(!StringUtils.stringEmpty(signUrl)){
			if(listData != null && listData.size() > 0){
				for(int i = 0 ; i < listData.size() ; ++ i){
					if(listData.get(i) != null){
						if(signUrl.equals(listData.get(i).msg_body)){
							return listData.get(i);
						}
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * 将全部动画都暂停
	 */
	public synchronized void updateAllAnimStateStop(){
		// Clears every animation flag, for example when playback ends (PLAY_OVER) or
		// activityForwardStopPlay runs.
		List<MessageBody> tempData = adapter.getListData() ;
		if(tempData != null && tempData.size() > 0){
			for(int i = 0 ; i < tempData.size() ; ++ i){
				MessageBody bbsInfo = tempData.get(i) ;
				if(bbsInfo != null){
					bbsInfo.isShowAnim = false ;
				}
			}
			
			adapter.ResetListData(tempData) ;
		}
	}
	
	/** 停止一切动画
	 */
	public void activityForwardStopPlay(){
		// Also clears the selection, so the next tap is treated as a first tap and plays at once.
		stopPlayRecord() ;
		currentPlaying = false;
		currentSelectedPlayBbsInfo = null;
		
		updateAllAnimStateStop() ;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		// Playback is stopped and the receiver unregistered here, so no sound or broadcast reaches
		// the activity after it closes.
		activityForwardStopPlay() ;
		
		if(messageReceiver != null){
			unregisterReceiver(messageReceiver);
			messageReceiver = null;
		}
		
		currentChatting = false;
		
	}
	
	public void fullUserTitleInfo(){
		// A fetched nickname replaces the one from the Intent; if neither is set, the title is
		// left unchanged.
		if(baseUserInfo != null){
			nickName = baseUserInfo.nick;
		}
		if(!StringUtils.stringEmpty(nickName)){
			titleText.setText(nickName) ;
		}
	}
	
	public void startPlayRecord(MessageBody bbsInfo){
		if(bbsInfo != null){
			if (!StringUtils.stringEmpty(bbsInfo.msg_body)) {
				// Plays the local file named after the message URL; the file has to exist already,
				// which clickOpearSignUpdateState checks first.
				String singFilename = FileDownloader.getNetUrlNameBy(bbsInfo.msg_body) ;
				m_soundManager.playSoundByInternal(FileManager.getInitModelFullDir(FileManager.FileType.Audio, singFilename)) ;
			}
		}
	}
	
	public void stopPlayRecord(){
		m_soundManager.stopSoundByInternal() ;
	}

	@Override
	public void RecordEventActivated(MessageSoundRecord record,	boolean recordSuccess) {
		
	}

	@Override
	public void RecordTimerChange(MessageSoundRecord record, long timer) {
		
	}

	@Override
	public void TrackEventActivated(MessageSoundTrack track, int playState) {
		// States -1 and 2 end playback and reset the animations through mHandler; state 1 marks it
		// as playing. Other states are ignored.
		if(playState == -1 || playState == 2){
			currentPlaying = false;
			this.mHandler.sendEmptyMessage(PLAY_OVER);
		}else if(playState == 1){
			currentPlaying = true;
		}
	}

	@Override
	public void keyCodePressedHome() {
		activityForwardStopPlay() ;
	}
	
	public void httpRequestRandomUserList(final long userID){
		AppContext.getInstance().getGlobalThreadPools().execute(new Runnable() {
			
			@Override
			public void run() {
				// Blocking network call on a worker thread; both success and failure are turned
				// into mHandler messages.
				final String requestResult = AccountApi.getInstance().getMessageUserInfoExtend(String.valueOf(userID));
				
				ResponseParse.getInstance().parseJsonData(requestResult, JsonMessageUserRequestInfoBean.class, new ResponseListener() {
					
					@Override
					public void requestSuccess(Object result) {
						Message msg = new Message();
						msg.what = GET_USERINFO_LIST_SUCCESS;
						msg.obj = result ;
						mHandler.sendMessage(msg);
					}
					
					@Override
					public void requestFailure(int errorCode,String failureStr) {
						Message msg = new Message();
						msg.what = GET_USERINFO_LIST_FAILURE;
						msg.obj = failureStr;
						mHandler.sendMessage(msg);
					}
				});
			}
		});
	}
	
	public void chatItemClickListener(int eventModel, MessageBody msgBody){
		// Routes the adapter's item events: 1 plays or stops voice, 2 offers a resend, 3 opens a
		// profile, 4 opens own profile editing, 5 refreshes the list and 6 starts a call.
		if(eventModel == 1){
			clickOpearSignUpdateState(msgBody);
		}else if(eventModel == 2){
			showResendMessageDialog(msgBody) ;
		}else if(eventModel == 3){
			if(msgBody.userID > 0){
				// Friends open the friend profile screen. Strangers need a network connection and
				// open the stranger profile screen.
				BasicsFriendInfo friendInfo = FriendList.getInstance().SearchUserInFriendList(msgBody.userID) ;
				if(friendInfo != null){
					Bundle bundle = new Bundle();
					bundle.putLong("friend_id", msgBody.userID);
					bundle.putBoolean("com.look.friendinfo.viewfrom.ischat", true);
					AppUtils.startForwardActivity(this, LookFriendInfoActivity.class, false, bundle);
				}else{
					boolean connected = NetworkUtils.isNetworkAvailable(this);
					if (!connected){
						showToast(StringUtils.getResourcesString(R.string.net_disconnect_error)) ;
					}else{
						Bundle bundle = new Bundle();
						bundle.putLong("friend_id", msgBody.userID);
						
						AppUtils.startForwardActivity(this, LookStrangeFriendInfoActivity.class, false, bundle);
					}
				}
			}
			
		}else if(eventModel == 4){
			AppUtils.startForwardActivity(this, PerfectUserInfoActivity.class, false);
		}else if(eventModel == 5){
			if(adapter != null){
				// posted with runOnUiThread so the list refresh runs on the main thread.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						adapter.notifyDataSetChanged();
					}
				});
			}
		}else if(eventModel == 6){
			startCallFriendActivity();
		}
	}
	
	public void showItemLongDialog(View view, final int type, final int position){
		List<CustomizeListDialogs.DialogMenuItem> listData = new ArrayList<CustomizeListDialogs.DialogMenuItem>() ;
		
		// Delete (item ID 0) is always offered; Copy (item ID 1) appears only for type 1 items.
		listData.add(new CustomizeListDialogs.DialogMenuItem(0, "删除")) ;
		if(type == 1){
			listData.add(new CustomizeListDialogs.DialogMenuItem(1, "复制")) ;
		}	
		
		final CustomizeListDialogs customizeDialogs = new CustomizeListDialogs(this, listData);
		customizeDialogs.setCanceledOnTouchOutside(true) ;
		customizeDialogs.setClickFastCallBack(new FastCallBack() {
			
			@Override
			public void callback(int eventModel, Object ob) {
				if(eventModel == 1){
					MessageBody messageBody = adapter.getItem(position);
					if(messageBody != null){
						MessageBody lastMsgInfo = null;
						// When the last item is deleted, the one before it becomes the newest. For
						// example, deleting position 2 of 3 items makes item 1 lastMsgInfo.
						if(adapter.getCount() > 1 && (position == adapter.getCount() - 1) ){
							lastMsgInfo = adapter.getItem(position - 1);
						}
						
						switch ((Integer)ob) {
						case 0:
							long fieldID = messageBody._id ;
							// Only rows with a database _id above 0 are deleted from the store and
							// the list.
							if(fieldID > 0){
								if(inMainMessageList){
									DB_Message.deleteMessageByID(fieldID) ;
								}else{
									DB_StrangeMessage.deleteMessageByID(fieldID);
								}
								
								deleteListItem(fieldID) ;
								
								// Passes the new last message to UpdateMsgStateByID in the active
								// store; for the stranger store, the stranger group entry is
								// refreshed as well.
								if(inMainMessageList){
									if(lastMsgInfo != null){
										DB_Message.UpdateMsgStateByID(lastMsgInfo._id);
									}
								}else{
									if(lastMsgInfo != null){
										DB_StrangeMessage.UpdateMsgStateByID(lastMsgInfo._id);
									}
									updateMessageListStragenGroup(inMainMessageList);
								}
								
								Intent intent = new Intent("com.prirabex.voicegames.ui.activity.ChatActivity") ;
								intent.putExtra("update", true) ;
								intent.putExtra("update_type", 2) ;
								sendBroadcast(intent) ;
							}
							customizeDialogs.dismiss() ;
							break;
						case 1:
							copyMsgContent(messageBody.msg_body) ;
							customizeDialogs.dismiss() ;
							break;
						}
					}
				}
			}
		}) ;
		customizeDialogs.show() ;
	}
	
	public void deleteListItem(long failedID){
		// Removes the first adapter item with this _id and refreshes the list.
		if(adapter != null){
			List<MessageBody> listData = adapter.getListData();
			if(listData != null && listData.size() > 0){
				for(int i = 0 ; i < listData.size(); ++ i){
					MessageBody messageBody = listData.get(i) ;
					if(messageBody != null && messageBody._id == failedID){
						listData.remove(messageBody) ;
						adapter.notifyDataSetChanged();
						break ;
					}
				}
			}
		}
	}
	
	public void updateMeeageFailureState(long messageID){
		// Matches on the IM message ID, not the database _id, and sets send_result 1 on the first
		// match so the item shows its failed state.
		if(adapter != null){
			List<MessageBody> listData = adapter.getListData();
			if(listData != null && listData.size() > 0){
				for(int i = 0 ; i < listData.size(); ++ i){
					MessageBody messageBody = listData.get(i) ;
					if(messageBody != null && messageBody.msg_id == messageID){
						messageBody.send_result = 1 ;
						adapter.ResetListData(listData);
						break ;
					}
				}
			}
		}
	}
	
	public void copyMsgContent(String message){
		ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		
		// Puts the message text on the system clipboard as plain text.
		ClipData clip = ClipData.newPlainText("copy", message);
		cm.setPrimaryClip(clip);
		showToast("已复制") ;
	}
	
	public void updateMessageListStragenGroup(boolean currentIsStrangeList){
		// Acts only when the argument is false. Callers pass inMainMessageList, so it runs only
		// for stranger-store conversations.
		if(!currentIsStrangeList){
			DB_StrangeMessage.updateMessageListStragenGroup();
		}
	}
	
	public void addFriendSuccess(JsonAddFriendBean addFriendResult){
		// On success it adds the friend locally, sends the acceptance message, and then removes
		// the peer from the saved message-ID list.
		cancelProgressDialog();
		
		if(addFriendResult!= null && addFriendResult.data != null){
			List<BasicsFriendInfo> friendList = addFriendResult.data.friends;
			if(friendList != null && friendList.size() > 0){
				BasicsFriendInfo friendInfo = friendList.get(0);
				if(friendInfo != null){
					addFriendToLocalFriendList(friendInfo);
					
					sendAgreeAddFriendMessage();
					
					//清除消息列表ID
					AppSharedData.deleteMessageIDList(friendInfo.friendId);
				}
			}
		}
	}
	
	public void addFriendFailure(){
		cancelProgressDialog();
		showToast("添加好友失败");
	}

	public void addFriendToLocalFriendList(BasicsFriendInfo friendInfo){
		if(friendInfo != null){
			// Membership is checked by chatUserID. Nothing happens if the peer is already in the
			// friend list.
			BasicsFriendInfo checkFriendInfo = FriendList.getInstance().SearchUserInFriendList(chatUserID);
			if(checkFriendInfo == null){
				FriendList.getInstance().addFriendToList(friendInfo);
				
				// Copies every stranger-store message into the main store and then deletes the
				// stranger copies; isMyFriend and the view state are updated only when such
				// messages existed.
				List<MessageBody> oldMessageList = DB_StrangeMessage.getChatingMsgList(chatUserID);
				if(oldMessageList != null && oldMessageList.size() > 0){
					for(int i =0; i < oldMessageList.size(); ++ i){
						MessageBody messageBody = oldMessageList.get(i);
						if(messageBody != null){
							DB_Message.CreateMessage(messageBody);
						}
					}
					
					DB_StrangeMessage.deleteMsgList(chatUserID);
					
					isMyFriend = true;
					updateMessageListStragenGroup(false);
					
					initMessageState();
					
					Intent intent = new Intent("com.prirabex.voicegames.ui.activity.ChatActivity");
					intent.putExtra("update", true);
					intent.putExtra("update_type", 2);
					sendBroadcast(intent);
				}
				
				// Tells the friend list to refresh for this peer (type 1), whether or not any
				// messages were moved.
				Intent intent = new Intent("friendfragment.friendlist.update");
				intent.putExtra("friend_id", chatUserID);
				intent.putExtra("type", 1);
				sendBroadcast(intent);
			}
		}
	}
	
	/**
	 * Handles the actions registered in initViewsUIController on the main thread, keeping this
	 * chat in step with messages, send failures and friend changes.
	 */
	public class MessageReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction() ;
			if("message_receiver_action".equals(action)){
				Bundle bundle = intent.getBundleExtra("receiver_msg");
				if(bundle != null && bundle.getSerializable("msg_info") != null){
					MessageBody messageBody = (MessageBody) bundle.getSerializable("msg_info") ;
					
					long userID = bundle.getLong("friend_id") ;
					// Marks the peer's messages as read in the active store for any valid incoming
					// message. The message is added to the screen only when its sender is the open
					// peer.
					if(userID > 0 && messageBody != null){
						if(inMainMessageList){
							DB_Message.UpdateMsgStateAlreadRead(chatUserID) ;
						}else{
							AppSharedData.updateStrangeReadState(true);
							
							DB_StrangeMessage.UpdateMsgStateAlreadRead(chatUserID) ;
						}
						
						sendBroadcast(new Intent("message_state_update_action")) ;
						
						if(userID == chatUserID){
							if(baseUserInfo != null){
								// The incoming message takes the fetched profile so the adapter
								// can show the avatar and name.
								messageBody.baseUserInfo = baseUserInfo ;
							}
							
							if(listData == null){
								listData = new ArrayList<MessageBody>() ;
							}
							
							listData.add(messageBody) ;
							
							if(adapter != null){
								adapter.ResetListData(listData) ;
							}
							
							if(listData != null && listData.size() > 0){
								chat_listView.setSelection(listData.size() - 1) ;
							}
							
							currentIsCreateMessage = false;
							
							// Re-evaluates the store choice and the friend banners, because the
							// new message may change the history from empty to non-empty.
							initMessageState();
						}
					}
				}
			}else if(LOOK_USERINFO_FACE_UPDATE_ACTION.equals(action)){
				if(adapter != null){
					adapter.notifyDataSetChanged();
				}
			}else if("message_send_failure_action".equals(action)){
				Bundle bundle = intent.getBundleExtra("send_msg_failure_msg");
				if(bundle != null){
					long peerID = bundle.getLong("peerid") ;
					long message = bundle.getLong("msgid") ;
					
					// Failures from other peers are ignored; a match marks the item with that
					// message ID as failed.
					if(peerID == chatUserID){
						updateMeeageFailureState(message);
					}
				}
			}else if("message_agree_add_friend_action".equals(action)){
				// The other user accepted, so the chat is treated as a friend chat and the banners
				// are re-evaluated.
				isMyFriend = true;
				initMessageState();
			}else if("friend_delete_success_remove_message".equals(action)){
				long userID = intent.getLongExtra("friend_id", 0);
				// Closes the chat when the deleted friend is the current peer.
				if(userID == chatUserID){
					finish();
				}
			}
		}
	}
}
