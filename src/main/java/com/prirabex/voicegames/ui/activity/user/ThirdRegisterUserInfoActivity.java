/*
 * Profile form for a user arriving from a third-party login, reusing the mobile registration
 * layout with its protocol section shown. The intent's open ID, login type, sex and nickname are
 * read after the views are bound, and they prefill the form, with the nickname cut to 10
 * characters. Finish validates the same way as the mobile form, then submits the open ID and login
 * type together with the profile. When that succeeds, an existing signature recording is uploaded
 * first. Whether the upload succeeds or fails, a third-party login with the same open ID and type
 * follows. That login either opens the main screen or shows the error and closes this one.
 */
package com.prirabex.voicegames.ui.activity.user;

import android.annotation.SuppressLint;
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
import com.prirabex.voicegames.ui.activity.MainActivity;
import com.prirabex.voicegames.ui.activity.setting.PublicWebModuleActivity;
import com.prirabex.voicegames.ui.activity.setting.SelectBirthdayBottomActivity;
import com.prirabex.voicegames.ui.activity.setting.UpdateSoundSignActivity;
import com.prirabex.voicegames.ui.controller.user.ThirdRegisterUserInfoController;

/**
* @ClassName: ThirdRegisterUserInfoActivity
* @Description: 第三方登录跳转过来的用户注册信息
*/
@SuppressLint("NewApi")
public class ThirdRegisterUserInfoActivity extends BaseActivity implements View.OnClickListener {

    /**第三方OpenID**/
    public static final String THIRD_OPENID_KEY = "third_openid";
   
    /**第三方登录的类型**/
    public static final String THIRD_TYPE_KEY = "third_type";
    
    /**第三方登录用户的性别**/
    public static final String THIRD_SEX_KEY = "third_sex";
    
    /**第三方登录用户的昵称**/
    public static final String THIRD_NICK_KEY = "third_nick";
    
    /**主View Controller**/
    private ThirdRegisterUserInfoController registerUserInfoController = null;
    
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
    
    /**协议布局**/
    private LinearLayout protocolLayout;
    
    /**同意协议 进入声声玩**/
    private TextView protocolTextOne;
    
    /**声声玩用户使用协议**/
    private TextView protocolTextTwo;
    
    /**
     * Taken from the intent in fillThirdUserInfo; used unchanged for both the registration and the
     * login request.
     */
    private String thirdOpenID;
    
    /**
     * Defaults to -1 when the extra is absent; it is passed through as-is without any check.
     */
    private int thirdLoginType;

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
        // Clears only the signature temp and result files; the community temp recording that the
        // mobile form deletes is left in place.
        FileManager.deleteFileByName(FileManager.FileType.Audio, "recorder_sign_temp.g729");
        FileManager.deleteFileByName(FileManager.FileType.Audio, "recorder_sign_result.g729");
        // Created before any view is bound; getUIController returns this instance.
        registerUserInfoController = new ThirdRegisterUserInfoController(this);
    }

    @Override
    public BaseController getUIController() {
        return registerUserInfoController;
    }

    @Override
    public void initViewsAndListeners() {
        titleLayout = (RelativeLayout)findViewById(R.id.title_layout);
        iv_titleBack = (ImageView)findViewById(R.id.title_back);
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
        
        protocolLayout = (LinearLayout)findViewById(R.id.protocol_layout);
        // Shown here; RegisterUserInfoActivity uses the same layout and never touches this view.
        protocolLayout.setVisibility(View.VISIBLE);
        protocolTextOne = (TextView)findViewById(R.id.protocol_text_01);
        // Passes the finish button's label as the format argument for the agreement sentence.
        protocolTextOne.setText(StringUtils.getResourcesString(R.string.protocol_text_01,"完成"));
        protocolTextTwo = (TextView)findViewById(R.id.protocol_text_02);
        // Only the second protocol text is clickable; it opens the agreement page handled in
        // onClick.
        protocolTextTwo.setOnClickListener(this);
        
        // Must run after the lookups above, because it writes into nickText and restyles the sex
        // buttons.
        fillThirdUserInfo();
    }
    
    /**
     * @Title: fillThirdUserInfo
     * @Description: 设置第三方用户的资料
     */
    public void fillThirdUserInfo() {
        thirdOpenID = this.getIntent().getStringExtra(THIRD_OPENID_KEY);
        thirdLoginType = this.getIntent().getIntExtra(THIRD_TYPE_KEY, -1);
        // A missing sex extra yields -1, which leaves both buttons unstyled and blocks finish
        // until the user picks one.
        int thirdSex = this.getIntent().getIntExtra(THIRD_SEX_KEY, -1);
        String thirdNickName = this.getIntent().getStringExtra(THIRD_NICK_KEY);
        
        // 设置用户性别
        updateUserHead(thirdSex);
        // Leaves selectSex equal to thirdSex, whatever that value is.
        selectSex = thirdSex;
        
       // 用户昵称,规则是超出10个字符，切割掉多余字符
        if (!StringUtils.stringEmpty(thirdNickName)) {
            if (thirdNickName.length() > 10) {
                // A 14-char provider nickname keeps its first 10 chars. A 1-char name is kept
                // as-is, so finish will still reject it.
                thirdNickName = thirdNickName.substring(0, 10);
            }
        
            nickName = thirdNickName;
            nickText.setText(thirdNickName);
            // Moves the cursor to the end of the prefilled name.
            nickText.setSelection(nickName.length());
        }
        
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sign_layout:
                Bundle singBundle = new Bundle();
                singBundle.putInt("select_type", 0);
                singBundle.putInt("select_sex", selectSex);
                singBundle.putInt("recorder_type", 2);
                singBundle.putString("recorder_name", "recorder_sign_result.g729");
                AppUtils.startForwardActivityForResult(ThirdRegisterUserInfoActivity.this, UpdateSoundSignActivity.class, singBundle, 1003, true);
                break;
                
            case R.id.birthday_layout:
                Bundle dateBundle = new Bundle();
                dateBundle.putInt("select_type", 0);
                dateBundle.putString("birthday_str", birthday);
                AppUtils.startForwardActivityForResult(ThirdRegisterUserInfoActivity.this, SelectBirthdayBottomActivity.class, dateBundle, 1020, true);
                break;
                
            case R.id.register_finish_button:
                // Validation is the same as the mobile form: trimmed text of 2 to 10 chars, a
                // chosen sex, and a network connection.
                String inputNickName = nickText.getText().toString().trim();
                if (StringUtils.stringEmpty(inputNickName)) {
                    showToast(R.string.nickname_empty);
                    return;
                }
                
                // 昵称长度需在2到10个字符之间
                if (inputNickName.length() < 2 || inputNickName.length() > 10) {
                    showToast(R.string.nickname_empty_law);
                    return;
                }
                
                if (selectSex == -1) {
                    showToast(R.string.no_sex_select);
                    return;
                }
                
                if (!NetworkUtils.isNetworkAvailable(ThirdRegisterUserInfoActivity.this)) {
                    showToast(R.string.net_disconnect_error);
                    return;
                }
                
                nickName = inputNickName;
                // The dialog stays up through registration and any upload. Only
                // thirdRegisterSuccessFailure, backGroundLoginSuccess or loginFailureStartActivity
                // dismisses it.
                showProgressDialog(StringUtils.getResourcesString(R.string.reg_submitting), false);
                
                // 提交用户资料到服务器
                registerUserInfoController.thirdRegiterHttpIpl(thirdOpenID, thirdLoginType, nickName, selectSex, birthday);
                break;

            case R.id.sex_select_male:
                updateUserHead(0);
                break;
                
            case R.id.sex_select_female:
                updateUserHead(1);
                break;
                
            case R.id.protocol_text_02:
                Bundle bundle = new Bundle();
                // Both extras are set to 1 for the web module.
                bundle.putInt("viewFrom", 1);
                bundle.putInt("title_color", 1);
                AppUtils.startForwardActivity(ThirdRegisterUserInfoActivity.this, PublicWebModuleActivity.class, false, bundle, true);
                break;
                
            default:
                break;
        }
    }

    @SuppressWarnings("unused")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result intent leaves the signature indicator and birthday unchanged.
        if (data != null) {
            boolean userSingIsok;
            switch (requestCode) {
                case 1003:
                    userSingIsok = FileManager.checkFileIsExists(FileManager.FileType.Audio, "recorder_sign_temp.g729");
                    if (userSingIsok) {
                        recorderDefault.setVisibility(View.GONE);
                        recorderImage.setVisibility(View.VISIBLE);
                    } else {
                        recorderDefault.setVisibility(View.VISIBLE);
                        recorderImage.setVisibility(View.GONE);
                    }
                    // Runs even when the temp file was absent, and moves the recording to the name
                    // that thirdRegisterSuccess checks.
                    FileManager.renameFile(FileManager.FileType.Audio, "recorder_sign_temp.g729", "recorder_sign_result.g729");
                    break;
                default:
                    // Only code 1020 is handled here; an empty birthday clears the field without
                    // changing the label.
                    if (requestCode == 1020) {
                        birthday = data.getStringExtra("BIRTHDAY_SELECT_KEY");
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
     * @Title: thirdRegisterSuccess
     * @Description: 资料提交成功，开始登录
     */
    public void thirdRegisterSuccess() {
        // The result recording decides whether the upload runs before the third-party login.
        boolean recorderFileExits = FileManager.checkFileIsExists(FileManager.FileType.Audio, "recorder_sign_result.g729");
        if (recorderFileExits) {
            registerUserInfoController.uploadRecorderIpl("recorder_sign_result.g729");
        } else {
            thirdUserStartLogin();
        }
    }

    /**
     * @Title: thirdRegisterSuccessFailure
     * @Description: 资料提交失败
     */
    @SuppressWarnings("static-access")
    public void thirdRegisterSuccessFailure(String failureStr) {
        cancelProgressDialog();
        // A non-empty message from the failure is shown as-is; otherwise the generic
        // submit-failure text is used.
        if (!StringUtils.stringEmpty(failureStr)) {
            showToast(failureStr);
        } else {
            showToast(R.string.user_submit_failure);
        }
        
    }

    /**
     * @Title: UploadSignSuccess
     * @Description: 上传签名成功
     */
    public void UploadSignSuccess() {
        // Upload success forces the check-mark state regardless of what onActivityResult showed.
        recorderDefault.setVisibility(View.GONE);
        recorderImage.setVisibility(View.VISIBLE);

        // 上传声签后，继续登录
        thirdUserStartLogin();
    }

    /**
     * @Title: UploadSignFailure
     * @Description: 上传签名失败，继续登录
     */
    public void UploadSignFailure(String failureStr) {
        recorderDefault.setVisibility(View.VISIBLE);
        recorderImage.setVisibility(View.GONE);

        // 上传声签失败，仍然继续登录
        thirdUserStartLogin();
    }
    
    /**
     * @Title: thirdUserStartLogin
     * @Description: 资料提交完成后，开始第三方登录
     */
    private void thirdUserStartLogin() {
        // The progress dialog is not dismissed here; it remains until the login success or failure
        // method runs.
        registerUserInfoController.userThirdLoginHttpIpl(thirdOpenID, thirdLoginType);
    }
    
    /**
     * @Title: backGroundLoginSuccess
     * @Description: 第三方登录成功
     */
    public void backGroundLoginSuccess() {
        cancelProgressDialog();
        AppUtils.KeyBoard(nickText, false);
        // Opens MainActivity with no extras, unlike the mobile form's first-registration flag.
        AppUtils.startForwardActivity(ThirdRegisterUserInfoActivity.this, MainActivity.class, true);
    }

    /**
     * @Title: loginFailureStartActivity
     * @Description: 自动登录失败
     */
    public void loginFailureStartActivity(String failureStr) {
        // failureStr is shown directly; the screen then closes instead of forwarding to another
        // activity.
        showToast(failureStr);
        cancelProgressDialog();
        finish();
    }
    
    /**
     * Empty override, so the Home key triggers no extra handling here.
     */
    @Override
    public void keyCodePressedHome() {
    }
    
}
