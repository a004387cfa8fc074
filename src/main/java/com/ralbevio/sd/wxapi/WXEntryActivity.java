/*
 * Receives WeChat's answer as an Intent. Only a successful sign-in goes on as a broadcast, limited
 * to this app's package; share answers and failures are only logged.
 */
package com.ralbevio.sd.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * 微信回调页面: WeChat answers a sign-in by starting this activity of the app
 * (&lt;app package&gt;.wxapi.WXEntryActivity). A successful answer is passed on as the
 * "weixin.auth.success" broadcast that AppStartActivity waits for, with the user's
 * nickname, openid and sex (0 男, 1 女, -1 unknown); then the page closes.
 */
public class WXEntryActivity extends Activity {

    private static final String TAG = "WXEntryActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity shows nothing: each answer is handled and the activity finishes straight
        // away.
        handleReply(getIntent());
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this answer rather than the one the activity was
        // created with.
        setIntent(intent);
        handleReply(intent);
        finish();
    }

    private void handleReply(Intent intent) {
        // wx_type: 1 登录授权, 2 分享 (nothing in the app waits for a share's answer)
        if (intent.getIntExtra("wx_type", 1) != 1) {
            Log.i(TAG, "微信分享结果:" + intent.getIntExtra("wx_errcode", -1));
            return;
        }
        // wx_errcode: 0 成功, anything else is a refused or cancelled sign-in.
        int errCode = intent.getIntExtra("wx_errcode", -1);
        if (errCode != 0) {
            Log.i(TAG, "微信授权失败:" + errCode);
            return;
        }
        // WeChat gives sex as 1 男, 2 女; the app keeps 0 男, 1 女.
        int wxSex = intent.getIntExtra("wx_sex", 0);
        // Any other value, including a missing extra (0), maps to -1.
        int sex = wxSex == 1 ? 0 : (wxSex == 2 ? 1 : -1);
        Intent success = new Intent("weixin.auth.success");
        success.setPackage(getPackageName());
        success.putExtra("nickname", intent.getStringExtra("wx_nickname"));
        success.putExtra("openid", intent.getStringExtra("wx_openid"));
        success.putExtra("sex", sex);
        sendBroadcast(success);
    }
}
