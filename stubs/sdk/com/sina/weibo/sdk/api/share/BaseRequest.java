/*
 * Stand-in for the Sina Weibo SDK's BaseRequest (the SDK is not available here).
 */
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {

    /** Identifies the request. */
    public String transaction;
}
