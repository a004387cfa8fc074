/*
 * Stand-in for the Tencent open SDK's (QQ) QQToken (the SDK is not available here):
 * the access token, its expiry and the openid of a QQ session.
 */
package com.tencent.connect.auth;

import android.text.TextUtils;

public class QQToken {

    private String accessToken;
    private String openId;
    /** Absolute expiry time in ms; 0 when no token is held. */
    private long expireTime;

    /** expiresIn: seconds from now. */
    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        long seconds = 0;
        // A non-numeric expiresIn is taken as 0 here, which leaves the session invalid; the SDK's
        // QQToken throws NumberFormatException instead.
        try {
            seconds = Long.parseLong(expiresIn);
        } catch (NumberFormatException e) {
            seconds = 0;
        }
        this.expireTime = seconds > 0 ? System.currentTimeMillis() + seconds * 1000L : 0;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(openId)
                && System.currentTimeMillis() < expireTime;
    }

    public void clear() {
        accessToken = null;
        openId = null;
        expireTime = 0;
    }
}
