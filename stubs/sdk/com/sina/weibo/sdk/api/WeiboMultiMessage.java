/*
 * Stand-in for the Sina Weibo SDK's WeiboMultiMessage (the SDK is not available here):
 * a share made of a text and a picture.
 */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {

    public TextObject textObject;
    public ImageObject imageObject;
}
