/*
 * Response whose data is a bare list of ResultCommunityListChild replies.
 */
package com.prirabex.voicegames.model.json;

import java.util.List;

/**
 * 
 * 主题楼回复
 * 
 */
public class JsonCommunityReplyFloorBean {
	public String ret;
	public String msg;
	public List<ResultCommunityListChild> data;
}
