/*
 * Shows the waiting screen while the user is matched for a voice call, filtered by the sex value
 * read from the login session. Setup registers MatchReceiver for IM and device broadcasts and asks
 * ImSession to register for matching. The receiver's broadcasts then drive the screen: an incoming
 * invite opens SpeakingActivity or is answered busy or received, while cancel, a phone call or a
 * network failure leave the talk and close. MatchingController's head-image animation and a
 * two-minute countdown run between onStart and onStop. A static flag tells other code whether the
 * screen is alive.
 */
package com.prirabex.voicegames.ui.activity.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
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
import android.widget.Toast;

import com.ralbevio.sd.R;
import com.prirabex.voicegames.base.BaseActivity;
import com.prirabex.voicegames.base.BaseController;
import com.prirabex.voicegames.common.AppUtils;
import com.prirabex.voicegames.common.ImageUtils;
import com.prirabex.voicegames.common.StringUtils;
import com.prirabex.voicegames.init.AppSharedData;
import com.prirabex.voicegames.init.LogUtils;
import com.prirabex.voicegames.init.LoginUserSession;
import com.prirabex.voicegames.media.CallAudioVolume;
import com.prirabex.voicegames.media.MyRingAudio;
import com.prirabex.voicegames.net.GetServerIp;
import com.prirabex.voicegames.reveiver.AppReceiver;
import com.prirabex.voicegames.service.SendBroadCastToServiceUtils;
import com.prirabex.voicegames.tool.ViewUtils;
import com.prirabex.voicegames.ui.controller.call.MatchingController;
import com.prirabex.voicegames.voip.ImSession;

/***
 * 匹配界面
 */
public class MatchingActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = "MatchingActivity";

    /**
     * Static so isRun() works without an instance; it is true from initViewsUIController until the
     * end of onDestroy.
     */
    private static boolean activityRun = false;

    /**
     * Read once when the activity is constructed. The same value picks the seek animation, is
     * passed to TalkRegist, and goes to the head-image calls, so all of them use one filter.
     */
    public int currentSelectType = LoginUserSession.getInstance().getSpecificSex();

    /** 计时文本提示 */
    private TextView timerTips;

    /** 取消按钮 */
    private Button cancelButton;

    private ImageView speakerBtn;

    private ImageView userHeadImage;

    private MatchingController matchingController;

    /** 随机头像图片 */
    private Bitmap bitMap = null;

    private MatchReceiver matchReceiver;

    /** 头像切换动画资源 */
    private Animation animation2;

    /** 匹配循环动画资源 */
    private Animation animation1;

    /** 添加动画显示 */
    private ImageView animImage;

    public static boolean isRun() {
        return activityRun;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the stored speaker flag on every resume, replacing any in-memory toggle made by
        // onClick or an earphone broadcast.
        speakIsOpen = AppSharedData.getAudioManagerIsOpen();
        ViewUtils.updateSpeakButtonState(speakerBtn, speakIsOpen, false, true);
        /** IM未登录时，重新调度连接服务器 */
        if (ImSession.GetInstance().GetLoginStatus() == 0) {
            // After reconnection, the "imloginok" broadcast makes the receiver call TalkRegist
            // again, so matching restarts without user action.
            ImSession.onTransportFailed();
            LogUtils.IM_Login_Log("#### IM_JNI onTransportFailed 3");
        }
    }

    @Override
    public int getContentViewLayoutId() {
        return R.layout.call_start_matching_activity;
    }

    /** 消息来电 ID */
    private int m_talkId = -1;

    private boolean speakIsOpen = true;

    private CountDownTimer mDownTimer = null;

    /**
     * 60 * 1000 * 2 = 120000 ms, so the hint changes after two minutes of waiting.
     */
    private long downTime = 60 * 1000 * 2;

    @Override
    public void initViewsUIController() {
        // Set before the receiver is registered, so isRun() already reports true when the first
        // broadcast arrives.
        activityRun = true;
        SendBroadCastToServiceUtils.sendBroad_PlayRingtone(3);
        matchingController = new MatchingController(this);
        // Keeps the display awake for the whole wait, because the user may sit idle until a match
        // arrives.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        matchReceiver = new MatchReceiver();
        // Only actions added here reach onReceive; a new branch in MatchReceiver also needs its
        // action listed here.
        IntentFilter filter = new IntentFilter();
        filter.addAction("talkregistok");
        filter.addAction("talkregistfailed");
        filter.addAction("transportfailed");
        filter.addAction("talkquery");
        filter.addAction("talkrecvcall");
        filter.addAction("imloginok");
        filter.addAction("com.voicegame.matcha.activity.close");
        filter.addAction("Earphone.insertion.action");
        filter.addAction("Earphone.pull.out.action");
        filter.addAction("com.telephony.call_in.action");

        // From Android 13 a receiver must state whether it is exported; RECEIVER_NOT_EXPORTED
        // limits delivery to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(matchReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(matchReceiver, filter);
        }

        /** 指定性别联通服务器 */
        ImSession.GetInstance()
                .TalkRegist(GetServerIp.getInstance().getNatServers(), currentSelectType);
    }

    /** 开启倒计时，结束时显示提示 */
    public void initCountDownTimer() {
        // Cancels any earlier timer so each onStart leaves only one timer running.
        if (mDownTimer != null) {
            mDownTimer.cancel();
        }
        // Ticks every second, but onTick does nothing. Only onFinish acts, and only if the screen
        // stays started for the full 120000 ms, because onStop cancels the timer and onStart
        // restarts it from the full duration.
        mDownTimer = new CountDownTimer(downTime, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                timerTips.setText(StringUtils.getResourcesString(R.string.matching_tips_two));
            }

        };
        mDownTimer.start();
    }

    public void cancelTimer() {
        if (mDownTimer != null) {
            mDownTimer.cancel();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with stopHeadImageAnimation in onStop, so the animation runs only while the
        // screen is visible.
        matchingController.startHeadImageAnimation(currentSelectType);
        initCountDownTimer();
    }

    @Override
    protected void onStop() {
        super.onStop();
        matchingController.stopHeadImageAnimation(currentSelectType);
        MyRingAudio.getCallMusicPlayer().stopPlaying();
        cancelTimer();
    }

    @Override
    protected void onDestroy() {
        // Stops the self-reposting runnable; without this the handler would keep posting to
        // animImage after the screen is gone.
        handler.removeCallbacks(runnable);
        super.onDestroy();
        // The null check and reset make the unregister happen at most once.
        if (matchReceiver != null) {
            unregisterReceiver(matchReceiver);
            matchReceiver = null;
        }
        CallAudioVolume.Instance().setModelReduction();
        activityRun = false;
    }

    @Override
    public void keyCodePressedHome() {}

    @Override
    public BaseController getUIController() {
        return matchingController;
    }

    @Override
    public void initViewsAndListeners() {
        cancelButton = (Button) findViewById(R.id.cancle_button);
        cancelButton.setOnClickListener(this);
        timerTips = (TextView) findViewById(R.id.call_time_text);
        animImage = (ImageView) findViewById(R.id.show_animation_img);
        // 1 shows the female seek animation, 0 the male one, and any other value the combined one.
        if (currentSelectType == 1) {
            animImage.setImageResource(R.drawable.animation_seek_female);
        } else if (currentSelectType == 0) {
            animImage.setImageResource(R.drawable.animation_seek_male);
        } else {
            animImage.setImageResource(R.drawable.animation_seek_all);
        }
        // Must run after animImage is found, because startAnimation starts the animation on that
        // view.
        startAnimation();
        speakerBtn = (ImageView) findViewById(R.id.speaker_btn);
        speakerBtn.setOnClickListener(this);
        userHeadImage = (ImageView) findViewById(R.id.user_head);
        // animation2 is the scale-out played when a head arrives from the network. Its end
        // listener swaps in the new bitmap and then scales back in, so the image changes
        // mid-transition.
        animation2 = AnimationUtils.loadAnimation(MatchingActivity.this, R.anim.back_scale);

        animation2.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                userHeadImage.setImageBitmap(bitMap);
                // This local is separate from the animation1 field, so the looping match animation
                // is not replaced.
                Animation animation1 = AnimationUtils.loadAnimation(MatchingActivity.this,
                        R.anim.front_scale);
                userHeadImage.startAnimation(animation1);
            }
        });
    }

    /** 更新头像随机显示 */
    public void updateUserRandomHead(String randomHead, boolean isNetCreate) {
        // A null or empty name leaves the current head image in place.
        if (!StringUtils.stringEmpty(randomHead)) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) userHeadImage.getDrawable();
            if (bitmapDrawable != null&&bitmapDrawable.getBitmap().isRecycled()){
                    bitmapDrawable.getBitmap().recycle();
            }
            // Stored in the field so the animation2 end listener can read it later. A null result
            // leaves the current image unchanged.
            bitMap = ImageUtils.getBitMapImage(randomHead,currentSelectType);
            if (bitMap != null) {
                // When isNetCreate is false the image is set at once. When it is true it is set
                // only when animation2 ends.
                if (!isNetCreate) {
                    userHeadImage.setImageBitmap(bitMap);
                } else {
                    userHeadImage.startAnimation(animation2);
                }
            }
        }
    }

    public void startAnimation() {
        animation1 = AnimationUtils.loadAnimation(this, R.anim.match_pic_anim);
        LinearInterpolator lin = new LinearInterpolator();
        animation1.setInterpolator(lin);
        animImage.startAnimation(animation1);
        // The first replay comes after 2500 ms. The runnable then reposts itself, so the loop runs
        // until onDestroy removes it.
        handler.postDelayed(runnable, 2500);

    }

    /**
     * Created when the activity is constructed, so it posts to that thread's looper, the main
     * thread, and the runnable may touch views.
     */
    Handler handler = new Handler();

    /** 每 2.5 秒重新播放匹配动画 */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            animImage.startAnimation(animation1);
            handler.postDelayed(this, 2500);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.speaker_btn:
                // Changes only the in-memory flag and the button. onResume later reloads the flag
                // from AppSharedData.
                speakIsOpen = !speakIsOpen;
                ViewUtils.updateSpeakButtonState(speakerBtn, speakIsOpen, true, true);
                break;
            case R.id.cancle_button:
                // Leaves the talk before closing, so matching also stops on the ImSession side.
                ImSession.GetInstance().TalkLeave();
                this.finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is consumed, so the screen closes only through the cancel button or a broadcast
        // that calls finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    public class MatchReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts with a null or empty action are ignored.
            String action = intent.getAction();
            if (!StringUtils.stringEmpty(action)) {
                // Plugging in earphones turns the speaker flag off, and unplugging turns it back
                // on.
                if ("Earphone.insertion.action".equals(action)) {
                    speakIsOpen = false;
                    ViewUtils.updateSpeakButtonState(speakerBtn, speakIsOpen, false, true);

                } else if ("Earphone.pull.out.action".equals(action)) {
                    speakIsOpen = true;
                    ViewUtils.updateSpeakButtonState(speakerBtn, speakIsOpen, false, true);

                } else if ("com.telephony.call_in.action".equals(action)) {
                    // A phone call coming in leaves the talk and closes the screen, as the cancel
                    // button does.
                    ImSession.GetInstance().TalkLeave();
                    finish();
                }
                // The remaining checks are separate ifs, so each one is tested on its own. The
                // isFinishing guard avoids a second finish when the close broadcast arrives during
                // shutdown.
                if ("com.voicegame.matcha.activity.close".equals(action) && !isFinishing()) {
                    finish();
                }
                // IM登录成功
                if ("imloginok".equals(action)) {
                    ImSession.GetInstance().TalkRegist(GetServerIp.getInstance().getNatServers(),
                            currentSelectType);

                }
                // 匹配注册成功
                if ("talkregistok".equals(action)) {
                    Log.i(TAG, "服务器正常,正在为您寻找有缘人");

                }

                // 匹配注册失败
                if ("talkregistfailed".equals(action)) {
                    Log.i(TAG, "寻找有缘人失败，服务器应答超时!");
                    // A registration timeout closes the screen only when the network state reports
                    // down; otherwise the user keeps waiting.
                    if (!AppReceiver.getNetworkState()) {
                        Toast.makeText(MatchingActivity.this, "您的网络似乎不太好，请稍后再试", Toast.LENGTH_SHORT)
                                .show();
                        finish();
                    }
                }

                // 连接失败
                if ("transportfailed".equals(action)) {
                    Log.i(TAG, "寻找有缘人失败，网络连接失败");
                    // Also needs no call in progress, so a transport failure during a call does
                    // not close this screen.
                    if (!SpeakingActivity.isCurrentSpeaking() && !AppReceiver.getNetworkState())
                    {
                        Toast.makeText(MatchingActivity.this, "您的网络似乎不太好，请稍后再试", Toast.LENGTH_SHORT)
                                .show();
                        finish();
                    }
                }
                // 查询结果
                if ("talkquery".equals(action)) {
                    // The count defaults to 0 when the extra is missing and is only logged.
                    int usercount = intent.getIntExtra("usercount", 0);
                    Log.i(TAG, "寻找到的用户昵称:" + usercount);

                }

                // 来电邀请
                if ("talkrecvcall".equals(action)) {
                    String BuddyName = intent.getStringExtra("BuddyName");// 对方昵称
                    int TalkID = intent.getIntExtra("TalkID", 0);// 来电电话用的ID
                    int UserTip = intent.getIntExtra("UserTip", 0);
                    String NatIP = intent.getStringExtra("NatIP");// 对方IP
                    int NatPort = intent.getIntExtra("NatPort", 0);// 对端端口
                    int KeyValue = intent.getIntExtra("KeyValue", 0);
                    Log.i(TAG, "对方信息:--->名称:" + BuddyName + ",TalkID:" + TalkID + ",IP地址:"
                            + NatIP + ",端口:" + NatPort);
                    // With no call in progress, the TalkID is saved and SpeakingActivity opens
                    // with speak_type 1. During a call, an invite whose ID differs from m_talkId
                    // (starting at -1) gets "UserBusy". A repeat of the saved ID gets
                    // "UserReceived".
                    if (!SpeakingActivity.isCurrentSpeaking()) {
                        m_talkId = TalkID;
                        Bundle mBundle = new Bundle();
                        mBundle.putString("buddy_name", BuddyName);
                        mBundle.putInt("Talk_ID", m_talkId);
                        mBundle.putString("NatIP", NatIP);
                        mBundle.putInt("NatPort", NatPort);
                        mBundle.putInt("KeyValue", KeyValue);
                        mBundle.putInt("speak_type", 1);
                        AppUtils.startForwardActivity(MatchingActivity.this,
                                SpeakingActivity.class, false, mBundle);

                    } else if (m_talkId != TalkID) {
                        ImSession.GetInstance().TalkCallReply(TalkID, "UserBusy");

                    } else {
                        ImSession.GetInstance().TalkCallReply(TalkID, "UserReceived");
                    }

                }

            }

        }

    }

    @Override
    public void finish() {
        // Every exit path, including cancel and the broadcast-triggered closes, plays no enter
        // animation and activity_close as the exit animation.
        super.finish();
        overridePendingTransition(0, R.anim.activity_close);
    }

}
