/*
 * Stand-in for the Tencent open SDK's (QQ) IUiListener (the SDK is not available here).
 */
package com.tencent.tauth;

public interface IUiListener {

    /** response is a JSONObject. */
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
