/*
 * Stand-in for the WeChat SDK's BaseReq (the SDK is not available here): what IWXAPI.sendReq takes.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    /** Identifies the request. */
    public String transaction;
}
