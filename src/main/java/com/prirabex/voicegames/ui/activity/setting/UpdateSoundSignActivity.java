/*
 * Records, plays back and saves a short voice signature, driving an UpdateSoundSignController and
 * showing its progress through four button states set by showBtnState. The public methods
 * recorderIng, setRecorderProgress, playing, playOver and showUploadResult update this screen for
 * recording, playback and upload results. When saving a new recording, the screen either uploads
 * the temporary file first (when the is_upload_sign extra is true) and closes in showUploadResult,
 * or simply returns Request_Sign_CODE. A broadcast receiver, registered during setup and removed
 * in onDestroy, stops recording when the mute-check action arrives.
 */
package com.prirabex.voicegames.ui.activity.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralbevio.sd.R;
import com.prirabex.voicegames.base.BaseActivity;
import com.prirabex.voicegames.base.BaseController;
import com.prirabex.voicegames.common.NetworkUtils;
import com.prirabex.voicegames.common.StringUtils;
import com.prirabex.voicegames.file.FileManager;
import com.prirabex.voicegames.init.LoginUserSession;
import com.prirabex.voicegames.media.CallAudioVolume;
import com.prirabex.voicegames.net.utils.SignDownloadUtils;
import com.prirabex.voicegames.tool.ViewUtils;
import com.prirabex.voicegames.ui.controller.setting.UpdateSoundSignController;
import com.prirabex.voicegames.ui.dialog.CustomizeDialogs;
import com.prirabex.voicegames.ui.view.seekbar.outside.SeekCircle;
import com.prirabex.voicegames.ui.view.seekbar.within.CircleSeekBar;

public class UpdateSoundSignActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Result code for both save paths. showUploadResult adds a boolean "upload" extra; the path
     * without upload adds none.
     */
    public static final int Request_Sign_CODE = 1003;
    public static final String From_key ="select_type";
    /**
     * recorderType 1 marks a signature kept on the server. A missing local file is downloaded at
     * setup, and saving without a new recording fails if the user's file is absent.
     */
    public static final String Recorder_TYPE_KEY ="recorder_type";
    /**
     * Name of the previously saved audio file, used to show, size and play the existing signature.
     */
    public static final String Recorder_NAME ="recorder_name";
    public static final String From_SEX_key ="select_sex";
    /**
     * When true, saving uploads the temporary recording before the screen closes. When false,
     * saving only returns the result code.
     */
    public static final String From_Is_Upload_Sign ="is_upload_sign";

    private UpdateSoundSignController signController = null;
    private LinearLayout recorderlayout;
    private View splitLine;
    private TextView showTips;
    private RelativeLayout titleLayout;
    private ImageView btn_recorder;
    private ImageView btn_recorderIng;
    private ImageView btn_play;
    private TextView backTitle;
    private TextView saveText;
    private TextView tv_recodeTime;
    private SeekCircle recorderProgress = null;//录音进度
    private CircleSeekBar playerProgress = null;

    private int recorderType = 0;
    private String recorderName = null;
    private boolean isUpload = false;
    private int selectType = 0;

    @Override
    public int getContentViewLayoutId() {
        return R.layout.user_soundsign_activity;
    }

    @Override
    public void initViewsUIController() {
        //录音器控制类
        signController = new UpdateSoundSignController(this);

        // Missing extras give 0, 0, null and false.
        selectType = getIntent().getIntExtra(From_key, 0);
        recorderType = getIntent().getIntExtra(Recorder_TYPE_KEY, 0);
        recorderName = getIntent().getStringExtra(Recorder_NAME);
        isUpload = getIntent().getBooleanExtra(From_Is_Upload_Sign, false);

        // Routes sound to the speaker only when no earphone is connected.
        boolean state = CallAudioVolume.Instance().getCurrentEarphoneState();
        CallAudioVolume.Instance().setSpeakerState(!state);

        // Paired with unregisterReceiver in onDestroy, which also nulls the field so the receiver
        // is removed only once.
        myReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("record_sound_mute_check_action");
        registerReceiver(myReceiver, filter);
    }

    @Override
    public BaseController getUIController() {
        // Returns the controller created in initViewsUIController, so it is null until that method
        // has run.
        return signController;
    }

    @Override
    public void initViewsAndListeners() {
        titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
        recorderlayout = (LinearLayout) findViewById(R.id.reset_record_layout);
        recorderlayout.setOnClickListener(this);
        splitLine = findViewById(R.id.split_view);

        showTips = (TextView) findViewById(R.id.record_show_tips);
        if(selectType == 0){
            titleLayout.setBackgroundResource(R.drawable.public_titlebar_bg);
        }else if(selectType == 1){
            titleLayout.setBackgroundResource(R.drawable.bg_public_title_orange);
        }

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

        //录音进度条
        recorderProgress = (SeekCircle)findViewById(R.id.recorder_progress);
        //播放进度条
        playerProgress = (CircleSeekBar)findViewById(R.id.play_progress);

        // Consuming every touch makes both circles display-only; their values change only through
        // setRecorderProgress and setPlayPregress.
        recorderProgress.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        playerProgress.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        // Chooses the initial state. No name, or a missing file for a signature that is not type
        // 1, gives state 1. An existing file shows the saved signature in state 4. A missing file
        // with type 1 gives state 1 and starts a download of that name with a null second
        // argument.
        if(StringUtils.stringEmpty(recorderName))
        {
            showBtnState(1);
        }else{
            boolean recorderFileExists = FileManager.checkFileIsExists(FileManager.FileType.Audio, recorderName);
            if(!recorderFileExists && recorderType != 1)
            {
                showBtnState(1);
            }else
            if(recorderFileExists)
            {
                showAlreadUploadSign();
            }else{
                showBtnState(1);
                if(recorderType == 1)
                {
                    //下载签名录音
                    SignDownloadUtils.downloadUserSign(recorderName, null);
                }
            }
        }
    }

    //设置已经上传的语音签名显示UI
    public void showAlreadUploadSign()
    {
        showBtnState(4);
        // The size value is shown as the length and scaled into progress. For example, 7.5 gives
        // (int)750/15 = 50 and the label shows 7; 15 gives 100.
        float recorderLenth = FileManager.fileSize(recorderName);
        signController.setRecorderLenthTime(recorderLenth);
        recorderProgress.setProgress((int) (recorderLenth*100)/15);
        tv_recodeTime.setText(String.valueOf((int) recorderLenth));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.title_back:
                // Stopping with false keeps an unfinished take from counting as new. If a new
                // recording already exists, the user must confirm discarding it before leaving.
                signController.stopRecord(false);
                signController.stopPlaySound();
                if(signController.isExitsNewRecorder())
                {
                    showSaveDialog();
                }else{
                    finish();
                }
                break;
            case R.id.title_save:
                // Saving a new recording needs a network even when the upload flag is false.
                if(signController.isExitsNewRecorder())
                {
                    if (!NetworkUtils.isNetworkAvailable(this))
                    {
                        showToast(R.string.net_disconnect_error);
                    }else{
                        if(isUpload)
                        {
                            // The progress dialog stays up until showUploadResult cancels it and
                            // closes the screen.
                            showProgressDialog(StringUtils.getResourcesString(R.string.reg_submitting), true);
                            //执行上传签名，结果返回再关闭界面
                            signController.uploadRecorderIpl("recorder_sign_temp.g729");
                        }else{
                            // Without an upload, the caller learns only through Request_Sign_CODE
                            // that a new take exists; no file name travels in the intent.
                            Intent intent = new Intent();
                            setResult(Request_Sign_CODE, intent);
                            finish();
                        }
                    }
                }else{
                    // With no new recording, a type 1 signature whose local copy (named from the
                    // login session) is missing keeps the screen open with a failure toast.
                    // Otherwise the screen closes with no result set.
                    boolean myRecorderFileIsExit = FileManager.checkFileIsExists(FileManager.FileType.Audio, LoginUserSession.getMyNetRecorderName());
                    if(!myRecorderFileIsExit && recorderType == 1)
                    {
                        showToast(R.string.sign_recorder_failure);
                    }else{
                        finish();
                    }
                }
                break;

            case R.id.start_recorder_btn:
                // Switching to state 2 before starting hides back and save until recording stops.
                showBtnState(2);
                signController.startRecorder();
                break;//录音

            case R.id.start_recordering_btn:
                signController.stopRecord(true);//true:有新的录音保存
                // Playback is stopped too, because state 3 reuses this button as its stop control.
                signController.stopPlaySound();
                showBtnState(4);
                break;


            case R.id.start_play_btn:
                //存在之前的录音就播放，否则播放临时的录音
                boolean beforeSaveFile = FileManager.checkFileIsExists(FileManager.FileType.Audio, recorderName);
                // The saved file plays only when there is no new take. Otherwise the temporary
                // file plays, and if neither file exists the tap does nothing.
                if (!signController.isExitsNewRecorder()
                        && beforeSaveFile)
                {
                    if(beforeSaveFile)
                    {
                        signController.startPlayRecord(recorderName);
                    }
                }
                else
                {
                    boolean tempIsExits = FileManager.checkFileIsExists(FileManager.FileType.Audio, "recorder_sign_temp.g729");
                    if(tempIsExits)
                    {
                        signController.startPlayRecord("recorder_sign_temp.g729");
                    }
                }
                break;

            case R.id.reset_record_layout:
                // Re-recording from state 4 takes the same steps as the record button.
                showBtnState(2);
                signController.startRecorder();
                break;

        }
    }

    //上传结束结果显示
    public void showUploadResult(String str, boolean result)
    {
        // Closes whatever the outcome and passes the outcome as the "upload" extra, so the caller
        // must read that flag to know whether the upload succeeded.
        cancelProgressDialog();

        showToast(str);

        Intent intent = new Intent();
        intent.putExtra("upload", result);
        setResult(Request_Sign_CODE, intent);
        finish();
    }

    //停止播放
    public void playStopUpdateUI() {
        // Resets only the play circle; the record circle keeps its last value.
        signController.stopPlaySound();
        playerProgress.setProgress(0);
        showBtnState(4);
    }

    //时长太短
    public void showTimeShort() {
        // Falls back to state 4 and the length of the file named by recorderName.
        showToast(R.string.sign_recorder_short_text);
        showAlreadUploadSign();
    }

    //显示录音时长
    public void recorderIng(float recodeTime) {
        // Updates views directly, so it must run on the main thread, unlike playing and playOver,
        // which post through runOnUiThread.
        showTips.setText("正在录音...");
        tv_recodeTime.setText(String.valueOf((int) recodeTime));
    }

    //显示播放结束
    public void playOver(final float recodeTime) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                showBtnState(4);
                // -1 is the marker for leaving the time label unchanged.
                if(recodeTime != -1f)
                {
                    tv_recodeTime.setText(String.valueOf((int)recodeTime));
                }

            }
        });
    }

    //播放中
    public void playing() {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run() {
                showBtnState(3);
            }
        });

    }

    //设置录音进度
    public void setRecorderProgress(int progress)
    {
        // Moves both circles together; the receiver passes 0 to reset both at once.
        playerProgress.setProgress(progress);
        recorderProgress.setProgress(progress);
    }
    //设置播放进度
    public void setPlayPregress(int progress)
    {
        playerProgress.setProgress(progress);
    }
    //更新音量
    public void updateVoiceValue(double voiceValue) {
    }

    //按状态切换按钮和提示：1未录音 2录音中 3播放中 4已有录音
    public void showBtnState(int split) {
        switch (split)
        {
            case 1:
            {
                backTitle.setVisibility(View.VISIBLE);
                saveText.setVisibility(View.VISIBLE);
                showTips.setText("点击录音...");
                btn_recorder.setVisibility(View.VISIBLE);
                btn_play.setVisibility(View.GONE);
                btn_recorderIng.setVisibility(View.GONE);
                recorderlayout.setVisibility(View.INVISIBLE);
                splitLine.setVisibility(View.INVISIBLE);
            }
            break;
            case 2:
            {
                // Hiding back and save blocks leaving or saving mid-recording. onStop tests this
                // GONE state to tell that recording is running.
                backTitle.setVisibility(View.GONE);
                saveText.setVisibility(View.GONE);
                showTips.setText("正在录音...");
                btn_recorderIng.setVisibility(View.VISIBLE);
                btn_recorder.setVisibility(View.GONE);
                btn_play.setVisibility(View.GONE);
                recorderlayout.setVisibility(View.INVISIBLE);
                splitLine.setVisibility(View.INVISIBLE);
            }
            break;
            case 3:
            {
                backTitle.setVisibility(View.VISIBLE);
                saveText.setVisibility(View.VISIBLE);
                showTips.setText("正在播放...");
                // Playback shows the stop button, so a tap runs the start_recordering_btn case,
                // which stops playback and also calls stopRecord(true).
                btn_recorderIng.setVisibility(View.VISIBLE);
                btn_recorder.setVisibility(View.GONE);
                btn_play.setVisibility(View.GONE);
                recorderlayout.setVisibility(View.INVISIBLE);
                splitLine.setVisibility(View.INVISIBLE);
            }
            break;
            case 4:
            {
                backTitle.setVisibility(View.VISIBLE);
                saveText.setVisibility(View.VISIBLE);
                showTips.setText("");
                btn_play.setVisibility(View.VISIBLE);
                btn_recorderIng.setVisibility(View.GONE);
                btn_recorder.setVisibility(View.GONE);
                // Only state 4 shows the re-record row and its divider; the other states keep
                // their space with INVISIBLE.
                recorderlayout.setVisibility(View.VISIBLE);
                splitLine.setVisibility(View.VISIBLE);
            }
            break;
        }
    }

    public void showSaveDialog()
    {
        final CustomizeDialogs customizeDialogs = new CustomizeDialogs(this);
        customizeDialogs.setMessage("是否放弃当前语音签名?");
        customizeDialogs.setButtonText(StringUtils.getResourcesString(R.string.btn_cancle),
                StringUtils.getResourcesString(R.string.btn_ok));
        // The right button deletes the temporary recording and closes the screen. The left button
        // only dismisses the dialog and keeps the take.
        customizeDialogs.setButtonProperty(new CustomizeDialogs.IDialogsCallBack() {
            @Override
            public void DialogsCallBack(CustomizeDialogs.ButtonType buttonType, CustomizeDialogs thisDialogs) {
                switch (buttonType)
                {
                    case  leftButton:
                        customizeDialogs.dismiss();
                        break;
                    case rightButton:
                        FileManager.deleteFileByName(FileManager.FileType.Audio, "recorder_sign_temp.g729");
                        finish();
                        break;
                    default:
                        break;
                }
            }
        });
        customizeDialogs.show();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen stops playback, resets playerProgress to 0 and shows state 4. A
        // running recording (state 2, back hidden) keeps its state, so it can still be stopped.
        if(backTitle.getVisibility() == View.GONE)
        {
            return;
        }
        playStopUpdateUI();
    }

    @Override
    protected void onDestroy() {
        // Stops with false so an ongoing take is not kept as new, and removes the receiver before
        // calling super.
        signController.stopRecord(false);
        signController.stopPlaySound();
        if(myReceiver != null)
        {
            unregisterReceiver(myReceiver);
            myReceiver = null;
        }
        super.onDestroy();
    }
    /**
     * Set in initViewsUIController and cleared in onDestroy after it is unregistered.
     */
    private MyReceiver myReceiver;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is consumed only when a new recording exists and the discard dialog is shown.
        // Otherwise default handling applies, and recording and playback are then stopped in
        // onDestroy.
        boolean back = false;
        if ((keyCode == KeyEvent.KEYCODE_BACK))
        {
            if(signController.isExitsNewRecorder())
            {
                showSaveDialog();
                back = true;
            }
        }
        if(back)
        {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        super.finish();
        // The 0 means no enter animation for the screen underneath; the closing animation is
        // activity_close.
        overridePendingTransition(0, R.anim.activity_close);
    }

    @Override
    public void keyCodePressedHome() {

    }

    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // On the mute-check action, shows the mute dialog, stops recording without keeping the
            // take and zeroes both circles. The button state is left as it was.
            String action = intent.getAction();
            if (!StringUtils.stringEmpty(action)) {
                if ("record_sound_mute_check_action".equals(action)) {
                    ViewUtils.showCheckMuteDialog(UpdateSoundSignActivity.this);

                    //停止录音
                    signController.stopRecord(false);
                    setRecorderProgress(0);
                }
            }

        }
    }
}
