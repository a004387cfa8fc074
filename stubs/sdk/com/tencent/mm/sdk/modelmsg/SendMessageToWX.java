/*
 * Stand-in for the WeChat SDK's SendMessageToWX (the SDK is not available here): a share request.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class SendMessageToWX {

    private SendMessageToWX() {
    }

    public static class Req extends BaseReq {

        public WXMediaMessage message;
        /** Where to share: chat session or timeline. */
        public int scene;
    }
}
