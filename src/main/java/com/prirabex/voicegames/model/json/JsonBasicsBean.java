/*
 * Generic response whose data stays an untyped Object.
 */
package com.prirabex.voicegames.model.json;

/**
 * 返回基本Model
 * 
 */
public class JsonBasicsBean {
	public String ret;
	public String msg;
	public Object data;
}
