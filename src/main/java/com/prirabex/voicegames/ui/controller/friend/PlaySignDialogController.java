/*
 * Plays a recorded sign audio file for PlaySignDialogActivity and shows its progress.
 * startPlayRecord resolves the file, has the MessageSoundManager play it and starts a
 * CountDownTimer whose ticks post progress percentages through mHandler. Meanwhile the manager's
 * track events set m_playing and tell the activity whether playback is running or over.
 * setRecorderLenthTime must be called before playback, since the timer length comes from it, and
 * initUIHandler must run before the first tick.
 */
package com.prirabex.voicegames.ui.controller.friend;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.prirabex.voicegames.base.BaseActivity;
import com.prirabex.voicegames.base.BaseController;
import com.prirabex.voicegames.common.StringUtils;
import com.prirabex.voicegames.file.FileManager;
import com.prirabex.voicegames.media.MessageSoundManager;
import com.prirabex.voicegames.media.MessageSoundRecord;
import com.prirabex.voicegames.media.MessageSoundTrack;
import com.prirabex.voicegames.ui.activity.friend.PlaySignDialogActivity;

/**
 * 播放签名 控制层
 *
 */
public class PlaySignDialogController extends BaseController implements MessageSoundManager.iMessageSoundCallBack{

    public static final String TAG = "PlaySignDialogController";

    private PlaySignDialogActivity soundSignActivity;

    /**
     * Recording length in seconds. It is static, so every instance of this controller shares it.
     * statPlayTimer turns it into the countdown length and a tick interval that gives 100 ticks.
     */
    private static long recodeTime = 0;
    private static double voiceValue = 0.0;

    private Handler mHandler;
    /** 录音处理，支持文件 */
    MessageSoundManager m_soundManager = new MessageSoundManager();

    MessageSoundRecord m_thisSoundRecord = null;

    boolean m_recerding = false;
    boolean m_playing = false;

    public PlaySignDialogController(BaseActivity activity) {
        super(activity);

        // This registration routes the manager's track events into TrackEventActivated.
        m_soundManager.m_messageSoundListener = this;
    }

    public void setRecorderLenthTime(long lengthTime) {
        recodeTime = lengthTime;
    }

    @Override
    public BaseActivity getActivity() {
        return soundSignActivity;
    }

    @Override
    public void setBaseActivity(BaseActivity activity) {
        soundSignActivity = (PlaySignDialogActivity) activity;
    }

    @Override
    public void initUIHandler() {

        mHandler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {

                switch (msg.what) {

                    // 音量变化
                    case 17:
                        soundSignActivity.updateVoiceValue(voiceValue);
                        break;
                    // 播放进度
                    case 19:
                        int progress = (Integer) msg.obj;
                        soundSignActivity.setPlayPregress(progress);
                        break;

                    default:
                        break;
                }

                return true;
            }
        });
    }

    private CountDownTimer playTimer = null;

    public void statPlayTimer() {

        Log.i(TAG,"++++++" + recodeTime);

        // Cancelling first keeps only one timer alive, so a replay does not leave an old timer
        // posting stale progress.
        cancelPlayProgress();

        playTimer = new CountDownTimer(recodeTime * 1000, recodeTime * 10) {

            @Override
            public void onTick(long millisUntilFinished) {

                // 倒计时进行中
                int progress = 100 - (int) (millisUntilFinished / (recodeTime * 10));

                Message msg = new Message();
                msg.what = 19;
                msg.obj = progress;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFinish() {

                // 倒计时结束，设置progress=100
                Message msg = new Message();
                msg.what = 19;
                // The last tick can come before the end, so finishing posts 100 explicitly and
                // then drops the timer.
                msg.obj = 100;
                mHandler.sendMessage(msg);

                cancelPlayProgress();

            }
        };

        playTimer.start();
    }

    public void cancelPlayProgress() {
        if (playTimer != null) {
            playTimer.cancel();
            playTimer = null;
        }
    }

    public boolean currentIsPlaying() {
        return m_playing;
    }

    /**
     * 播放声音
     */
    public synchronized void startPlayRecord(String singFilename) {

        // An empty name plays nothing and starts no timer. Progress is timed from recodeTime on
        // its own clock, not from the player's position.
        if(!StringUtils.stringEmpty(singFilename))
        {
            String soundPath = FileManager.getInitModelFullDir(FileManager.FileType.Audio,singFilename);
            m_soundManager.playSoundByInternal(soundPath);

            statPlayTimer();
        }
    }

    /**
     * 停止播放
     */
    public void stopPlaySound() {
        m_soundManager.stopSoundByInternal();
        // Cleared at once instead of waiting for the manager's track event.
        m_playing = false;
        Log.i(TAG, "先停止播放....");
    }

    @Override
    public void RecordTimerChange(MessageSoundRecord record, long timer) {

    }
    @Override
    public void RecordEventActivated(MessageSoundRecord record, boolean recordSuccess) {

    }
    @Override
    public void TrackEventActivated(MessageSoundTrack track, int playState) {

        // States -1 and 2 both count as playback over and 1 as playing; any other state changes
        // nothing.
        if (playState == -1 || playState == 2) {
            m_playing = false;
            soundSignActivity.playOver();
        } else if (playState == 1) {
            m_playing = true;
            soundSignActivity.playing();
        }
    }

}
