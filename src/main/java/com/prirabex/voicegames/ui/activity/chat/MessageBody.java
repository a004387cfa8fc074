/*
 * Serializable record of one chat message row whose public fields are read and written directly.
 * Two constructors fill it either as a voice message or as a message whose type the caller passes
 * in.
 */
package com.prirabex.voicegames.ui.activity.chat;

import com.prirabex.voicegames.model.json.JsonMessageUserRequestInfoBean.BasicsMessageUserInfo;

import java.io.Serializable;

/** 
 * 消息列表信息
 */
public class MessageBody implements Serializable
{
	/**
	 * Fixed stream identifier; changing it makes objects serialized under the old value fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = -7188270558443739444L;
	/** 数据库索引 */
	public long _id;
	/** 消息唯一标识,每个消息都不同 */
	public long msg_id;
	/** 消息的发送时间 */
	public long msg_time;
	/** 消息的发送时间,sdk自己的 */
	public long msg_tick;
	/** 消息发送的方向 */
	public int msg_send_type = 0;
	/**
	 * 消息类型，语音消息为 1
	 */
	public int commType = 0;
	/**
	 * 消息的状态
	 */
	public int msg_state = 0;
	/** 消息的正文 */
	public String msg_body;
	/** 消息发送结果 */
	public int send_result = 1;
	/** 录音的大小 */
	public int size;
	/** 是否是最后一页 */
	public String islast = "1";
	/** 用户ID */
	public long userID;
	/** 是否在消息列表中显示,系统默认显示,不显示请设置false */
	public boolean inMainMessageList = true;
	/** 是否是好友消息 */
	public boolean isFriendMsg = true;
	/** 是否展示动画，触发动画动作 */
	public boolean isShowAnim = false;
	/** 基础消息用户信息 */
	public BasicsMessageUserInfo baseUserInfo;

	/**
	 * Leaves the field defaults: commType 0, msg_state 0, send_result 1, islast "1",
	 * inMainMessageList and isFriendMsg true, isShowAnim false.
	 */
	public MessageBody()
	{
	}

	/**
	 * 构造函数 音频消息
	 */
	public MessageBody(long msgid, long timestamp, long sdkTimestamp, int type, long duserid, String msgbody, int msglength, int msglevel, BasicsMessageUserInfo basicUserInfo, boolean isFriend)
	{
		msg_id = msgid;
		msg_time = timestamp;
		msg_tick = sdkTimestamp;
		msg_send_type = type;
		// The voice constructor fixes commType to 1 and is the only constructor that sets size;
		// msglevel is stored as msg_state.
		this.commType = 1;
		userID = duserid;
		this.msg_body = msgbody;
		this.size = msglength;
		this.msg_state = msglevel;
		this.baseUserInfo = basicUserInfo;
		this.isFriendMsg = isFriend;
	}

	/**
	 * 主构造函数,信息消息
	 * 自定义需要修改的是消息类型commType
	 * code：消息状态编码
	 */
	public MessageBody(long msgid, long timestamp, long sdkTimestamp, int type, long duserid, String msgbody, int code, BasicsMessageUserInfo basicUserInfo, int commType,
			boolean isFriend)
	{
		msg_id = msgid;
		msg_time = timestamp;
		msg_tick = sdkTimestamp;
		msg_send_type = type;
		// Unlike the voice constructor, this one leaves size at 0 and stores code as msg_state.
		this.commType = commType;
		userID = duserid;
		this.msg_body = msgbody;
		this.msg_state = code;
		this.baseUserInfo = basicUserInfo;
		this.isFriendMsg = isFriend;
	}

}
