/*
 * Press-and-hold voice recording button. ACTION_DOWN shows a dialog, sends callback code 1, sets
 * RECORD_ON, and starts MessageSoundManager recording along with a timer thread. Sliding up
 * switches to cancel mode. ACTION_UP finishes with code 3 (cancelled), 2 (too short) or 4 (sent,
 * with the file name). The timer thread ticks every 100 ms into recordHandler, which updates the
 * seconds text; at MAX_TIME it stops recording and sends code 5. recordState and recodeTime are
 * shared between the UI thread and the timer thread.
 */
package com.prirabex.voicegames.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbevio.sd.R;
import com.prirabex.voicegames.event.FastCallBack;
import com.prirabex.voicegames.media.MessageSoundManager;

public class RecordButton extends LinearLayout {

	/**
	 * 自定义的按住录音控件
	 */
	private static final String TAG = "RecordButton";

	private static final int RECORD_OFF = 0;// 不在录音
	private static final int RECORD_ON = 1;// 正在录音
	private static int MAX_TIME = 60;// 最长录制时间，单位秒
	private static final int MIN_RECORD_TIME = 2; // 最短录制时间，单位秒
	private int recordState = 0; // 录音的状态
	/**
	 * Grows by 0.1 per 100 ms tick, so after 600 ticks it is about 60, the MAX_TIME limit;
	 * ACTION_UP compares it with MIN_RECORD_TIME.
	 */
	private float recodeTime = 0.0f; // 录音的时间
	private double voiceValue = 0.0; // 麦克风获取的音量值
	private ImageView dialogImg;
	private TextView dialogTextView;
	private TextView dialogTimeText;
	private Dialog mRecordDialog;
	private Thread mRecordThread;
	private float downY;
	private boolean isCanceled = false;
	private Context mContext;

	private MessageSoundManager m_soundManager = new MessageSoundManager();

	private FastCallBack myCallBack;

	private boolean recoderTimeout = false;// 最大录音时间后停止录音

	private String recorderName = null;// 录音文件名路径

	public void setFastCallBack(FastCallBack callback) {
		if (callback != null) {
			this.myCallBack = callback;
		}
	}

	/**
	 * The loop ends only when recordState leaves RECORD_ON; an interrupt during sleep is caught
	 * and the state is checked again. At the limit it stops sleeping and keeps sending message 2
	 * until recordTimeOutStop sets RECORD_OFF.
	 */
	private Runnable recordThread = new Runnable() {

		@Override
		public void run() {
			recodeTime = 0.0f;
			while (recordState == RECORD_ON) {
				try {
					if (recodeTime < MAX_TIME) {
						Thread.sleep(100);
						recodeTime += 0.1;
						recordHandler.sendEmptyMessage(1);
					} else {
						recordHandler.sendEmptyMessage(2);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};

	private Handler recordHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The cast truncates, so 1.9 seconds shows as 1.
				dialogTimeText.setText((int) recodeTime + "″");
				break;
			case 2:
				recordTimeOutStop();
				break;
			}
		}
	};

	public RecordButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public RecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RecordButton(Context context) {
		super(context);
		init(context);

	}

	private void init(Context context) {
		mContext = context;
	}

	/**
	 * Flag 1 shows the cancel look and any other value the normal look. The dialog and its views
	 * are built once and then reused, and nothing is shown after a timeout.
	 */
	private void showVoiceDialog(int flag) {
		if (!recoderTimeout) {
			if (mRecordDialog == null) {
				mRecordDialog = new Dialog(mContext,
						R.style.communityDialogstyle);
				mRecordDialog.setContentView(R.layout.bbs_record_dialog);
				dialogImg = (ImageView) mRecordDialog
						.findViewById(R.id.iv_record_dialog_img);
				dialogTextView = (TextView) mRecordDialog
						.findViewById(R.id.tv_record_dialog_txt);
				dialogTimeText = (TextView) mRecordDialog
						.findViewById(R.id.tv_record_time);
			}

			switch (flag) {
			case 1:
				dialogImg.setImageResource(R.drawable.icon_cancel);
				dialogTextView.setBackgroundResource(R.drawable.bg_bable_red);
				dialogTextView.setText("松开手指, 取消发送");
				break;

			default:
				dialogImg
						.setImageResource(R.drawable.btn_record_ani_pressed);
				dialogTextView.setBackgroundResource(R.drawable.transparent);
				dialogTextView.setText("向上滑动, 取消发送");
				break;
			}
			mRecordDialog.show();
		}
	}

	private void callRecordTimeThread() {
		Log.i(TAG, "callRecordTimeThread====");
		recoderTimeout = false;
		// Stops any earlier recording and replaces any old timer thread before a new one starts.
		stopRecord(true);
		if (mRecordThread != null) {
			mRecordThread.interrupt();
			mRecordThread = null;
		}
		mRecordThread = new Thread(recordThread);
		mRecordThread.start();

		// The millisecond prefix gives each recording its own name; this name is passed with
		// callbacks 4 and 5.
		recorderName = System.currentTimeMillis() + "recorder_reply_temp.g729";
		m_soundManager.startRecord(recorderName, MAX_TIME);

	}

	/**
	 * Stops the timer and hides the dialog, but does not stop the sound manager or send a
	 * callback; the dialog must already exist from an earlier ACTION_DOWN.
	 */
	public void dismissDialog() {
		this.recordState = RECORD_OFF;

		if (mRecordDialog.isShowing())
			mRecordDialog.dismiss();
		if (mRecordThread != null) {
			mRecordThread.interrupt();
		}
	}

	/**
	 * The timer may queue several message 2s before it sees RECORD_OFF, so recoderTimeout lets
	 * callback 5 fire only once. Because recordState is now off, the later ACTION_UP does nothing.
	 */
	private void recordTimeOutStop() {
		this.recordState = RECORD_OFF;

		if (mRecordDialog.isShowing())
			mRecordDialog.dismiss();

		if (mRecordThread != null) {
			mRecordThread.interrupt();
		}

		stopRecord(false);

		if (!recoderTimeout) {
			recoderTimeout = true;
			if (myCallBack != null) {
				// 5: 录音超时
				myCallBack.callback(5, recorderName);
			}
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Ignored while already recording, so a repeated DOWN does not restart the recording.
			if (recordState != RECORD_ON) {
				showVoiceDialog(0);
				downY = event.getY();
				if (myCallBack != null) {
					// 1: 开始录音
					myCallBack.callback(1, null);
				}
				Log.i(TAG, "开始");

				recordState = RECORD_ON;

				callRecordTimeThread();
			}
			break;

		case MotionEvent.ACTION_UP:
			if (recordState == RECORD_ON) {
				recordState = RECORD_OFF;
				if (mRecordDialog.isShowing())
					mRecordDialog.dismiss();
				mRecordThread.interrupt();
				voiceValue = 0;

				if (isCanceled) {
					if (myCallBack != null) {
						// 3: 上滑取消
						myCallBack.callback(3, null);
					}
					stopRecord(true);
					Log.i(TAG, "滑动取消");
				} else {
					// For example, a release at 1.5 seconds gives code 2, while a release at 2.0
					// seconds or later gives code 4 with the file name.
					if (recodeTime < MIN_RECORD_TIME) {
						if (myCallBack != null) {
							// 2: 录音时间太短
							myCallBack.callback(2, null);
						}
						stopRecord(true);
						Log.i(TAG, "时间太短");
					} else {
						stopRecord(false);
						if (myCallBack != null) {
							// 4: 录音成功结束
							myCallBack.callback(4, recorderName);
						}
						Log.i(TAG, "发送");
					}
				}
				isCanceled = false;
			}
			break;

		case MotionEvent.ACTION_MOVE:

			float moveY = event.getY();

			// Y grows downward, so a positive difference means the finger moved up. More than 50
			// px enters cancel mode, under 20 px leaves it, and in between the current mode is
			// kept.
			if (downY - moveY > 50) {
				isCanceled = true;
				showVoiceDialog(1);
			}

			if (downY - moveY < 20) {
				isCanceled = false;
				showVoiceDialog(0);
			}

			break;

		}
		// Consuming every event keeps MOVE and UP coming to this view after DOWN.
		return true;
	}
	
	public void stopRecord(boolean isDelete){
		m_soundManager.stopRecord();
	}
}
