/*
 * Runs the phone-and-password login screen: it checks the input, passes valid credentials to
 * UserLoginController and routes the user according to the login outcome. When started with
 * is_forward true, it first shows a one-button notice explaining why the earlier session ended,
 * chosen from the kick-off extras. A mobile_key extra read in initViewsUIController prefills the
 * number field wired up in initViewsAndListeners. A receiver registered in initViewsUIController
 * and unregistered in onDestroy closes the screen when the com.voicegame.user.login broadcast
 * arrives.
 */
package com.prirabex.voicegames.ui.activity.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbevio.sd.R;
import com.prirabex.voicegames.base.BaseActivity;
import com.prirabex.voicegames.base.BaseController;
import com.prirabex.voicegames.common.AppUtils;
import com.prirabex.voicegames.common.NetworkUtils;
import com.prirabex.voicegames.common.StringUtils;
import com.prirabex.voicegames.ui.activity.MainActivity;
import com.prirabex.voicegames.ui.controller.user.UserLoginController;
import com.prirabex.voicegames.ui.dialog.CustomizeDialogs;
import com.prirabex.voicegames.voip.ImSession;

public class UserLoginActivity extends BaseActivity implements View.OnClickListener{
    public static final String TAG = "UserLoginActivity";
    /**
     * Intent extra keys read in initViewsUIController by anyone starting this screen: the mobile
     * number to prefill, whether to show the notice, and the kick-off flag and reason that pick
     * its text.
     */
    public static final String Mobile_Key = "mobile_key" ;
    public static final String FORWARD_FLAG = "is_forward";
    public static final String KICK_OFF = "user_kick_off";
    public static final String KICK_OFF_Reason = "kick_off_reason";

    private UserLoginController loginController;

    private Button btn_Login;

    private ImageView titleBack;

    private ImageView clearMobile;
    private ImageView clearPassword;
    private TextView forgetPassText;

    /**
     * 用户名、密码输入框
     */
    private EditText userNameEdit , userPassEdit ;

    /**
     * userMobile is replaced by the mobile_key extra, which is null when the extra is absent, so
     * later code tests it with StringUtils.stringEmpty rather than comparing to an empty string.
     */
    private String userMobile = "";
    private String userPass = "";
    /**
     * Kept so onDestroy can unregister it; nulled there so it is never unregistered twice.
     */
    private MyReceiver myReceiver;

    @Override
    public int getContentViewLayoutId() {
        return R.layout.user_login_activity;
    }

    @Override
    public void initViewsUIController() {
        loginController = new UserLoginController(this);
        userMobile = getIntent().getStringExtra(Mobile_Key);
        boolean isForward = getIntent().getBooleanExtra(FORWARD_FLAG, false);
        if(isForward){
            final CustomizeDialogs customizeDialogs = new CustomizeDialogs(this);
            boolean kickOff = getIntent().getBooleanExtra(KICK_OFF, false);
            String failureStr = getIntent().getStringExtra(KICK_OFF_Reason);
            // With kickOff true, an empty reason gives the other-device message and any non-empty
            // reason gives the fixed account-ban message; the reason text itself is never
            // displayed. With kickOff false, a generic abnormal-login message is shown instead.
            if(kickOff){
                if(StringUtils.stringEmpty(failureStr)){
                    customizeDialogs.setMessage("此暖暖账号已在其他设备上登录");
                }else{
                    customizeDialogs.setMessage("对不起：因涉嫌违反用户协议，被其他用户举报，您的账户已被封禁，请注意遵循用户协议。如有疑问请发邮件至 support@service.example");
                }
            }else{
                customizeDialogs.setMessage("此暖暖账号登录异常,请尝试重新登录");
            }
            customizeDialogs.setButtonText("我知道了", null);

            // Only a leftButton press dismisses the notice; any other button type leaves it open.
            customizeDialogs.setButtonProperty(new CustomizeDialogs.IDialogsCallBack() {
                @Override
                public void DialogsCallBack(CustomizeDialogs.ButtonType buttonType, CustomizeDialogs thisDialogs) {
                    switch (buttonType) {
                        case leftButton:
                            customizeDialogs.dismiss();
                            break;
                        default:
                            break;
                    }
                }
            });
            customizeDialogs.show();
        }
        //过滤条件 消息接收
        myReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        // Must match the action string that MyReceiver compares against, or the broadcast would be
        // received but ignored.
        filter.addAction("com.voicegame.user.login");
        registerReceiver(myReceiver, filter);
    }

    @Override
    public BaseController getUIController() {
        return loginController;
    }

    @Override
    public void initViewsAndListeners() {
        titleBack = (ImageView) findViewById(R.id.title_back);
        titleBack.setOnClickListener(this);
        btn_Login = (Button) findViewById(R.id.user_login_button);
        btn_Login.setOnClickListener(this);
        forgetPassText = (TextView) findViewById(R.id.forget_pass_text);
        forgetPassText.setOnClickListener(this);
        userNameEdit = (EditText) findViewById(R.id.input_username);
        userPassEdit = (EditText) findViewById(R.id.input_password);
        clearMobile = (ImageView) findViewById(R.id.clear_mobile);
        clearPassword = (ImageView) findViewById(R.id.clear_password);
        clearMobile.setOnClickListener(this);
        clearPassword.setOnClickListener(this);
        // The prefill happens only if initViewsUIController has already read the extra; focus then
        // moves to the password so the user can type it directly.
        if(!StringUtils.stringEmpty(userMobile)){
            userNameEdit.setText(userMobile);
            clearMobile.setVisibility(View.VISIBLE);
            userPassEdit.requestFocus();
        }
        // Both watchers show the clear icon whenever a field has text and hide it when the field
        // is empty, so the icon also follows programmatic setText calls.
        userNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s != null && s.length() > 0){
                    clearMobile.setVisibility(View.VISIBLE);
                } else{
                    clearMobile.setVisibility(View.GONE);
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        userPassEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s != null && s.length() > 0){
                    clearPassword.setVisibility(View.VISIBLE);
                } else{
                    clearPassword.setVisibility(View.GONE);
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        userPassEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard Done key runs the same checks as the login button; returning false
                // leaves the event unconsumed, so default editor handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    checkExitLogin();
                }
                return false;
            }
        });
    }

    /**
     * Dismisses the progress dialog shown by checkExitLogin, then shows the given message, or a
     * generic failure toast when it is null or empty.
     */
    public void userLoginFailure(String failureStr){
        cancelProgressDialog();
        if(StringUtils.stringEmpty(failureStr)){
            showToast("登录失败");
        } else {
            showToast(failureStr);
        }
    }

    public void userLoginSuccess(int login_info_state){
        // Clears the session's kick-off flag before moving on, so a later forced logout starts
        // from false.
        ImSession.GetInstance().userKickOff = false;
        // Only state 9 goes to MainActivity; every other value goes to RegisterUserInfoActivity
        // with from_type_key 1.
        if(login_info_state == 9){
            Bundle bundle = new Bundle();
            AppUtils.startForwardActivity(this, MainActivity.class, true, bundle);
        }else{
            Bundle bundle = new Bundle();
            bundle.putInt("from_type_key", 1);
            AppUtils.startForwardActivity(this, RegisterUserInfoActivity.class, true, bundle);
        }
    }

    /**
     * 检查用户点击登录的合法性
     */
    public void checkExitLogin(){
        String inputMobile = userNameEdit.getText().toString().trim();
        String inputPass = userPassEdit.getText().toString().trim();
        // Checks run in order, and only the first failure is reported: phone format, empty
        // password, length, then network. A trimmed password of 5 characters is rejected, while
        // one of 6 to 30 inclusive passes. Format errors are therefore reported even when the
        // device is offline.
        if (!StringUtils.loginPhoneFormat(inputMobile)){
            showToast(R.string.reg_account_invalidate_only_phone);
        } else if (StringUtils.stringEmpty(inputPass)){
            showToast(R.string.reg_pass_empty);
        } else if (inputPass.length() < 6 || inputPass.length() > 30){
            showToast(R.string.reg_pass_invalidate);
        } else if (!NetworkUtils.isNetworkAvailable(this)){
            showToast(R.string.net_disconnect_error);
        } else{
            // The fields are updated only after every check passes, so a rejected attempt leaves
            // the last submitted values in place.
            userMobile = inputMobile;
            userPass = inputPass;
            showProgressDialog(StringUtils.getResourcesString(R.string.user_logining), false);
            loginController.userLoginHttpIpl(userMobile, userPass);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.clear_mobile:
                // The explicit GONE matches what the text watcher does for an empty field.
                userNameEdit.setText("");
                clearMobile.setVisibility(View.GONE);
                break;
            case R.id.clear_password:
                userPassEdit.setText("");
                clearPassword.setVisibility(View.GONE);
                break;
            case R.id.forget_pass_text:{
                Bundle bundle = new Bundle();
                // Opens the password-recovery screen with OPREA_TYPE 1; the false flag differs
                // from the true passed in userLoginSuccess.
                bundle.putInt("OPREA_TYPE", 1);
                AppUtils.startForwardActivity(this, RegisterGetPassActivity.class, false, bundle);
            }
            break;
            case R.id.user_login_button:
                checkExitLogin();
                break;
            default:
                break;
        }
    }
    /**
     * Inner class, so it can finish the enclosing activity directly.
     */
    class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals("com.voicegame.user.login")){
                // Skips finish when the activity is already closing.
                if(!isFinishing()){
                    UserLoginActivity.this.finish();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the registration in initViewsUIController;
        // cancelProgressDialog covers an activity closed while a login was still in progress.
        if(myReceiver != null){
            unregisterReceiver(myReceiver);
            myReceiver = null;
        }
        cancelProgressDialog();
    }

    /**
     * Home key presses are left unhandled here.
     */
    @Override
    public void keyCodePressedHome() {
    }
}
