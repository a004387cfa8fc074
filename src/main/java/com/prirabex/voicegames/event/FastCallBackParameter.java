/*
 * Callback interface that passes an int code and two object parameters.
 */
package com.prirabex.voicegames.event;

/**
 * 包含两个 参数的 接口方法
 */

public interface FastCallBackParameter {

    void  callback(int what, Object data1, Object data2);
}
