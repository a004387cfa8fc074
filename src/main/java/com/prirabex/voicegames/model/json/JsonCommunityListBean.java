/*
 * Post list response: data carries a banner menu plus a list of BasicsBBSInfo posts; MenuInfo and
 * Menu are Serializable, so they can be passed on alone.
 */
package com.prirabex.voicegames.model.json;

import java.io.Serializable;
import java.util.List;

/**
 * 吐槽列表返回的Model
 * 
 */
public class JsonCommunityListBean implements Serializable {
	public String ret;
	public String msg;
	public ResultCommunityListData data;

	public class ResultCommunityListData {
		public MenuInfo menu;
		public List<BasicsBBSInfo> list;
	}

	public static class MenuInfo implements Serializable {

		/**
		 * Sets only the banner mode and list; replynum stays 0.
		 */
		public MenuInfo(int advVisiable, List<Menu> advList2) {
			this.advVisiable = advVisiable;
			this.advList = advList2;
		}

		public int replynum;
		public int advVisiable;// 0:不显示广告条 1:直播 2:开黑 3:吐槽
		public List<Menu> advList;// 广告数据,吐槽无该参数
	}

	public static class Menu implements Serializable {
		public int advType;// 广告条类型：1.web URL； 2.K歌; 3.烤鱼;
		public String advUrl;// 广告url
		public String advTitle;// 子标题
		public String advImage;// 背景图
	}
}
