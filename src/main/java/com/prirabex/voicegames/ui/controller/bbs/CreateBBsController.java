/*
 * Drives a voice-post screen that records one clip under a fixed file name, shows recording and
 * playback progress, plays the clip back and uploads it with a title and type. Recording state is
 * kept in static fields (RECODE_STATE, recodeTime, recordSession), which every instance shares.
 * startRecorder toggles: the first call starts a 60-second progress CountDownTimer and a worker
 * thread that adds 0.2 s to recodeTime every 200 ms, and the next call stops them. The worker
 * thread, the timers and the upload post numbered messages to mHandler, whose callback updates the
 * activity, so initUIHandler must run first. Clips shorter than MIX_TIME seconds are deleted and
 * reported as too short.
 */
package com.prirabex.voicegames.ui.controller.bbs;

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
import com.prirabex.voicegames.ui.activity.bbs.BBS_CreateActivity;

public class CreateBBsController extends BaseController implements
		MessageSoundManager.iMessageSoundCallBack {

	public static final String TAG = "UpdateSoundSignController";
	/** 当前录音状态 */
	private static int RECODE_STATE = 0;
	private static int RECORD_NO = 0;
	/** 录音状态 */
	private static int RECORD_ING = 1;
	/** 录音结束 */
	private static int RECODE_ED = 2;

	/**
	 * Seconds recorded so far. Because it is static, a new controller sees the last clip's length
	 * until the next recording thread resets it to 0.
	 */
	private static float recodeTime = 0;
	/** Counts started recorder timing threads; only the latest one may keep running. */
	private static volatile int recordSession = 0;
	/**
	 * MAX_TIME is the recording limit in seconds and the scale for both progress bars; MIX_TIME is
	 * the shortest clip, in seconds, that is kept.
	 */
	private static int MAX_TIME = 60;
	private static int MIX_TIME = 2;

	/**
	 * Public result codes for uploads; codes 16 to 19 are used only inside this class for recorder
	 * and progress events.
	 */
	public static final int UPLOAD_CARD_SUCCESS = 11;
	public static final int UPLOAD_CARD_FAILURE = 12;

	private Handler mHandler;
	private BBS_CreateActivity sendCardActivity;
	MessageSoundManager m_soundManager = new MessageSoundManager(); // 声音管理
	boolean m_playing = false;
	private boolean isExitsNewRecorder = false;
	private String recorderName = null;
	private CountDownTimer recoverTimer = null;
	private CountDownTimer playTimer = null;

	public CreateBBsController(BaseActivity baseActivity, String recorderName) {
		super(baseActivity);
		this.recorderName = recorderName;
		isExitsNewRecorder = false;

		// Registering here lets TrackEventActivated keep m_playing in step with the sound manager.
		m_soundManager.m_messageSoundListener = this;
	}

	/**
	 * 录音是否存在
	 * 
	 * @return
	 */
	public boolean isExitsNewRecorder() {
		return isExitsNewRecorder;

	}

	public float getRecorderLenthTime() {
		return recodeTime;
	}

	public void setRecorderLenthTime(float lenthTime) {
		recodeTime = lenthTime;

	}

	@Override
	public BaseActivity getActivity() {
		return sendCardActivity;
	}

	@Override
	public void setBaseActivity(BaseActivity baseActivity) {
		// Throws ClassCastException unless the activity is a BBS_CreateActivity.
		sendCardActivity = (BBS_CreateActivity) baseActivity;
	}

	@Override
	public void initUIHandler() {
		mHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 19:
					// playTimer ticks every 600 ms over 60 s, so remaining ms / 600 runs from 100
					// down to 0 and 100 minus it is the percent elapsed; for example, 45000 ms
					// left gives 75, which is 25%.
					int unusedTime2 = (Integer) msg.obj;
					// 当前录音时讯
					int currentUnusedTime = 100 - unusedTime2;

					// Caps the bar at the clip's share of MAX_TIME: for a 30 s clip, (int)(100 *
					// 30) / 60 = 50, so ticks past 50% are ignored.
					int reocderTime = (int) ((float) 100 * recodeTime)
							/ MAX_TIME;
					if (currentUnusedTime <= reocderTime) {
						sendCardActivity.setPlayPregress(currentUnusedTime);
					}

					break;
				// Recording progress from recoverTimer, on the same 0 to 100 scale as case 19.
				case 18:
					if (msg.obj != null) {

						// 当前剩余时讯
						int unusedTime = (Integer) msg.obj;
						int currentRecodeTime = 100 - unusedTime;
						// 当前录音时讯
						sendCardActivity.setRecorderProgress(currentRecodeTime);
					}
					break;
				// Posted every 200 ms by the recording thread; ignored once recoverFinish has
				// accepted a clip.
				case 17:// 录音中
					if (!isExitsNewRecorder) {
						sendCardActivity.recorderIng(recodeTime);
					}
					break;
				// The thread keeps posting this until the state changes, so the RECORD_ING check
				// lets only the first message act.
				case 16: // 录音结束
					if (RECODE_STATE == RECORD_ING) {
						RECODE_STATE = RECODE_ED;// 录音完毕

						m_soundManager.stopSoundByInternal();
						m_playing = false;

						if (recodeTime < MIX_TIME) {
							RECODE_STATE = RECORD_NO;
							isExitsNewRecorder = false;
							FileManager.deleteFileByName(FileManager.FileType.Audio,
									recorderName);
							sendCardActivity.showTimeShort();

						} else {
							recoverFinish();
						}
					}
					break;
				case UPLOAD_CARD_SUCCESS:
					sendCardActivity.showUploadResult("发布成功", true);
					break;
				case UPLOAD_CARD_FAILURE:
					String tips = "发布失败,请稍后重试";
					if (msg.obj != null) {
						tips = String.valueOf(msg.obj);
					}
					sendCardActivity.showUploadResult(tips, false);
					break;

				default:
					break;
				}
				return true;
			}
		});
	}

	/** 录音的计时器 */
	public void statRecorderTimer() {

		// The loop runs only while RECODE_STATE is RECORD_ING, so callers must set that state
		// first. Leaving that state, or starting a newer timer, ends the thread.
		final int session = ++recordSession;
		asynCall(new BaseRunnable() {

			@Override
			protected void onRunning() {
				// The count restarts when the worker actually runs, not when statRecorderTimer is
				// called.
				recodeTime = 0.0f;
				while (RECODE_STATE == RECORD_ING && session == recordSession) {
					// At the limit the loop posts 16 without sleeping and keeps doing so until the
					// handler moves RECODE_STATE away from RECORD_ING.
					if (recodeTime >= MAX_TIME && MAX_TIME != 0) {
						mHandler.sendEmptyMessage(16);
					} else {
						try {
							if (RECODE_STATE == RECORD_ING) {
								mHandler.sendEmptyMessage(17);
							}
							Thread.sleep(200);
							if (session == recordSession) {
								// An older thread that wakes after a newer recording has started
								// does not add time to the new count.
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

	/** 取进度条 */
	public void statProgressTimer() {
		// Cancels any earlier progress timer, so two timers never post 18 at once.
		stopRecordTimer();
		// 60000 ms with 600 ms ticks gives 100 steps; for example, 30000 ms left gives a remainder
		// of 50, so the bar shows 50.
		recoverTimer = new CountDownTimer(1000 * MAX_TIME, 600) {
			@Override
			public void onTick(long millisUntilFinished) {
				int unusedTime = (int) (millisUntilFinished / 600);
				Message msg = new Message();
				msg.what = 18;
				msg.obj = unusedTime;
				mHandler.sendMessage(msg);
			}

			@Override
			public void onFinish() {
				Message msg = new Message();
				msg.what = 18;
				msg.obj = 0;
				mHandler.sendMessage(msg);

				// After stopping, recodeTime is forced to exactly MAX_TIME, so the activity is
				// told the full limit rather than the thread's running sum.
				stopRecord(true);
				recodeTime = MAX_TIME;
				recoverFinish();
			}
		};

		recoverTimer.start();
	}

	/**
	 * 触发倒录结束处理方法
	 * */
	public void recoverFinish() {

		// Once set, case 17 stops updating the activity and isExitsNewRecorder reports that a kept
		// clip exists.
		isExitsNewRecorder = true;
		sendCardActivity.playOver(recodeTime);
	}

	/** 播放计时器 */
	public void statPlayTimer() {
		cancelPlayTimer();
		// Always uses a 60 s window whatever the clip's length; case 19 limits the shown progress
		// to the clip's share.
		playTimer = new CountDownTimer(1000 * 60, 600) {
			@Override
			public void onTick(long millisUntilFinished) {
				int unusedTime = (int) (millisUntilFinished / 600);
				Message msg = new Message();
				msg.what = 19;
				msg.obj = unusedTime;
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

	/**
	 * 停止计时器
	 */
	public void stopRecordTimer() {
		if (recoverTimer != null)
			recoverTimer.cancel();
	}

	public void cancelPlayTimer() {
		if (playTimer != null) {
			playTimer.cancel();
		}
	}

	/**
	 * 当前播放是否正在播放
	 * 
	 * @return
	 */
	public boolean currentIsPlaying() {
		return m_playing;
	}

	/**
	 * 开始录音
	 */
	public void startRecorder() {
		// The first call starts a recording and the next one stops it.
		if (RECODE_STATE != RECORD_ING) {
			if (m_playing) {
				m_soundManager.stopSoundByInternal();
				m_playing = false;
				Log.i(TAG, "先停止播放....");
			}
			// The state must be RECORD_ING before statRecorderTimer runs, or its loop exits at
			// once.
			RECODE_STATE = RECORD_ING;
			isExitsNewRecorder = false;
			statProgressTimer();
			statRecorderTimer();
			// Ends any recording still open before a new one starts on the same file name.
			m_soundManager.stopRecord();
			m_soundManager.startRecord(recorderName, MAX_TIME);
		} else if (RECODE_STATE == RECORD_ING) {
			// A clip under MIX_TIME seconds is deleted and reported; a longer one is accepted
			// through recoverFinish.
			stopRecord(true);
			// 判断录音时长
			if (recodeTime < MIX_TIME) {
				RECODE_STATE = RECORD_NO;
				isExitsNewRecorder = false;
				FileManager.deleteFileByName(FileManager.FileType.Audio, recorderName);
				sendCardActivity.showTimeShort();
			} else {
				recoverFinish();
			}

		}
	}

	/**
	 * 停止录音
	 * 
	 * @param isRecordOk
	 *            是否录音完成
	 */
	public void stopRecord(boolean isRecordOk) {
		// Acts only while recording, so a repeat call, or a call after the limit handler has run,
		// does nothing.
		if (RECODE_STATE == RECORD_ING) {
			RECODE_STATE = RECODE_ED;
			// 判断录音时长
			if (recodeTime < MIX_TIME) {
				// A short clip overrides the caller's flag, so recoverFinish is skipped; for
				// example, 1.4 s is below 2, so the file is deleted.
				isRecordOk = false;
				isExitsNewRecorder = false;
				FileManager.deleteFileByName(FileManager.FileType.Audio, recorderName);
				sendCardActivity.showTimeShort();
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

	/**
	 * 播放录音
	 */
	public void startPlayRecord() {
		// Playback needs a file name and is refused while recording.
		if (StringUtils.stringEmpty(recorderName)) {
			return;
		}

		if (RECODE_STATE != RECORD_ING) {
			String path = FileManager.getInitModelFullDir(FileManager.FileType.Audio,
					recorderName);

			m_soundManager.playSoundByInternal(path);
			// m_playing is not set here; it becomes true only when the manager reports state 1 to
			// TrackEventActivated.
			statPlayTimer();
		}
	}

	/**
	 * 停止播放
	 */
	public void stopPlaySound() {
		m_soundManager.stopSoundByInternal();
		cancelPlayTimer();
		m_playing = false;
		Log.i(TAG, "先停止播放....");
	}

	/**
	 * The outcome reaches the activity only through the UPLOAD_CARD_* messages; plantType is sent
	 * as its decimal string.
	 */
	public void uploadRecorderIpl(final String recorderFileName,
			final String title, int plantType) {
		asynCall(new BaseRunnable() {

			@Override
			protected void onRunning() {
				NetworkUtils.UploadUserSingFile(recorderFileName,
						new ResponseListener() {

							@Override
							public void requestSuccess(Object result) {
								mHandler.sendEmptyMessage(UPLOAD_CARD_SUCCESS);
							}

							@Override
							public void requestFailure(int errorCode,
									String failureStr) {
								Message message = new Message();
								message.what = UPLOAD_CARD_FAILURE;
								message.obj = failureStr;
								mHandler.sendMessage(message);
							}
						}, 1, title, String.valueOf(plantType));
			}

			@Override
			protected void onException(Exception e) {
				// The message carries no text, so the handler shows its default failure tip.
				mHandler.sendEmptyMessage(UPLOAD_CARD_FAILURE);
			}
		});

	}

	/** 录音事件回调 */
	@Override
	public void RecordEventActivated(final MessageSoundRecord sender,
			final boolean event) {
		if (event) {
			Log.i(TAG, "录音成功");
		} else {
			Log.i(TAG, "录音失败");
		}
	}

	/** 录音时间变化回调 */
	@Override
	public void RecordTimerChange(final MessageSoundRecord sender,
			final long timer) {
		int cur = (int) (timer / 1900);
		Log.i(TAG, "正在录音时间" + cur + "秒");
	}

	/** 放音状态变化回调 */
	@Override
	public void TrackEventActivated(final MessageSoundTrack sender,
			final int isPlay) {
		// States -1 and 2 both clear m_playing and report the end of playback; state 1 marks
		// playback started; other values are ignored.
		switch (isPlay) {
		case -1:
			m_playing = false;
			sendCardActivity.playOver(-1);
			break;
		case 1:// 开始播放
			m_playing = true;
			sendCardActivity.playing();
			break;
		case 2:// 暂停
			m_playing = false;
			sendCardActivity.playOver(-1);
			break;
		}
	}

}
