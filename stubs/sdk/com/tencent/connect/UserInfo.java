/*
 * Stand-in for the Tencent open SDK's (QQ) UserInfo (the SDK and QQ's web API are not available
 * here). For a valid session, get_user_info answers the profile taken from the settings (Java system
 * properties): voicegames.third.nickname (default: the user.name property) and voicegames.third.sex
 * ("f" gives gender "女", anything else "男").
 */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    /** onComplete gets {ret, msg, nickname, gender}; an invalid session gets onError. */
    public void getUserInfo(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (token == null || !token.isSessionValid()) {
                    listener.onError(new UiError(100030, "token invalid", "no valid QQ session"));
                    return;
                }
                String nickname = System.getProperty("voicegames.third.nickname",
                        System.getProperty("user.name", "qq"));
                boolean female = "f".equalsIgnoreCase(System.getProperty("voicegames.third.sex", "m"));
                JSONObject info = new JSONObject();
                try {
                    info.put("ret", 0);
                    info.put("msg", "");
                    info.put("nickname", nickname);
                    info.put("gender", female ? "女" : "男");
                } catch (JSONException e) {
                    // plain values only: never thrown
                }
                listener.onComplete(info);
            }
        });
    }
}
