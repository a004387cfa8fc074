/*
 * Lets the signed-in user change their password. Taps on the title bar and the three clear icons
 * all go through the one onClick switch. Submitting validates the trimmed fields locally, opens a
 * progress dialog and passes the values with the session's user id to UpdatePasswordController.
 * The controller is created in initViewsUIController and reports back through
 * showToastUpdatePwdSuccess or showToastUpdatePwdFailure; each of these closes the dialog, so it
 * stays open until one of them is called.
 */
package com.prirabex.voicegames.ui.activity.setting;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbevio.sd.R;
import com.prirabex.voicegames.base.BaseActivity;
import com.prirabex.voicegames.base.BaseController;
import com.prirabex.voicegames.common.NetworkUtils;
import com.prirabex.voicegames.common.StringUtils;
import com.prirabex.voicegames.init.LoginUserSession;
import com.prirabex.voicegames.ui.controller.setting.UpdatePasswordController;

/**
 * 修改密码: 输入旧密码、新密码和确认密码,检查后交给 UpdatePasswordController 提交,
 * 结果由控制器回调 showToastUpdatePwdSuccess / showToastUpdatePwdFailure。
 */
public class UpdatePasswordActivity extends BaseActivity implements View.OnClickListener {

    private UpdatePasswordController updatePwdController;

    private TextView titleBack;
    private TextView titleFinish;
    private EditText oldPassword;
    private EditText newPassword;
    private EditText repeatPassword;
    private ImageView clearPassOne;
    private ImageView clearPassTwo;
    private ImageView clearPassThree;

    @Override
    public int getContentViewLayoutId() {
        return R.layout.setting_update_password_activity;
    }

    @Override
    public void initViewsUIController() {
        // The controller is given this activity so it can call the two result methods below;
        // getUIController returns the same instance.
        updatePwdController = new UpdatePasswordController(this);
    }

    @Override
    public BaseController getUIController() {
        return updatePwdController;
    }

    @Override
    public void initViewsAndListeners() {
        titleBack = (TextView) findViewById(R.id.title_back);
        titleFinish = (TextView) findViewById(R.id.title_finish);
        oldPassword = (EditText) findViewById(R.id.old_password);
        newPassword = (EditText) findViewById(R.id.new_password);
        repeatPassword = (EditText) findViewById(R.id.repeat_password);
        clearPassOne = (ImageView) findViewById(R.id.clear_pass_one);
        clearPassTwo = (ImageView) findViewById(R.id.clear_pass_two);
        clearPassThree = (ImageView) findViewById(R.id.clear_pass_three);

        titleBack.setOnClickListener(this);
        titleFinish.setOnClickListener(this);
        clearPassOne.setOnClickListener(this);
        clearPassTwo.setOnClickListener(this);
        clearPassThree.setOnClickListener(this);

        // 有输入时显示清除按钮
        oldPassword.addTextChangedListener(new ClearButtonWatcher(clearPassOne));
        newPassword.addTextChangedListener(new ClearButtonWatcher(clearPassTwo));
        repeatPassword.addTextChangedListener(new ClearButtonWatcher(clearPassThree));
        oldPassword.requestFocus();
    }

    @Override
    public void onClick(View view) {
        // All five clickable views share this listener. Each clear icon empties only its own
        // field, which fires that field's watcher and hides the icon again.
        switch (view.getId()) {
        case R.id.title_back:
            finish();
            break;
        case R.id.title_finish:
            submitUpdatePassword();
            break;
        case R.id.clear_pass_one:
            oldPassword.setText("");
            break;
        case R.id.clear_pass_two:
            newPassword.setText("");
            break;
        case R.id.clear_pass_three:
            repeatPassword.setText("");
            break;
        default:
            break;
        }
    }

    /**
     * 三项都不能为空,新密码6到30位且两次输入一致
     */
    private void submitUpdatePassword() {
        // Values are trimmed before any check, so surrounding spaces are neither counted nor sent;
        // "  abc123  " becomes "abc123".
        String oldPass = oldPassword.getText().toString().trim();
        String newPass = newPassword.getText().toString().trim();
        String repeatPass = repeatPassword.getText().toString().trim();
        // Checks run in a fixed order and only the first failure is shown: empty field, then
        // new-password length, then mismatch, then network. For example, a 5-character new
        // password reports the length rule even if the repeat also differs.
        if (StringUtils.stringEmpty(oldPass) || StringUtils.stringEmpty(newPass)
                || StringUtils.stringEmpty(repeatPass)) {
            showToast(R.string.password_empty);
        } else if (newPass.length() < 6 || newPass.length() > 30) {
            showToast(R.string.password_length_law);
        } else if (!newPass.equals(repeatPass)) {
            showToast(R.string.password_not_same);
        } else if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(R.string.net_disconnect_error);
        } else {
            showProgressDialog(StringUtils.getResourcesString(R.string.reg_submitting), false);
            // The repeat value is sent too, although at this point it already equals the new
            // password.
            updatePwdController.updatePasswordIpl(LoginUserSession.getInstance().getUsserId(),
                    oldPass, newPass, repeatPass);
        }
    }

    /** 修改成功 */
    public void showToastUpdatePwdSuccess() {
        // Closes the dialog opened by submitUpdatePassword, then leaves the screen with the close
        // animation.
        cancelProgressDialog();
        showToast(R.string.update_password_success);
        finish();
    }

    /** 修改失败,有服务器返回的原因时显示原因 */
    public void showToastUpdatePwdFailure(String failureStr) {
        cancelProgressDialog();
        // A null or empty reason falls back to the generic failure text. The screen stays open so
        // the user can try again.
        if (StringUtils.stringEmpty(failureStr)) {
            showToast(R.string.update_password_failure);
        } else {
            showToast(failureStr);
        }
    }

    @Override
    public void keyCodePressedHome() {
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.activity_close);
    }

    /**
     * Shows its clear icon only while the watched field has text; there is one instance per field,
     * each bound to its own icon.
     */
    private static class ClearButtonWatcher implements TextWatcher {
        private final View clearButton;

        ClearButtonWatcher(View clearButton) {
            this.clearButton = clearButton;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs on every edit, including the setText("") calls in onClick, so clearing a field
            // hides its icon at once.
            clearButton.setVisibility(s != null && s.length() > 0 ? View.VISIBLE : View.GONE);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
