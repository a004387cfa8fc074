/*
 * Stand-in for the Tencent open SDK's (QQ) Tencent entry point (the SDK and the QQ client are not
 * available here). Login always succeeds for the user named by the settings (Java system
 * properties): voicegames.third.openid (default: a 32-hex-digit id derived from the nickname) and
 * voicegames.third.nickname (default: the user.name property). Shares with a title and a target URL
 * succeed. Results reach the listener on the main thread, as the client's would.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class Tencent {

    /** Lifetime of an issued token, in seconds (90 days). */
    private static final long EXPIRES_IN = 90L * 24 * 3600;

    private final QQToken qqToken = new QQToken();

    /**
     * Every call makes a new instance with its own empty token, and appId and context are ignored;
     * the SDK's createInstance keeps one shared instance per appId, so a session set through one
     * call is seen by later ones.
     */
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public boolean isSessionValid() {
        return qqToken.isSessionValid();
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        qqToken.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        qqToken.setOpenId(openId);
    }

    public QQToken getQQToken() {
        return qqToken;
    }

    public void logout(Context context) {
        qqToken.clear();
    }

    /** Grants a new token to the configured user: onComplete gets {ret, openid, access_token, expires_in}. */
    public void login(Activity activity, String scope, final IUiListener listener) {
        final JSONObject values = new JSONObject();
        try {
            values.put("ret", 0);
            values.put("openid", configuredOpenId());
            values.put("access_token", UUID.randomUUID().toString().replace("-", "").toUpperCase());
            values.put("expires_in", EXPIRES_IN);
        } catch (JSONException e) {
            // plain values only: never thrown
        }
        postComplete(listener, values);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(params, listener);
    }

    private void share(Bundle params, final IUiListener listener) {
        if (params == null || TextUtils.isEmpty(params.getString("title"))
                || TextUtils.isEmpty(params.getString("targetUrl"))) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onError(new UiError(-6, "参数错误", "title and targetUrl are required"));
                    }
                }
            });
            return;
        }
        JSONObject result = new JSONObject();
        try {
            result.put("ret", 0);
        } catch (JSONException e) {
            // plain values only: never thrown
        }
        postComplete(listener, result);
    }

    private static void postComplete(final IUiListener listener, final JSONObject response) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onComplete(response);
                }
            }
        });
    }

    private static String configuredOpenId() {
        String openId = System.getProperty("voicegames.third.openid");
        if (!TextUtils.isEmpty(openId)) {
            return openId;
        }
        String nickname = System.getProperty("voicegames.third.nickname", System.getProperty("user.name", "qq"));
        return UUID.nameUUIDFromBytes(("qq:" + nickname).getBytes(StandardCharsets.UTF_8))
                .toString().replace("-", "").toUpperCase();
    }
}
