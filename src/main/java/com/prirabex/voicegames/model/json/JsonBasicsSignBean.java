/*
 * Response whose data carries a single url string beside ret and msg.
 */
package com.prirabex.voicegames.model.json;

/**
 * 返回签名基本Model
 * 
 */
public class JsonBasicsSignBean {
	public String ret;
	public String msg;
	public Data data;
	
	public class Data{
		public String url;
	}
}
