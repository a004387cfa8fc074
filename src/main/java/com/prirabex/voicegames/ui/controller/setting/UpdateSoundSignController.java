/*
 * Records, plays back and uploads a short voice signature, turning recorder, player and network
 * events into handler messages that update UpdateSoundSignActivity. The recording state, elapsed
 * time and session counter are static, so every instance of this controller shares them.
 * startRecorder turns recording on or off. It starts a worker thread that adds 0.2 s every 200 ms
 * and a 15 s CountDownTimer that drives the progress bar. Either path ends in stopRecord or
 * message 16. Recordings under 2 s are deleted, and longer ones are reported through
 * recoverFinish. initUIHandler must run before any timer or upload posts to mHandler.
 */
package com.prirabex.voicegames.ui.controller.setting;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.prirabex.voicegames.base.BaseActivity;
import com.prirabex.voicegames.base.BaseController;
import com.prirabex.voicegames.base.BaseRunnable;
import com.prirabex.voicegames.common.NetworkUtils;
import com.prirabex.voicegames.common.StringUtils;
import com.prirabex.voicegames.file.FileManager;
import com.prirabex.voicegames.media.MessageSoundManager;
import com.prirabex.voicegames.media.MessageSoundRecord;
import com.prirabex.voicegames.media.MessageSoundTrack;
import com.prirabex.voicegames.net.ResponseListener;
import com.prirabex.voicegames.ui.activity.setting.UpdateSoundSignActivity;

/**
 * @Description: 声音签名 修改控制器
 */
public class UpdateSoundSignController extends BaseController implements MessageSoundManager.iMessageSoundCallBack {

    public static final String TAG = "UpdateSoundSignController";

    /**
     * Set only by setBaseActivity through a cast, so passing any other BaseActivity subclass
     * throws ClassCastException there.
     */
    private UpdateSoundSignActivity soundSignActivity;

    public static final int UPLOAD_SING_SUCCESS = 11;
    public static final int UPLOAD_SING_FAILURE = 12;

    /**
     * Static and shared across instances. It moves from RECORD_NO to RECORD_ING in startRecorder,
     * then to RECODE_ED when recording stops. It drops back to RECORD_NO when the take was too
     * short, so the next toggle starts a fresh recording.
     */
    private static int RECODE_STATE = 0; // 录音的状态
    private static int RECORD_NO = 0; // 不在录音
    private static int RECORD_ING = 1; // 正在录音
    private static int RECODE_ED = 2; // 完成录音
    /**
     * Elapsed recording seconds. The timing thread resets it to 0 and adds 0.2 per 200 ms sleep.
     * statProgressTimer's onFinish forces it to MAX_TIME.
     */
    private static float recodeTime = 0.0f; // 现在的录音时长
    /** Counts started recorder timing threads; only the latest one may keep running. */
    private static volatile int recordSession = 0;
    /**
     * Seconds. It caps the timing loop and is also passed to startRecord. MIX_TIME is checked only
     * in startRecorder; the other short-take checks use the literal 2.
     */
    private static int MAX_TIME = 15; // 最大录音时长
    private static int MIX_TIME = 2; // 最短录音时长
    private Handler mHandler;

    MessageSoundManager m_soundManager = new MessageSoundManager();
    /**
     * Becomes true only through TrackEventActivated with play state 1. startRecorder and
     * stopPlaySound clear it, and so does handler case 16.
     */
    boolean m_playing = false;

    // 是否创建了新的录音
    private boolean isExitsNewRecorder = false;

    // 倒计时
    private CountDownTimer recoverTimer = null;

    private CountDownTimer playTimer = null;

    public boolean isExitsNewRecorder() {
        return isExitsNewRecorder;
    }

    public float getRecorderLenthTime() {
        return recodeTime;
    }

    public void setRecorderLenthTime(float lengthTime) {
        recodeTime = lengthTime;
    }

    public UpdateSoundSignController(BaseActivity modifyUserActivity) {
        super(modifyUserActivity);

        isExitsNewRecorder = false;
        // Registers this controller as the sound manager's listener, so the Record* and Track*
        // callbacks below receive its events.
        m_soundManager.m_messageSoundListener = this;
    }

    @Override
    public BaseActivity getActivity() {
        return this.soundSignActivity;
    }

    @Override
    public void setBaseActivity(BaseActivity activity) {
        this.soundSignActivity = (UpdateSoundSignActivity) activity;
    }

    @Override
    public void initUIHandler() {

        // Handler(Callback) binds to the calling thread's Looper, so this must be called on the UI
        // thread. The worker threads and timers then post here rather than touching the activity
        // directly.
        mHandler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case UPLOAD_SING_SUCCESS:
                        soundSignActivity.showUploadResult("签名设置成功", true);
                        break;

                    case UPLOAD_SING_FAILURE:
                        String failureStr = "设置失败,请稍后重试";
                        if (msg.obj != null) {
                            failureStr = String.valueOf(msg.obj);
                        }
                        soundSignActivity.showUploadResult(failureStr, false);
                        break;

                    // Sent repeatedly by the timing thread once recodeTime reaches MAX_TIME. The
                    // RECORD_ING guard plus the switch to RECODE_ED makes extra copies no-ops and
                    // ends that thread's loop.
                    case 16:
                    /* 停止录音 */
                        if (RECODE_STATE == RECORD_ING) {
                            RECODE_STATE = RECODE_ED;

                            m_soundManager.stopSoundByInternal();
                            m_playing = false;

                            // A take under 2 s is discarded: the temp file is deleted and the
                            // state returns to RECORD_NO.
                            if (recodeTime < 2) {
                                RECODE_STATE = RECORD_NO;

                                isExitsNewRecorder = false;
                                FileManager.deleteFileByName(FileManager.FileType.Audio, "recorder_sign_temp.g729");
                                soundSignActivity.showTimeShort();

                            } else {
                                recoverFinish();
                            }
                        }
                        break;

                    // The live time display is skipped once a finished recording exists.
                    case 17:
                    /* 正在录音，显示时间 */
                        if (!isExitsNewRecorder) {
                            soundSignActivity.recorderIng(recodeTime);
                        }
                        break;

                    case 18:
                    /* 录音进度条 */
                        if (msg.obj != null) {
                            // obj holds the remaining ticks of the 15000 ms / 150 ms timer, so at
                            // most 100. For example, 7500 ms remaining gives 50 ticks and progress
                            // 100 - 50 = 50.
                            int millisUntilFinished = (Integer) msg.obj;

                            millisUntilFinished = 100 - millisUntilFinished;
                            soundSignActivity.setRecorderProgress(millisUntilFinished);
                        }
                        break;

                    case 19:
                    /* 播放进度条 */
                        int millisUntilFinished = (Integer) msg.obj;

                        millisUntilFinished = 100 - millisUntilFinished;

                        // Caps playback progress in proportion to the recording's share of 15 s.
                        // For a 6.0 s take, (int)(600) / 15 = 40, so the bar stops advancing at 40
                        // of 100.
                        int playCount = (int) (recodeTime * 100) / 15;
                        if (millisUntilFinished <= playCount) {
                            soundSignActivity.setPlayPregress(millisUntilFinished);
                        }
                        break;

                    default:
                        break;
                }
                return true;
            }
        });

    }

    public void statRecorderTimer() {
        // Starting a newer timer ends this one.
        final int session = ++recordSession;
        asynCall(new BaseRunnable() {

            @Override
            protected void onRunning() {
                // 开始录音，每0.2秒累加一次录音时长
                recodeTime = 0.0f;
                // The loop needs RECODE_STATE to be RECORD_ING before this thread runs, which is
                // why startRecorder sets the state first.
                while (RECODE_STATE == RECORD_ING && session == recordSession) {
                    // A MAX_TIME of 0 disables the cap, so the loop then runs until the state
                    // changes.
                    if (recodeTime >= MAX_TIME && MAX_TIME != 0) {

                        mHandler.sendEmptyMessage(16);

                    } else {
                        try {
                            if (RECODE_STATE == RECORD_ING) {
                                mHandler.sendEmptyMessage(17);
                            }
                            Thread.sleep(200);
                            if (session == recordSession) {
                                recodeTime += 0.2;
                            }

                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            protected void onException(Exception e) {
            }
        });
    }

    public void statProgressTimer() {
        // Cancels any previous progress timer so that two countdowns never post message 18
        // together.
        stopRecordTimer();

        recoverTimer = new CountDownTimer(15000, 150) {
            public void onTick(long millisUntilFinished) {
                // Integer division into 150 ms ticks. For example, 14850 ms gives 99, which the
                // handler shows as progress 1.
                millisUntilFinished = millisUntilFinished / 150;
                Message msg = new Message();
                msg.what = 18;
                msg.obj = (int) millisUntilFinished;
                mHandler.sendMessage(msg);
            }

            public void onFinish() {
                Message msg = new Message();
                msg.what = 18;
                msg.obj = 0;
                mHandler.sendMessage(msg);

                // stopRecord acts only while still RECORD_ING. recoverFinish then runs anyway, so
                // the activity receives the full MAX_TIME length.
                stopRecord(true);
                recodeTime = MAX_TIME;
                recoverFinish();
            }
        };

        recoverTimer.start();
    }

    public void recoverFinish() {
        // Marks that a usable recording exists, which also stops handler case 17 from updating the
        // time display.
        isExitsNewRecorder = true;
        soundSignActivity.playOver(recodeTime);
    }

    public void statPlayTimer() {
        cancelPlayTimer();

        // 录音播放
        playTimer = new CountDownTimer(15000, 150) {

            @Override
            public void onTick(long millisUntilFinished) {
                millisUntilFinished = millisUntilFinished / 150;

                Message msg = new Message();
                msg.what = 19;
                msg.obj = (int) millisUntilFinished;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFinish() {
                Message msg = new Message();
                msg.what = 19;
                msg.obj = 0;
                mHandler.sendMessage(msg);
            }
        };

        playTimer.start();
    }

    public void stopRecordTimer() {
        if (recoverTimer != null) {
            recoverTimer.cancel();
        }
    }

    public void cancelPlayTimer() {
        if (playTimer != null) {
            playTimer.cancel();
        }
    }

    public boolean currentIsPlaying() {
        return m_playing;
    }

    /**
     * 开始录音或停止录音
     */
    public void startRecorder() {

        // Toggles recording. Any playback is stopped first, and the state is set before the timers
        // start so the timing loop does not exit immediately.
        if (RECODE_STATE != RECORD_ING) {
            if (m_playing) {
                m_soundManager.stopSoundByInternal();
                m_playing = false;
                Log.i(TAG, "先停止播放....");
            }

            RECODE_STATE = RECORD_ING;

            isExitsNewRecorder = false;
            statProgressTimer();
            statRecorderTimer();

            // Stops any previous recorder before starting a new one on the same temp file name.
            m_soundManager.stopRecord();
            m_soundManager.startRecord("recorder_sign_temp.g729", MAX_TIME);

        } else if (RECODE_STATE == RECORD_ING) {
            stopRecord(true);

            /* 录音时间过短 */
            if (recodeTime < MIX_TIME) {
                RECODE_STATE = RECORD_NO;

                isExitsNewRecorder = false;
                FileManager.deleteFileByName(FileManager.FileType.Audio, "recorder_sign_temp.g729");
                soundSignActivity.showTimeShort();
            } else {

                recoverFinish();
            }
        }

    }

    public void stopRecord(boolean isRecordOk) {

        // Does nothing unless recording, so repeated calls, or a call after handler case 16, are
        // harmless.
        if (RECODE_STATE == RECORD_ING) {

            RECODE_STATE = RECODE_ED;

            // A take under 2 s overrides isRecordOk, so the caller's true cannot report a
            // too-short recording as finished.
            if (recodeTime < 2) {
                isRecordOk = false;
                isExitsNewRecorder = false;
                FileManager.deleteFileByName(FileManager.FileType.Audio, "recorder_sign_temp.g729");
                soundSignActivity.showTimeShort();

            }
            m_soundManager.stopRecord();
            stopRecordTimer();

            if (isRecordOk) {
                recoverFinish();
            } else {
                isExitsNewRecorder = false;
            }

        }
    }

    public void startPlayRecord(String singFilename) {
        // Ignored for an empty name or while recording. m_playing is not set here; it waits for
        // TrackEventActivated.
        if (!StringUtils.stringEmpty(singFilename) && RECODE_STATE != RECORD_ING) {
            String soundPath = FileManager.getInitModelFullDir(FileManager.FileType.Audio, singFilename);
            m_soundManager.playSoundByInternal(soundPath);

            statPlayTimer();
        }
    }

    public void stopPlaySound() {
        m_soundManager.stopSoundByInternal();
        cancelPlayTimer();
        m_playing = false;

        Log.i(TAG, "先停止播放....");
    }

    @Override
    public void RecordEventActivated(MessageSoundRecord record, boolean recordSuccess) {
        if (recordSuccess == true) {
            Log.i(TAG, "录音成功");
        } else {
            Log.i(TAG, "录音失败");
        }
    }

    @Override
    public void RecordTimerChange(MessageSoundRecord record, long timer) {
        // Only logs. Neither recodeTime nor the progress bar depends on this callback.
        int time = (int) (timer / 1900);
        Log.i(TAG, "正在录音时间" + time + "秒");
    }

    @Override
    public void TrackEventActivated(MessageSoundTrack track, int playState) {

        // States -1 and 2 both end playback, and the activity gets -1 as the length. State 1 means
        // playback started, and any other state is ignored.
        if (playState == -1 || playState == 2) {

            m_playing = false;
            soundSignActivity.playOver(-1);

        } else if (playState == 1) {
            m_playing = true;
            soundSignActivity.playing();
        }
    }

    public void uploadRecorderIpl(final String recorderFileName) {
        // The upload runs off the UI thread, and every outcome goes back through mHandler.
        asynCall(new BaseRunnable() {

            @Override
            protected void onRunning() {
                NetworkUtils.UploadUserSingFile(recorderFileName, new ResponseListener() {
                    @Override
                    public void requestSuccess(Object result) {
                        // A null success result posts nothing, so the activity gets no result
                        // message in that case.
                        if (result != null) {

                            mHandler.sendEmptyMessage(UPLOAD_SING_SUCCESS);
                        }
                    }

                    @Override
                    public void requestFailure(int errorCode, String failureStr) {
                        Message message = new Message();
                        message.what = UPLOAD_SING_FAILURE;
                        message.obj = failureStr;
                        mHandler.sendMessage(message);
                    }
                }, 0, null, null);
            }

            @Override
            protected void onException(Exception e) {
                // Posted with no obj, so the handler falls back to its default failure text.
                mHandler.sendEmptyMessage(UPLOAD_SING_FAILURE);
            }
        });
    }

}
