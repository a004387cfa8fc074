/*
 * Runs the screen for a voice call that is in progress. It reads the call type, peer id, face path
 * and sex from the launching Intent, replies to the incoming talk for types 1 and 4, starts sound,
 * and registers a receiver for hang-up, stop, transport, earphone and phone-call broadcasts.
 * SpeakingController loads the peer's data and drives the timer, with updateUserInfoUI,
 * updateUserBaseInfo, updateAddFriendSuccess and updateCurrentTimer as the places where the UI is
 * updated. Local buttons, an incoming phone call, or a remote clear/stop broadcast end the call
 * and finish the activity, and onDestroy then unregisters the receiver, stops the timer and
 * restores audio. The proximity sensor is registered in onResume and released in onPause, and it
 * holds a screen-off wake lock while something is near.
 */
package com.prirabex.voicegames.ui.activity.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbevio.sd.R;
import com.prirabex.voicegames.AppContext;
import com.prirabex.voicegames.base.BaseActivity;
import com.prirabex.voicegames.base.BaseController;
import com.prirabex.voicegames.common.AppUtils;
import com.prirabex.voicegames.common.ImageUtils;
import com.prirabex.voicegames.common.ScreenUtils;
import com.prirabex.voicegames.common.StringUtils;
import com.prirabex.voicegames.db.DB_MyFriends;
import com.prirabex.voicegames.init.AppSharedData;
import com.prirabex.voicegames.init.FriendList;
import com.prirabex.voicegames.media.CallAudioVolume;
import com.prirabex.voicegames.model.json.BasicsFriendInfo;
import com.prirabex.voicegames.model.json.BasicsUserInfo;
import com.prirabex.voicegames.model.json.JsonUserRequestInfoBean;
import com.prirabex.voicegames.service.SendBroadCastToServiceUtils;
import com.prirabex.voicegames.tool.ViewUtils;
import com.prirabex.voicegames.ui.activity.friend.ReportUserActivity;
import com.prirabex.voicegames.ui.controller.call.SpeakingController;
import com.prirabex.voicegames.ui.utils.NotificationHelper;
import com.prirabex.voicegames.voip.ImSession;

import java.util.List;

/**
 * 拨打电话界面
 *
 */
public class SpeakingActivity extends BaseActivity implements View.OnClickListener,
        SensorEventListener {

    /**
     * Proximity and wake-lock objects are set only by initSensorManager, which runs only when
     * AppUtils.SensorIsAvailable is true, so they stay null on devices without the sensor.
     */
    private Sensor mSensor = null;
    private PowerManager localPowerManager = null;
    private SensorManager mManager;
    private PowerManager.WakeLock localWakeLock = null;
    public static final String TAG = "SpeakingActivity";
    public static final String BUDDY_NAME_KEY = "buddy_name";// value为String类型
    public static final String TALK_ID_KEY = "Talk_ID";
    public static final String NAT_IP_KEY = "NatIP";
    public static final String NAT_PORT_KEY = "NatPort";
    public static final String NAT_PROXY_PORT = "ProxyPort";
    public static final String NAT_KEYVALUE_KEY = "KeyValue";
    public static final String SPEAK_TYPE = "speak_type";
    public static final String FROM = "is_view_from_discover";
    public static final String USER_FACE = "User_face";
    public static final String USER_SEX = "User_sex";
    /**
     * Parsed from the BUDDY_NAME_KEY extra and left at 0 when that extra is empty, so every peer
     * lookup guarded by mFriendID > 0 is skipped.
     */
    private long mFriendID;
    /**
     * Read from the Intent only for speakType 1 or 4 and left at 0 otherwise; the talkclearcall
     * handler compares it against the broadcast's TalkID.
     */
    private int mTalkID;
    /**
     * Call type: 1 and 4 end through TalkHungup, with 1 also calling TalkLeave and showing the
     * switch button; 2 and 3 end through NatStop.
     */
    public int speakType = 0;
    /**
     * Static, so it is shared by all instances; it is true from initViewsUIController until
     * onDestroy and is read through isCurrentSpeaking.
     */
    private static boolean speaking = false;
    private boolean isViewFormDiscover = false;
    String facePath = null;
    int userSex = 0;

    private TextView addFriendText;
    private ImageView buddyImage;// 好友的头像
    private TextView buddyNameText;// 好友的名字
    private ImageView hangUpImage;
    private ImageView voiceImage;
    private Button switchButton;
    private LinearLayout switchLayout;
    private TextView showTimerText;// 计时器
    private TextView reportText;

    private SpeakReceiver speakReceiver = null;

    private BasicsFriendInfo friendInfo;
    private BasicsUserInfo userInfo;

    /**
     * Speaker state: loaded from AppSharedData on each resume, toggled by the voice button, and
     * forced off or on by the earphone broadcasts.
     */
    private boolean speakIsOpen = true;

    private boolean isMyFriend = false;
    /**
     * Set before the local user ends the call, so a talkclearcall broadcast that arrives
     * afterwards does not play the busy tone.
     */
    private boolean isHangUp = false;
    /**
     * The first onResume comes from creation, so there is no ongoing-call notification yet to
     * cancel.
     */
    private boolean isFirstIntoSpeaking = true;

    public SpeakingController callingController;

    private LinearLayout speakActivityLayout;
    private Bitmap faceResource;

    /**
     * Face path of the last image that decoded successfully; it stops updateUserInfoUI from
     * decoding and blurring the same picture again.
     */
    private String lastSetBackgroundUrl = null;

    @Override
    public int getContentViewLayoutId() {
        return R.layout.call_speaking_activity;
    }

    @Override
    public void initViewsUIController() {
        speaking = true;
        callingController = new SpeakingController(this);
        isViewFormDiscover = getIntent().getBooleanExtra(FROM, false);
        speakType = getIntent().getIntExtra(SPEAK_TYPE, 0);
        String friendID = getIntent().getStringExtra(BUDDY_NAME_KEY);
        facePath = getIntent().getStringExtra(USER_FACE);
        userSex = getIntent().getIntExtra(USER_SEX, 0);
        // Incoming talk types carry a talk id, and "UserReceived" is sent back for it before
        // anything else uses ImSession.
        if (speakType == 1 || speakType == 4) {
            friendID = getIntent().getStringExtra(BUDDY_NAME_KEY);
            mTalkID = getIntent().getIntExtra(TALK_ID_KEY, 0);
            ImSession.GetInstance().TalkCallReply(mTalkID, "UserReceived");
        }
        // Long.parseLong throws NumberFormatException if the extra is not numeric; an empty extra
        // leaves mFriendID at 0.
        if (!StringUtils.stringEmpty(friendID)) {
            mFriendID = Long.parseLong(friendID);
        }

        ImSession.startSound();
        // The receiver registered here is unregistered in onDestroy, which sets the reference to
        // null so it is never unregistered twice.
        speakReceiver = new SpeakReceiver();
        IntentFilter intentFlter = new IntentFilter();
        intentFlter.addAction("talkclearcall");
        intentFlter.addAction("transportfailed");
        intentFlter.addAction("natstop");
        intentFlter.addAction("Earphone.insertion.action");
        intentFlter.addAction("Earphone.pull.out.action");
        intentFlter.addAction("com.telephony.call_in.action");
        this.registerReceiver(speakReceiver, intentFlter);
        getWindow().setFlags(LayoutParams.FLAG_KEEP_SCREEN_ON,
                LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The same availability check guards registerSensor and unRegisterSensor, so the three
        // methods agree on whether the sensor objects exist.
        if (AppUtils.SensorIsAvailable(this)) {
            initSensorManager();
        }
    }

    @Override
    public BaseController getUIController() {
        return callingController;
    }

    /**
     * The wake lock is PROXIMITY_SCREEN_OFF_WAKE_LOCK, so holding it blanks the screen;
     * onSensorChanged acquires and releases it as the proximity reading changes.
     */
    public void initSensorManager() {
        localPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        localWakeLock = this.localPowerManager.newWakeLock(
                PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "MyPower");
        mManager = (SensorManager) SpeakingActivity.this
                .getSystemService(SENSOR_SERVICE);
        mSensor = mManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
    }

    public void registerSensor() {
        // The mManager null check covers the case where the sensor was unavailable when the
        // activity was created, which means initSensorManager never ran.
        if (mManager != null && AppUtils.SensorIsAvailable(this)) {
            mManager.registerListener(this, mSensor,
                    SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void unRegisterSensor() {
        if (AppUtils.SensorIsAvailable(this)) {
            if (localWakeLock != null) {
                // Releasing a wake lock that is not held throws, which happens whenever nothing
                // was near the sensor at pause time, so the exception is caught and printed.
                try {
                    localWakeLock.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Log.e(TAG, "Wakelock reference is null");
            }
            if (mManager != null) {
                mManager.unregisterListener(this);
            }
        }
    }

    @Override
    public void initViewsAndListeners() {

        speakActivityLayout = (LinearLayout) findViewById(R.id.speaking_activity);
        reportText = (TextView) findViewById(R.id.title_report_text);
        reportText.setOnClickListener(this);
        buddyImage = (ImageView) findViewById(R.id.friend_con);
        buddyNameText = (TextView) findViewById(R.id.show_buddy_name);
        // The face path from the Intent is shown at once, before the controller has returned any
        // peer data.
        if (!StringUtils.stringEmpty(facePath))
            setImageBitMap(facePath, buddyImage, 2);

        hangUpImage = (ImageView) findViewById(R.id.hang_up_button);
        hangUpImage.setOnClickListener(this);
        voiceImage = (ImageView) findViewById(R.id.voice_btn);
        voiceImage.setOnClickListener(this);
        switchButton = (Button) findViewById(R.id.switch_btn);
        switchButton.setOnClickListener(this);
        switchLayout = (LinearLayout) findViewById(R.id.switch_btn_layout);
        addFriendText = (TextView) findViewById(R.id.add_friend_tips);
        showTimerText = (TextView) findViewById(R.id.show_timer);

        // A peer already in FriendList hides the report link and shows cached data before the
        // controller refreshes it; a stranger keeps the report link and gets its basic data
        // through getUserBasicsInfo.
        if (mFriendID > 0) {
            BasicsFriendInfo friend = FriendList.getInstance()
                    .SearchUserInFriendList(mFriendID);
            if (friend != null) {
                isMyFriend = true;
                reportText.setVisibility(View.INVISIBLE);
                friendInfo = friend;
                updateUserInfoUI(friendInfo);
                callingController.readFriendInfo(mFriendID);
            } else {
                isMyFriend = false;
                reportText.setVisibility(View.VISIBLE);
                callingController.getUserBasicsInfo(mFriendID);
            }
        }
        // Only type 1 shows the switch button; type 0 or an unknown type leaves the layout's
        // default visibility.
        if (speakType == 2 || speakType == 3) {
            switchLayout.setVisibility(View.GONE);
        } else if (speakType == 1) {
            switchLayout.setVisibility(View.VISIBLE);
        } else if (speakType == 4) {
            switchLayout.setVisibility(View.GONE);
        }
        if (isMyFriend)
            addFriendText.setVisibility(View.GONE);
        else
            addFriendText.setVisibility(View.VISIBLE);
        // The display is reset to 00:00 before the controller starts counting, and startTimer is
        // given the type and the friend status.
        updateCurrentTimer("00:00");
        callingController.startTimer(speakType, isMyFriend);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on each resume so that a speaker change made elsewhere is reflected on the
        // button.
        speakIsOpen = AppSharedData.getAudioManagerIsOpen();
        ViewUtils.updateSpeakButtonState(voiceImage, speakIsOpen, false, false);
        // 当在通话界面后台运行,代表用户并不想挂断，此时要取消此通知
        callingController.setIsInSpeakingUi(true);
        if (isFirstIntoSpeaking) {
            isFirstIntoSpeaking = false;
        } else {
            NotificationHelper.cancel(1);
        }
        // Registered here and unregistered in onPause, so the sensor only runs while the screen is
        // in front.
        registerSensor();
    }

    @Override
    protected void onPause() {

        super.onPause();
        // Both onPause and onStop clear the in-UI flag; only onResume sets it again.
        callingController.setIsInSpeakingUi(false);
        unRegisterSensor();
    }

    @Override
    protected void onStop() {
        super.onStop();
        callingController.setIsInSpeakingUi(false);
    }

    // 更新计时器
    public void updateCurrentTimer(String text) {
        // The controller gets the text first, and the display then shows the whole string in
        // white, e.g. "00:00" spans indices 0 to 5.
        callingController.setSpeakingTime(text);
        SpannableString textSpannableString = new SpannableString(text);
        textSpannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 0,
                textSpannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        showTimerText.setText(textSpannableString);
    }

    // 更新好友信息
    public void updateUserInfoUI(Object friendInfo) {
        String nickName = null;
        if (friendInfo instanceof BasicsFriendInfo) {
            BasicsFriendInfo friend = (BasicsFriendInfo) friendInfo;
            int sex = friend.sex;
            nickName = friend.nick;
            facePath = friend.face;

        } else if (friendInfo instanceof BasicsUserInfo) {
            BasicsUserInfo newFriend = (BasicsUserInfo) friendInfo;
            int sex = newFriend.sex;
            nickName = newFriend.nick;
            facePath = newFriend.face;
        }

        BasicsFriendInfo friend = FriendList.getInstance().SearchUserInFriendList(mFriendID);
        if (friend != null && !StringUtils.stringEmpty(friend.friendMemo)) {
            buddyNameText.setText(friend.friendMemo);
        } else if (!StringUtils.stringEmpty(nickName)) {
            buddyNameText.setText(nickName);
        } else {
            buddyNameText.setText(String.valueOf(mFriendID));
        }
        // The image is decoded only on first use or when the path has changed; a null bitmap
        // leaves lastSetBackgroundUrl unchanged, so the next call tries the path again.
        if (!StringUtils.stringEmpty(facePath)) {// 头像地址不为空
            if (StringUtils.stringEmpty(lastSetBackgroundUrl)
                    || (!StringUtils.stringEmpty(lastSetBackgroundUrl) && !lastSetBackgroundUrl.equals(facePath))) {// 第一次设置背景，或者头像地址已发生改变
                Bitmap faceResource = ImageUtils.getMaxBigZoomBitmap(facePath, null);// 获取最大尺寸的头像图片
                // 图片获取成功时更新头像和背景
                if (faceResource != null) {
                    lastSetBackgroundUrl = facePath;
                    buddyImage.setImageBitmap(faceResource);
                    // The background is a screen-shaped, blurred crop of the same face bitmap.
                    speakActivityLayout.setBackgroundDrawable(new BitmapDrawable(
                            roundToRectangularBitmap(faceResource)));
                }
            }
        }
    }

    // update friend base info;
    public void updateUserBaseInfo(JsonUserRequestInfoBean info) {
        // Only the first user in the response is used; an empty list or missing data leaves the UI
        // unchanged.
        if (null != info.data) {
            List<BasicsUserInfo> list = info.data.users;
            if (null != list && list.size() > 0) {
                BasicsUserInfo newfriend = list.get(0);
                if (newfriend != null) {
                    userInfo = newfriend;
                    updateUserInfoUI(userInfo);
                    // If the peer turns out to be a friend, a friendInfo.update broadcast with
                    // update_type 3 is sent.
                    BasicsFriendInfo friend = FriendList.getInstance()
                            .SearchUserInFriendList(userInfo.id);
                    if (friend != null) {
                        Intent intent = new Intent(
                                "friendfragment.friendInfo.update");
                        intent.putExtra("friend_id", userInfo.id);
                        intent.putExtra("update_type", 3);
                        sendBroadcast(intent);
                    }
                }

            }
        }
    }

    // 更新添加好友按键显示状态
    public void updateAddFriendSuccess(long friendID) {
        // Marking the peer as a friend here makes later hang-ups record speak time and makes
        // onDestroy ask for a refreshed friend list.
        isMyFriend = true;
        if (addFriendText != null) {
            addFriendText.setText(StringUtils
                    .getResourcesString(R.string.speaking_add_friend_success));
        }
        callingController.readFriendInfo(friendID);
    }

    /**
     * A friend not yet in FriendList is added in memory and announced with a friendlist.update
     * broadcast of type 1, keyed by mFriendID; a known friend is written through DB_MyFriends and
     * announced with a friendInfo.update broadcast of type 3.
     */
    public void addFriendSuccessUpdateFriendList(BasicsFriendInfo friend) {
        updateUserInfoUI(friend);
        BasicsFriendInfo friendinfo = FriendList.getInstance()
                .SearchUserInFriendList(friend.friendId);
        if (friendinfo == null) {
            FriendList.getInstance().addFriendToList(friend);
            Intent intent = new Intent();
            intent.setAction("friendfragment.friendlist.update");
            intent.putExtra("friend_id", mFriendID);
            intent.putExtra("type", 1);
            sendBroadcast(intent);

        } else {
            DB_MyFriends.updateFriendInfo(friend.friendId, friend);
            Intent intent = new Intent(
                    "friendfragment.friendInfo.update");
            intent.putExtra("friend_id", friend.friendId);
            intent.putExtra("update_type", 3);
            sendBroadcast(intent);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.voice_btn:// 切换扬声器
                speakIsOpen = !speakIsOpen;
                ViewUtils.updateSpeakButtonState(voiceImage, speakIsOpen, true, false);
                break;
            // isHangUp is set before ending the call so that the resulting talkclearcall plays no
            // busy tone; the close broadcast goes out before ImSession is told anything.
            case R.id.hang_up_button:
                isHangUp = true;
                sendBroadcast(new Intent("com.voicegame.matcha.activity.close"));
                if (speakType == 1) {
                    talkHungUp(mTalkID);
                    ImSession.GetInstance().TalkLeave();
                } else if (speakType == 4) {
                    talkHungUp(mTalkID);
                } else if (speakType == 2 || speakType == 3) {
                    ImSession.GetInstance().NatStop();
                    // Speak time is recorded only for a known friend with a positive id.
                    if (mFriendID > 0 && isMyFriend)
                        callingController.updateFriendSpeakTime(mFriendID);
                }
                finish();
                break;
            // Opens ReportUserActivity with the peer id and a Report_View_Frome value of 0.
            case R.id.title_report_text:
                // 跳转到举报页面
                Bundle bundle = new Bundle();
                bundle.putLong("friend_id", mFriendID);
                bundle.putInt("Report_View_Frome", 0);
                AppUtils.startForwardActivity(this, ReportUserActivity.class, false, bundle, true);
                break;
            // Ends the call like hang-up, but sends no close broadcast and no TalkLeave, and type
            // 1 plays ringtone 3 afterwards.
            case R.id.switch_btn:// voip切换电话挂断
                isHangUp = true;
                if (speakType == 1) {
                    talkHungUp(mTalkID);
                    // 播放忙音
                    SendBroadCastToServiceUtils
                            .sendBroad_PlayRingtone(3);
                }
                if (speakType == 4) {
                    talkHungUp(mTalkID);
                }
                if (speakType == 2 || speakType == 3) {
                    ImSession.GetInstance().NatStop();
                    if (mFriendID > 0 && isMyFriend)
                        callingController.updateFriendSpeakTime(mFriendID);
                }
                finish();
                break;
        }

    }

    /**
     * The sound channels are closed before TalkHungup; speak time is recorded only when the peer
     * is a known friend.
     */
    public void talkHungUp(int talkID) {
        ImSession.stopSoundChannels();// 关闭声音通道
        ImSession.GetInstance().TalkHungup(talkID);
        if (mFriendID > 0 && isMyFriend)
            callingController.updateFriendSpeakTime(mFriendID);
    }

    // 剪切出一个长方形图片并模糊处理
    public static Bitmap roundToRectangularBitmap(Bitmap bmp) {
        int w = bmp.getWidth(); // 得到图片的宽，高
        int h = bmp.getHeight();
        int screenWidth = ScreenUtils.screenWidth;
        int screenHeight = ScreenUtils.screenHeight;

        double width = w * screenWidth / (2.0 * Math.sqrt(screenWidth * screenWidth + screenHeight * screenHeight));

        double height = w * screenHeight / (2.0 * Math.sqrt(screenWidth * screenWidth + screenHeight * screenHeight));

        // 剪切图片
        double cutTop = Math.max(0, h / 2 - height);// 裁剪到图片中间的矩形，需要这个左上点坐标
        double cutLeft = w / 2 - width;
        if (2 * width > w) {
            width = w;
        } else {
            width = 2 * width; // 裁剪矩形的宽
        }
        if (2 * height > h) {
            height = h;
        } else {
            height = 2 * height; // 裁剪矩形的高
        }

        // Casting to int truncates, so the crop can be a pixel smaller than the computed size; the
        // result is then passed to fastblur.
        Bitmap clipBmp = Bitmap.createBitmap(bmp, (int) cutLeft, (int) cutTop, (int) width, (int) height);
        return ImageUtils.fastblur(AppContext.getInstance().getApplication(), clipBmp, 35);
    }

    /**
     * Monitor the back key is pressed
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so the call can only be left through the buttons or through the
        // broadcasts.
        if (keyCode == KeyEvent.KEYCODE_BACK) // The back key is pressed
            return true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The notification is cancelled only if the controller holds one.
        if (callingController.notification != null) {
            NotificationHelper.cancel(1);
        }
        if (speakReceiver != null) {
            this.unregisterReceiver(speakReceiver);
            speakReceiver = null;
        }
        callingController.stopTimer();
        // For friends, the service is asked for a refreshed friend list after the call.
        if (isMyFriend) {
            SendBroadCastToServiceUtils.sendBroad_GetFriendList();
        }

        if (isViewFormDiscover) {
            callingController.StatisticalSpeakTime();
        }
        // Audio is restored on every destroy path, after the timer has stopped.
        CallAudioVolume.Instance().setModelReduction();// 还原 音频模块 为通讯模块
        speaking = false;
    }

    /**
     * 通过广播判断对方是否挂断 语音，自己是否挂断了
     */
    public class SpeakReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if ("Earphone.insertion.action".equals(action)) {
                speakIsOpen = false;
                ViewUtils.updateSpeakButtonState(voiceImage,
                        speakIsOpen, false, false);
            } else if ("Earphone.pull.out.action".equals(action)) {
                speakIsOpen = true;
                ViewUtils.updateSpeakButtonState(voiceImage,
                        speakIsOpen, false, false);
            } else if ("com.telephony.call_in.action".equals(action)) {
                isHangUp = true;
                sendBroadcast(new Intent("com.voicegame.matcha.activity.close"));
                ImSession.GetInstance().NatStop();
                talkHungUp(mTalkID);
                finish();
            }

            if ("talkclearcall".equals(action)) {
                int talkID = intent.getIntExtra("TalkID", 0);
                // Only a clear for this talk id ends the call; a mismatch is logged and ignored.
                if (mTalkID == talkID) {
                    // The busy tone plays only when the remote side ended the call: ringtone 1 for
                    // type 1, ringtone 8 for every other type.
                    if (!isHangUp) {
                        // 播放忙音
                        if (speakType == 1) {
                            SendBroadCastToServiceUtils
                                    .sendBroad_PlayRingtone(1);
                        } else {
                            SendBroadCastToServiceUtils
                                    .sendBroad_PlayRingtone(8);
                        }
                    }
                    Log.i(TAG, "对方挂断电话!");
                    ImSession.GetInstance().TalkStopRtp();
                    ImSession.stopSoundChannels();// 关闭声音通道
                    if (mFriendID > 0 && isMyFriend)
                        callingController.updateFriendSpeakTime(mFriendID);
                    finish();
                } else {
                    Log.e(TAG, "对方挂断电话,但是ID不同????????");
                }
            }

            if ("natstop".equals(action)) {
                Log.i(TAG, "对方挂断电话!");
                ImSession.GetInstance().TalkStopRtp();
                ImSession.stopSoundChannels();// 关闭声音通道
                // Unlike talkclearcall, speak time is recorded for any positive id without a
                // friend check, and ringtone 8 always plays.
                if (mFriendID > 0) {
                    callingController.updateFriendSpeakTime(mFriendID);
                }
                SendBroadCastToServiceUtils
                        .sendBroad_PlayRingtone(8);
                finish();
            }

            // Transport failure is only logged and does not end the call.
            if ("transportfailed".equals(action)) {
                // 与服务器断开连接
                Log.i(TAG, "心跳超时了!");
            }
        }

    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.activity_close);
        ImSession.stopSoundChannels();// 关闭声音通道
    }

    @Override
    public void onAccuracyChanged(Sensor arg0, int arg1) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] arrayOfFloat = event.values;
        if (arrayOfFloat == null
                || event.sensor.getType() != Sensor.TYPE_PROXIMITY) {
            return;
        }
        float f = arrayOfFloat[0];
        if (f == 0.0) {
            if (!this.localWakeLock.isHeld()) {
                this.localWakeLock.acquire();
            }
        } else if (this.localWakeLock.isHeld()) {
            this.localWakeLock.setReferenceCounted(false);
            try {
                this.localWakeLock.release();
            } catch (Exception localException) {
                localException.printStackTrace();
            }
        }
    }

    /**
     * Static, so other code can ask whether a call screen is live without holding an instance.
     */
    public static boolean isCurrentSpeaking() {
        return speaking;
    }

    @Override
    public void keyCodePressedHome() {
        NotificationHelper.inSpeakingNotify(this,faceResource);// 创建通知
    }


}
