/*
 * Drives the register and password-reset screens. It requests an SMS verification code, submits
 * the code with a password, and reports each result to RegisterGetPassActivity through handler
 * messages. Network calls run on worker threads through asynCall, and each path parses its
 * response with ResponseParse, with listener callbacks that post to mHandler. A successful
 * registration saves the new user id and moves the activity to step 3. A successful reset instead
 * logs in with the new password through LoginUserSession, which reports back on the same handler.
 * initUIHandler must run before any request so that mHandler exists.
 */
package com.prirabex.voicegames.ui.controller.user;

import android.os.Handler;
import android.os.Message;

import com.prirabex.voicegames.base.BaseActivity;
import com.prirabex.voicegames.base.BaseController;
import com.prirabex.voicegames.base.BaseRunnable;
import com.prirabex.voicegames.init.AppSharedData;
import com.prirabex.voicegames.init.LoginUserSession;
import com.prirabex.voicegames.model.json.JsonBasicsBean;
import com.prirabex.voicegames.model.json.JsonUserLoginBean;
import com.prirabex.voicegames.net.ResponseListener;
import com.prirabex.voicegames.net.ResponseParse;
import com.prirabex.voicegames.ui.activity.user.RegisterGetPassActivity;
import com.prirabex.voicegames.webapi.AccountApi;

/**
 * @Description:注册，找回登录控制器
 */

public class RegisterGetPassController extends BaseController {

    /**
     * Set only through the cast in setBaseActivity.
     */
    private RegisterGetPassActivity registerActivity;

    /**
     * What codes handled by initUIHandler. Codes 1 and 2 are not posted in this class; they arrive
     * on the handler given to LoginUserSession.startLogin.
     */
    public static final int REGISTER_SUCCESS = 3;
    public static final int REGISTER_FAILURE = 4;

    public static final int PASSWOR_RESET_SUCCESS = 5;
    public static final int PASSWOR_RESET_FAILURE = 6;

    public static final int REQUEST_CODE_SUCCESS = 11;

    public static final int REQUEST_CODE_FAILURE = 22;


    private Handler mHandler;

    public RegisterGetPassController(BaseActivity registerActivity) {
        super(registerActivity);
    }

    @Override
    public BaseActivity getActivity() {
        return registerActivity;
    }

    @Override
    public void setBaseActivity(BaseActivity activity) {
        this.registerActivity = (RegisterGetPassActivity) activity;
    }

    @Override
    public void initUIHandler() {

        // Bound to the calling thread's Looper, so it must be created on the UI thread for the
        // activity calls below to be valid.
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 1: // 用户登录成功
                        if (msg.obj != null) {
                            // The sender must supply an Integer here, or the cast throws.
                            int loginState = (Integer) msg.obj;
                            registerActivity.userLoginSuccess(loginState);
                        }
                        break;

                    case 2: // 用户登录失败
                        // A missing obj is passed on as null, so the activity decides the default
                        // text.
                        String failureStr = null;
                        if (msg.obj != null) {
                            failureStr = String.valueOf(msg.obj);
                        }
                        registerActivity.userLoginFailure(failureStr);
                        break;

                    case REGISTER_SUCCESS:
                        // 注册成功以后切换布局
                        registerActivity.switchNextStepLayout(3);
                        break;
                    case REGISTER_FAILURE:
                        // 注册失败弹出相应提示
                        if (msg.obj != null) {
                            registerActivity.showRequestFailureToast(String.valueOf(msg.obj));
                        } else {
                            registerActivity.showRequestFailureToast(null);
                        }
                        break;

                    case PASSWOR_RESET_FAILURE:
                        // 密码重置失败弹出相应提示

                        if (msg.obj != null) {
                            registerActivity.showRequestFailureToast(String.valueOf(msg.obj));
                        } else {
                            registerActivity.showRequestFailureToast(null);
                        }

                        break;

                    case REQUEST_CODE_SUCCESS:
                        // 验证码请求成功后 切换布局 输入验证密码
                        registerActivity.switchNextStepLayout(2);

                        break;

                    case REQUEST_CODE_FAILURE:// 验证码请求失败后 给出提示
                        if (msg.obj != null) {
                            registerActivity.showRequestCodeFailureToast(String.valueOf(msg.obj));
                        } else {
                            registerActivity.showRequestCodeFailureToast(null);
                        }
                        break;

                    default:
                        break;
                }
                return true;
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * @Description: loginUp请求http　请求
     */
    public void userLoginHttpIpl(final String userMobile, final String userPassword) {
        // Results come back asynchronously as what 1 or 2 on mHandler, not as a return value.
        LoginUserSession.startLogin(userMobile, userPassword, this.mHandler);
    }

    /**
     * @param userMobile 请求用户的手机号码
     * @param isFirstRequest 用户请求验证是否是 第一次请求
     * @param requestType 0 注册, 1 找回密码
     */
    public void getValidationCodeIpl(final String userMobile,
                                     final boolean isFirstRequest,
                                     final int requestType) {

        asynCall(new BaseRunnable() {

            @Override
            protected void onRunning() {

                // A requestType other than 0 or 1 leaves this null, and the parser still receives
                // it.
                String requestResult = null;

                if (requestType == 0) {
                    requestResult = AccountApi.getInstance().getRegistrationCode(userMobile);
                } else if (requestType == 1) {
                    requestResult = AccountApi.getInstance().getRetrievePasswordCode(userMobile);
                }

                ResponseParse.getInstance().parseJsonData(requestResult, JsonBasicsBean.class, new ResponseListener() {

                    @Override
                    public void requestSuccess(Object result) {
                        // A repeat request (isFirstRequest false) keeps the current layout on
                        // success, but failures are always reported.
                        if (isFirstRequest) {
                            mHandler.sendEmptyMessage(REQUEST_CODE_SUCCESS);
                        }
                    }

                    @Override
                    public void requestFailure(int errorCode, String failureStr) {

                        Message msg = new Message();

                        msg.what = REQUEST_CODE_FAILURE;
                        msg.obj = failureStr;
                        mHandler.sendMessage(msg);

                    }
                });

            }

            @Override
            protected void onException(Exception e) {
                // Posted with no obj, so the activity receives null as the failure text.
                mHandler.sendEmptyMessage(REQUEST_CODE_FAILURE);
            }
        });
    }

    /**
     * mobile : 手机号码
     * registerCode : 验证码
     * password : 密码
     * requestType : 0 注册, 1 重置密码
     */
    public void getRegisterIpl(final String mobile, final String registerCode, final String password, final int requestType) {

        asynCall(new BaseRunnable() {

            @Override
            protected void onRunning() {

                String requestResult;

                // Registration is parsed as JsonUserLoginBean because its success carries the new
                // user's id. Reset needs only the basic result.
                if (requestType == 0) {

                    requestResult = AccountApi.getInstance().registrationSetPassword(mobile, registerCode, password);

                    ResponseParse.getInstance().parseJsonData(requestResult, JsonUserLoginBean.class, new ResponseListener() {

                        @Override
                        public void requestSuccess(Object result) {
                            // 注册成功
                            if (result != null) {
                                // A null result posts nothing, so the activity stays waiting.
                                RegisterSuccess(result, mobile, password);
                            }
                        }

                        @Override
                        public void requestFailure(int errorCode, String failureStr) {
                            Message msg = new Message();
                            msg.what = REGISTER_FAILURE;
                            msg.obj = failureStr;
                            mHandler.sendMessage(msg);
                        }
                    });

                } else if (requestType == 1) {

                    // resetPassword takes the password before the code, the reverse of
                    // registrationSetPassword.
                    requestResult = AccountApi.getInstance().resetPassword(mobile, password, registerCode);

                    ResponseParse.getInstance().parseJsonData(requestResult, JsonBasicsBean.class, new ResponseListener() {

                        @Override
                        public void requestSuccess(Object result) {
                            if (result != null) {
                                // No PASSWOR_RESET_SUCCESS is posted. Success shows up as the
                                // login result, what 1 or 2, of this automatic login.
                                userLoginHttpIpl(mobile, password);
                            }
                        }

                        @Override
                        public void requestFailure(int errorCode, String failureStr) {
                            Message msg = new Message();
                            msg.what = PASSWOR_RESET_FAILURE;
                            msg.obj = failureStr;
                            mHandler.sendMessage(msg);
                        }
                    });

                }
            }

            @Override
            protected void onException(Exception e) {

                // Chooses the failure message by request type, and any other type posts nothing.
                if (requestType == 0) {
                    mHandler.sendEmptyMessage(REGISTER_FAILURE);
                } else if (requestType == 1) {
                    mHandler.sendEmptyMessage(PASSWOR_RESET_FAILURE);
                }
            }
        });

    }

    /**
     * @param mobile 手機號碼
     * @param password 密碼
     * @Description:註冊成功保存註冊信息
     */
    public void RegisterSuccess(Object result, String mobile, String password) {
        // Only an id above 0 counts as success. A missing data object or an id of 0 posts
        // REGISTER_FAILURE with no text.
        JsonUserLoginBean userInfo = (JsonUserLoginBean) result;
        if (userInfo != null && userInfo.data != null && userInfo.data.id > 0) {
            // The id is saved before the success message is posted, so the next step can already
            // read it.
            AppSharedData.saveRegisterSuccessUserID(userInfo.data.id);
            mHandler.sendEmptyMessage(REGISTER_SUCCESS);
        } else {
            mHandler.sendEmptyMessage(REGISTER_FAILURE);
        }
    }

    @Override
    public void onDestory() {
        super.onDestory();
    }
}
