package com.prirabex.voicegames.model.json;

import java.io.Serializable;

/**
 * 返回用户基本信息Model
 * 
 */
public class BasicsUserInfo implements Serializable {
	/**
	 * There is no serialVersionUID, so it is computed from the class. Adding or removing fields
	 * breaks reading of older serialized copies.
	 */
	public long id;	//用户id
	public String uuId;	//设备id
	public String nick;	//用户昵称
	public String pushSettings;	//推送设置
	public String userOpenId;	//用户openid
	public String userMobile;	//用户手机号
	public String face;	//用户头像
	public String sign;	//个性签名
	public String reg;	//注册时间，YYYY-MM-DD
	public String last;	//上次登录时间
	public int loginCount;	//用户登录次数
	public int sex;	//1:男,2:女
	public String area;	//地区
	public String birth;	//出生日期YYYY-MM-DD
	public int status;	//用户状态标识 0:可用 1:禁用
	public int type;	//用户类型：1：普通用户2：机器用户
	public String signTime;	//个性签名设置时间
	public long cdrTime;	//最后通话时间
	public int strange;	//是否允许陌生人聊天（1：允许0：不允许）
	public int method;	//加好友方式（1：允许自由加好友2：需要验证3：拒绝任何人添加)
	public  String restTime;
	public  int restStatus;
	
	/**
	 * Client-side state only; it starts false.
	 */
	public boolean discoverIsHangUp = false;//是否挂断
}
