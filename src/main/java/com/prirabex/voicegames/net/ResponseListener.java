/*
 * Callback pair for asynchronous requests: a parsed result object on success, or an error code and
 * description on failure.
 */
package com.prirabex.voicegames.net;

/**
 * 异步请求结果的回调接口
 */
public interface ResponseListener
{
	public void requestSuccess(Object object);
	
	public void requestFailure(int code, String desc);
}
