/*
 * Response whose data carries one integer count beside ret and msg.
 */
package com.prirabex.voicegames.model.json;

/**
 * 吐槽计数返回Model
 * 
 */
public class JsonBBSCountBean {
	public String ret;
	public String msg;
	public BbsCount data;
	
	public static class BbsCount {
		public int count;
	}
}
