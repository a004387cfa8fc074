/*
 * Response whose data is a bare list of ResultCommunityList replies.
 */
package com.prirabex.voicegames.model.json;

import java.util.List;

/**
 * 返回主题回复List 返回Model
 * 
 */
public class ResultCommunityReplyList {
	public String ret;
	public String msg;
	public List<ResultCommunityList> data;
}
