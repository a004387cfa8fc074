/*
 * Response whose data is a bare list of JsonCommunityFloorListLookBean child replies.
 */
package com.prirabex.voicegames.model.json;

import java.util.List;

/**
 * 返回回复楼中楼列表Model
 * 
 */
public class JsonCommunityFloorListReplyBean {
	public String ret;
	public String msg;
	public List<JsonCommunityFloorListLookBean.ResultCommunityFloorListChild> data;
	
}
