/*
 * Notification response listing replies to the user's posts; each entry locates a reply by post
 * id, floor id and reply id.
 */
package com.prirabex.voicegames.model.json;

import java.util.List;

/**
 * 通知返回Model
 * 
 */
public class JsonCommunityOwnReplyBean {
	public String ret;
	public String msg;
	public List<OwnReplyInfo> data;
	
	public static  class OwnReplyInfo{
		public int id;	//对应发贴id
		public int floorid;	//对应发贴楼id
		public String title;	//发贴标题
		public String nick;	//被回复人昵称
		public int size;	    //发贴楼内回复计数
		public int replyid;	//对应楼内回复id
		public String face;	//用户头像URL
		public String content;	//回复内容
		public int uid;        //被回复人uid
		public int sex;	    //被回复人性别
		public int read;
		public int lastno;
		public long time;	    //回复创建时间,10位秒级时间戳	
		/**
		 * Client-side animation flag, false on each new entry.
		 */
		public boolean isStartAnim = false;
	}
}
