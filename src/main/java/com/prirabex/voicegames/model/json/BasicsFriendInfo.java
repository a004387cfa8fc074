package com.prirabex.voicegames.model.json;

/**
 * online starts at 0 (offline) and signIsRead starts at 1 (read) until they are set.
 */
public class BasicsFriendInfo {

	public long friendId;
	public String nick;
	public String face;
	public String area;
	public String reg;
	public String last;
	public int online = 0 ;//是否在线  0:离线 1:在线
	public String sign;
	public String birth;
	public int sex;
	public String friendMemo;//备注姓名
	public String friendMemoDesc;//备注描述
	public long friendTime;//添加时间/通话时间
	public String friendAddTime;//添加时间YYYY-MM-DD
	public String signTime;//个性签名时间YYYY-MM-DD HH:MM:SS
	public String friendCallTime;//通话时间YYYY-MM-DD HH:MM:SS
	public String friendFeeling;
	public int signIsUpgrade = 0;//个性签名是否发生改变
	public int signIsRead = 1;//是否是阅读状态,0：未读  1：已读  默认已读
	
	public long cdrTime;//	最后通话时间
	public long change;//	好友关系变更时间
	public int loginCount;//	好友登录次数
	public int friendLevel;//	好友量
	public int friendCount;
	public int type;//	客户端类型，1 2 3 4 5 6分别判断
//	1-PC用户
//	2-android用户
//	3-iphone用户
//	4-ipad用户
//	5-android pad用户
//	6-windows phone用户
//	7-WEB用户
	
	public static JsonMessageUserRequestInfoBean.BasicsMessageUserInfo FriendInfoConverBasicUserInfo(BasicsFriendInfo friendInfo){
		if(friendInfo !=null){
			JsonMessageUserRequestInfoBean.BasicsMessageUserInfo basicsUserInfo = new JsonMessageUserRequestInfoBean.BasicsMessageUserInfo();
			basicsUserInfo.id = friendInfo.friendId;
			basicsUserInfo.type = friendInfo.type;
			basicsUserInfo.nick = friendInfo.nick;
			basicsUserInfo.sex = friendInfo.sex;
			basicsUserInfo.face = friendInfo.face;
			
			return basicsUserInfo;
		}else{
			return null;
		}
	}
	
}
