/*
 * Shows a dialog that plays a friend's recorded voice sign and offers call and report actions.
 * initViewsUIController copies the intent extras into fields, routes audio by earphone state,
 * marks the friend record, broadcasts a list update and registers MyReceiver.
 * initViewsAndListeners reads those fields, so it needs that order. It then either plays the
 * cached sign file at once or starts a download whose result arrives as message 8 on mHandler.
 * Playback goes through PlaySignDialogController. The isDestory flag stops a late download result
 * from restarting playback after onDestroy.
 */
package com.prirabex.voicegames.ui.activity.friend;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralbevio.sd.R;
import com.prirabex.voicegames.base.BaseActivity;
import com.prirabex.voicegames.base.BaseController;
import com.prirabex.voicegames.common.AppUtils;
import com.prirabex.voicegames.common.NetworkUtils;
import com.prirabex.voicegames.common.StringUtils;
import com.prirabex.voicegames.db.DB_MyFriends;
import com.prirabex.voicegames.file.FileManager;
import com.prirabex.voicegames.init.FriendList;
import com.prirabex.voicegames.init.LoginUserSession;
import com.prirabex.voicegames.media.CallAudioVolume;
import com.prirabex.voicegames.model.json.BasicsFriendInfo;
import com.prirabex.voicegames.net.FileDownloader;
import com.prirabex.voicegames.net.utils.SignDownloadUtils;
import com.prirabex.voicegames.tool.StatisticalPointUtils;
import com.prirabex.voicegames.tool.ViewUtils;
import com.prirabex.voicegames.ui.activity.call.Calling_Out_Activity;
import com.prirabex.voicegames.ui.controller.friend.PlaySignDialogController;

public class PlaySignDialogActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Intent extra keys that callers use to fill this dialog. A FROM value of 1 makes a call from
	 * here be counted by StatisticalDial and carry is_view_from_discover.
	 */
	public static final String RECORDER_SIGN_Path = "recorder_sign_path",LAST_CALL_TIME = "last_call_time", RECORDER_FACE_NAME = "recorder_face_name", FRIEND_Name = "friend_name",FRIEND_ID = "friend_id", USER_SEX = "user_sex",FROM = "view_from";
	public static final String IS_SHOW_CALL_BUTTON = "is_show_call_button";

	private PlaySignDialogController signController = null;
	private TextView userNickText, reportText;
	private String signPathStr = "", signFileName = null, faceNameStr = "";
	private int userSex = 0;
	private long friendID = 0;
	private String friendName = "";
	private boolean isShowCallButton = true;
	private String lastCallTime = "";

	private ImageView userHeadImage, playImage, voiceLeft, voiceRight;

	private RelativeLayout playRecorderLayout;
	private LinearLayout showSignInfoLayout, closeButton,layout_Recorder;
	private ProgressBar showSignDownloadLayout,playerProgress = null;
	private Button btn_recorder;
	private TextView tv_recodeTime;
	private MyReceiver myReceiver;
	private int viewFrom = 0;
	/**
	 * Set at the end of onDestroy and checked in mHandler, so a download that finishes after the
	 * dialog is gone does not start playback.
	 */
	private boolean isDestory = false;
	@Override
	public int getContentViewLayoutId() {
		return R.layout.user_playsign_dialog;
	}

	@SuppressLint("NewApi")
	@Override
	public void initViewsUIController() {
		// Tapping outside the dialog window dismisses it.
		setFinishOnTouchOutside(true);
		signController = new PlaySignDialogController(this);
		if (getIntent() != null) {
			viewFrom = getIntent().getIntExtra(FROM, 0);
			signPathStr = getIntent().getStringExtra(RECORDER_SIGN_Path);
			faceNameStr = getIntent().getStringExtra(RECORDER_FACE_NAME);
			friendName = getIntent().getStringExtra(FRIEND_Name);
			friendID = getIntent().getLongExtra(FRIEND_ID, 0);
			userSex = getIntent().getIntExtra(USER_SEX, 0);
			isShowCallButton = getIntent().getBooleanExtra(IS_SHOW_CALL_BUTTON, true);
			lastCallTime = getIntent().getStringExtra(LAST_CALL_TIME);
		}
		// 听筒or扬声器
		boolean state = CallAudioVolume.Instance().getCurrentEarphoneState();
		// The speaker is turned off when getCurrentEarphoneState is true and on when it is false,
		// the same rule as updateSpeakerPhoneState.
		CallAudioVolume.Instance().setSpeakerState(state?false:true);
		// This runs only when the friend is in the local friend list. It writes 1 into the "s_i_r"
		// field of that friend's DB row and broadcasts a type 4 update for the friend list.
		BasicsFriendInfo bif = FriendList.getInstance().SearchUserInFriendList(friendID);
		if(bif != null){
			DB_MyFriends.updateUserFieldTypeObject("s_i_r", 1, friendID);
			Intent mIntent = new Intent("friendfragment.friendlist.update");
		    mIntent.putExtra("friend_id", friendID);
		    mIntent.putExtra("type", 4);
			sendBroadcast(mIntent);
		}
		myReceiver = new MyReceiver();
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("Earphone.insertion.action");
		mIntentFilter.addAction("com.voicegame.playing.calling");
		mIntentFilter.addAction("Earphone.pull.out.action");
		// Registered here and unregistered in onDestroy. It reacts to earphone plug and unplug
		// actions and to the playing-calling action.
		registerReceiver(myReceiver, mIntentFilter);
	}


	@Override
	public BaseController getUIController() {
		return signController;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the call button reflects the current checkDiscoverUserHangUp
		// result each time the dialog comes back to the front.
		updateCllaButton();
	}
	public void updateSpeakerPhoneState(){
		boolean state = CallAudioVolume.Instance().getCurrentEarphoneState();
		CallAudioVolume.Instance().setSpeakerState(!state);
	}
	public void updateCllaButton() {
		if (isShowCallButton) {
			layout_Recorder.setVisibility(View.VISIBLE);
			reportText.setVisibility(View.VISIBLE);
			// A true result disables the call button and hides the voice icons. A false result
			// enables the button and shows the icons.
			boolean buttonClickable = ViewUtils.checkDiscoverUserHangUp(friendID);
			if(!buttonClickable){
				btn_recorder.setClickable(true);
				btn_recorder.setBackgroundResource(R.drawable.btn_green_bg);
				voiceLeft.setVisibility(View.VISIBLE);
				voiceRight.setVisibility(View.VISIBLE);
			}else{
				btn_recorder.setClickable(false);
				btn_recorder.setBackgroundResource(R.drawable.btn_public_green_disabled);
				voiceLeft.setVisibility(View.GONE);
				voiceRight.setVisibility(View.GONE);
			}
		} else {			
			layout_Recorder.setVisibility(View.GONE);
			reportText.setVisibility(View.GONE);
		}

	}

	@Override
	public void initViewsAndListeners() {
		reportText = (TextView) findViewById(R.id.repost_btn);
		closeButton = (LinearLayout) findViewById(R.id.close_dialog_btn);
		reportText.setOnClickListener(this);
		closeButton.setOnClickListener(this);

		btn_recorder = (Button) findViewById(R.id.start_recorder_btn);
		btn_recorder.setOnClickListener(this);
		layout_Recorder = (LinearLayout) findViewById(R.id.show_call_button);
		playRecorderLayout = (RelativeLayout) findViewById(R.id.sound_layout);
		playRecorderLayout.setOnClickListener(this);

		playImage = (ImageView) findViewById(R.id.sound_image);
		userHeadImage = (ImageView) findViewById(R.id.user_head);
		if (!StringUtils.stringEmpty(faceNameStr)) {
			setImageBitMap(faceNameStr, userHeadImage, 2);
		}
		userNickText = (TextView) findViewById(R.id.user_nickname);
		BasicsFriendInfo mIFI = FriendList.getInstance().SearchUserInFriendList(friendID);
		if (mIFI != null) {
			if (!StringUtils.stringEmpty(mIFI.friendMemo)) {
				userNickText.setText(mIFI.friendMemo);
			} else {
				userNickText.setText(friendName);
			}
		} else {
			userNickText.setText(friendName);
		}
		showSignInfoLayout = (LinearLayout) findViewById(R.id.show_sign_info_layout);
		showSignDownloadLayout = (ProgressBar) findViewById(R.id.loading_icon);
		tv_recodeTime = (TextView) findViewById(R.id.show_recode_time);
		playerProgress = (ProgressBar) findViewById(R.id.play_progress);
		voiceLeft = (ImageView) findViewById(R.id.voice_left);
		voiceRight = (ImageView) findViewById(R.id.voice_right);
		// The local file name derived from the sign URL is the key both for the cache check and
		// for every later playback call.
		signFileName = FileDownloader.getNetUrlNameBy(signPathStr);
		boolean userSingnIsok = FileManager.checkFileIsExists(FileManager.FileType.Audio, signFileName);
		if (userSingnIsok) {
			initStartPlayShowView();
		} else {
			showSignInfoLayout.setVisibility(View.INVISIBLE);
			showSignDownloadLayout.setVisibility(View.VISIBLE);
			// The download reports back through mHandler. The dialog keeps the progress spinner
			// visible until message 8 arrives.
			SignDownloadUtils.downloadUserSign(signPathStr, mHandler);
		}
	}

	/**
	 * 开始播放
	 */
	public void initStartPlayShowView() {
		showSignInfoLayout.setVisibility(View.VISIBLE);
		showSignDownloadLayout.setVisibility(View.GONE);
		playImage.setImageResource(R.drawable.btn_public_play_pressed);
		// The file size goes to the controller, and the label shows it truncated to an int.
		long recorderLenth = FileManager.fileSize(signFileName);
		signController.setRecorderLenthTime(recorderLenth);
		tv_recodeTime.setText(String.valueOf((int)recorderLenth));
		signController.startPlayRecord(signFileName);
	}

	private Handler mHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 8:
				// sign download finished; only play if it is still the sign shown here
				if (msg.obj != null && !isDestory) {
					String userSingUrl = String.valueOf(msg.obj);
					// A completion is used only when its URL string equals signPathStr, so a
					// result for some other sign URL is ignored.
					if(!StringUtils.stringEmpty(userSingUrl) && userSingUrl.equals(signPathStr)){
						initStartPlayShowView();
					}
				}
				break;
			default:
				break;
			}
			// Returns true for every message, so each one counts as handled.
			return true;
		}
	});

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.start_recorder_btn:
			// A call needs a working network and a sign for the current user. If the user has no
			// sign, PlayNoSignDialogActivity opens instead of the call screen.
			if (!NetworkUtils.isNetworkAvailable(this)) {
				showToast(StringUtils.getResourcesString(R.string.net_disconnect_error));
				return;
			}
			if (StringUtils.stringEmpty(LoginUserSession.getInstance().getCurrentUserSignPath())) {
				AppUtils.startForwardActivity(this, PlayNoSignDialogActivity.class,true,true);
				return;
			}
			Bundle bundle = new Bundle();
			if(viewFrom == 1){
				StatisticalPointUtils.StatisticalDial(friendID);
				bundle.putBoolean("is_view_from_discover", true);
			}
			bundle.putString("friend_face", faceNameStr);
			bundle.putInt("friend_sex", userSex);
			bundle.putLong("friend_id", friendID);
			bundle.putString("friend_name", friendName);
			bundle.putString("last_call_time", lastCallTime);
			bundle.putInt("scene_type", 1);
			// is_my_friend is true exactly when lastCallTime is non-empty.
			if(!StringUtils.stringEmpty(lastCallTime)){
				bundle.putBoolean("is_my_friend", true);
			}else{
				bundle.putBoolean("is_my_friend", false);
			}
			AppUtils.startForwardActivity(this, Calling_Out_Activity.class,true,bundle,true);
			break;
		case R.id.repost_btn:
			// Playback is stopped and its progress reset before the report screen opens.
			if (signController.currentIsPlaying()) {
				playStopUpadteUI(true);
			}
			Bundle reportBundle = new Bundle();
			reportBundle.putLong(ReportUserActivity.FRIEND_ID_KEY, friendID);
			reportBundle.putInt(ReportUserActivity.View_Frome, 0);
			AppUtils.startForwardActivity(this, ReportUserActivity.class, false, reportBundle, true);
			break;
		case R.id.close_dialog_btn:
			finish();
			break;
		// Tapping the sound area toggles playback: it stops the sign while it plays and starts it
		// again otherwise.
		case R.id.sound_layout:
			if (signController.currentIsPlaying()) {
				playStopUpadteUI(true);
			} else {
				signController.startPlayRecord(signFileName);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 更改播放录音时候UI元素
	 * 
	 * @param progressIsCancel
	 *            进度条是否要还原
	 */
	public void playStopUpadteUI(boolean progressIsCancel) {
		signController.stopPlaySound();
		playImage.setImageResource(R.drawable.btn_public_play_pressed);
		AppUtils.stopRotateAnimation(userHeadImage);
		if (progressIsCancel)
			signController.cancelPlayProgress();
	}

	public void playOver() {
		// Posts to the UI thread, so this can be called from a non-UI thread.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				playStopUpadteUI(false);
			}
		});		
	}

	public void playing() {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				playImage.setImageResource(R.drawable.btn_public_stop_pressed);
				// The head image keeps rotating while the sign plays, until playStopUpadteUI stops
				// it.
				AppUtils.startRotateAnimation(userHeadImage, 10000,360);
			}
		});
		
	}

	public void setPlayPregress(int progress) {
		playerProgress.setProgress(progress);
	}

	public void updateVoiceValue(double voiceValue) {
		// Picks one of three icon pairs by level: below 2000 gives 001, from 2000 up to but not
		// including 10000 gives 002, and anything higher gives 003. For example, 5000 selects the
		// 002 icons.
		if (voiceValue < 2000) {
			voiceLeft.setImageResource(R.drawable.icon_public_animation001_left);
			voiceRight.setImageResource(R.drawable.icon_public_animation001_right);
		} else if (voiceValue >= 2000 && voiceValue < 10000) {
			voiceLeft.setImageResource(R.drawable.icon_public_animation002_left);
			voiceRight.setImageResource(R.drawable.icon_public_animation002_right);
		} else {
			voiceLeft.setImageResource(R.drawable.icon_public_animation003_left);
			voiceRight.setImageResource(R.drawable.icon_public_animation003_right);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Playback is stopped before the receiver is removed. isDestory is set last.
		playStopUpadteUI(true);
		if(myReceiver != null){
			unregisterReceiver(myReceiver);
			myReceiver = null;
		}
		isDestory = true;
	}
	@Override
	public void finish() {
		super.finish();
		// The dialog leaves with a fade-out and no enter animation.
		overridePendingTransition(0, android.R.anim.fade_out);
	}

	@Override
	public void keyCodePressedHome() {
		// Pressing the home key stops playback and resets its progress.
		playStopUpadteUI(true);
	}
	public class MyReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!StringUtils.stringEmpty(action)) {
				// Plugging or unplugging an earphone recomputes the speaker state. The
				// playing-calling action stops sign playback.
				if ("Earphone.insertion.action".equals(action)) {
					updateSpeakerPhoneState();
				} else if ("Earphone.pull.out.action".equals(action)) {
					updateSpeakerPhoneState();
				}else if ("com.voicegame.playing.calling".equals(action)) {
					playStopUpadteUI(true);
				}
			}
		}
	}
}
