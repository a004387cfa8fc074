/*
 * Response whose data holds a single long like value beside ret and msg.
 */
package com.prirabex.voicegames.model.json;

/**
 * 吐槽主题点赞返回Model
 * 
 */
public class JsonBBsLikeBean {
	public String ret;
	public String msg;
	public LikeCount data;
	
	public class LikeCount {
		public long like;
	}
}
