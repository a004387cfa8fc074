/*
 * Runs the outgoing-call waiting screen. Setup reads the callee's details from the launching
 * intent, registers a receiver for call, earphone and network broadcasts, asks ImSession for a NAT
 * connection to the callee, starts a ring and a 60-second timeout, and loops a searching
 * animation. The receiver's "natreply" result decides the outcome: "OK" forwards to
 * SpeakingActivity, while refused, busy, offline or timed-out results show a status text and play
 * a ring before closing. onDestroy tears down the animation loop, timers, receiver and ring, and
 * clears the static running flag.
 */
package com.prirabex.voicegames.ui.activity.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbevio.sd.R;
import com.prirabex.voicegames.base.BaseActivity;
import com.prirabex.voicegames.base.BaseController;
import com.prirabex.voicegames.common.AppUtils;
import com.prirabex.voicegames.common.DateFormatUtils;
import com.prirabex.voicegames.common.StringUtils;
import com.prirabex.voicegames.event.FastCallBack;
import com.prirabex.voicegames.init.AppSharedData;
import com.prirabex.voicegames.init.FriendList;
import com.prirabex.voicegames.media.CallAudioVolume;
import com.prirabex.voicegames.media.MyRingAudio;
import com.prirabex.voicegames.model.json.BasicsFriendInfo;
import com.prirabex.voicegames.net.GetServerIp;
import com.prirabex.voicegames.reveiver.AppReceiver;
import com.prirabex.voicegames.service.SendBroadCastToServiceUtils;
import com.prirabex.voicegames.tool.ViewUtils;
import com.prirabex.voicegames.ui.controller.call.Calling_Out_Controller;
import com.prirabex.voicegames.voip.ImSession;

public class Calling_Out_Activity extends BaseActivity implements
		View.OnClickListener {

	public final static String TAG = "Calling_Out_Activity";

	/**
	 * Set in initViewsUIController and cleared in onDestroy, so isRun reports true from setup
	 * until destruction. Because it is static, destroying any instance clears it for every
	 * instance.
	 */
	private static boolean activityRun = false;

	public static boolean isRun() {
		return activityRun;
	}

	@Override
	public int getContentViewLayoutId() {
		return R.layout.call_start_matching_activity;
	}

	/**
	 * Extra key for the call scene; its value goes unchanged as the third argument of NatRequest,
	 * and is 0 when the extra is absent.
	 */
	public static final String Scene_Type = "scene_type";
	public static final int Scene_Discover = 1;
	public static final int Scene_Friend = 2;
	public static final int Scene_BBS = 3;

	public static final String Friend_Sex = "friend_sex";
	public static final String Friend_Face = "friend_face";
	public static final String Friend_ID = "friend_id";
	public static final String Friend_Name = "friend_name";
	public static final String Friend_LastCallTime = "last_call_time";

	public static final String IS_MY_FRIEND = "is_my_friend";
	public static final String FROM = "is_view_from_discover";
	/**
	 * Read from the FROM extra and handed on to SpeakingActivity under the same key.
	 */
	private boolean isViewFormDiscover = false;

	private TextView callingOutText;
	public int friendSex = 0;
	public String friendFace = null;
	private long friendID = 0;
	private boolean isMyFriend = false;
	private String friendName = null;
	private String lastCallTime = null;

	private TextView friendNameText;
	private TextView endCallingTime;
	private Button cancelButton;
	private ImageView animImage;
	private ImageView speakerBtn;
	private ImageView userHeadImage;

	private Animation animation1;
	private Animation animation2;

	/**
	 * Speaker state, reloaded from AppSharedData in onResume and flipped by the speaker button and
	 * by earphone insertion or removal broadcasts.
	 */
	private boolean speakIsOpen = true;

	/**
	 * Length of connectTimer in milliseconds: 60 * 1000 = 60000, so an unanswered call is dropped
	 * after one minute.
	 */
	private int waitLongTime = 60 * 1000;
	/**
	 * Created when the activity is constructed, so the animation runnable is posted to that
	 * thread's looper.
	 */
	Handler handler = new Handler() {
	};

	// Replays the searching animation every 2.5 seconds
	Runnable runnable = new Runnable() {

		// Re-posting itself keeps the loop alive until onDestroy removes it. startAnimation plays
		// the first pass and schedules the first repeat.
		public void run() {
			animImage.startAnimation(animation1);
			handler.postDelayed(this, 2500);
		}
	};

	@Override
	public void initViewsUIController() {
		activityRun = true;
		callOutController = new Calling_Out_Controller(this);
		int callScene = getIntent().getIntExtra(Scene_Type, 0);

		friendSex = getIntent().getIntExtra(Friend_Sex, 0);
		friendFace = getIntent().getStringExtra(Friend_Face);
		friendName = getIntent().getStringExtra(Friend_Name);
		friendID = getIntent().getLongExtra(Friend_ID, 0);
		lastCallTime = getIntent().getStringExtra(Friend_LastCallTime);
		isMyFriend = getIntent().getBooleanExtra(IS_MY_FRIEND, false);

		isViewFormDiscover = getIntent().getBooleanExtra(FROM, false);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The receiver is registered before NatRequest, so a "natreply" broadcast sent soon after
		// the request still reaches this screen.
		callOutReceiver = new CallingOutReceiver();
		IntentFilter callInFilter = new IntentFilter();
		callInFilter.addAction("natreply");
		callInFilter.addAction("Earphone.insertion.action");
		callInFilter.addAction("Earphone.pull.out.action");
		callInFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		callInFilter.addAction("transportfailed");
		callInFilter.addAction("com.telephony.call_in.action");
		registerReceiver(callOutReceiver, callInFilter);

		// The callee ID is sent as a decimal string, so a missing Friend_ID extra is sent as "0".
		ImSession.GetInstance().NatRequest(
				GetServerIp.getInstance().getNatServers(), "" + friendID,
				callScene);
		
		SendBroadCastToServiceUtils.sendBroad_PlayRingtone(9);

		// The controller loads the callee's details from the friend record for friends and from
		// the basic user info otherwise.
		if (isMyFriend) {
			callOutController.readFriendInfo(friendID);
		} else {
			callOutController.getUserBasicsInfo(friendID);
		}
		// The one-minute timeout starts only after the request and the ring, so it covers the
		// whole wait for an answer.
		startTimeOutTimer();
	}

	private Calling_Out_Controller callOutController;

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on every resume, so any change made by the speaker button since the last resume
		// is replaced by the shared setting.
		speakIsOpen = AppSharedData.getAudioManagerIsOpen();
		ViewUtils.updateSpeakButtonState(speakerBtn, speakIsOpen, false, true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The repeating runnable is removed first, so it can no longer restart animImage's
		// animation after the screen is gone.
		handler.removeCallbacks(runnable);
		cancelConnectTimer();
		cancelTimeOutTimer();

		// Clearing the field after unregistering keeps a second pass from unregistering again,
		// which would throw IllegalArgumentException.
		if (callOutReceiver != null) {
			unregisterReceiver(callOutReceiver);
			callOutReceiver = null;
		}
		activityRun = false;

		// Every exit path ends here, so stopping the ring and resetting the call audio mode is
		// needed only in this method.
		MyRingAudio.getCallMusicPlayer().stopPlaying();
		CallAudioVolume.Instance().setModelReduction();
	}

	@Override
	public BaseController getUIController() {
		return callOutController;
	}

	@Override
	public void initViewsAndListeners() {
		// Relies on friendID, friendName, friendFace, friendSex and lastCallTime having already
		// been read from the intent by initViewsUIController.
		callingOutText = (TextView) findViewById(R.id.calling_text);
		callingOutText.setVisibility(View.VISIBLE);
		friendNameText = (TextView) findViewById(R.id.match_user);
		BasicsFriendInfo friendInfo = FriendList.getInstance()
				.SearchUserInFriendList(friendID);
		// A friend-list entry with a non-empty memo shows the memo. Otherwise, and for
		// non-friends, the name from the intent is shown.
		if (friendInfo != null) {
			if (!StringUtils.stringEmpty(friendInfo.friendMemo)) {
				friendNameText.setText(friendInfo.friendMemo);
			} else {
				friendNameText.setText(friendName);
			}
		} else {
			friendNameText.setText(friendName);
		}
		endCallingTime = (TextView) findViewById(R.id.call_time_text);
		cancelButton = (Button) findViewById(R.id.cancle_button);
		cancelButton.setOnClickListener(this);
		animImage = (ImageView) findViewById(R.id.show_animation_img);
		startAnimation();

		speakerBtn = (ImageView) findViewById(R.id.speaker_btn);
		speakerBtn.setOnClickListener(this);
		userHeadImage = (ImageView) findViewById(R.id.user_head);
		updateFriendInfoUI(friendFace, friendSex, lastCallTime);
		// Once back_scale ends on whatever view it is started on, the listener plays front_scale
		// on the head image.
		animation2 = AnimationUtils.loadAnimation(this, R.anim.back_scale);
		animation2.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				userHeadImage.startAnimation(AnimationUtils.loadAnimation(
						Calling_Out_Activity.this, R.anim.front_scale));
			}
		});
	}

	/**
	 * Broadcasts an update of type 3 for this friend ID to other screens, then redraws this screen
	 * with the received face, sex and last call time.
	 */
	public void updateFriendInfoUI(BasicsFriendInfo friendInfo) {
		Intent mIntent = new Intent("friendfragment.friendInfo.update");
		mIntent.putExtra("friend_id", friendInfo.friendId);
		mIntent.putExtra("update_type", 3);
		sendBroadcast(mIntent);
		updateFriendInfoUI(friendInfo.face, friendInfo.sex,
				friendInfo.friendCallTime);
	}

	/**
	 * An empty last call time hides the label. Otherwise the label shows the time formatted by
	 * DateFormatUtils.
	 */
	public void updateFriendInfoUI(String facePath, int sex,
			String lastCallTime) {
		if (!StringUtils.stringEmpty(lastCallTime)) {
			endCallingTime.setVisibility(View.VISIBLE);
			endCallingTime.setText("最后通话时间:"
					+ DateFormatUtils.FormatDataStr_Callout((lastCallTime)));
		} else {
			endCallingTime.setVisibility(View.GONE);
		}

		// The searching image is chosen from the friendSex field. Values other than 1 or 0 leave
		// the current image unchanged.
		if (friendSex == 1) {
			animImage.setImageResource(R.drawable.animation_seek_female);
		} else if (friendSex == 0) {
			animImage.setImageResource(R.drawable.animation_seek_male);
		}

		// The face and sex fields change only when a face path is present, so an update without a
		// face keeps the values later passed to SpeakingActivity.
		if (!StringUtils.stringEmpty(facePath)) {
			this.friendFace = facePath;
			this.friendSex = sex;
			setImageBitMap(facePath, userHeadImage, 2);
		}
	}

	public void startAnimation() {
		animation1 = AnimationUtils.loadAnimation(this, R.anim.match_pic_anim);
		animation1.setInterpolator(new LinearInterpolator());
		animImage.startAnimation(animation1);
		handler.postDelayed(runnable, 2500);
	}

	public void onClick(View view) {
		switch (view.getId()) {
		// The toggled state is only shown on the button here. It is not written back to
		// AppSharedData, so the next onResume replaces it.
		case R.id.speaker_btn:
			speakIsOpen = !speakIsOpen;
			ViewUtils.updateSpeakButtonState(speakerBtn, speakIsOpen, true,
					true);
			break;
		// Stops sound channels and the pending NAT request before closing. The ring itself is
		// stopped in onDestroy.
		case R.id.cancle_button:
			ImSession.stopSoundChannels();
			ImSession.GetInstance().NatStop();
			finish();
			break;
		default:
			break;
		}
	}

	private CountDownTimer connectTimer = null;

	// The back key is swallowed while calling out
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Because back is swallowed, the screen closes only through the cancel button, a timer, or
		// a received broadcast.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private CallingOutReceiver callOutReceiver;

	public class CallingOutReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (StringUtils.stringEmpty(action)) {
				return;
			}
			// Only "OK" moves on to the talking screen. An unrecognised result changes nothing and
			// leaves the one-minute timeout running.
			if ("natreply".equals(action)) {
				String result = intent.getStringExtra("result");
				// The bundle carries the callee ID as "buddy_name", together with the face, sex
				// and FROM flag gathered during this screen's life.
				if ("OK".equals(result)) {
					Bundle bundle = new Bundle();
					bundle.putBoolean(FROM, isViewFormDiscover);
					bundle.putString("buddy_name", String.valueOf(friendID));
					bundle.putInt("speak_type", 3);
					bundle.putString("User_face", friendFace);
					bundle.putInt("User_sex", friendSex);
					AppUtils.startForwardActivity(Calling_Out_Activity.this,
							SpeakingActivity.class, true, bundle);
				} else if ("RefusedByUser".equals(result)) {
					ViewUtils.updateDiscoverUserHangUp(friendID);
					talkFinishUpdateUI("对方拒绝接听", 6);
				} else if ("RefusedByBusy".equals(result)) {
					talkFinishUpdateUI("对方正在通话中", 4);
				} else if ("UserOffline".equals(result)) {
					talkFinishUpdateUI("对方不在线", 5);
				} else if ("RefusedByTimeOut".equals(result)) {
					ImSession.GetInstance().NatStop();
					talkFinishUpdateUI("无人接听", 7);
				}

			} else if ("Earphone.insertion.action".equals(action)) {
				speakIsOpen = false;
				ViewUtils.updateSpeakButtonState(speakerBtn, speakIsOpen,
						false, true);
			} else if ("Earphone.pull.out.action".equals(action)) {
				speakIsOpen = true;
				ViewUtils.updateSpeakButtonState(speakerBtn, speakIsOpen,
						false, true);
			} else if (ConnectivityManager.CONNECTIVITY_ACTION
					.equals(action)) {
				// Losing the network does not close the screen at once. It starts a 12-second
				// grace timer that closes the screen only if the network is still down at the end.
				netWorkIsOk = AppReceiver.getNetworkState();
				if (!netWorkIsOk) {
					startNetErrorTimer();
				} else {
					netWorkIsOk = true;
				}

			} else if ("transportfailed".equals(action)) {
				// A transport failure closes the screen directly, without stopping sound channels
				// or NAT.
				Log.i(TAG, "呼出过程中,心跳超时");
				finish();
			} else if ("com.telephony.call_in.action".equals(action)) {
				ImSession.stopSoundChannels();
				ImSession.GetInstance().NatStop();
				finish();
			}
		}
	}

	/**
	 * Two paths can close the screen: the ring's completion callback, and a check after 2 seconds
	 * that closes it if no ring is playing by then.
	 */
	public void talkFinishUpdateUI(String finishStr, int ringType) {
		this.callingOutText.setText(finishStr);
		MyRingAudio.getCallMusicPlayer().playRing(ringType, new FastCallBack() {
			@Override
			public void callback(int eventModel, Object ob) {
				finish();
			}
		});
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (!MyRingAudio.getCallMusicPlayer().ringIsPlaying()) {
					finish();
				}
			}
		}, 2000);
	}

	/**
	 * Every close path goes through here, so all of them use the same closing animation.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.activity_close);
	}

	/**
	 * Cancels any running timer before creating a new one, so calling this again restarts the full
	 * minute instead of adding a second timer.
	 */
	public void startTimeOutTimer() {
		if (connectTimer != null) {
			connectTimer.cancel();
			connectTimer = null;
		}
		// When the minute runs out without an answer, this stops the ring, the sound channels and
		// the NAT request, then closes the screen.
		connectTimer = new CountDownTimer(waitLongTime, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				MyRingAudio.getCallMusicPlayer().stopPlaying();
				ImSession.stopSoundChannels();
				ImSession.GetInstance().NatStop();
				finish();
			}
		};
		connectTimer.start();
	}

	/**
	 * Updated only by the connectivity broadcast. It starts as true, so no grace timer runs until
	 * a loss is reported.
	 */
	private boolean netWorkIsOk = true;
	private CountDownTimer netConnectTimer = null;

	public void startNetErrorTimer() {
		if (netConnectTimer != null) {
			netConnectTimer.cancel();
			netConnectTimer = null;
		}
		// Ticks once per second. For example, if the network drops at 0 s and returns at 5 s, the
		// next tick calls cancelConnectTimer, which cancels this timer, and the screen stays open.
		// If the network is still down at 12 s, onFinish shows the error text and closes the
		// screen 2 seconds later.
		netConnectTimer = new CountDownTimer(12 * 1000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				if (netWorkIsOk) {
					cancelConnectTimer();
				}
			}

			@Override
			public void onFinish() {
				if (!netWorkIsOk) {
					callingOutText.setText("当前网络不可用");
					new Handler().postDelayed(new Runnable() {
						public void run() {
							finish();
						}
					}, 2000);

				}
			}
		};
		netConnectTimer.start();
	}

	/**
	 * Cancels without clearing the field. startTimeOutTimer handles a leftover timer by cancelling
	 * it again.
	 */
	public void cancelTimeOutTimer() {
		if (connectTimer != null) {
			connectTimer.cancel();
		}
	}

	/**
	 * Cancels the 12-second network timer, not connectTimer. The grace timer's own ticks use it to
	 * stop itself.
	 */
	public void cancelConnectTimer() {
		if (netConnectTimer != null) {
			netConnectTimer.cancel();
		}
	}

	/**
	 * Left empty, so pressing home triggers no call teardown here.
	 */
	@Override
	public void keyCodePressedHome() {

	}
}
