/*
 * Callback interface that passes an int code and one object parameter.
 */
package com.prirabex.voicegames.event;

/**
 * 单参数回调接口
 */
public interface FastCallBack {

    void callback(int what, Object param);
}
