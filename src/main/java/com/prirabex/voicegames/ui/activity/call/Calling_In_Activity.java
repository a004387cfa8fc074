/*
 * Shows an incoming voice call screen and settles it as answered, rejected or timed out.
 * initViewsUIController reads the caller id and optional talk and NAT parameters from the
 * launching intent, starts ringtone and vibration per saved preferences, and arms a timeout timer.
 * initViewsAndListeners registers the broadcast receiver and fills in caller details, either from
 * the friend list or through the controller. A glow pad swipe either passes the call parameters to
 * SpeakingActivity or rejects the call, and certain broadcasts also close the screen. onDestroy
 * releases the vibrator, receiver, handler callbacks and timer, and clears the static run flag.
 */
package com.prirabex.voicegames.ui.activity.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbevio.sd.R;
import com.prirabex.voicegames.base.BaseActivity;
import com.prirabex.voicegames.base.BaseController;
import com.prirabex.voicegames.common.AppUtils;
import com.prirabex.voicegames.common.DateFormatUtils;
import com.prirabex.voicegames.common.StringUtils;
import com.prirabex.voicegames.init.AppSharedData;
import com.prirabex.voicegames.init.FriendList;
import com.prirabex.voicegames.media.CallAudioVolume;
import com.prirabex.voicegames.media.MyRingAudio;
import com.prirabex.voicegames.model.json.BasicsFriendInfo;
import com.prirabex.voicegames.model.json.BasicsUserInfo;
import com.prirabex.voicegames.net.GetServerIp;
import com.prirabex.voicegames.service.SendBroadCastToServiceUtils;
import com.prirabex.voicegames.ui.controller.call.Calling_In_Controller;
import com.prirabex.voicegames.ui.view.glowpadview.GlowPadView;
import com.prirabex.voicegames.voip.ImSession;

public class Calling_In_Activity extends BaseActivity implements View.OnClickListener, GlowPadView.OnTriggerListener {

    public static final String TAG = "Calling_In_Activity";

    /**
     * Intent extra keys used by the launcher; the caller id is read as a string and parsed to a
     * long, while the other extras are read as ints or a string.
     */
    public static final String Friend_ID = "friend_id";

    public static final String TALK_ID_KEY = "talk_id";

    public static final String NAT_IP_KEY = "natip";

    public static final String NAT_PORT_KEY = "natport";

    public static final String NAT_PROXY_PORT = "proxyport";

    public static final String NAT_KEYVALUE_KEY = "natkeyvalue";

    /**
     * Static so other code can ask, through isRun, whether this screen is up without holding an
     * instance; it is set in initViewsUIController and cleared in onDestroy.
     */
    private static boolean activityRun = false;

    public static boolean isRun()
    {
        return activityRun;
    }

    private GlowPadView mGlowPadView;

    // 接听全屏布局
    private LinearLayout activityLayout;

    // 个人头像
    private ImageView friendImage;

    // 显示用户昵称 ,系统
    private TextView firndNameText;

    // 显示上次通话时间
    private TextView talkTimeText;

    private Vibrator vibrator;

    /**
     * Stays 0 when no caller id extra was given; initViewsAndListeners then logs an error and
     * skips the caller lookup.
     */
    private long friendID = 0;

    /**
     * 0 selects the NAT reply path in onTrigger and hangUp; any other value selects the talk-call
     * path with the NAT extras.
     */
    private int talkID = 0;

    private String NatIP;

    private int NatPort;

    private int NatKeyValue = 0;

    // 用户头像
    String facePath = null;

    int userSex = 0;

    private boolean isAnswer = false;

    private CallingInReceiver callInReceiver;

    private Calling_In_Controller callingController;

    /**
     * True until the call is triggered, destroyed or timed out; the timer's onFinish tears down
     * only while this is still true, so a late timer callback after a swipe does nothing.
     */
    private boolean currentIsWaiting = true;

    private CountDownTimer connectTimer = null;

    /**
     * Timeout in milliseconds, so 60000 gives a 60 second wait that ticks once per second.
     */
    private int waitLongTime = 60000;

    Handler handler = new Handler();

    private boolean voiceSelected;

    private boolean vibrationSelected;

    /**
     * Pings the glow pad and reposts itself every 2 seconds, starting 1 second after view setup;
     * it never stops on its own, so onDestroy must remove it.
     */
    Runnable runnable = new Runnable()
    {

        @Override
        public void run() {

            mGlowPadView.ping();
            handler.postDelayed(this, 2 * 1000); // 每两秒执行一次runnable.
        }
    };

    @Override
    public int getContentViewLayoutId()
    {
        return R.layout.call_calling_activity;
    }

    @Override
    public void initViewsUIController()
    {
        sendBroadcast(new Intent("com.voicegame.playing.calling"));//发送正在通话中的广播
        activityRun = true;

        callingController = new Calling_In_Controller(this);

        String useridStr = getIntent().getStringExtra(Friend_ID);

        // When the id extra is missing or empty, every id stays 0, so answering later takes the
        // NAT reply path.
        if (!StringUtils.stringEmpty(useridStr))
        {
            // Long.parseLong throws NumberFormatException for a non-numeric id.
            friendID = Long.parseLong(useridStr);

            talkID = getIntent().getIntExtra(TALK_ID_KEY, 0);
            NatIP = getIntent().getStringExtra(NAT_IP_KEY);
            NatPort = getIntent().getIntExtra(NAT_PORT_KEY, 0);

            NatKeyValue = getIntent().getIntExtra(NAT_KEYVALUE_KEY, 0);
        }

        voiceSelected = AppSharedData.voiceIsSelected();
        vibrationSelected = AppSharedData.vibrationIsSelected();

        if (voiceSelected)
        {
           SendBroadCastToServiceUtils.sendBroad_PlayRingtone(2);
        }

        if (vibrationSelected)
        {
            vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
            // Waits 100 ms, vibrates 100 ms, waits 100 ms, vibrates 2500 ms; repeat index 0 loops
            // the whole pattern until cancel is called.
            long pattern[] = { 100, 100, 100, 2500 }; // OFF/ON/OFF/ON...
            vibrator.vibrate(pattern, 0);
        }

        startTimeOutTimer();
    }

    public void startTimeOutTimer()
    {
        // Cancels any earlier timer so a restart never leaves two countdowns able to finish the
        // screen.
        if (connectTimer != null)
        {
            connectTimer.cancel();
            connectTimer = null;
        }

        connectTimer = new CountDownTimer(waitLongTime, 1000)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {

            }

            @Override
            public void onFinish()
            {
                // Timeout path: stops the ring player and vibration, stops the sound channels and
                // the NAT session, then closes without sending any reply.
                if (currentIsWaiting)
                {
                    currentIsWaiting = false;

                    MyRingAudio.getCallMusicPlayer().stopPlaying();

                    if (vibrator != null)
                    {
                        vibrator.cancel();
                    }

                    // 关闭声道
                    ImSession.stopSoundChannels();

                    // 停止等待

                    ImSession.GetInstance().NatStop();

                    Calling_In_Activity.this.finish();
                }
            }
        };

        connectTimer.start();
    }

    public void cancelTimer()
    {
        if (connectTimer != null)
        {
            connectTimer.cancel();
            connectTimer = null;
        }
    }

    @Override
    public BaseController getUIController()
    {
        return this.callingController;
    }

    @Override
    public void initViewsAndListeners()
    {
        // Keeps the display on while the call rings.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        activityLayout = (LinearLayout)findViewById(R.id.call_activity_layout);

        // 设置全屏背景透明
        activityLayout.getBackground().setAlpha(200);

        friendImage = (ImageView)findViewById(R.id.friend_image);

        firndNameText = (TextView)findViewById(R.id.show_user_nickName);
        talkTimeText = (TextView)findViewById(R.id.show_last_callTime);

        mGlowPadView = (GlowPadView)findViewById(R.id.glow_pad_view);
        mGlowPadView.setOnTriggerListener(this);
        mGlowPadView.setShowTargetsOnIdle(true);

        // 注册广播
        callInReceiver = new CallingInReceiver();
        IntentFilter filter = new IntentFilter();

        // These three actions are the ones CallingInReceiver checks; the filter and the receiver's
        // checks have to stay in step.
        filter.addAction("natstop");
        filter.addAction("talkclearcall");
        filter.addAction("com.telephony.call_in.action");
        registerReceiver(callInReceiver, filter);

        // Relies on initViewsUIController having parsed friendID beforehand.
        if (friendID == 0)
        {
            Log.e(TAG, "friend id is empty!");
        }
        else
        {

            // A friend found locally gets the last call time and name shown at once before the
            // controller reads more info; an unknown caller is looked up through the controller's
            // basic user info request.
            BasicsFriendInfo friend = FriendList.getInstance().SearchUserInFriendList(friendID);

            talkTimeText.setVisibility(View.VISIBLE);

            if (friend!=null)
            {
                talkTimeText.setText("最后通话时间:"+ DateFormatUtils.FormatDataStr_Callout(friend.friendCallTime));
                talkTimeText.setTextColor(StringUtils.getResourceColor(R.color.default_hint_color));
                updateFriendInfoUI(friend);

                callingController.readFriendInfo(friendID);
            }
            else
            {
                callingController.getUserBasicsInfo(friendID);
            }
        }

        handler.postDelayed(runnable, 1000);
    }

    public void updateFriendInfoUI(BasicsFriendInfo friend)
    {
        if (friend!=null)
        {
            // Name precedence is memo, then nick, then the numeric id; for example, an empty memo
            // with nick "Ann" shows "Ann", and both empty with id 1234 shows "1234".
            if (!StringUtils.stringEmpty(friend.friendMemo))
            {
                firndNameText.setText(friend.friendMemo);
            }
            else if (!StringUtils.stringEmpty(friend.nick))
            {
                firndNameText.setText(friend.nick);
            }
            else
            {
                firndNameText.setText(String.valueOf(friendID));
            }

            facePath = friend.face;
            userSex = friend.sex;

            updateUserHead(facePath);

        }
    }

    /**
     * Updates only the face and sex used for the avatar and the answer bundle; the name text is
     * left unchanged.
     */
    public void updateUserInfoUI(BasicsUserInfo userInfo)
    {
        if (userInfo!=null)
        {
            facePath = userInfo.face;
            userSex = userInfo.sex;

            updateUserHead(facePath);

        }
    }

    public void updateUserHead(String faceName)
    {
        // An empty face name leaves the image view as it is.
        if (!StringUtils.stringEmpty(faceName))
        {
            setImageBitMap(faceName, friendImage, 2);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            default:
                break;
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Stops the ring player and vibrator again so they end however the screen closes.
        MyRingAudio.getCallMusicPlayer().stopPlaying();

        if (vibrator != null)
        {
            vibrator.cancel();
        }

        if (callInReceiver != null)
        {
            unregisterReceiver(callInReceiver);
            callInReceiver = null;
        }
        handler.removeCallbacks(runnable);
        currentIsWaiting = false;
        cancelTimer();

        activityRun = false;

        CallAudioVolume.Instance().setModelReduction();
    }

    @Override
    public void onGrabbed(View v, int handle)
    {

    }

    @Override
    public void onReleased(View v, int handle)
    {
        // Restarts the ping hint on every release, including releases that reach no target.
        mGlowPadView.ping();
    }

    @Override
    public void onTrigger(View v, int target)
    {
        // Every trigger, including an unmatched target, stops ringing, waiting, the timer and
        // vibration; an unmatched target therefore leaves the screen open and silent.
        MyRingAudio.getCallMusicPlayer().stopPlaying();
        currentIsWaiting = false;
        cancelTimer();

        if (vibrator != null)
        {
            vibrator.cancel();
        }

        isAnswer = true;

        int resId = mGlowPadView.getResourceIdForTarget(target);

        switch (resId)
        {
            case R.drawable.ic_item_answer:
                Bundle bundle = new Bundle();

                // With no talk id the call is answered by a NAT reply to the configured servers;
                // otherwise the talk id, NAT address, port and key are handed to SpeakingActivity
                // in the bundle.
                if (talkID == 0)
                {
                    bundle.putInt("speak_type", 2);
                    ImSession.GetInstance().NatReply(GetServerIp.getInstance().getNatServers(), 0);
                }
                else
                {
                    bundle.putInt("speak_type", 4);
                    bundle.putInt("Talk_ID", talkID);
                    bundle.putString("NatIP", NatIP);
                    bundle.putInt("NatPort", NatPort);
                    bundle.putInt("KeyValue", NatKeyValue);
                }

                bundle.putString("User_face", facePath);
                bundle.putInt("User_sex", userSex);

                // Sound starts before the speaking screen opens, and this screen then closes.
                ImSession.startSound();
                bundle.putString("buddy_name", String.valueOf(friendID));

                AppUtils.startForwardActivity(this, SpeakingActivity.class, false, bundle);

                this.finish();

                break;

            case R.drawable.ic_item_hangup:
                hangUp(talkID);
                finish();
                break;

            default:
                break;
        }

    }

    /**
     * Rejects the call on the same path it arrived on: a NAT reply with code 1 when talkID is 0,
     * otherwise a talk reply of "UserBusy", followed by a close broadcast.
     */
    public void hangUp(int talkID)
    {
        if (talkID == 0)
        {
            ImSession.GetInstance().NatReply("", 1);
        }
        else
        {
            ImSession.GetInstance().TalkCallReply(talkID, "UserBusy");
        }

        sendBroadcast(new Intent("com.voicegame.matcha.activity.close"));//发送关闭activity的广播
    }

    @Override
    public void onGrabbedStateChange(View v, int handle)
    {

    }

    @Override
    public void onFinishFinalAnimation()
    {

    }

    /**
     * Every exit path calls this method, including swipe, timeout and receiver, so all of them get
     * the fade transition.
     */
    @Override
    public void finish()
    {
        super.finish();
        this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {

        switch (keyCode)
        {
            // The back key is consumed, so the call ends only by a swipe, a timeout or a
            // broadcast.
            case KeyEvent.KEYCODE_BACK:
                return true;

            default:
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    public class CallingInReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if (!StringUtils.stringEmpty(action))
            {
                // The NAT session has stopped, so the screen closes without replying.
                if ("natstop".equals(action))
                {
                    if (vibrator != null)
                    {
                        vibrator.cancel();
                    }

                    Calling_In_Activity.this.finish();
                }

                if ("talkclearcall".equals(action))
                {
                    // Vibration stops for any cleared talk, but the screen closes only when the id
                    // matches a non-zero talkID; for example, with talkID 7, an extra of 7 closes
                    // the screen, while 9 only stops vibration.
                    int id = intent.getIntExtra("TalkID", 0);

                    if (vibrator != null)
                    {
                        vibrator.cancel();
                    }

                    if ((talkID == id) && (talkID != 0))
                    {
                        Calling_In_Activity.this.finish();
                    }
                }

                // A phone call arriving rejects this call as busy and closes the screen.
                if ("com.telephony.call_in.action".equals(action))
                {
                    hangUp(talkID);
                    Calling_In_Activity.this.finish();
                }
            }
        }
    }

    @Override
    public void keyCodePressedHome()
    {

    }
}
