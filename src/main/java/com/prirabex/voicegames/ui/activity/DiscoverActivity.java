/*
 * Shows up to six users in round slots, each one tappable to play that user's recorded voice sign,
 * and replaces the batch on a countdown. A refresh starts with ImSession's PartyQuery. A
 * "partyquery" broadcast carrying a friends string reaches MyRandomReceiver, which fetches user
 * details on the shared thread pool and posts the parsed result to mHandler. On success the list
 * and refresh time are saved in AppSharedData, the slots are filled, and mDownTimer counts down
 * switchUserTime seconds before the "换一批" button appears. A 30-second timeout and a 5-second
 * delayed fallback both bring that button back, and the timeout also restores the cached list.
 */
package com.prirabex.voicegames.ui.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralbevio.sd.R;
import com.prirabex.voicegames.AppContext;
import com.prirabex.voicegames.base.BaseActivity;
import com.prirabex.voicegames.base.BaseController;
import com.prirabex.voicegames.common.AppUtils;
import com.prirabex.voicegames.common.NetworkUtils;
import com.prirabex.voicegames.common.StringUtils;
import com.prirabex.voicegames.file.FileManager;
import com.prirabex.voicegames.init.AppSharedData;
import com.prirabex.voicegames.model.json.BasicsUserInfo;
import com.prirabex.voicegames.model.json.JsonUserRequestInfoBean;
import com.prirabex.voicegames.net.FileDownloader;
import com.prirabex.voicegames.net.ResponseListener;
import com.prirabex.voicegames.net.ResponseParse;
import com.prirabex.voicegames.net.utils.SignDownloadUtils;
import com.prirabex.voicegames.tool.StatisticalPointUtils;
import com.prirabex.voicegames.ui.activity.friend.PlaySignDialogActivity;
import com.prirabex.voicegames.voip.ImSession;
import com.prirabex.voicegames.webapi.AccountApi;

import java.util.HashMap;
import java.util.List;

@SuppressLint("NewApi")
public class DiscoverActivity extends BaseActivity{
	public static final String TAG = "DiscoverFragment";
	
	/** 获取随机用户列表消息服务 */
	public static final int GET_DISCOVER_LIST_SUCCESS = 0x01;
	/**
	 * The request thread posts this code when ResponseParse reports failure, and mHandler answers
	 * it with refreshDiscoverFailure.
	 */
	public static final int GET_DISCOVER_LIST_FAILURE = 0x02;
	/**
	 * Seconds left until the next batch. It is static, so the value survives across instances of
	 * this activity in the same process. It is set from the saved refresh time at start-up and
	 * updated on every tick of mDownTimer.
	 */
	public static long currentTime = 0;
	
	/**----------------成员属性------------------*/
	private MyRandomReceiver myReceiver;
	private CountDownTimer mDownTimer = null;
	/**
	 * A 30-second guard started each time loading is shown; it acts only if requestSuccess is
	 * still false when it finishes.
	 */
	private CountDownTimer timeOutTimer = null;
	/**
	 * Set on the request thread by a successful parse, cleared by showTimerTextLayout(true) and
	 * read by timeOutTimer.
	 */
	private boolean requestSuccess = false;
	/**
	 * Maps slot keys 0..5 to that slot's views and bound user. viewResetDefault rebuilds it, so
	 * every bind starts with no users attached.
	 */
	private HashMap<Integer, CircleViewItemInfo> imageHashMap = new HashMap<Integer, CircleViewItemInfo>(6);
	/**
	 * Batch lifetime in seconds, read once when the activity object is created.
	 */
	private long switchUserTime = AppSharedData.getDiscoverResetTime();
	
	/**----------------界面控件----------------*/
	private TextView countDownText;
	private TextView countDownTipText;
	private Button countDownButton;
	private ImageView countDownLine;
	private ProgressBar progressIcon;
	
	private ImageView item_oneImage;
	private ImageView item_oneLayout;
	private RelativeLayout Layout1;
	private ImageView item_twoImage;
	private ImageView item_twoLayout;
	private RelativeLayout Layout2;
	private ImageView item_threeImage;
	private ImageView item_threeLayout;
	private RelativeLayout Layout3;
	private ImageView item_fourImage;
	private ImageView item_fourLayout;
	private RelativeLayout Layout4;
	private ImageView item_fiveImage;
	private ImageView item_fiveLayout;
	private RelativeLayout Layout5;
	private ImageView item_sixImage;
	private ImageView item_sixLayout;
	private RelativeLayout Layout6;
	
	/**
	 * Holds the views of one slot plus the user shown there. itemUserInfo stays null until
	 * viewBindFriendInfo assigns it, and startPlaySignActivity uses that to ignore empty slots.
	 */
	class CircleViewItemInfo{
		public ImageView pathImage;
		public ImageView playImage;
		public BasicsUserInfo itemUserInfo;
		public RelativeLayout itemLayout;
		
		public CircleViewItemInfo(ImageView headView,ImageView  playView,RelativeLayout  itemLayout){
			this.pathImage = headView;
			this.playImage = playView;
			this.itemLayout = itemLayout;
		}
	}
	
	/**----------------按钮事件----------------*/
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The item ids map to keys 0..5 in the same order viewResetDefault uses when filling
			// imageHashMap.
			switch (v.getId()) {
				case R.id.item_one:
					startPlaySignActivity(0);
					break;
				case R.id.item_two:
					startPlaySignActivity(1);
					break;
				case R.id.item_three:
					startPlaySignActivity(2);
					break;
				case R.id.item_four:
					startPlaySignActivity(3);
					break;
				case R.id.item_five:
					startPlaySignActivity(4);
					break;
				case R.id.item_six:
					startPlaySignActivity(5);
					break;
			}
		}
	};
	@Override
	public int getContentViewLayoutId() {
		return R.layout.tab_discover_layout;
	}

	@Override
	public void initViewsUIController() {
		
	}
	
	@Override
	public BaseController getUIController() {
		return null;
	}
	
	@Override
	public void initViewsAndListeners() {
		countDownText = (TextView) findViewById(R.id.show_current_time);
		countDownTipText = (TextView) findViewById(R.id.show_current_time_tip);
		countDownLine = (ImageView) findViewById(R.id.show_current_time_line);
		countDownButton = (Button) findViewById(R.id.show_current_button);
		progressIcon = (ProgressBar) findViewById(R.id.loading_icon);
		countDownButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Shows the loading state first, which clears requestSuccess and arms the
				// 30-second timeout, and only then asks for a new party list.
				showTimerTextLayout(true);
				ImSession.GetInstance().PartyQuery();
			}
		});
		
		item_oneLayout = (ImageView) findViewById(R.id.item_one);
		item_twoLayout = (ImageView) findViewById(R.id.item_two);
		item_threeLayout = (ImageView) findViewById(R.id.item_three);
		item_fourLayout = (ImageView) findViewById(R.id.item_four);
		item_fiveLayout = (ImageView) findViewById(R.id.item_five);
		item_sixLayout = (ImageView) findViewById(R.id.item_six);
		
		item_oneImage = (ImageView) findViewById(R.id.main_myspace_1);
		item_twoImage = (ImageView) findViewById(R.id.main_myspace_2);
		item_threeImage = (ImageView) findViewById(R.id.main_myspace_3);
		item_fourImage = (ImageView) findViewById(R.id.main_myspace_4);
		item_fiveImage = (ImageView) findViewById(R.id.main_myspace_5);
		item_sixImage = (ImageView) findViewById(R.id.main_myspace_6);
		
		Layout1 = (RelativeLayout) findViewById(R.id.layout_1);
		Layout2 = (RelativeLayout) findViewById(R.id.layout_2);
		Layout3 = (RelativeLayout) findViewById(R.id.layout_3);
		Layout4 = (RelativeLayout) findViewById(R.id.layout_4);
		Layout5 = (RelativeLayout) findViewById(R.id.layout_5);
		Layout6 = (RelativeLayout) findViewById(R.id.layout_6);
		
		item_oneLayout.setOnClickListener(listener);
		item_twoLayout.setOnClickListener(listener);
		item_threeLayout.setOnClickListener(listener);
		item_fourLayout.setOnClickListener(listener);
		item_fiveLayout.setOnClickListener(listener);
		item_sixLayout.setOnClickListener(listener);
		
		// Must run after all views are found, because it stores those view references in
		// imageHashMap.
		viewResetDefault();
		
		myReceiver = new MyRandomReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("partyquery");
		// Registered here and unregistered in onDestroy; party query results arrive through this
		// receiver.
		registerReceiver(myReceiver,filter);
		
		boolean isResetTime = false;
		// The saved refresh time is in milliseconds, while switchUserTime is in seconds. With
		// switchUserTime 300 and 120000 ms since the last refresh, currentTime becomes 300 - 120 =
		// 180. After more than 300000 ms, or when nothing was saved (0), a fresh query is made.
		long lastRefershTime = AppSharedData.getDiscoverRefreshSecond();
		if(lastRefershTime == 0){
			isResetTime = true;
		}else{
			long differenceTime = System.currentTimeMillis()	- lastRefershTime;
			if(differenceTime > 1000 * switchUserTime){
				isResetTime = true;
			}else{
				currentTime = switchUserTime - differenceTime / 1000;
			}
		}
		
		if(isResetTime){
			currentTime = switchUserTime;
			ImSession.GetInstance().PartyQuery();
			showTimerTextLayout(true);
		}else{
			// Within the batch lifetime the cached list is shown and the countdown resumes from
			// the remaining seconds. An empty cache falls back to the refresh button after 5
			// seconds.
			List<BasicsUserInfo> cacheDiscoverList = AppSharedData.getDiscoverUserList();
			if((cacheDiscoverList != null) && (cacheDiscoverList.size() > 0)){
				viewBindFriendInfo(cacheDiscoverList);
				showTimerTextLayout(false);
				initCountDownTimer(currentTime);
			}else{
				refreshDiscoverFailure();
			}
		}
	}
	
	/**-----------------计时器-----------------*/
	public void initCountDownTimer(long time) {
		// Cancelling first keeps a single countdown driving the text and the final button switch.
		if (mDownTimer != null) {
			mDownTimer.cancel();
		}
		
		// time is in seconds, while CountDownTimer takes milliseconds and ticks once a second.
		mDownTimer = new CountDownTimer((time * 1000), 1000) {
			public void onTick(long millisUntilFinished) {
				// Integer division drops the fraction, so 179999 ms shows as 179.
				currentTime = millisUntilFinished / 1000;
				updateButtonCount(currentTime);
			}
			public void onFinish() {
				// When the batch expires the user has to press the button to fetch the next one;
				// nothing here refreshes on its own.
				showResetButtonLayout(true);
			}
		};
		mDownTimer.start();
	}
	
	public void startTimeOutTimer(){
		if(timeOutTimer != null){
			timeOutTimer.cancel();
		}
		// Fires once after 30 seconds, and its ticks are ignored.
		timeOutTimer = new CountDownTimer((30 * 1000), 1000) {
			public void onTick(long millisUntilFinished) {}
			public void onFinish() {
				// If no successful response arrived, the button comes back and the last saved
				// list, if there is one, is shown again.
				if(!requestSuccess){
					showResetButtonLayout(false);
					List<BasicsUserInfo> cacheDiscoverList = AppSharedData.getDiscoverUserList();
					if((cacheDiscoverList != null) && (cacheDiscoverList.size() > 0)){
						viewBindFriendInfo(cacheDiscoverList);
					}
				}
			}
		};
		timeOutTimer.start();
	}
	
	/**------------切换界面------------*/
	public void showResetButtonLayout(boolean requestResult){
		// Replaces the countdown text, its tip, line and spinner with the refresh button.
		countDownButton.setText("换一批");
		countDownButton.setVisibility(View.VISIBLE);
		progressIcon.setVisibility(View.GONE);
		countDownText.setVisibility(View.GONE);
		countDownTipText.setVisibility(View.GONE);
		countDownLine.setVisibility(View.GONE);
	}
	
	public void showTimerTextLayout(boolean isShowLoading){
		countDownButton.setVisibility(View.GONE);
		countDownText.setVisibility(View.VISIBLE);
		countDownTipText.setVisibility(View.VISIBLE);
		countDownLine.setVisibility(View.VISIBLE);
		// Loading mode hides the number and shows the spinner. It resets requestSuccess before
		// arming the timeout so an earlier success cannot cancel the new guard.
		if(isShowLoading){
			countDownText.setVisibility(View.GONE);
			progressIcon.setVisibility(View.VISIBLE);
			requestSuccess = false;
			startTimeOutTimer();
		}else{
			countDownText.setVisibility(View.VISIBLE);
			progressIcon.setVisibility(View.GONE);
		}
	}
	
	public void viewResetDefault(){
		// Hides all six slots; a slot becomes visible again only when a user is bound to it.
		Layout1.setVisibility(View.INVISIBLE);
		Layout2.setVisibility(View.INVISIBLE);
		Layout3.setVisibility(View.INVISIBLE);
		Layout4.setVisibility(View.INVISIBLE);
		Layout5.setVisibility(View.INVISIBLE);
		Layout6.setVisibility(View.INVISIBLE);
		if(imageHashMap != null){
			imageHashMap.clear();
		}
		// The second argument is the clickable item view, so that same view serves as the slot's
		// play icon.
		imageHashMap.put(0, new CircleViewItemInfo(item_oneImage,item_oneLayout,Layout1));
		imageHashMap.put(1, new CircleViewItemInfo(item_twoImage,item_twoLayout, Layout2));
		imageHashMap.put(2, new CircleViewItemInfo(item_threeImage,item_threeLayout,Layout3));
		imageHashMap.put(3, new CircleViewItemInfo(item_fourImage,item_fourLayout,Layout4));
		imageHashMap.put(4, new CircleViewItemInfo(item_fiveImage,item_fiveLayout,Layout5));
		imageHashMap.put(5, new CircleViewItemInfo(item_sixImage,item_sixLayout,Layout6));
	}
	
	/**----------------------启动签名本地播放界面-------------------------*/
	public void startPlaySignActivity(int position){
		// Ignores rapid repeat taps as judged by AppUtils.isFastDoubleClick.
		if(AppUtils.isFastDoubleClick()){
			return;
		}
		
		if((imageHashMap == null) || (imageHashMap.size() < position)){
			return;
		}
		CircleViewItemInfo selectItem = imageHashMap.get(position);
		if(selectItem == null){
			return;
		}
		BasicsUserInfo userInfo = selectItem.itemUserInfo;
		// A slot without a user or without a sign path opens nothing.
		if((userInfo == null) || (StringUtils.stringEmpty(userInfo.sign))){
			return ;
		}
		// Records a play for this user id, then opens PlaySignDialogActivity with the sign path,
		// face, sex, id and nickname, view_from 1 and the call button enabled.
		StatisticalPointUtils.StatisticalPlay(userInfo.id);
		Bundle bundle = new Bundle();
		bundle.putInt("view_from", 1);
		bundle.putString("recorder_sign_path", userInfo.sign);
		bundle.putString("recorder_face_name", userInfo.face);
		bundle.putInt("user_sex", userInfo.sex);
		bundle.putLong("friend_id", userInfo.id);
		bundle.putString("friend_name", userInfo.nick);
		bundle.putBoolean("is_show_call_button", true);
		AppUtils.startForwardActivity(DiscoverActivity.this,PlaySignDialogActivity.class, false,bundle);
	}
	
	
	/**--------------------------更新计时数字------------------------------*/
	public void updateButtonCount(long tickTime) {
		// Splits the seconds into minutes and seconds. For 125 this gives 2 and 5, and the
		// single-digit seconds get a leading zero, so the text reads "02:05".
		int secondnd = (int) tickTime / 60;
		int million = (int) tickTime % 60;
		
		String f = String.valueOf(secondnd);
		String m;
		if (million >= 10) {
			m = String.valueOf(million);
		} else {
			m = "0" + million;
		}
		this.countDownText.setText("0" + f + ":" + m);
	}
	
	@Override
	public void keyCodePressedHome() {
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the countdown and unregisters the receiver so neither one calls into this
		// destroyed activity.
		if (mDownTimer != null) {
			mDownTimer.cancel();
		}
		if (myReceiver != null) {
			unregisterReceiver(myReceiver);
			myReceiver = null;
		}
	}
	
	//填充用户信息
	public void viewBindFriendInfo(List<BasicsUserInfo> userList){
		//View 恢复默认
		viewResetDefault();
		//随机数组，随机显示
		int [] randomCircleViewPosition = AppUtils.shuffleArray();
		// Only the first six users are placed. The i-th user goes to the slot whose key is
		// randomCircleViewPosition[i] from AppUtils.shuffleArray, so the on-screen order can
		// change with each bind. A null entry leaves its slot hidden.
		for (int i = 0;i < userList.size(); i++) {
			if((userList.get(i) != null) && (i < 6)){
				//重置当前位置
				int random = randomCircleViewPosition[i];
				//更新信息
				CircleViewItemInfo itemHashMap = imageHashMap.get(random);
				BasicsUserInfo userInfo = userList.get(i);
				if(userInfo != null){
					itemHashMap.itemUserInfo = userInfo;
					//显示图标
					RelativeLayout ItemLayout = itemHashMap.itemLayout;
					if(ItemLayout != null){
						ItemLayout.setVisibility(View.VISIBLE);
						markAnimation(ItemLayout);
					}
					//填充用户头像
					ImageView pathImage = itemHashMap.pathImage;
					if(pathImage != null){
						String facePath = userInfo.face;
						if(!StringUtils.stringEmpty(facePath)){
							setImageBitMap(facePath,pathImage, 2);
						}
					}
					//填充签名图标
					ImageView playImage = itemHashMap.playImage;
					if((playImage != null) && !StringUtils.stringEmpty(userInfo.sign)){
						playImage.setVisibility(View.VISIBLE);
						//下载没有下载过的签名
						boolean isDownload = FileManager.checkFileIsExists(FileManager.FileType.Audio, FileDownloader.getNetUrlNameBy(userInfo.sign));
						if(!isDownload){
							SignDownloadUtils.downloadUserSign(userInfo.sign, null);
						}
					}
				}
			}
		}
	}
	
	//动画
	void markAnimation(View view) { 
		// Any exception from setting up the animation is swallowed, so a failed animation does not
		// stop the bind.
		try { 
			Animation animation = AppUtils.AnimationSetting(this, view,R.anim.mark_scale_show);
			if (animation != null) {
				animation.start();
			}
        }catch (Exception e) {}   
	}
	
	//------------------------自定义回掉------------------------------
	public void httpRequestRandomUserList(final String userIds) {
		// Runs the blocking getUserInfo call off the UI thread. Results go back through mHandler
		// because the views may only be touched on the UI thread.
		AppContext.getInstance().getGlobalThreadPools().execute(new Runnable() {
			@Override
			public void run() {
				String requestResult = AccountApi.getInstance().getUserInfo(userIds);
				ResponseParse.getInstance().parseJsonData(requestResult,JsonUserRequestInfoBean.class, new ResponseListener() {
					public void requestSuccess(Object result) {
						// Set before posting, so the timeout timer sees the success even if it
						// finishes before the message is handled.
						requestSuccess = true;
						Message msg = new Message();
						msg.what = GET_DISCOVER_LIST_SUCCESS;
						msg.obj = result;
						mHandler.sendMessage(msg);
					}

					public void requestFailure(int errorCode, String failureStr) {
						Message msg = new Message();
						msg.what = GET_DISCOVER_LIST_FAILURE;
						msg.obj = failureStr;
						mHandler.sendMessage(msg);
					}
				});
			}
		});
	}
	
	public void refreshDiscoverFailure(){
		// Waits 5 seconds before showing the refresh button. The Handler binds to the calling
		// thread's looper, and every caller here runs on the UI thread.
		new Handler().postDelayed(new Runnable(){
			@Override
			public void run() {
				showResetButtonLayout(false);
			}
		}, 5000);
	}

	class MyRandomReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only "partyquery" broadcasts with a non-empty friends extra lead to a request, and
			// an empty extra schedules the 5-second fallback. With no network nothing is sent,
			// which leaves any running timeout to restore the button.
			String action = intent.getAction();
			if (!StringUtils.stringEmpty(action)) {
				if ("partyquery".equals(action)) {
					String friendList = intent.getStringExtra("friends");
					if (!StringUtils.stringEmpty(friendList)) {
						if (NetworkUtils.isNetworkAvailable(DiscoverActivity.this)) {
							httpRequestRandomUserList(friendList);
						}
					} else {
						refreshDiscoverFailure();
					}
				}
			}
		}
	}
	
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case GET_DISCOVER_LIST_SUCCESS:
					Object object = msg.obj;
					if (object != null) {
						JsonUserRequestInfoBean friendListInfo = (JsonUserRequestInfoBean) object;
						if (friendListInfo != null) {
							List<BasicsUserInfo> userList = friendListInfo.data.users;
							// A non-empty list saves the refresh time and the list, restarts the
							// full countdown of switchUserTime seconds and fills the slots. An
							// empty list takes the failure path.
							if ((userList != null) && (userList.size() > 0)) {
								showTimerTextLayout(false);
								AppSharedData.saveDiscoverRefreshSecond();
								AppSharedData.saveDiscoverUserList(userList);
								
								initCountDownTimer(switchUserTime);
								viewBindFriendInfo(userList);
							}else{
								refreshDiscoverFailure();
							}
						}
					}
					break;
				case GET_DISCOVER_LIST_FAILURE:
					refreshDiscoverFailure();
					break;
			}
		}
	};
}
