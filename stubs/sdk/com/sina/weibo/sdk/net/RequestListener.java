/*
 * Stand-in for the Sina Weibo SDK's RequestListener (the SDK is not available here).
 */
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

public interface RequestListener {

    /** response is the JSON text of the answer. */
    void onComplete(String response);

    void onWeiboException(WeiboException e);
}
