/*
 * User lookup response with a slim five-field user record, plus a helper that builds that record
 * from a BasicsFriendInfo.
 */
package com.prirabex.voicegames.model.json;

import java.io.Serializable;
import java.util.List;

/**
 * 返回用户基本认识，精简字段Model
 * 
 */

public class JsonMessageUserRequestInfoBean {
	
	public String ret;
	public String msg;
	public ResultUserInfo data;
	
	public static  class ResultUserInfo {
		public  List<BasicsMessageUserInfo> users;
	}
	
	public static  class BasicsMessageUserInfo implements Serializable {
		public  long id;	//用户id
		public  String nick;	//用户昵称
		public  int sex;	    //1:男,2:女
		public  String face;	//用户头像
		public  int type;	    //客户端类型，1 2 3 4 5 6分别判断
	}
	
	/**
	 * Maps friendId to id and copies type, nick, sex and face; other friend fields are dropped,
	 * and a null input returns null instead of throwing.
	 */
	public static  BasicsMessageUserInfo FriendInfoConverToMessageUserInfo(BasicsFriendInfo friendInfo){
		if(friendInfo !=null){
			BasicsMessageUserInfo messageUserInfo = new BasicsMessageUserInfo();
			messageUserInfo.id = friendInfo.friendId;
			messageUserInfo.type = friendInfo.type;
			messageUserInfo.nick = friendInfo.nick;
			messageUserInfo.sex = friendInfo.sex;
			messageUserInfo.face = friendInfo.face;
			
			return messageUserInfo;
		}else{
			return null;
		}
		
	}
}
