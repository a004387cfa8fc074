/*
 * Stand-in for the Sina Weibo SDK's WeiboShareSDK (the SDK and the Weibo client are not available
 * here). A share succeeds when it has a text or a picture; without a token, an authorisation is
 * granted first (reported to the given WeiboAuthListener). As with the client, the result returns to
 * the sharing activity as a new intent (FLAG_ACTIVITY_SINGLE_TOP), which handleWeiboResponse reads.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.UUID;

public class WeiboShareSDK {

    /** Extra of the result intent: 0 ok, 1 cancel, 2 fail. */
    private static final String EXTRA_ERR_CODE = "com.sina.weibo.sdk.share.errcode";

    /** Lifetime of a token granted while sharing, in seconds (30 days). */
    private static final long EXPIRES_IN = 30L * 24 * 3600;

    /**
     * The context and appKey are ignored here, while the SDK's createWeiboAPI keeps the app key,
     * which registerApp and later requests use to identify the app.
     */
    public static IWeiboShareAPI createWeiboAPI(android.content.Context context, String appKey) {
        return new ShareApi();
    }

    private static class ShareApi implements IWeiboShareAPI {

        private boolean registered;

        @Override
        public boolean registerApp() {
            registered = true;
            return true;
        }

        @Override
        public boolean sendRequest(Activity activity, BaseRequest request, AuthInfo authInfo,
                String token, WeiboAuthListener authListener) {
            if (!registered || activity == null || request == null) {
                return false;
            }
            if (TextUtils.isEmpty(token) && authListener != null) {
                Bundle values = new Bundle();
                values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
                values.putString("expires_in", String.valueOf(EXPIRES_IN));
                authListener.onComplete(values);
            }
            int errCode = 2;
            if (request instanceof SendMultiMessageToWeiboRequest) {
                WeiboMultiMessage message = ((SendMultiMessageToWeiboRequest) request).multiMessage;
                if (message != null && (message.imageObject != null
                        || (message.textObject != null && !TextUtils.isEmpty(message.textObject.text)))) {
                    errCode = 0;
                }
            }
            Intent result = new Intent(activity, activity.getClass());
            result.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            result.putExtra(EXTRA_ERR_CODE, errCode);
            activity.startActivity(result);
            return errCode == 0;
        }

        @Override
        public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
            if (intent == null || handler == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                return false;
            }
            BaseResponse response = new BaseResponse();
            response.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 2);
            handler.onResponse(response);
            return true;
        }
    }
}
