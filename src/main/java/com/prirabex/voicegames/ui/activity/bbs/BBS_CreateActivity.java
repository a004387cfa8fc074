/*
 * Screen for creating a community post made of a voice recording plus a text title. Setup ties a
 * CreateBBsController to a recording file name made from the current time, sets the speaker state
 * and registers a receiver for a mute-check broadcast; view setup then puts the screen in button
 * state 1. Clicks tell the controller to record, stop, play or upload, and the public methods
 * below update the progress rings, the timer text and the button state. Saving checks the network
 * and the title before asking the controller to upload, and showUploadResult then closes the
 * screen.
 */
package com.prirabex.voicegames.ui.activity.bbs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbevio.sd.R;
import com.prirabex.voicegames.base.BaseActivity;
import com.prirabex.voicegames.base.BaseController;
import com.prirabex.voicegames.common.AppUtils;
import com.prirabex.voicegames.common.NetworkUtils;
import com.prirabex.voicegames.common.StringUtils;
import com.prirabex.voicegames.file.FileManager;
import com.prirabex.voicegames.media.CallAudioVolume;
import com.prirabex.voicegames.tool.ViewUtils;
import com.prirabex.voicegames.ui.controller.bbs.CreateBBsController;
import com.prirabex.voicegames.ui.dialog.CustomizeDialogs;
import com.prirabex.voicegames.ui.view.MyEditText;
import com.prirabex.voicegames.ui.view.seekbar.outside.SeekCircle;
import com.prirabex.voicegames.ui.view.seekbar.within.CircleSeekBar;

import java.net.URLEncoder;

/**
 * 社区发帖活动界面
 */
public class BBS_CreateActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Passed as the result code to setResult only after a successful upload, so the opening screen
     * can tell that a post was made.
     */
    public static final int Request_Create_BBS_CODE = 10010;
    /**
     * Intent extra key for an integer read into plantType at setup (default 0) and passed
     * unchanged to the upload.
     */
    public static final String PLANT_TYPE_KEY = "plant_type";
    private CreateBBsController signController = null;
    private MyReceiver myReceiver;
    /**
     * 录音文件名
     */
    private String recorderName = null;
    private TextView tv_recodeTime;
    private ImageView btn_recorder, btn_recorderIng, btn_play;
    private TextView backTitle, saveText;
    private MyEditText et_card_title;
    private TextView showTips;
    /**
     * recorderProgress shows the recording length and playerProgress the playback position; both
     * ignore touch input (see initViewsAndListeners).
     */
    private SeekCircle recorderProgress = null;
    private CircleSeekBar playerProgress = null;
    private LinearLayout recorderlayout;
    private View splitLine;

    public int plantType = 0;

    @Override
    public int getContentViewLayoutId() {
        return R.layout.bbs_make_card_activity;
    }

    @Override
    public void initViewsUIController() {
        plantType = this.getIntent().getIntExtra(PLANT_TYPE_KEY, 0);
        // The current time in milliseconds is put before the fixed suffix, so each opening of the
        // screen gets its own file name. The same name is given to the controller and later used
        // for the existence checks, playback, deletion and upload.
        recorderName = System.currentTimeMillis() + "recorder_community_temp.g729";
        signController = new CreateBBsController(this, recorderName);

        // The speaker is turned on exactly when the reported earphone state is false.
        boolean state = CallAudioVolume.Instance().getCurrentEarphoneState();
        CallAudioVolume.Instance().setSpeakerState(!state);

        // Registered here and unregistered in onDestroy; the two calls must stay paired, because
        // unregistering a receiver that is not registered throws.
        myReceiver = new MyReceiver();
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("record_sound_mute_check_action");
        registerReceiver(myReceiver, myIntentFilter);
    }

    @Override
    public BaseController getUIController() {
        return signController;
    }

    /**
     * 初始化界面控件和监听事件
     */
    public void initViewsAndListeners() {
        recorderlayout = (LinearLayout) findViewById(R.id.reset_record_layout);
        recorderlayout.setOnClickListener(this);
        splitLine = findViewById(R.id.split_view);
        showTips = (TextView) findViewById(R.id.record_show_tips);
        et_card_title = (MyEditText) findViewById(R.id.et_card_title);
        backTitle = (TextView) findViewById(R.id.title_back);
        saveText = (TextView) findViewById(R.id.title_save);
        backTitle.setOnClickListener(this);
        saveText.setOnClickListener(this);
        btn_recorder = (ImageView) findViewById(R.id.start_recorder_btn);
        btn_recorderIng = (ImageView) findViewById(R.id.start_recordering_btn);
        btn_play = (ImageView) findViewById(R.id.start_play_btn);
        btn_recorder.setOnClickListener(this);
        btn_play.setOnClickListener(this);
        btn_recorderIng.setOnClickListener(this);
        tv_recodeTime = (TextView) findViewById(R.id.show_recode_time);
        recorderProgress = (SeekCircle) findViewById(R.id.recorder_progress);
        playerProgress = (CircleSeekBar) findViewById(R.id.play_progress);
        // Returning true consumes every touch, so both rings only display progress and the user
        // cannot drag them.
        recorderProgress.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        playerProgress.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        showBtnState(1);
    }

    /**
     * 显示已存档的录音
     */
    public void showAlreadUploadSign() {
        // Switches to state 4 and rebuilds the length display from the file. The cast applies to
        // the product before the integer division, so a length of 7.5 gives 750 / 15 = 50 on the
        // ring, while the timer text drops the fraction and shows 7.
        showBtnState(4);
        float recorderLenth = FileManager.fileSize(recorderName);
        signController.setRecorderLenthTime(recorderLenth);
        recorderProgress.setProgress((int) (recorderLenth * 100) / 15);
        tv_recodeTime.setText(String.valueOf((int) recorderLenth));
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                // Recording and playback are both stopped first. The discard dialog appears only
                // when the controller reports a new recording; otherwise the screen closes
                // directly.
                signController.stopRecord(false);
                signController.stopPlaySound();
                if (signController.isExitsNewRecorder()) {
                    showSaveDialog();
                } else {
                    finish();
                }
                break;
            case R.id.title_save:
                // Ignores rapid repeated taps, so one save does not start two uploads.
                if (AppUtils.isFastDoubleClick()) {
                    return;
                }
                if (signController.isExitsNewRecorder()) {
                    if (!NetworkUtils.isNetworkAvailable(this)) {
                        showToast(R.string.net_disconnect_error);
                        return;
                    }
                    String bbsContent = et_card_title.getText().toString();
                    if(StringUtils.stringEmpty(bbsContent)) {
                        showToast("帖子标题不能为空");
                        return;
                    }
                    // Titles of 2 to 31 Java chars, inclusive, pass; a 1-char or 32-char title is
                    // rejected with a toast.
                    if(bbsContent.length() < 2 || bbsContent.length() > 31) {
                        showToast("长度必须为2-31位");
                        return;
                    }
                    showProgressDialog(StringUtils.getResourcesString(R.string.reg_submitting), false);
                    // The title is URL-encoded with the platform default charset, then passed with
                    // the file name and plantType.
                    signController.uploadRecorderIpl(recorderName, URLEncoder.encode(bbsContent), plantType);
                } else {
                    // With no new recording, save closes the screen only if the recording file
                    // exists; otherwise a failure toast is shown and the screen stays open.
                    boolean myRecorderFileIsExit = FileManager.checkFileIsExists(FileManager.FileType.Audio, recorderName);
                    if (myRecorderFileIsExit) {
                        finish();
                    } else {
                        showToast(R.string.sign_recorder_failure);
                    }
                }
                break;
            case R.id.start_recorder_btn:// 开始录音按钮
                showBtnState(2);
                signController.startRecorder();
                break;
            // This button is visible in both state 2 (recording) and state 3 (playing), so it
            // stops whichever one is running and returns to state 4.
            case R.id.start_recordering_btn:
                signController.stopRecord(true);
                signController.stopPlaySound();
                showBtnState(4);
                break;
            case R.id.start_play_btn:
                // Playback starts only if the recording file exists; otherwise the tap does
                // nothing.
                boolean tempIsExits = FileManager.checkFileIsExists(FileManager.FileType.Audio, recorderName);
                if (tempIsExits) {
                    signController.startPlayRecord();
                }
                break;
            // The re-record area, shown only in state 4, starts a new recording exactly like the
            // record button.
            case R.id.reset_record_layout:
                showBtnState(2);
                signController.startRecorder();
                break;
        }
    }

    /**
     * 显示上传结果
     *
     * @param showResult 显示内容
     * @param iskeepHome 是否上传成功
     */
    public void showUploadResult(String showResult, boolean iskeepHome) {
        // Dismisses the progress dialog opened by save, shows the message and closes the screen in
        // every case; the result code is set only when iskeepHome is true.
        cancelProgressDialog();
        showToast(showResult);
        if (iskeepHome) {
            setResult(Request_Create_BBS_CODE, null);
        }
        finish();
    }

    /**
     * 停止播放之后,更新UI
     */
    public void playStopUpdateUI() {
        // Puts the playback ring back to zero and returns to state 4; onStop relies on this.
        signController.stopPlaySound();
        playerProgress.setProgress(0);
        showBtnState(4);
    }

    /**
     * Warns that the recording was too short, then shows what the file holds through
     * showAlreadUploadSign.
     */
    public void showTimeShort() {
        showToast(R.string.sign_recorder_short_text);
        showAlreadUploadSign();
    }

    /**
     * This method and setPlayPregress change views directly, unlike playOver and playing, so
     * callers must already be on the main thread.
     */
    public void recorderIng(float recodeTime) {
        showTips.setText("正在录音...");
        tv_recodeTime.setText(String.valueOf((int) recodeTime));
    }

    /**
     * Posts to the main thread, so it can be called from any thread; a recodeTime of -1 leaves the
     * timer text unchanged.
     */
    public void playOver(final float recodeTime) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showBtnState(4);
                if (recodeTime != -1) {
                    tv_recodeTime.setText(String.valueOf((int) recodeTime));
                }
            }
        });
    }

    public void playing() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showBtnState(3);
            }
        });
    }

    public void setPlayPregress(int p) {
        playerProgress.setProgress(p);
    }

    public void updateVoiceValue(double value) {

    }

    /**
     * Maps a state to widget visibility. State 1 is idle with only the record button, 2 is
     * recording with back and save hidden and only the stop button, 3 is playing with the stop
     * button plus back and save, and 4 is recorded with the play button, the re-record area and
     * the divider. Any other value changes nothing. onStop reads the back button's visibility to
     * tell whether a recording is running.
     */
    public void showBtnState(int state) {
        int flagVisible = View.GONE;
        switch (state) {
            case 1:
                flagVisible = View.VISIBLE;
                backTitle.setVisibility(flagVisible);
                saveText.setVisibility(flagVisible);
                showTips.setText("点击录音...");
                btn_recorder.setVisibility(flagVisible);
                flagVisible = View.GONE;
                btn_play.setVisibility(flagVisible);
                btn_recorderIng.setVisibility(flagVisible);
                // INVISIBLE rather than GONE keeps the space of the re-record area and the divider
                // in the layout in states 1 to 3.
                recorderlayout.setVisibility(View.INVISIBLE);
                splitLine.setVisibility(View.INVISIBLE);
                break;
            case 2:
                flagVisible = View.GONE;
                backTitle.setVisibility(flagVisible);
                saveText.setVisibility(flagVisible);
                showTips.setText("正在录音...");
                btn_recorderIng.setVisibility(View.VISIBLE);
                btn_recorder.setVisibility(View.GONE);
                btn_play.setVisibility(View.GONE);
                recorderlayout.setVisibility(View.INVISIBLE);
                splitLine.setVisibility(View.INVISIBLE);
                break;
            case 3:
                flagVisible = View.VISIBLE;
                backTitle.setVisibility(flagVisible);
                saveText.setVisibility(flagVisible);
                showTips.setText("正在播放...");
                btn_recorderIng.setVisibility(View.VISIBLE);
                flagVisible = View.GONE;
                btn_recorder.setVisibility(flagVisible);
                btn_play.setVisibility(flagVisible);
                recorderlayout.setVisibility(View.INVISIBLE);
                splitLine.setVisibility(View.INVISIBLE);
                break;
            case 4:
                flagVisible = View.VISIBLE;
                backTitle.setVisibility(flagVisible);
                saveText.setVisibility(flagVisible);
                showTips.setText("");
                btn_play.setVisibility(flagVisible);
                flagVisible = View.GONE;
                btn_recorderIng.setVisibility(flagVisible);
                btn_recorder.setVisibility(flagVisible);
                recorderlayout.setVisibility(View.VISIBLE);
                splitLine.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 显示保存对话框
     */
    public void showSaveDialog() {
        final CustomizeDialogs customizeDialogs = new CustomizeDialogs(this);
        customizeDialogs.setMessage("是否放弃当前语音签名?");
        customizeDialogs.setButtonText(StringUtils.getResourcesString(R.string.btn_cancle), StringUtils.getResourcesString(R.string.btn_ok));
        customizeDialogs.setButtonProperty(new CustomizeDialogs.IDialogsCallBack() {

            @Override
            public void DialogsCallBack(
                    CustomizeDialogs.ButtonType buttonFlag, CustomizeDialogs thisDialogs) {
                switch (buttonFlag) {
                    case leftButton:
                        // Cancel only closes the dialog and keeps the recording.
                        customizeDialogs.dismiss();
                        break;
                    case rightButton:
                        // Confirm deletes this screen's recording file before closing.
                        FileManager.deleteFileByName(FileManager.FileType.Audio, recorderName);
                        finish();
                        break;
                }

            }
        });
        customizeDialogs.show();
    }



    @Override
    protected void onStop() {
        super.onStop();
        // Playback is stopped and its progress reset each time the screen leaves the foreground.
        // The view is then in state 4 on return. A running recording (state 2, back hidden) keeps
        // its state, so it can still be stopped on return.
        if (backTitle.getVisibility() == View.GONE) {
            return;
        }
        playStopUpdateUI();
    }

    @Override
    protected void onDestroy() {
        // Stops recording and playback before unregistering; setting myReceiver to null prevents a
        // second unregister.
        signController.stopRecord(false);
        signController.stopPlaySound();

        if (myReceiver != null) {
            unregisterReceiver(myReceiver);
            myReceiver = null;
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back with a new recording is consumed and opens the discard dialog; any other key gets
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && signController.isExitsNewRecorder()) {
            showSaveDialog();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    @Override
    public void keyCodePressedHome() {

    }

    @Override
    public void finish() {
        // Every close path, including the dialog and the upload result, goes through here and
        // plays the close animation instead of the default transition.
        super.finish();
        overridePendingTransition(0, R.anim.activity_close);
    }

    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (StringUtils.stringEmpty(action)) {
                return;
            }
            // On the mute-check broadcast it shows the mute dialog, stops the recording and resets
            // both rings to zero.
            if ("record_sound_mute_check_action".equals(action)) {
                ViewUtils.showCheckMuteDialog(BBS_CreateActivity.this);
                signController.stopRecord(false);
                setRecorderProgress(0);
            }
        }

    }

    /**
     * 设置录音进度
     *
     * @param progress 进度条值
     */
    public void setRecorderProgress(int progress) {
        // Sets the recording ring and the playback ring to the same value.
        playerProgress.setProgress(progress);
        recorderProgress.setProgress(progress);
    }


}
