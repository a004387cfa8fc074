/*
 * Stand-in for the Sina Weibo SDK's UsersAPI (the SDK and Weibo's web API are not available here).
 * users/show answers, for a valid token, the asked uid with the profile taken from the settings
 * (Java system properties): voicegames.third.nickname (default: the user.name property) and
 * voicegames.third.sex ("f" female, anything else male).
 */
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UsersAPI {

    private final Oauth2AccessToken accessToken;

    public UsersAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    /** Answers the user's JSON (id, idstr, screen_name, name, gender "m"/"f") on the main thread. */
    public void show(final long uid, final RequestListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (accessToken == null || !accessToken.isSessionValid()) {
                    listener.onWeiboException(new WeiboException("invalid access_token"));
                    return;
                }
                String nickname = System.getProperty("voicegames.third.nickname",
                        System.getProperty("user.name", "weibo"));
                boolean female = "f".equalsIgnoreCase(System.getProperty("voicegames.third.sex", "m"));
                try {
                    JSONObject user = new JSONObject();
                    user.put("id", uid);
                    user.put("idstr", String.valueOf(uid));
                    user.put("screen_name", nickname);
                    user.put("name", nickname);
                    user.put("gender", female ? "f" : "m");
                    listener.onComplete(user.toString());
                } catch (JSONException e) {
                    listener.onWeiboException(new WeiboException(e.getMessage()));
                }
            }
        });
    }
}
