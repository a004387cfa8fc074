/*
 * Collects a new account's nickname, sex, optional birthday and optional voice signature, submits
 * them, then signs the user in. Setup clears leftover recording files and reads the mobile,
 * password and from-type passed in the intent. The finish button validates the input, shows a
 * progress dialog and hands the data to the controller. When submission succeeds, an existing
 * result recording is uploaded first. Whether that upload succeeds or fails, userStartLogin runs
 * next: from-type 0 logs in with the stored mobile and password, and from-type 1 opens the main
 * screen directly.
 */
package com.prirabex.voicegames.ui.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralbevio.sd.R;
import com.prirabex.voicegames.base.BaseActivity;
import com.prirabex.voicegames.base.BaseController;
import com.prirabex.voicegames.common.AppUtils;
import com.prirabex.voicegames.common.NetworkUtils;
import com.prirabex.voicegames.common.StringUtils;
import com.prirabex.voicegames.file.FileManager;
import com.prirabex.voicegames.init.AppSharedData;
import com.prirabex.voicegames.init.LoginUserSession;
import com.prirabex.voicegames.ui.activity.MainActivity;
import com.prirabex.voicegames.ui.activity.setting.SelectBirthdayBottomActivity;
import com.prirabex.voicegames.ui.activity.setting.UpdateSoundSignActivity;
import com.prirabex.voicegames.ui.controller.user.RegisterUserInfoController;

/**
 * @ClassName: RegisterUserInfoActivity
 * @Description: 用户注册时，填写资料部分
 */
public class RegisterUserInfoActivity extends BaseActivity implements View.OnClickListener {

    /**用户手机**/
    public static final String  User_Mobile = "current_mobile";
    
    /**用户密码**/
    public static final String  User_PASS = "current_pass";
    
    /**跳转类型**/
    public static final String  From_Type = "from_type_key";
    
    /**View Controller**/
    private RegisterUserInfoController registerUserInfoController = null;
    
    private RelativeLayout titleLayout;

    private ImageView iv_titleBack;

    private TextView titleText;
    
    /**声音签名布局**/
    private LinearLayout signLayout;
    
    /**出生年月布局**/
    private LinearLayout birthdayLayout;
    
    /**昵称输入框**/
    private EditText nickText;
    
    private TextView sexMaleText, sexFemaleText;
    
    /**
     * <默认声声签名> 声声语音
     * 
     */
    private TextView recorderDefault;
    
    /**
     * <点击完成之后, 显示绿色√, 隐藏默认语音为> 声声语音
     * 
     */
    private ImageView recorderImage;
    
    /**出生年月**/
    private TextView brithdayText;
    
    /**完成**/
    private TextView saveButton;
    
    /**从哪里跳转过来, 注册之前输入的手机号**/
    private String userMobile;
    
    /**从哪里跳转过来, 注册之前输入的密码**/
    private String userPassword;
    
    /**
     * Read from the intent, defaulting to 0. After submission, 0 logs in with userMobile and
     * userPassword and 1 opens MainActivity; any other value only dismisses the dialog and sends
     * the broadcast, so the screen stays open.
     */
    private int fromType;

    // 昵称, 生日
    private String nickName, birthday;
    
    // 头像的性别
    private int selectSex = -1;
    
    @Override
    public int getContentViewLayoutId() {
        return R.layout.fill_register_userinfo_activity;
    }

    @Override
    public void initViewsUIController() {
        // Removes recordings left from earlier sessions. submitUserInfoSuccess uploads
        // recorder_sign_result.g729 whenever it exists, so a stale file would be sent as this
        // account's signature.
        FileManager.deleteFileByName(FileManager.FileType.Audio, "recorder_community_temp.g729");
        FileManager.deleteFileByName(FileManager.FileType.Audio, "recorder_sign_temp.g729");
        FileManager.deleteFileByName(FileManager.FileType.Audio, "recorder_sign_result.g729");
        // Created before any view is bound; getUIController hands this same instance to the base
        // class.
        registerUserInfoController = new RegisterUserInfoController(this);
        userMobile = this.getIntent().getStringExtra(User_Mobile);
        userPassword = this.getIntent().getStringExtra(User_PASS);
        // When the extra is missing, the default 0 selects the log-in-after-submit branch in
        // userStartLogin.
        fromType = this.getIntent().getIntExtra(From_Type, 0);
    }

    @Override
    public BaseController getUIController() {
        return registerUserInfoController;
    }

    @Override
    public void initViewsAndListeners() {
        titleLayout = (RelativeLayout)findViewById(R.id.title_layout);
        iv_titleBack = (ImageView)findViewById(R.id.title_back);
        // Hiding the back arrow leaves this screen with no title-bar way back out of the
        // registration step.
        iv_titleBack.setVisibility(View.GONE);
        titleLayout.setBackgroundResource(R.drawable.public_titlebar_bg);
        titleText = (TextView)findViewById(R.id.title_text);
        titleText.setText(StringUtils.getResourcesString(R.string.user_register_title));
        
        signLayout = (LinearLayout)findViewById(R.id.sign_layout);
        birthdayLayout = (LinearLayout)findViewById(R.id.birthday_layout);
        nickText = (EditText)findViewById(R.id.nickname_text);
        nickText.requestFocus();
        sexMaleText = (TextView)findViewById(R.id.sex_select_male);
        sexFemaleText = (TextView)findViewById(R.id.sex_select_female);
        sexMaleText.setOnClickListener(this);
        sexFemaleText.setOnClickListener(this);
        recorderDefault = (TextView) findViewById(R.id.recorder_default);
        recorderImage = (ImageView) findViewById(R.id.recorder_ok_image);
        brithdayText = (TextView)findViewById(R.id.show_birthday_text);
        
        // 添加监听
        signLayout.setOnClickListener(this);
        birthdayLayout.setOnClickListener(this);
        
        saveButton = (TextView)findViewById(R.id.register_finish_button);
        saveButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the recording screen with request code 1003, passing the current sex (-1 if
            // none is chosen yet) and the result file name. onActivityResult matches the code
            // 1003.
            case R.id.sign_layout:
                Bundle singBundle = new Bundle();
                singBundle.putInt("select_type", 0);
                singBundle.putInt("select_sex", selectSex);
                singBundle.putInt("recorder_type", 2);
                singBundle.putString("recorder_name", "recorder_sign_result.g729");
                AppUtils.startForwardActivityForResult(RegisterUserInfoActivity.this, UpdateSoundSignActivity.class, singBundle, 1003, true);
                break;
                
            case R.id.birthday_layout:
                Bundle dateBundle = new Bundle();
                dateBundle.putInt("select_type", 0);
                // birthday is null until one has been picked, so the picker opens with no preset
                // on first use.
                dateBundle.putString("birthday_str", birthday);
                AppUtils.startForwardActivityForResult(RegisterUserInfoActivity.this, SelectBirthdayBottomActivity.class, dateBundle, 1020, true);
                break;
                
            case R.id.register_finish_button:
                // Trimmed first, so "  ab  " counts as 2 characters and an input of only spaces
                // counts as empty.
                String inputNickName = nickText.getText().toString().trim();
                if (StringUtils.stringEmpty(inputNickName)) {
                    showToast(R.string.nickname_empty);
                    return;
                }
                
                // 昵称长度需在2到10个字符之间
                if (inputNickName.length() < 2 || inputNickName.length() > 10) {
                    // Length counts UTF-16 chars: a 1-char name or an 11-char name is rejected
                    // here, while 2 to 10 chars pass.
                    showToast(R.string.nickname_empty_law);
                    return;
                }
                
                // -1 means neither sex button has been pressed, because updateUserHead is the only
                // place that changes selectSex.
                if (selectSex == -1) {
                    showToast(R.string.no_sex_select);
                    return;
                }
                
                // The network check comes before showProgressDialog, so a rejected attempt never
                // leaves a dialog showing.
                if (!NetworkUtils.isNetworkAvailable(RegisterUserInfoActivity.this)) {
                    showToast(R.string.net_disconnect_error);
                    return;
                }
                
                nickName = inputNickName;
                // The dialog stays up until SubmitUserInfoFailure or userStartLogin calls
                // cancelProgressDialog.
                showProgressDialog(StringUtils.getResourcesString(R.string.reg_submitting), false);
                
                // A saved registration id is preferred. A value of 0 or below counts as absent and
                // falls back to the session's user id.
                long userID = AppSharedData.getRegisterSaveUserid();
                if (userID <= 0) {
                    userID =  LoginUserSession.getInstance().getUsserId();
                }
                
                // 提交用户资料到服务器
                registerUserInfoController.SubmitUserInfoIpl(userID, nickName, selectSex, birthday);
                break;

            case R.id.sex_select_male:
                // 0 stands for male and 1 for female, matching updateUserHead.
                updateUserHead(0);
                break;
                
            case R.id.sex_select_female:
                updateUserHead(1);
                break;
                
            default:
                break;
        }
    }

    @SuppressWarnings("unused")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result intent is ignored entirely, so the signature indicator and birthday keep
        // their previous state.
        if (data != null) {
            boolean userSingIsok;
            switch (requestCode) {
                case 1003:
                    // The indicator shows whether the temp recording exists at the moment control
                    // returns here.
                    userSingIsok = FileManager.checkFileIsExists(FileManager.FileType.Audio, "recorder_sign_temp.g729");
                    if (userSingIsok) {
                        recorderDefault.setVisibility(View.GONE);
                        recorderImage.setVisibility(View.VISIBLE);
                    } else {
                        recorderDefault.setVisibility(View.VISIBLE);
                        recorderImage.setVisibility(View.GONE);
                    }
                    // Runs whether or not the check found the temp file, and moves it to the
                    // result name that submitUserInfoSuccess looks for.
                    FileManager.renameFile(FileManager.FileType.Audio, "recorder_sign_temp.g729", "recorder_sign_result.g729");
                    break;
                    
                default:
                    // Only code 1020 is handled in the default branch; other request codes fall
                    // through with no effect.
                    if (requestCode == 1020) {
                        birthday = data.getStringExtra("BIRTHDAY_SELECT_KEY");
                        // An empty result clears the birthday field but leaves the label's
                        // previous text on screen.
                        if (!StringUtils.stringEmpty(birthday)) {
                            brithdayText.setText(birthday);
                        }
                    }
                    break;
            }
        }
    }
    
    /**
     * @Title: updateUserHead
     * @Description: 更改用户头像功能
     * @param userSex 0男生 , 1女生
     */
    public void updateUserHead(int userSex) {
        // Any value is stored; values other than 0 and 1 restyle neither button.
        selectSex = userSex;
        // Hides the soft keyboard that the nickname field's focus may have raised.
        AppUtils.KeyBoard(nickText, false);
        if (userSex == 0) {
            sexMaleText.setBackgroundResource(R.drawable.btn_public_male_sex_pressed);
            sexMaleText.setTextColor(StringUtils.getResourceColor(R.color.white_color));
            sexFemaleText.setBackgroundResource(R.drawable.btn_public_female_sex_normal);
            sexFemaleText.setTextColor(StringUtils.getResourceColor(R.color.female_text_color));
        } else if (userSex == 1) {
            sexFemaleText.setBackgroundResource(R.drawable.btn_public_female_sex_pressed);
            sexFemaleText.setTextColor(StringUtils.getResourceColor(R.color.white_color));
            sexMaleText.setBackgroundResource(R.drawable.btn_public_male_sex_normal);
            sexMaleText.setTextColor(StringUtils.getResourceColor(R.color.male_text_color));
        }
    }

    /**
     * @Title: submitUserInfoSuccess
     * @Description: 资料提交成功，开始登录
     */
    public void submitUserInfoSuccess() {
        // The presence of the result recording decides between uploading before login and logging
        // in straight away.
        boolean recorderFileExits = FileManager.checkFileIsExists(FileManager.FileType.Audio, "recorder_sign_result.g729");
        
        // 注册成功后判断有没有签名，有签名文件需要先上传录音
        if (recorderFileExits) {
            registerUserInfoController.uploadRecorderIpl("recorder_sign_result.g729");
        } else {
            userStartLogin();
        }
    }

    /**
     * @Title: SubmitUserInfoFailure
     * @Description: 资料提交失败
     */
    public void SubmitUserInfoFailure(String failureStr) {
        // Dismissing the dialog returns control to the form so the user can press finish again.
        cancelProgressDialog();
        showToast(R.string.user_submit_failure);
    }

    /**
     * @Title: UploadSignSuccess
     * @Description: 上传签名成功
     */
    public void UploadSignSuccess() {
        // Upload success forces the check-mark state even if onActivityResult had shown the
        // default label.
        recorderDefault.setVisibility(View.GONE);
        recorderImage.setVisibility(View.VISIBLE);

        // 上传声签后，继续登录
        userStartLogin();
    }

    /**
     * @Title: UploadSignFailure
     * @Description: 上传签名失败，继续登录
     */
    public void UploadSignFailure(String failureStr) {
        recorderDefault.setVisibility(View.VISIBLE);
        recorderImage.setVisibility(View.GONE);

        // 上传声签失败，仍然继续登录
        userStartLogin();
    }
    
    /**
     * @Title: userStartLogin
     * @Description: 开始登录，设置资料完成后，开始登录
     */
    private void userStartLogin() {
        // The dialog is dismissed before branching, even when fromType 0 starts a second network
        // request.
        cancelProgressDialog();
        // Sent on every branch, before the fromType check.
        sendBroadcast(new Intent("com.voicegame.user.filluser.success"));
        
        // 如果是注册登录，开始资料完成之后代到登录
        if (fromType == 0) {
            registerUserInfoController.userLoginHttpIpl(userMobile, userPassword);
        } else if (fromType == 1) {
            AppUtils.KeyBoard(nickText, false);
            Bundle bundle = new Bundle();
            // Passes an empty bundle, unlike backGroundLoginSuccess, which sets
            // is_first_mobile_register.
            AppUtils.startForwardActivity(RegisterUserInfoActivity.this, MainActivity.class, true, bundle);
        }
    }
    
    /**
     * @Title: backGroundLoginSuccess
     * @Description: 自动登录成功
     */
    public void backGroundLoginSuccess() {
        AppUtils.KeyBoard(nickText, false);
        Bundle bundle = new Bundle();
        // Tells MainActivity this entry follows a first mobile registration.
        bundle.putBoolean("is_first_mobile_register", true);
        AppUtils.startForwardActivity(RegisterUserInfoActivity.this, MainActivity.class, true, bundle);
    }

    /**
     * @Title: loginFailureStartActivity
     * @Description: 自动登录失败
     */
    public void loginFailureStartActivity(String failureStr) {
        Bundle bundle = new Bundle();
        // Forwards to AppStartActivity with the mobile number under is_forward_mobile; failureStr
        // is not used.
        bundle.putBoolean("is_forward", true);
        bundle.putString("is_forward_mobile", userMobile);
        AppUtils.startForwardActivity(RegisterUserInfoActivity.this, AppStartActivity.class, true, bundle);
    }
    
    /**
     * Left empty, so pressing Home does nothing extra on this screen.
     */
    @Override
    public void keyCodePressedHome() {
    }
    
}
