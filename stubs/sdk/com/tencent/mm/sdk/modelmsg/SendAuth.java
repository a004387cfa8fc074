/*
 * Stand-in for the WeChat SDK's SendAuth (the SDK is not available here): a sign-in request.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class SendAuth {

    private SendAuth() {
    }

    public static class Req extends BaseReq {

        public String scope;
        /** Handed back unchanged with the reply. */
        public String state;
    }
}
