/*
 * Runs as a started Android service that keeps the IM session alive and turns its broadcasts into
 * app behaviour: login and retry, kick-off, incoming calls, voice media, chat messages,
 * friend-list sync and app upgrades. A single private receiver registered in onCreate dispatches
 * every action, mostly on the main thread. Network and database work goes to the app's global
 * thread pool, and friend-list paging returns to the main thread through handler, so each page is
 * requested only after the previous one has been handled. State shared across calls is the paging
 * fields, friendAllList, currentTalkId, the login retry timer and the static TelephonyManager and
 * MediaEngine; manager is set in onCreate, so telephonyCallStateIsRinging only works after the
 * service has been created.
 */
package com.prirabex.voicegames.service;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.ralbevio.sd.R;
import com.umeng.analytics.MobclickAgent;
import com.prirabex.voicegames.AppContext;
import com.prirabex.voicegames.common.AppUtils;
import com.prirabex.voicegames.common.StringUtils;
import com.prirabex.voicegames.db.DB_Message;
import com.prirabex.voicegames.db.DB_MyUsers;
import com.prirabex.voicegames.db.DB_StrangeMessage;
import com.prirabex.voicegames.event.FastCallBack;
import com.prirabex.voicegames.file.FileManager;
import com.prirabex.voicegames.init.AppSharedData;
import com.prirabex.voicegames.init.FriendList;
import com.prirabex.voicegames.init.LogUtils;
import com.prirabex.voicegames.init.LoginUserSession;
import com.prirabex.voicegames.media.MessageSoundManager;
import com.prirabex.voicegames.media.MyRingAudio;
import com.prirabex.voicegames.model.json.BasicsFriendInfo;
import com.prirabex.voicegames.model.json.JsonAddFriendBean;
import com.prirabex.voicegames.model.json.JsonFriendListBean;
import com.prirabex.voicegames.model.json.JsonNewVersionInfo;
import com.prirabex.voicegames.net.GetServerIp;
import com.prirabex.voicegames.net.ResponseListener;
import com.prirabex.voicegames.net.ResponseParse;
import com.prirabex.voicegames.net.UpgradeDownloader;
import com.prirabex.voicegames.reveiver.AppReceiver;
import com.prirabex.voicegames.reveiver.MyPhoneStateListener;
import com.prirabex.voicegames.ui.activity.MainActivity;
import com.prirabex.voicegames.ui.activity.call.Calling_In_Activity;
import com.prirabex.voicegames.ui.activity.call.Calling_Out_Activity;
import com.prirabex.voicegames.ui.activity.call.MatchingActivity;
import com.prirabex.voicegames.ui.activity.call.SpeakingActivity;
import com.prirabex.voicegames.ui.activity.chat.ChattingActivity;
import com.prirabex.voicegames.ui.activity.chat.MessageBody;
import com.prirabex.voicegames.ui.utils.NotificationHelper;
import com.prirabex.voicegames.voip.ImSession;
import com.prirabex.voicegames.webapi.FriendApi;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.webrtc.webrtcdemo.MediaEngine;

public class VoiceGameService extends Service {

	public static final String TAG = "VoiceGameService";

	/**
	 * 广播消息　事件TAG
	 */
	public static final String broadcastEvengTag = "event_tag";
	/**
	 * Action for in-app commands; its int extra under broadcastEvengTag picks the command (1 ping,
	 * 2 upgrade, 3 ring, 4 IM login, 5 full friend load, 7 incremental refresh), and any other
	 * value is ignored.
	 */
	public static final String SERVER_NOFINCE_ACTION = "com.voicegame.VoiceGameService.nofince";

	//可见时间
	public static long lastApplicationActiveTime = 0;
	/**
	 * Talk id of the last call this service answered with UserAlerting and opened the
	 * incoming-call screen for; a repeated talkrecvcall with the same id gets UserAlerting again
	 * instead of UserBusy.
	 */
	private int currentTalkId = -1;
	private AppServerReceiver appServerReceive = null;
	//IM登录重试定时器
	private Timer m_timerLogin = null;

	public static final String RING_TYPE_KEY = "music_type";

	
	/**
	 * Friends gathered across all pages of a full load; command 5 clears it before page 1,
	 * otherwise pages from a previous load would be appended again.
	 */
	public List<BasicsFriendInfo> friendAllList = new ArrayList<BasicsFriendInfo>();
	/**
	 * pageNo is 1-based and advanced only after a successful page, pageNumber is the page size
	 * sent to the server, and pageCount is recomputed from each response's total count.
	 */
	int pageNo = 1;
	int pageNumber = 20;
	int pageCount = 1;

	/**
	 * The no-argument Handler binds to the thread that constructs the service (the main thread),
	 * so what 0 hands the collected list over and what 1 requests the next page there, whichever
	 * pool thread posted the message.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0://拉取成功成功
				requestFriendListSuccess(friendAllList,true);
				break;
			case 1://还有下一页()吧数据全部取完了
				loginReadFriendList();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Reports the static flag that the download callback in startAppUpgradeDownload sets while an
	 * upgrade download is in progress.
	 */
	public static boolean NewVersionUpgradeing() {
		return currentUpgradeing;
	}

	private static boolean currentUpgradeing = false;


	@Override
	public IBinder onBind(Intent arg0) {
		Log.i(TAG, "Service onBind!");
		return null;
	}

	@Override
	public void onCreate() {
		appServerReceive = new AppServerReceiver();
		IntentFilter intfilter = new IntentFilter();
		intfilter.addAction(SERVER_NOFINCE_ACTION);
		intfilter.addAction("imloginok");
		intfilter.addAction("imloginfailed");
		intfilter.addAction("transportfailed");
		intfilter.addAction("imkickoff");
		intfilter.addAction("natrequest");
		intfilter.addAction("talkrecvcall");
		intfilter.addAction("im_rtp_start");
		intfilter.addAction("im_rtp_stop");
		intfilter.addAction("talkrecvmsg");
		intfilter.addAction("talksendmsgfailed");
		
		
		
		// From API 33 a runtime receiver must declare whether it is exported;
		// RECEIVER_NOT_EXPORTED keeps these actions from arriving from other apps.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(appServerReceive, intfilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(appServerReceive, intfilter);
		}

		lastApplicationActiveTime = System.currentTimeMillis();
		// Stored in a static field because the static telephonyCallStateIsRinging reads it;
		// calling that method before onCreate has run would hit a null manager.
		manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		manager.listen(new MyPhoneStateListener(), PhoneStateListener.LISTEN_CALL_STATE);
		Log.i(TAG, "VoiceGameService onCreate");
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "Service onDestory!");
		// Only the receiver is unregistered here; the phone-state listener and any running login
		// timer are not touched.
		if (appServerReceive != null) {
			unregisterReceiver(appServerReceive);
		}
		super.onDestroy();
	}

	/**
	 * IM登录不成功开启网络定时器
	 */
	private synchronized void startLoginTimer()
	{
		// Every call schedules a new task on the same Timer: first run after 1 s, then every 3 s.
		// Each tick only checks connectivity; once the network is up it cancels the whole timer,
		// so at most one login broadcast is sent per timer lifetime.
		try{
			if (m_timerLogin == null) {
				m_timerLogin = new Timer();
			}
			TimerTask m_taskLogin = new TimerTask() {
				@Override
				public void run() {
					if (AppReceiver.getNetworkState()) {
						// Cancelling before broadcasting stops further ticks, so a slow login
						// cannot be triggered twice by the same timer.
						cancelLoginTimer();
						SendBroadCastToServiceUtils.sendBroad_IM_Login();
					}
				}
			};
			m_timerLogin.schedule(m_taskLogin, 1000, 3000);
		}

		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	
	/**
	 * 关闭登录定时器，防止重复登录
	 */
	public void cancelLoginTimer(){
		// Called on login success, kick-off, password failure and before restarting after a
		// transport failure; calling it with no timer does nothing.
		if (m_timerLogin != null) {
			m_timerLogin.cancel();
			m_timerLogin = null;
		}
	}

	
	//登录后拉取全部好友
	private void loginReadFriendList(){
		// Fetches one page (pageNo, pageNumber, change stamp 0 for the full list) on a pool
		// thread, appends it to friendAllList and tells the handler whether to fetch again.
		// Example: total count 45 gives pageCount 3, so pages 1 and 2 post what 1 and page 3 posts
		// what 0.
		AppContext.getInstance().getGlobalThreadPools().execute(new Runnable() {
			@Override
			public void run() {
				Log.i(TAG,	"\u83b7\u53d6\u6240\u6709\u597d\u53cb\u5217\u8868"+pageNo);
				String requestResult = FriendApi.getInstance().getFriendList(LoginUserSession.getInstance().getUsserId(), pageNo,pageNumber, 0);
				ResponseParse.getInstance().parseJsonData(requestResult, JsonFriendListBean.class, new ResponseListener() {
					
					@Override
					public void requestSuccess(Object result) {
						// Stays true when the result or its data is null, so a malformed reply
						// ends the loop rather than re-requesting the same page.
						boolean readFriendOver = true;
						// Records the refresh time under type 2 before checking the result, so
						// even an empty reply counts as a refresh.
						AppSharedData.setRefreshTimeByType(2);
						if(result != null){
							JsonFriendListBean friendListInfo = (JsonFriendListBean) result;
							if(friendListInfo.data != null){
								pageCount =  getFriendPageSize(friendListInfo.data.count);
								if(pageNo < pageCount){
									pageNo++;
									readFriendOver = false;
								}else{
									readFriendOver = true;
								}
								List<BasicsFriendInfo> firndList = friendListInfo.data.friends;
								if(firndList != null && firndList.size() > 0){
									friendAllList.addAll(firndList);
								}
							}
						}
						sendRequestFriendListMessage(readFriendOver);
					}
					
					@Override
					public void requestFailure(int errorCode, String failureStr) {
						// A failed page still ends the loop with what 0, so friends from earlier
						// pages are still passed on to FriendList.
						sendRequestFriendListMessage(true);
						Log.e(TAG,	"\u83b7\u53d6\u6240\u6709\u597d\u53cb\u5217\u8868\u5931\u8d25:"+failureStr+" -->Code:"+errorCode);
					}
				});
			}
		});
	}
	
	
	/**
	 * Ceiling division of the total by the page size: 45 gives 2 with remainder 5, so 3; 40 gives
	 * exactly 2; 0 gives 0, which makes pageNo 1 < 0 false and ends paging after the first reply.
	 */
	private int getFriendPageSize(int dataSize){
		int m = dataSize / this.pageNumber;
		if(dataSize  % this.pageNumber != 0){
			m ++;
		}
		return m;
	}

	
	//好友列表下拉刷新
	private void readFriendListByFragment(){
		// Incremental refresh: asks only for page 1 with the last stored change stamp and passes a
		// non-empty result on as a non-first update; there is no paging or handler round-trip, and
		// a failure is only logged.
		AppContext.getInstance().getGlobalThreadPools().execute(new Runnable() {
			@Override
			public void run() {
				Log.i(TAG,	"\u597d\u53cb\u5217\u8868\u4e0b\u62c9\u5237\u65b0");
				long change = AppSharedData.getLastFriendListUpdateChange();
				String requestResult = FriendApi.getInstance().getFriendList(LoginUserSession.getInstance().getUsserId(), 1,pageNumber, change);
				ResponseParse.getInstance().parseJsonData(requestResult, JsonFriendListBean.class, new ResponseListener() {
					
					@Override
					public void requestSuccess(Object result) {
						if(result != null){
							// Unlike the full load, the refresh time is updated here only when a
							// result was parsed.
							AppSharedData.setRefreshTimeByType(2);
							JsonFriendListBean friendListInfo = (JsonFriendListBean) result;
							if(friendListInfo.data != null){
								List<BasicsFriendInfo> firndList = friendListInfo.data.friends;
								if(firndList != null && firndList.size() > 0){
									requestFriendListSuccess(firndList,false);
								}
							}
						}
						
					}
					
					@Override
					public void requestFailure(int errorCode, String failureStr) {
						Log.e(TAG,	"\u597d\u53cb\u5217\u8868\u4e0b\u62c9\u5237\u65b0\u5931\u8d25:"+failureStr+" -->Code:"+errorCode);
					}
				});
			}
		});
	}
	
	
	
	/**
	 * true maps to what 0 (deliver the list) and false to what 1 (load the next page); see the
	 * handler.
	 */
	public void sendRequestFriendListMessage(boolean isRequestFinish){
		if(isRequestFinish){
			handler.sendEmptyMessage(0);
		}else{
			handler.sendEmptyMessage(1);
		}
		
	}
	
	/**
	 * Runs the FriendList update on a pool thread and then broadcasts
	 * friendfragment.friendlist.update with type 3 so the list screen reloads. A full load passes
	 * friendAllList itself, not a copy, and flags the call as the first request.
	 */
	private void requestFriendListSuccess(List<BasicsFriendInfo> friendList,boolean isFristRequestFriendList){
		AppContext.getInstance().getGlobalThreadPools().execute(new Runnable() {
			
			@Override
			public void run() {
				FriendList.getInstance().updateFriendList(friendList, isFristRequestFriendList);
				Intent upadteList = new Intent("friendfragment.friendlist.update");
				upadteList.putExtra("type", 3);
				sendBroadcast(upadteList);
			}
		});
	}


	/**
	 * 开始来电，在主界面上开启接听界面
	 */
	public void startCallingInMainActivity(String userID) {
		// Wakes and unlocks the screen first so that the activity started below can be seen over
		// the lock screen.
		claaInKeyguardManager();

		// In the foreground the incoming-call screen opens directly; in the background
		// MainActivity is opened with is_service_open so it can route to the call itself.
		// FLAG_ACTIVITY_NEW_TASK is required because a Service has no task of its own.
		boolean isBackground = AppUtils.isBackground(AppContext.getInstance().getApplication());
		if (!isBackground) {
			Bundle bundle = new Bundle();
			bundle.putString("friend_id", userID);
			Intent dialogIntent = new Intent(getBaseContext(), Calling_In_Activity.class);
			dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			dialogIntent.putExtras(bundle);
			startActivity(dialogIntent);
		} else {
			Intent mainIntent = new Intent(getBaseContext(), MainActivity.class);
			mainIntent.putExtra("friend_id", userID);
			mainIntent.putExtra("is_service_open", true);
			mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(mainIntent);
		}
	}

	/**
	 * Same routing as the single-argument overload, but for talkrecvcall it also carries the talk
	 * id and NAT address, port and key; userTip is accepted but put into neither intent.
	 */
	public void startCallingInMainActivity(String peerId, int talkId, int userTip, String NatIP, int NatPort,int KeyValue) {
		claaInKeyguardManager();
		boolean isBackground = AppUtils.isBackground(AppContext.getInstance().getApplication());
		if (!isBackground) {
			Bundle bundle = new Bundle();
			bundle.putString("friend_id", peerId);
			bundle.putInt("talk_id", talkId);
			bundle.putString("natip", NatIP);
			bundle.putInt("natport", NatPort);
			// proxyport is filled with the NAT port value, and only the foreground bundle carries
			// it.
			bundle.putInt("proxyport", NatPort);
			bundle.putInt("natkeyvalue", KeyValue);
			Intent dialogIntent = new Intent(getBaseContext(), Calling_In_Activity.class);
			dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			dialogIntent.putExtras(bundle);
			startActivity(dialogIntent);
		} else {
			Intent dialogIntent = new Intent(getBaseContext(), MainActivity.class);
			dialogIntent.putExtra("friend_id", peerId);
			dialogIntent.putExtra("is_service_open", true);
			dialogIntent.putExtra("talk_id", talkId);
			dialogIntent.putExtra("natip", NatIP);
			dialogIntent.putExtra("natport", NatPort);
			dialogIntent.putExtra("natkeyvalue", KeyValue);
			dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(dialogIntent);
		}

	}

	/**
	 * Acts only while the keyguard restricts input: it disables the keyguard, then acquires and
	 * immediately releases a wake lock with ACQUIRE_CAUSES_WAKEUP, which turns the screen on and
	 * leaves the normal screen timeout in charge.
	 */
	public void claaInKeyguardManager() {
		KeyguardManager mKeyguardManager = (KeyguardManager) AppContext.getInstance().getApplication()
				.getSystemService(Context.KEYGUARD_SERVICE);
		if (mKeyguardManager.inKeyguardRestrictedInputMode()) {
			KeyguardManager.KeyguardLock kl = ((KeyguardManager) getSystemService(KEYGUARD_SERVICE)).newKeyguardLock("unLock");
			kl.disableKeyguard(); // 解锁
			PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE); // 获取电源管理器对象
			@SuppressWarnings("deprecation")
			PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
					"bright");
			wl.acquire();
			wl.release();
		}
	}

	/**
	 * Used after a login failure with error code "1". In the foreground a main.app.exit broadcast
	 * carries the message for the UI to handle; in the background it finishes all activities,
	 * stops the service, calls MobclickAgent.onKillProcess and then kills its own process.
	 */
	public void IMLoginFailurePassError(String loginFailureStr) {
		boolean isBackground = AppUtils.isBackground(AppContext.getInstance().getApplication());
		if (!isBackground) {
			Intent exitIntent = new Intent("main.app.exit");
			exitIntent.putExtra("main.app.exit.failure", loginFailureStr);
			sendBroadcast(exitIntent);
		} else {
			AppContext.getInstance().finishAllActivity();
			this.stopSelf();
			MobclickAgent.onKillProcess(this);
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	/**
	 * Same foreground/background split as IMLoginFailurePassError, but broadcasts
	 * main.user.kickoff, adds reason only when it is non-empty and makes no analytics call before
	 * the kill.
	 */
	public void IMKickOff(String kickOffReason) {
		boolean isBackground = AppUtils.isBackground(AppContext.getInstance().getApplication());
		if (!isBackground) {
			Intent exitIntent = new Intent("main.user.kickoff");
			if (!StringUtils.stringEmpty(kickOffReason)) {
				exitIntent.putExtra("reason", kickOffReason);
			}
			sendBroadcast(exitIntent);
		} else {
			AppContext.getInstance().finishAllActivity();
			this.stopSelf();
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	/**
	 * Runs on the main thread because it is registered without a Handler; every IM and in-app
	 * action listed in onCreate ends up here.
	 */
	private class AppServerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (SERVER_NOFINCE_ACTION.equals(action)) {
				switch (intent.getIntExtra(broadcastEvengTag, -1)) {
				case 1: {
					// A login status of 0 is handled as a transport failure, which starts the same
					// close-and-retry path; any other status just pings the session.
					if (ImSession.GetInstance().GetLoginStatus() == 0) {
						ImSession.onTransportFailed();
						LogUtils.IM_Login_Log("#### IM_JNI onTransportFailed 2");
					} else {
						ImSession.GetInstance().Ping();
					}
				}
					break;
				case 2: {
					JsonNewVersionInfo.VersionInfo versionInfo = intent.getParcelableExtra("version_info");
					startAppUpgradeDownload(context, versionInfo);
				}
					break;
				case 3: {
					final int musicType = intent.getIntExtra(RING_TYPE_KEY, 0);
					// Plays the requested ring; when it reports event 1 and the type was 1, ring 3
					// is chained after it with no callback.
					MyRingAudio.getCallMusicPlayer().playRing(musicType, new FastCallBack() {
						@Override
						public void callback(int eventModel, Object ob) {
							if (eventModel == 1 && musicType == 1) {
								MyRingAudio.getCallMusicPlayer().playRing(3, null);
							}
						}
					});
				}
					break;
				case 4:
					startImLogin();
					break;
				case 5:{//加载所有好友列表
					// Reset before the first page so that a repeated full load starts over instead
					// of going on from the last page number and adding duplicates.
					pageNo = 1;
					if(friendAllList != null){
						friendAllList.clear();
					}
					loginReadFriendList();
				}break;
				case 7:{//下拉刷新好友列表
					readFriendListByFragment();
				}break;

				}

			} else if ("imloginok".equals(action)) {
				LogUtils.IM_Login_Log("######### \u767b\u5f55\u6210\u529f    ########");
				// Stores the server that just accepted the login and stops the retry timer so no
				// further login broadcast is sent.
				GetServerIp.getInstance().saveCurrentIMServer();
				cancelLoginTimer();
			} else if ("imloginfailed".equals(action)) {
				String loginFailureStr = intent.getStringExtra("errmsg");
				String errorCode = intent.getStringExtra("errpwd");
				LogUtils.IM_Login_Log("#########  \u767b\u5f55\u5931\u8d25->\u539f\u56e0:    ########" + loginFailureStr);
				// Retries through the timer unless both the message and the code are present and
				// the code is "1". Example: errpwd "1" with a message closes the session and
				// exits; errpwd "0" or a missing message keeps retrying.
				if (StringUtils.stringEmpty(loginFailureStr) || StringUtils.stringEmpty(errorCode) || !"1".equals(errorCode)) {
					startLoginTimer();
				}else{
					//账号密码错误
					cancelLoginTimer();
					ImSession.GetInstance().Close();
					IMLoginFailurePassError(loginFailureStr);
				}
			} else if ("imkickoff".equals(action)) {
				LogUtils.IM_Login_Log("#########  kickoff    ########");
				// Sound channels are stopped before the kick-off path, which may kill the process.
				ImSession.stopSoundChannels();
				cancelLoginTimer();
				String kickOffReason = intent.getStringExtra("reason");
				IMKickOff(kickOffReason);
			} else if ("transportfailed".equals(action)) {
				LogUtils.IM_Login_Log("#########  \u5fc3\u8df3\u8d85\u65f6    ########");
				// Moves to the next IM server before closing, so the login that the timer triggers
				// once the network is up goes to a different server.
				GetServerIp.getInstance().getNextIMServerInfo();
				ImSession.GetInstance().Close();
				cancelLoginTimer();
				LogUtils.IM_Login_Log("#########  startLoginTimer    ########");
				startLoginTimer();
			} else if ("natrequest".equals(action)) {
				// Telephone ringing or off-hook, or a voice recording in progress, makes it
				// decline with NatReply("", 2); so does any call screen already running. Only
				// otherwise is the incoming screen opened, with the peer id alone.
				if (telephonyCallStateIsRinging() || MessageSoundManager.getCurrentRecordingState()) {
					ImSession.GetInstance().NatReply("", 2);
				} else {
					if (Calling_In_Activity.isRun() || Calling_Out_Activity.isRun() || SpeakingActivity.isCurrentSpeaking()) {
						ImSession.GetInstance().NatReply("", 2);
					} else {
						String peerId = intent.getStringExtra("peerid");
						startCallingInMainActivity(peerId);
					}
				}
			} else if ("talkrecvcall".equals(action)) {
				String peerId = intent.getStringExtra("BuddyName");
				int talkId = intent.getIntExtra("TalkID", 0);
				int UserTip = intent.getIntExtra("UserTip", 0);
				String NatIP = intent.getStringExtra("NatIP");
				int NatPort = intent.getIntExtra("NatPort", 0);
				int KeyValue = intent.getIntExtra("KeyValue", 0);
				// The ProxyPort extra is read here but its value is not kept.
				intent.getIntExtra("ProxyPort", 0);

				Log.i(TAG,"\u5bf9\u65b9\u4fe1\u606f:"+"--->\u540d\u79f0:"+peerId+",TalkID:"+talkId+",IP\u5730\u5740:"+NatIP+",\u7aef\u53e3:"+NatPort);
				// Acts only when UserTip is positive and no matching screen is running; otherwise
				// the call gets no reply at all here.
				if (UserTip > 0 && !MatchingActivity.isRun()) { // 有用户在响
					if (Calling_In_Activity.isRun() || Calling_Out_Activity.isRun() || SpeakingActivity.isCurrentSpeaking()) {
						// While busy in a call, a repeat of the call already accepted gets
						// UserAlerting again and any other talk id gets UserBusy.
						if (currentTalkId == talkId) {
							ImSession.GetInstance().TalkCallReply(talkId, "UserAlerting");
						} else {
							ImSession.GetInstance().TalkCallReply(talkId, "UserBusy");
						}

					} else {
						if (telephonyCallStateIsRinging()) {
							ImSession.GetInstance().NatReply("", 2);
						} else {
							ImSession.GetInstance().TalkCallReply(talkId, "UserAlerting");
							// Remembered before the screen opens, so a re-sent invite for this
							// talk is recognised as the same call.
							currentTalkId = talkId;
							startCallingInMainActivity(peerId, talkId, UserTip, NatIP, NatPort,KeyValue);
						}
					}

				}
			} else if ("im_rtp_start".equals(action)) {
				String ip = intent.getStringExtra("ip");
				int port = intent.getIntExtra("port", 0);
				int proxyPort = intent.getIntExtra("proxyPort", 0);
				int keyValue = intent.getIntExtra("keyValue", 0);
				// Remote address uses the proxy port and key, and the same local port is used for
				// both sending and receiving. Echo cancellation, gain control and noise
				// suppression are on, and the iSAC codec is chosen before the engine starts.
				getEngine().setRemoteIp(ip,proxyPort,keyValue);
				getEngine().setAudio(true);
				getEngine().setAudioTxPort(port);
				getEngine().setAudioRxPort(port);
				getEngine().setDebuging(false);
				getEngine().setEc(true);
				getEngine().setAgc(true);
				getEngine().setNs(true);
				getEngine().setAudioCodec(getEngine().getIsacIndex());
				startCall();
			} else if ("im_rtp_stop".equals(action)) {
				// Stops and disposes the engine and clears the static field, so the next
				// im_rtp_start builds a new MediaEngine.
				stopEngine();
			}else if("talkrecvmsg".equals(action)){//消息
				// The sender id arrives as a decimal string and the server tick as whole seconds.
				long userID = Long.parseLong(intent.getStringExtra("BuddyName"));
				long messageID = intent.getLongExtra("MsgID", 0);
				String msgType = intent.getStringExtra("MsgType");
				String content = intent.getStringExtra("Content");
				int tickTime = intent.getIntExtra("Tick", 0);
				
				boolean isFriend = intent.getIntExtra("IsFriend", 0) == 1 ? true : false;
				// The int is widened to long before multiplying, so large tick values do not
				// overflow; Tick 5 gives 5000 ms.
				long serverTime = tickTime * 1000L;
				MessageBody messageInfo = null;
				int commType = 0;
				if("text".equals(msgType)){
					// An empty text message is dropped before anything else: no ring, no storage,
					// no notification.
					if(StringUtils.stringEmpty(content)){
						return ;
					}
					// Text equal to either localized resource string is tagged commType 2 or 3;
					// commType 3 later triggers requestAddFriend.
					if(content.equals(StringUtils.getResourcesString(R.string.chat_did_not_call_text))){//未接来电
						commType = 2;
					}else if(content.equals(StringUtils.getResourcesString(R.string.chat_agree_add_friend_text))){//互加好友
						commType = 3;
					}
					messageInfo  = new MessageBody( messageID,System.currentTimeMillis() ,serverTime,1, userID, content,1,null,commType,isFriend);
				}else if("audio".equals(msgType)){
					int recrodLength = 0;
					String recordeUrl = null;
					if(!StringUtils.stringEmpty(content)){
						// Audio content is "length_url", split only at the first underscore:
						// "12_a_b.amr" gives length 12 and url "a_b.amr". Content without an
						// underscore leaves length 0 and url null.
						String[] urlSize = content.split("_", 2);
						if(urlSize != null && urlSize.length == 2){
							recrodLength= Integer.parseInt(urlSize[0]);
							recordeUrl = urlSize[1];
						}
					}
					messageInfo  = new MessageBody( messageID,System.currentTimeMillis() ,serverTime,1, userID, recordeUrl,recrodLength,1,null,isFriend);
				}else{
					// Unknown message types are stored with a fixed resource text in place of
					// their content.
					content = StringUtils.getResourcesString(R.string.chat_no_type_content);
					messageInfo  = new MessageBody( messageID,System.currentTimeMillis() ,serverTime,1, userID, content, 1,null,commType,isFriend);
				}
				
				MyRingAudio.playReceiverMessageRing(context,userID);
				
				// Routing order: an existing main conversation wins, then an existing stranger
				// conversation; a new sender goes to the main list if its id is in the
				// AppSharedData create list or the message is flagged as from a friend, otherwise
				// to the stranger list.
				boolean isMainMessageList = false;
				if(DB_Message.getMessageCount(userID)	 > 0){//已经在主消息列表了
					isMainMessageList = true;
					DB_Message.UpdateLastState(userID);
				}else if (DB_StrangeMessage.getMessageCount(userID) > 0) {//已经属于陌生消息列表
					isMainMessageList = false;
					DB_StrangeMessage.UpdateLastState(userID);
				}else{//不在陌生列表中的
					if(AppSharedData.checkUseridExistMessageCreateList(userID)){//已经存在于消息列表中了
						isMainMessageList = true;
					}else{
						if(isFriend){//属于好友
							isMainMessageList = true;
						}else{//陌生人
							isMainMessageList = false;
						}
					}
				}
				if(isMainMessageList){
					// The database id returned by the create call is written back so that the
					// notification and the broadcast refer to the stored row.
					messageInfo._id = DB_Message.CreateMessage(messageInfo);
				}else{
					AppSharedData.updateStrangeReadState(false);
					messageInfo._id = DB_StrangeMessage.CreateMessage(messageInfo);
				}
				// No system notification while the chat screen is open; the broadcast below is
				// sent in every case.
				if(!ChattingActivity.getCurrentChatting()){
					NotificationHelper.notificationShow(messageInfo);
				}
				SendBroadCastToServiceUtils.sendBroad_ReceiverMessage(messageInfo);
				
				if(commType ==	3){
					requestAddFriend(userID);
				}
			}else if("talksendmsgfailed".equals(action)){
				String messageID = intent.getStringExtra("msgid");
				String peerid = intent.getStringExtra("peerid");
				// Both ids must parse to positive values before the message is marked as failed
				// and the failure is broadcast.
				if(!StringUtils.stringEmpty(messageID)){
					long  msgID = Long.parseLong(messageID);
					long peerID = Long.parseLong(peerid);
					if(msgID >0 && peerID > 0){
						DB_Message.UpdateMessageSendFailure(msgID);
						SendBroadCastToServiceUtils.sendBroad_MessageFailure(msgID,peerID);
					}
				}
			}
		}
	}

	/**
	 * Created lazily by getEngine and shared statically, so every caller uses the same engine
	 * until stopEngine clears it.
	 */
	private static MediaEngine mediaEngine = null;
	private static TelephonyManager manager;
	/**
	 * Never returns null: it builds the engine with the application context on first use.
	 */
	public static MediaEngine getEngine() {
		if (mediaEngine == null) {
			mediaEngine = new MediaEngine(AppContext.getInstance().getApplication());
		}
		return mediaEngine;
	}

	private static void startCall() {
		if (getEngine() != null) {
			getEngine().start();
		}
	}

	/**
	 * Safe to call when no engine exists; afterwards getEngine builds a new one.
	 */
	public static void stopEngine() {
		if (mediaEngine != null) {
			mediaEngine.stop();
			mediaEngine.dispose();
			mediaEngine = null;
		}
	}

	/**
	 * Returns true for both ringing and off-hook, so an active phone call counts as well as one
	 * that is ringing.
	 */
	public static boolean telephonyCallStateIsRinging() {
		int callStatus = manager.getCallState();
		if (callStatus == TelephonyManager.CALL_STATE_RINGING || callStatus == TelephonyManager.CALL_STATE_OFFHOOK)
			return true;
		else
			return false;
	}

	/**
	 * 应用程序升级下载
	 */
	private void startAppUpgradeDownload(Context context, JsonNewVersionInfo.VersionInfo versionInfo) {
		// The APK is cached in Temp under its MD5 plus a fixed suffix. If that file exists and its
		// checksum matches, it is installed at once and the download is skipped. A mismatched file
		// is deleted, the flag is cleared and a new download starts. A null versionInfo does
		// nothing.
		if (versionInfo != null) {
			String fileName = versionInfo.getMd5() + "_voicegame.apk";
			File downFile = FileManager.getFileByTypeName(FileManager.FileType.Temp, fileName);
			boolean isDownOk = AppUtils.CheckFileMd5Equals(downFile, context, versionInfo.getMd5());
			if (downFile != null) {
				if (isDownOk) {
					AppUtils.StartInstallAPK(downFile, context);
					UpgradeDownloader upgradeDownloader = new UpgradeDownloader();
					upgradeDownloader.appUpgradeStart(3, -1);
					return;
				} else {
					currentUpgradeing = false;
					FileManager.deleteFileByName(FileManager.FileType.Temp, fileName);
				}
			}
			UpgradeDownloader downloader = new UpgradeDownloader(versionInfo);
			// Download event 2 marks an upgrade as in progress and event 1 clears it;
			// NewVersionUpgradeing reports this flag.
			downloader.setDownStateCallBack(new FastCallBack() {
				@Override
				public void callback(int eventModel, Object ob) {
					if (eventModel == 1) {
						currentUpgradeing = false;
					} else if (eventModel == 2) {
						currentUpgradeing = true;
					}
				}
			});
			downloader.start();
		}
	}

	
	

	
	/**
	 * IM用户登录
	 */
	private void startImLogin() {
		// Needs a logged-in user and a known IM server; if either is missing it only logs and
		// sends nothing.
		DB_MyUsers.DB_UsersInfo usersInfo = LoginUserSession.getInstance().CheckUserLogined();
		if(usersInfo != null){
			LogUtils.IM_Login_Log("#########  doImLogin 1 ########");
			GetServerIp.IMServerInfo ServierInfo = GetServerIp.getInstance().getIMServerInfo();
			if(ServierInfo!=null){
				// Any login status other than 1 closes the current session before logging in
				// again.
				if(ImSession.GetInstance().GetLoginStatus() >=2 || ImSession.GetInstance().GetLoginStatus() ==0){
					ImSession.GetInstance().Close();
				}
				LogUtils.IM_Login_Log("#############IM\u767b\u5f55\u4fe1\u606f##########");
				if(LoginUserSession.getInstance().getUsserId() > 0L){
					int loginType = LoginUserSession.getInstance().getLoginType();
					// Type 0 logs in with the password and an empty open id; type 1 logs in with
					// the open id and an empty password; any other type, or a missing credential,
					// is only logged.
					if(loginType == 0 && !StringUtils.stringEmpty(LoginUserSession.getInstance().getUserPassword()) ){//手机
						LogUtils.IM_Login_Log("###IM \u624b\u673a Login !##########");
						ImSession.GetInstance().UserLogin(String.valueOf(LoginUserSession.getInstance().getUsserId()), LoginUserSession.getInstance().getUserPassword(),"",
								ServierInfo.serverIP, ServierInfo.serverPort);
					}else if(loginType == 1 && !StringUtils.stringEmpty(LoginUserSession.getInstance().getOpenID()) ){//第三方
						LogUtils.IM_Login_Log("###IM \u7b2c\u4e09\u65b9\u767b\u5f55 Login !##########");
						ImSession.GetInstance().UserLogin(String.valueOf(LoginUserSession.getInstance().getUsserId()), "", LoginUserSession.getInstance().getOpenID(),
								ServierInfo.serverIP, ServierInfo.serverPort);
					}else{
						Log.e("IM_LOGIN","IM\u767b\u5f55,\u53c2\u6570\u9519\u8bef!Type:"+loginType);
					}
				}else{
					Log.e("IM_LOGIN","\u5bf9\u8c61\u88ab\u56de\u6536\u4e86,\u51fa\u9519\u4e86\uff01\uff01\uff01");
				}
			}
			else {
				LogUtils.IM_Login_Log("###IM_login#### Server list is null... !##########");
			}
		}
		else {
			LogUtils.IM_Login_Log("###IM_login Failure!#### \u7528\u6237\u672a\u767b\u5f55... !##########");
		}
	}
	
	
	/**
	 * Runs the add-friend request on a pool thread. On success the first returned friend is merged
	 * locally and its id is removed from the AppSharedData message id list; failures are ignored.
	 */
	public void requestAddFriend(final long friendID){
		AppContext.getInstance().getGlobalThreadPools().execute(new Runnable() {
			
			@Override
			public void run() {
				String requestResult = FriendApi.getInstance().addFriend(friendID);
				ResponseParse.getInstance().parseJsonData(requestResult, JsonAddFriendBean.class, new ResponseListener() {
					
					@Override
					public void requestSuccess(Object result) {
						if(result != null){
							JsonAddFriendBean addFriendResult = (JsonAddFriendBean)result;
							if(addFriendResult != null && addFriendResult.data != null){
								List<BasicsFriendInfo> friendList = addFriendResult.data.friends;
								if(friendList != null && friendList.size() > 0){
									BasicsFriendInfo friendInfo = friendList.get(0);
									if(friendInfo != null){
										addFriendToLocalFriendList(friendInfo);
										AppSharedData.deleteMessageIDList(friendInfo.friendId);
									}
									
								}
							}
						}
					}
					
					@Override
					public void requestFailure(int errorCode, String failureStr) {
					}
				});
				
			}
		});
	}
	
	
	/**
	 * Does nothing for a null friend or one already in FriendList. A new friend is added, their
	 * stranger messages move to the main list, and two broadcasts follow: one for the message list
	 * and one that updates the friend list with type 1 and the friend id.
	 */
	public void addFriendToLocalFriendList(BasicsFriendInfo friendInfo){
		if(friendInfo != null){
			long chatUserID = friendInfo.friendId;
			BasicsFriendInfo checkFriendInfo = FriendList.getInstance().SearchUserInFriendList(chatUserID);
			if(checkFriendInfo == null){//不存在的需要添加
				FriendList.getInstance().addFriendToList(friendInfo);
				DB_StrangeMessage.strangeMessageListMoveToMainList(chatUserID);//移动消息列表
				sendBroadcast(new Intent("message_agree_add_friend_action"));
				Intent intent = new Intent();
				intent.setAction("friendfragment.friendlist.update");
				intent.putExtra("friend_id",chatUserID);
				intent.putExtra("type", 1);
				sendBroadcast(intent);
			}
			
		}
	}
}
