/*
 * Floor detail response: data pairs the floor's own reply record with a child list of nested
 * replies, both built on BasicsBBSLookBean.
 */
package com.prirabex.voicegames.model.json;

import java.util.List;

/**
 * 吐槽回复返回的Model
 * 
 */
public class JsonCommunityFloorListLookBean {
	public String ret;
	public String msg;
	public ResultCommunityFloorListLookData data;

	public static class ResultCommunityFloorListLookData {
		public FloorBBsBean reply;
		public List<ResultCommunityFloorListChild> child;
	}

	public class FloorBBsBean extends BasicsBBSLookBean {
		public boolean isStartAnim = false;// 不赋值，使用json反射的默认值
	}

	/**
	 * Adds cid to the shared reply fields.
	 */
	public class ResultCommunityFloorListChild extends BasicsBBSLookBean {
		public int cid;
		public boolean isStartAnim = false;// 不赋值，使用json反射的默认值
	}
}
