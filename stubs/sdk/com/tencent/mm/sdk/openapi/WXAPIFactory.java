/*
 * Stand-in for the WeChat SDK's WXAPIFactory and the API it makes (the SDK and the WeChat client are
 * not available here). The client counts as installed. A sign-in (SendAuth.Req) succeeds for the user
 * named by the settings (Java system properties): voicegames.third.openid (default: an id derived
 * from the nickname), voicegames.third.nickname (default: the user.name property) and
 * voicegames.third.sex ("f" female, anything else male). As WeChat does, the reply goes to the app's
 * own <package>.wxapi.WXEntryActivity, here with the user's profile in plain extras:
 * wx_type 1 (sign-in), wx_errcode (0 ok), wx_openid, wx_nickname, wx_sex (WeChat's 1 male, 2 female).
 * A share (SendMessageToWX.Req) with a message succeeds; its reply reaches the same activity with
 * wx_type 2 and wx_errcode 0.
 */
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApi(context);
    }

    private static class WXApi implements IWXAPI {

        private final Context context;
        private String registeredAppId;

        WXApi(Context context) {
            this.context = context;
        }

        @Override
        public boolean isWXAppInstalled() {
            // This is always true here, while the SDK's isWXAppInstalled answers false when the
            // WeChat client is not on the device.
            return true;
        }

        @Override
        public boolean registerApp(String appId) {
            registeredAppId = appId;
            return !TextUtils.isEmpty(appId);
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (registeredAppId == null || req == null) {
                return false;
            }
            if (req instanceof SendAuth.Req) {
                return replySignIn((SendAuth.Req) req);
            }
            if (req instanceof SendMessageToWX.Req) {
                SendMessageToWX.Req share = (SendMessageToWX.Req) req;
                if (share.message == null) {
                    return false;
                }
                Intent reply = replyIntent(2);
                reply.putExtra("wx_errcode", 0);
                context.startActivity(reply);
                return true;
            }
            return false;
        }

        private boolean replySignIn(SendAuth.Req req) {
            String nickname = System.getProperty("voicegames.third.nickname",
                    System.getProperty("user.name", "wechat"));
            String openId = System.getProperty("voicegames.third.openid");
            if (TextUtils.isEmpty(openId)) {
                openId = "o" + UUID.nameUUIDFromBytes(("wechat:" + nickname).getBytes(StandardCharsets.UTF_8))
                        .toString().replace("-", "").substring(0, 27);
            }
            boolean female = "f".equalsIgnoreCase(System.getProperty("voicegames.third.sex", "m"));

            // The SDK's sign-in reply, read through IWXAPI.handleIntent as a SendAuth.Resp,
            // carries only an authorisation code and never the openid or profile; here those come
            // directly as plain extras.
            Intent reply = replyIntent(1);
            reply.putExtra("wx_errcode", 0);
            reply.putExtra("wx_openid", openId);
            reply.putExtra("wx_nickname", nickname);
            reply.putExtra("wx_sex", female ? 2 : 1);
            context.startActivity(reply);
            return true;
        }

        /** WeChat's answer to the app: its own <package>.wxapi.WXEntryActivity, with the kind of request answered */
        private Intent replyIntent(int type) {
            String packageName = context.getPackageName();
            Intent reply = new Intent();
            reply.setClassName(packageName, packageName + ".wxapi.WXEntryActivity");
            if (!(context instanceof Activity)) {
                reply.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            reply.putExtra("wx_type", type);
            return reply;
        }
    }
}
