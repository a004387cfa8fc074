/*
 * Post detail response: data holds the main post, integer islike and isfavorite values, and the
 * list of replies.
 */
package com.prirabex.voicegames.model.json;

import java.util.List;

/**
 * 吐槽详细返回的Model
 * 
 */
public class JsonCommunityListLookBean {
	public String ret;
	public String msg;
	public ResultCommunityLookData data;

	public static class ResultCommunityLookData {
		public BasicsBBSInfo bbs;//主bbs数据
		public int islike;
		public int isfavorite;
		public List<ResultCommunityList> reply;
	}
}
