/*
 * Stand-in for the Sina Weibo SDK's TextObject (the SDK is not available here): the text of a share.
 */
package com.sina.weibo.sdk.api;

public class TextObject {

    public String text;
}
