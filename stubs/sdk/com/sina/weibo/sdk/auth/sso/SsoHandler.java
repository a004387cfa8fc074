/*
 * Stand-in for the Sina Weibo SDK's SsoHandler (the SDK and the Weibo client are not available here).
 * Authorisation always succeeds for the identity taken from the settings (Java system properties):
 * voicegames.third.openid (the Weibo uid; a non-numeric value or its absence gives a 10-digit uid
 * derived from it or from the nickname), voicegames.third.nickname (default: the user.name property).
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class SsoHandler {

    /** Lifetime of an issued token, in seconds (30 days). */
    private static final long EXPIRES_IN = 30L * 24 * 3600;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    /** Issues a new token for the configured user and reports it on the main thread, as the client would. */
    public void authorize(final WeiboAuthListener listener) {
        final Bundle values = new Bundle();
        values.putString("uid", configuredUid());
        values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
        values.putString("expires_in", String.valueOf(EXPIRES_IN));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onComplete(values);
                }
            }
        });
    }

    /** The result is delivered by authorize itself; no activity result carries it. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }

    /** The Weibo uid of the configured user: always digits. */
    private static String configuredUid() {
        String openId = System.getProperty("voicegames.third.openid");
        if (openId != null && openId.matches("[0-9]{1,18}")) {
            return openId;
        }
        String seed = openId != null ? openId
                : System.getProperty("voicegames.third.nickname", System.getProperty("user.name", "weibo"));
        UUID uuid = UUID.nameUUIDFromBytes(("weibo:" + seed).getBytes(StandardCharsets.UTF_8));
        return String.valueOf(1000000000L + (uuid.getMostSignificantBits() >>> 1) % 9000000000L);
    }
}
