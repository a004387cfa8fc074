/*
 * Stand-in for the Sina Weibo SDK's AuthInfo (the SDK is not available here): the app key,
 * redirect URL and scope an authorisation is asked with; the stand-in authorises without them.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
