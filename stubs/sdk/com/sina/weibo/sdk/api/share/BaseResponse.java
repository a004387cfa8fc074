/*
 * Stand-in for the Sina Weibo SDK's BaseResponse (the SDK is not available here).
 */
package com.sina.weibo.sdk.api.share;

public class BaseResponse {

    /** 0 ok, 1 cancel, 2 fail. */
    public int errCode;
}
