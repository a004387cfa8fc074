package com.prirabex.voicegames.model.json;

import java.io.Serializable;

/**
 * One post as sent by the server. time holds seconds (10 digits), so multiply by 1000 for Java
 * milliseconds.
 */
public class BasicsBBSInfo implements Serializable {
	private static final long serialVersionUID = -7188270558443739444L;
	
	public  int id;	//对应吐槽id
	public  String title;	//标题
	public  String content;	//内容
	public  String nick;	//用户昵称
	public  int sex;	    //用户性别
	public  String face;	//用户头像URL
	public  int type;	    //0：玩家，1：主播
	public  long userid;	//对应用户id
	public  long click;	    //点击数
	public  long like;	    //点赞数
	public  long sortkey;	//服务器排序Key
	public  long time;	    //更新时间,10位秒级时间戳
	public  int size;	    //回复主贴计数
	public  int sticky;
	public  int digest;
	/**
	 * Client-side state only; it starts false.
	 */
	public boolean isShowAnim = false;//是否显示点赞动画
	
}
