/*
 * Stand-in for the Sina Weibo SDK's IWeiboShareAPI (the SDK is not available here).
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public interface IWeiboShareAPI {

    boolean registerApp();

    /** Shares; the result comes back to the activity as a new intent, read by handleWeiboResponse. */
    boolean sendRequest(Activity activity, BaseRequest request, AuthInfo authInfo, String token,
            WeiboAuthListener authListener);

    /** Passes the result a share intent carries to the handler; intents without one are ignored. */
    boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
