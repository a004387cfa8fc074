/*
 * Shows one friend's profile screen. The friend ID and a from-chat flag arrive through the
 * launching Intent. Cached data from DB_MyFriends is drawn first, then LookFriendInfoController
 * fetches fresh data and calls back into UpdateFriendInfo, the memo and delete success or failure
 * methods, and showDownLoadSignOkUI. fillUserInfo copies the face, sign URL, sex, memo, nickname
 * and last call time into fields, which the click handlers pack into Bundles for the call, chat,
 * sign-playback and memo-edit screens. Memo edits come back through onActivityResult, go to the
 * controller, and on success are written to DB_MyFriends and broadcast so other screens can
 * refresh.
 */
package com.prirabex.voicegames.ui.activity.friend;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralbevio.sd.R;
import com.prirabex.voicegames.AppContext;
import com.prirabex.voicegames.base.BaseActivity;
import com.prirabex.voicegames.base.BaseController;
import com.prirabex.voicegames.common.AppUtils;
import com.prirabex.voicegames.common.DateFormatUtils;
import com.prirabex.voicegames.common.NetworkUtils;
import com.prirabex.voicegames.common.StringUtils;
import com.prirabex.voicegames.db.DB_Message;
import com.prirabex.voicegames.db.DB_MyFriends;
import com.prirabex.voicegames.db.DB_StrangeMessage;
import com.prirabex.voicegames.event.FastCallBack;
import com.prirabex.voicegames.file.FileManager;
import com.prirabex.voicegames.init.AppSharedData;
import com.prirabex.voicegames.init.FriendList;
import com.prirabex.voicegames.init.LoginUserSession;
import com.prirabex.voicegames.model.json.BasicsFriendInfo;
import com.prirabex.voicegames.model.json.BasicsUserInfo;
import com.prirabex.voicegames.net.FileDownloader;
import com.prirabex.voicegames.ui.activity.call.Calling_Out_Activity;
import com.prirabex.voicegames.ui.activity.chat.ChattingActivity;
import com.prirabex.voicegames.ui.activity.setting.UpdateNickNameActivity;
import com.prirabex.voicegames.ui.controller.friend.LookFriendInfoController;
import com.prirabex.voicegames.ui.dialog.CustomizeDialogs;
import com.prirabex.voicegames.ui.utils.PopupWindowUtil;
import com.prirabex.voicegames.ui.view.RoundProgressBar;

public class LookFriendInfoActivity extends BaseActivity implements View.OnClickListener {

	public static final String TAG = "LookFriendInfoActivity";
	
	/**
	 * Key of the friend ID extra in the launching Intent. It is the same string as Friend_ID,
	 * which names the ID extra on the outgoing update broadcasts.
	 */
	public static final String FRIEND_USER_ID_KEY = "friend_id";
	
	public static final String View_From_Chatting = "com.look.friendinfo.viewfrom.ischat";
	/**
	 * Read from the View_From_Chatting extra. When true, the message button finishes this screen
	 * instead of opening a new ChattingActivity.
	 */
	public boolean isFromChatting = false;
	
	public static final String Friend_ID = "friend_id";
	private LookFriendInfoController lookFriendInfoController;
	
	private RelativeLayout titleLayout;
	private ImageView backImage;
	private ImageView moreImage;
	
	private RoundProgressBar progressBar;
	/**
	 * Written only by the pool thread started in initStartProgressbar. It is never reset, so the
	 * animation runs once per activity instance.
	 */
	private int progress = 0;
	private ImageView friendFaceImage;
	private TextView friendNickName;
	private TextView friendLevelText;
	private TextView fromUpgradeMinute;
	private TextView fecentlyCallTime;
	private TextView friendSexAgeText;
	private TextView friendConstellation;
	private TextView friendAddress;
	
	private ImageView signOkImage;
	
	private TextView remarksnameText;
	private TextView remarkseventText;
	private TextView friendBirthday;
	private TextView knowtheTimeText;
	private TextView sumCallMinute;
	
	private LinearLayout updateBeizhuLayout;
	private LinearLayout updateBeizhuEventLayout;
	
	private LinearLayout singLayout;
	private LinearLayout signNewLayout;
	private TextView signText;
	private TextView signEmptyText;
	
	private LinearLayout callLayout;
	private LinearLayout sendSmsLayout;
	
	/**
	 * These profile values are set by fillUserInfo and later read by onClick to build the Bundles
	 * for other screens. They stay null or 0 until some friend data has been filled in.
	 */
	private String friendSignUrl = null;
	private String localFaceNameStr = null;
	private int friendSex = 0;
	
	private long friendID = 0;
	/**
	 * Besides fillUserInfo, onActivityResult sets this to the edited text before the controller
	 * call, so updateMemoSuccess shows and stores the new value.
	 */
	private String remarkStr;
	private String remarkEventStr;
	private String userNickName = null;
	private String friendMemo = null;
	private String lastCallTime = null;
	
	/**
	 * Extra keys for the "friendfragment.friendInfo.update" broadcast. Update_Type is 1 for a memo
	 * change, 2 for a memo-event change and 3 for a full info refresh.
	 */
	public static final String Update_Type = "update_type";
	public static final String Update_Memo = "user_memo";
	public static final String Update_MemoDesc = "user_memodesc";
	
	/**
	 * Request codes passed to startForwardActivityForResult and matched again in onActivityResult
	 * to tell the two edit results apart.
	 */
	public static final int Request_Beizhu_CODE = 10011;
	public static final int Request_BeizhuEvent_CODE = 10022;
	
	/**
	 * The last non-null friend info passed to fillUserInfo. While it is null, the message button
	 * opens chat without the "userinfo" extra.
	 */
	private BasicsFriendInfo friendInfo;
	
	@Override
	public int getContentViewLayoutId() {
		return R.layout.friend_look_info_activity;
	}

	@Override
	public void initViewsUIController() {
		// The controller is created here, before it is needed by initViewsAndListeners and
		// returned from getUIController.
		lookFriendInfoController = new LookFriendInfoController(this);
		/** 拿到所需要显示哪个好友的信息的好友ID*/
		friendID = getIntent().getLongExtra(FRIEND_USER_ID_KEY, 0);
		isFromChatting = getIntent().getBooleanExtra(View_From_Chatting, false);
	}
	
	@Override
	public BaseController getUIController() {
		return lookFriendInfoController;
	}

	@Override
	public void initViewsAndListeners() {
		//1.初始化标题栏
		titleLayout = (RelativeLayout)findViewById(R.id.title_layout);
		backImage = (ImageView)findViewById(R.id.title_back);
		moreImage = (ImageView)findViewById(R.id.title_more);
		backImage.setOnClickListener(this);
		moreImage.setOnClickListener(this);
		
		//2.初始化头像View
		progressBar = (RoundProgressBar)findViewById(R.id.roundProgressBar2);
		// Needs progressBar to be found first, because the background thread writes to it straight
		// away.
		initStartProgressbar();
		
		//3.初始化基本信息
		friendFaceImage = (ImageView)findViewById(R.id.friend_icon);
		friendNickName = (TextView)findViewById(R.id.friend_nickname);
		fecentlyCallTime = (TextView)findViewById(R.id.fecently_call_time);
		friendSexAgeText = (TextView)findViewById(R.id.friend_sex_age);
		friendConstellation = (TextView)findViewById(R.id.friend_constellation);
		friendAddress = (TextView)findViewById(R.id.friend_address);
		
		remarksnameText = (TextView)findViewById(R.id.remarksname_text);
		remarkseventText = (TextView)findViewById(R.id.remarks_event_text);
		friendBirthday = (TextView)findViewById(R.id.show_birthday_text);
		knowtheTimeText = (TextView)findViewById(R.id.show_knowthe_time_text);
		
		
		//4.初始化升级信息或者通话总时长信息
		friendLevelText = (TextView)findViewById(R.id.friend_level);
		fromUpgradeMinute = (TextView)findViewById(R.id.from_upgrade_minute);
		sumCallMinute = (TextView)findViewById(R.id.sum_call_minute);
		
		//5.设置修改备注与修改备注事件
		updateBeizhuLayout = (LinearLayout)findViewById(R.id.update_beizhu_layout);
		updateBeizhuEventLayout = (LinearLayout)findViewById(R.id.update_beizhu_event_layout);
		//6.设置播放语音签名事件
		singLayout = (LinearLayout)findViewById(R.id.sign_layout);
		signNewLayout = (LinearLayout)findViewById(R.id.sign_new_text);
		signText =(TextView)findViewById(R.id.sign_text);
		signEmptyText= (TextView)findViewById(R.id.sign_empty_text);
		signOkImage = (ImageView)findViewById(R.id.recorder_ok_image);
		
		//7.底部按钮
		callLayout = (LinearLayout)findViewById(R.id.call_layout);
		callLayout.setOnClickListener(this);
		sendSmsLayout = (LinearLayout)findViewById(R.id.sms_layout);
		sendSmsLayout.setOnClickListener(this);
		
		updateBeizhuLayout.setOnClickListener(this);
		updateBeizhuEventLayout.setOnClickListener(this);
		singLayout.setOnClickListener(this);
		// The sign layout stays unclickable until showDownLoadSignOkUI runs, which happens only
		// once the sign audio file exists locally.
		singLayout.setClickable(false);
		
		/** 异步填充数据信息*/
		if(friendID > 0) {
			// For ID 10000 the local friend table and the server friend lookup are skipped, and
			// only the basic user info is requested.
			if(friendID == 10000) {
				lookFriendInfoController.getUserBasicsInfo(friendID);
				return;
			}
			
			/** 1、优先取出数据库内的好友信息，用來显示*/
			BasicsFriendInfo friendInfo = DB_MyFriends.getDB_FriendInfo(friendID);
			fillUserInfo(friendInfo);
			
			/** 2、使用好友的UserID，到服务端获取好友信息*/
			lookFriendInfoController.readFriendInfo(friendID);
		}
		
	}
	
	public void updateSignText(int sex){
		// A sex of 1 picks the female drawables and colour; any other value, including 0 before
		// data loads, picks the male ones.
		if(sex == 1){//女
			signNewLayout.setBackgroundResource(R.drawable.bg_public_item_female);
			signText.setTextColor(StringUtils.getResourceColor(R.color.female_text_color));
		}else{//男
			signNewLayout.setBackgroundResource(R.drawable.bg_public_item_male);
			signText.setTextColor(StringUtils.getResourceColor(R.color.male_text_color));
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_back:
			this.finish();
			break;
		case R.id.title_more:
			/** 显示对应的PopUpWindow*/
			PopupWindowUtil pupWindow = new PopupWindowUtil(this);
			pupWindow.setFastCallBack(new FastCallBack() {
				@Override
				public void callback(int eventModel, Object object) {
					// eventModel 0 carries the Integer index of the tapped popup item. The index
					// follows the order of contentData below: 0 is report and 1 is delete.
					if(eventModel == 0) {
						int city = (Integer) object;
						switch (city) {
						case 0:/** 举报*/
							Bundle reportBundle = new Bundle();
							reportBundle.putLong("friend_id", friendID);
							reportBundle.putInt("Report_View_Frome", 0);
							AppUtils.startForwardActivity(LookFriendInfoActivity.this, ReportUserActivity.class, false, reportBundle, true);
							break;
						case 1:/** 删除好友*/
							showDeleteFriendDialog(friendID, userNickName);
							break;
						default:
							break;
						}
					}
				}
			});
			
			String[] contentData = new String[]{StringUtils.getResourcesString(R.string.popup_item_report), StringUtils.getResourcesString(R.string.popup_item_delete)};
			pupWindow.showCityManagerPopupWindown(titleLayout, contentData);
			break;
		case R.id.sign_layout:
			// Opening the sign hides the "new sign" marker right away, without waiting for any
			// server update.
			signNewLayout.setVisibility(View.GONE);
			
			Bundle bundle = new Bundle();
			bundle.putInt("view_from", 2);
			bundle.putString("recorder_sign_path", friendSignUrl);
			bundle.putString("recorder_face_name", localFaceNameStr);
			// The memo name wins over the nickname when it is non-empty. The call branch applies
			// the same rule, so both screens show the same name.
			if(!StringUtils.stringEmpty(friendMemo)){
				bundle.putString("friend_name", friendMemo);
			}else{
				bundle.putString("friend_name", userNickName);
			}
			bundle.putBoolean("is_show_call_button", false);
			bundle.putString("last_call_time", lastCallTime);
			bundle.putLong("friend_id", friendID);
			bundle.putInt("user_sex", friendSex);
			AppUtils.startForwardActivity(this, PlaySignDialogActivity.class, false, bundle);
			break;
		case R.id.call_layout:
			/** 判断点击的频率，并各个状态和退出情况*/
			if(!AppUtils.isFastDoubleClick()) {
				if(!NetworkUtils.isNetworkAvailable(this)) {
					showToast(StringUtils.getResourcesString(R.string.net_disconnect_error));
					return;
				}
				
				Bundle callBound = new Bundle();
				callBound.putString("friend_face", localFaceNameStr);/** 好友的头像地址*/
				callBound.putInt("friend_sex", friendSex);/** 好友的性别*/
				callBound.putLong("friend_id", friendID);/** 好友的ID*/
				if(!StringUtils.stringEmpty(friendMemo)){
					callBound.putString("friend_name", friendMemo);/** 好友的名字*/
				}else{
					callBound.putString("friend_name", userNickName);/** 好友的名字*/
				}
				callBound.putInt("scene_type", 2);/** 场景类型*/
				callBound.putString("last_call_time", lastCallTime);/** 上次通话时间*/
				callBound.putBoolean("is_my_friend", true);/** 对方是否是我的好友*/
				AppUtils.startForwardActivity(this, Calling_Out_Activity.class, false, callBound, true);
			}
			break;
		case R.id.sms_layout:
			if(!isFromChatting){
				Bundle messageBundle = new Bundle();
				messageBundle.putLong("user_id", friendID);
				// friendInfo is null if neither the database nor the server has supplied data yet.
				// In that case only the user ID is passed to chat.
				if(friendInfo!=null)messageBundle.putSerializable("userinfo", BasicsFriendInfo.FriendInfoConverBasicUserInfo(friendInfo));
				messageBundle.putBoolean("user_isfriend", true);
				messageBundle.putInt("chat_view_from", 2);
				AppUtils.startForwardActivity(this, ChattingActivity.class, false, messageBundle);
			}else{
				this.finish();
			}
			
			break;
		case R.id.update_beizhu_layout:
			Bundle beizhuBundle = new Bundle();
			// select_type 1 together with opera_type 1 (memo) or 2 (memo event) tells
			// UpdateNickNameActivity what to edit. The edited text comes back under "content_str".
			beizhuBundle.putInt("select_type", 1);/** 参数1：是用户昵称还是备注*/
			beizhuBundle.putInt("opera_type", 1);/** 参数2：是备注还是备注事件*/
			beizhuBundle.putString("content_str", remarkStr);
			AppUtils.startForwardActivityForResult(this, UpdateNickNameActivity.class, beizhuBundle, Request_Beizhu_CODE, true);
			break;
		case R.id.update_beizhu_event_layout:
			Bundle beizhuEventBundle = new Bundle();
			beizhuEventBundle.putInt("select_type", 1);/** 参数1：是用户昵称还是备注*/
			beizhuEventBundle.putInt("opera_type", 2);/** 参数2：是备注还是备注事件*/
			beizhuEventBundle.putString("content_str", remarkEventStr);
			AppUtils.startForwardActivityForResult(this, UpdateNickNameActivity.class, beizhuEventBundle, Request_BeizhuEvent_CODE, true);
			break;
		default:
			break;
		}
	}
	
	/**
	 * The parameter shadows the field, so the captured final friendID is the one sent to the
	 * controller when the user confirms.
	 */
	public void showDeleteFriendDialog(final long friendID, String friendNickname) {
		final CustomizeDialogs customizeDialogs = new CustomizeDialogs(this);
		customizeDialogs.setMessage(StringUtils.getResourcesString(R.string.delete_friend_message));
		customizeDialogs.setButtonText(StringUtils.getResourcesString(R.string.btn_cancle), StringUtils.getResourcesString(R.string.btn_ok));
		customizeDialogs.setCanceledOnTouchOutside(true);
		customizeDialogs.setButtonProperty(new CustomizeDialogs.IDialogsCallBack(){
				@Override
				public void DialogsCallBack(CustomizeDialogs.ButtonType buttonType, CustomizeDialogs thisDialogs) {
					switch (buttonType) {
					case leftButton:
						customizeDialogs.dismiss();
						break;
					case rightButton:
						customizeDialogs.dismiss();
						// This progress dialog is closed by deleteFriendSuccess or
						// deleteFriendFailure, whichever the controller calls.
						showProgressDialog("正在解除好友关系...", true);
						lookFriendInfoController.httpRequestDeleteFriend(friendID);
						break;
					default:
						break;
					}
				}
		   });
		  customizeDialogs.show();
	}
	
	/**
	 * The loop tests before it adds, so progress goes 3, 6, ..., 99, 102. That is 34 steps about
	 * 100 ms apart, roughly 3.4 seconds, and the last value set is 102.
	 */
	public void initStartProgressbar() {
		AppContext.getInstance().getGlobalThreadPools().execute(new Runnable() {
			@Override
			public void run() {
				while (progress <= 100) {
					progress += 3;
					progressBar.setProgress(progress);
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Listeners get type 3 with the friend ID before the screen is redrawn from the new info.
	 */
	public void UpdateFriendInfo(BasicsFriendInfo info) {
		
		Intent intent = new Intent("friendfragment.friendInfo.update");
		intent.putExtra(Friend_ID, friendID);
		intent.putExtra(Update_Type, 3);
		sendBroadcast(intent);
		
		fillUserInfo(info);
	}

	public void UpdateUserInfo(BasicsUserInfo userInfo) {
		
	}
	
	/**
	 * A null argument leaves every field and view unchanged, so a failed database lookup keeps the
	 * screen blank until the server reply arrives.
	 */
	private void fillUserInfo(BasicsFriendInfo fillUserInfo) {
		if(fillUserInfo != null) {
			friendInfo = fillUserInfo;
			
			localFaceNameStr = friendInfo.face;
			friendSignUrl = friendInfo.sign;
			friendSex = friendInfo.sex;
			friendMemo = friendInfo.friendMemo;/** 声明好友的Memo信息*/
			/** 1、获取本地头像并显示*/
			if (!StringUtils.stringEmpty(localFaceNameStr)) {
				setImageBitMap(localFaceNameStr, friendFaceImage, 2);
			}
			/** 2、获取用户昵称*/
			if(!StringUtils.stringEmpty(friendInfo.nick)) {
				userNickName = friendInfo.nick;/** 声明好友的昵称*/
				friendNickName.setText(userNickName);
			}else {
				// Without a nickname the numeric friend ID is shown, and userNickName keeps its
				// earlier value, which is null at first.
				friendNickName.setText(String.valueOf(friendID));
			}
			/** 3、获取通话上次的时间信息*/
			if(!StringUtils.stringEmpty(friendInfo.friendCallTime)) {
				lastCallTime = friendInfo.friendCallTime;/** 声明好友的通话时间*/
				fecentlyCallTime.setText("最近通话:" + DateFormatUtils.FormatDataStr_Callout(friendInfo.friendCallTime));
			}
			/** 4、处理用户性别年龄信息*/
			if (!StringUtils.stringEmpty(friendInfo.birth)) {
				String birthday = friendInfo.birth;
				friendBirthday.setText(birthday);
				
				// Sex, age and constellation are derived from the birth string only when one is
				// present; otherwise only the sex text is shown and the constellation tag is
				// hidden.
				friendSexAgeText.setText(LoginUserSession.getUserSex(friendSex) + " " + DateFormatUtils.getAge(birthday));
				String month = DateFormatUtils.FormatDataStr_Month(birthday);
				String day = DateFormatUtils.FormatDataStr_Day(birthday);
				// The month and day strings are parsed with Integer.parseInt, so non-numeric
				// output would throw NumberFormatException here.
				String userConstellation = DateFormatUtils.FormatDataStr_03(Integer.parseInt(month), Integer.parseInt(day));
				friendConstellation.setVisibility(View.VISIBLE);
				friendConstellation.setText(userConstellation);
			}else {
				friendSexAgeText.setText(LoginUserSession.getUserSex(friendSex));
				friendConstellation.setVisibility(View.GONE);
			}
			/** 5、获取用户的地址信息，现在还没有传这个数据*/
			friendAddress.setText("深圳");
			// A signIsRead value of 1 hides the "new sign" marker; any other value shows it and
			// styles it by sex.
			if(friendInfo.signIsRead == 1){
				signNewLayout.setVisibility(View.GONE);
			}else{
				signNewLayout.setVisibility(View.VISIBLE);
				updateSignText(friendInfo.sex);
			}
			if(friendInfo.sex == 1){//女
				friendSexAgeText.setBackgroundResource(R.drawable.bg_public_bable01_female);
				friendConstellation.setBackgroundResource(R.drawable.bg_public_bable01_female);
				friendAddress.setBackgroundResource(R.drawable.bg_public_bable01_female);
			}else{
				friendSexAgeText.setBackgroundResource(R.drawable.bg_public_level);
				friendConstellation.setBackgroundResource(R.drawable.bg_public_level);
				friendAddress.setBackgroundResource(R.drawable.bg_public_level);
			}
			
			
			// An empty memo or memo event leaves the earlier text and field value in place, so an
			// empty server value does not clear a remark shown from the database.
			if(!StringUtils.stringEmpty(friendInfo.friendMemo)) {/** 好友的备注信息*/
				remarkStr = friendInfo.friendMemo;
				remarksnameText.setText(remarkStr);
			}
			if(!StringUtils.stringEmpty(friendInfo.friendMemoDesc)) {/** 好友的备注事件*/
				remarkEventStr = friendInfo.friendMemoDesc;
				remarkseventText.setText(remarkEventStr);
			}
			if(!StringUtils.stringEmpty(friendInfo.friendAddTime)) {/** 相识于时间*/
				knowtheTimeText.setText("相识于" + DateFormatUtils.FormatDataStr_DeleteEnd(friendInfo.friendAddTime));
			}
			/** 2、处理用户等级信息*/
			friendLevelText.setText("LV" + friendInfo.friendLevel);
			fromUpgradeMinute.setText("离LV22还有18分钟");
			
			// Integer division drops the remainder, so a cdrTime of 125 shows 2 minutes. Zero or
			// negative values leave the text unchanged.
			if(friendInfo.cdrTime>0)sumCallMinute.setText("共通话" + friendInfo.cdrTime/60+"分钟");
			
			// Called last, after friendSignUrl has been set from this info.
			checkFriendSign();
		}
		sumCallMinute = (TextView)findViewById(R.id.sum_call_minute);
	}
	
	/**
	 * The local file name is derived from the sign URL. If the file exists, playback is enabled at
	 * once; otherwise the controller is asked to download it. An empty URL does neither, and the
	 * sign layout stays unclickable.
	 */
	public void checkFriendSign(){
		if (!StringUtils.stringEmpty(friendSignUrl)) {
			String signName = FileDownloader.getNetUrlNameBy(friendSignUrl);
			boolean isDownload = FileManager.checkFileIsExists(FileManager.FileType.Audio, signName);
			if (isDownload) {
				showDownLoadSignOkUI();
			} else {
				lookFriendInfoController.downloadUserSign(friendSignUrl);
			}
		}
	}
	
	public void showDownLoadSignOkUI(){
		singLayout.setClickable(true);
		signEmptyText.setVisibility(View.GONE);
		signOkImage.setVisibility(View.VISIBLE);
	}

	public void updateMemoSuccess() {
		remarksnameText.setText(remarkStr);
		// The value is stored in the friend table column "f_fm" so that the cached copy shown on
		// the next visit matches the server.
		DB_MyFriends.updateUserFieldTypeObject("f_fm", remarkStr, friendID);
		
		Intent memoIntent = new Intent("friendfragment.friendInfo.update");
		memoIntent.putExtra(Update_Type, 1);
		memoIntent.putExtra(Friend_ID, friendID);
		memoIntent.putExtra(Update_Memo, remarkStr);
		sendBroadcast(memoIntent);
	}

	public void updateMemoFailure(String failureStr) {
		if(!StringUtils.stringEmpty(failureStr))showToast(failureStr);
		else showToast("修改好友备注失败!");
	}

	public void updateMemoDescSuccess() {
		remarkseventText.setText(remarkEventStr);
		// This is the memo-event counterpart of updateMemoSuccess: it writes column "f_fmd" and
		// broadcasts Update_Type 2.
		DB_MyFriends.updateUserFieldTypeObject("f_fmd", remarkEventStr, friendID);

		Intent memoIntent = new Intent("friendfragment.friendInfo.update");
		memoIntent.putExtra(Update_Type, 2);
		memoIntent.putExtra(Friend_ID, friendID);
		memoIntent.putExtra(Update_MemoDesc, remarkEventStr);
		sendBroadcast(memoIntent);
	}
	
	public void deleteFriendSuccess(long friendID) {
		cancelProgressDialog();
		showToast("删除成功");
		// Removes the friend from the in-memory list, the friend table and the shared message-ID
		// data before telling list screens to update.
		FriendList.getInstance().DeleteFriendInFriendList(friendID);
		DB_MyFriends.deleteFriendBy(friendID);
		AppSharedData.deleteMessageIDList(friendID);
		Intent memoIntent = new Intent("friendfragment.friendlist.update");
		memoIntent.putExtra("type", 2);
		memoIntent.putExtra("friend_id", friendID);
		sendBroadcast(memoIntent);
		//判断是不是陌生人
		if(DB_Message.getMessageCount(friendID)>0){
			DB_Message.deleteMsgList(friendID);
		}else if(DB_StrangeMessage.getMessageCount(friendID)>0){
			DB_StrangeMessage.deleteMsgList(friendID);
			DB_StrangeMessage.updateMessageListStragenGroup();
		}
		
		// Tells listeners to drop this friend's messages, then sends another friend-list update
		// before the screen closes.
		Intent removeMessage = new Intent("friend_delete_success_remove_message");
		removeMessage.putExtra("friend_id", friendID);
		sendBroadcast(removeMessage);
		
		Intent deleteIntent = new Intent("friendfragment.friendlist.update");
		deleteIntent.putExtra("friend_id", friendID);
		deleteIntent.putExtra("type", 2);
		sendBroadcast(deleteIntent);
		
		finish();
	}
	
	public void deleteFriendFailure() {
		cancelProgressDialog();
		showToast("删除失败");
	}

	public void updateMemoDescFailure(String failureStr) {
		
		if(!StringUtils.stringEmpty(failureStr))showToast(failureStr);
		else showToast("修改好友备注事件失败!");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null result, for example when the edit screen returns no data, is ignored. resultCode
		// is not checked, so any returned data is sent to the controller.
		if(data != null){
			switch (requestCode) {
			case Request_Beizhu_CODE:/** 修改对应好友的备注信息*/
				remarkStr = data.getStringExtra("content_str");
				lookFriendInfoController.updateFriendBeizhuName(friendID, remarkStr);
				break;
			case Request_BeizhuEvent_CODE:/** 修改对应好友的备注事件*/
				remarkEventStr = data.getStringExtra("content_str");
				lookFriendInfoController.updateFriendBeizhuEvent(friendID, remarkEventStr);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void keyCodePressedHome() {
		
	}

}
