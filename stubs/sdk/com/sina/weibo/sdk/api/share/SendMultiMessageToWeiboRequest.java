/*
 * Stand-in for the Sina Weibo SDK's SendMultiMessageToWeiboRequest (the SDK is not available here).
 */
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest extends BaseRequest {

    public WeiboMultiMessage multiMessage;
}
