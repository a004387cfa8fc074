package com.prirabex.voicegames.model.json;

import java.io.Serializable;

/**
 * One reply. An objid of 0 marks a reply to the main post. time is in seconds.
 */
public class BasicsBBSLookBean implements Serializable {
	private static final long serialVersionUID = -7188270558443739444L;

	public int id;	//对应吐槽id
	public int bbsid;	//回复bbs id
	public String content;	//内容
	public String nick;	//用户昵称
	public long time;	    //更新时间,10位秒级时间戳
	public long sortkey;	//服务器排序Key
	public String objnick;//被回复对象昵称，0:为主贴
	public int objid;	//被回复对象ID，0:为主贴
	public int size;	    //回复主贴计数
	public int uid;	//用户id
	public int sex;	    //用户性别
	public String face;	//用户头像URL
	public int read; // 是否已阅  1：未读 2：已阅
}
