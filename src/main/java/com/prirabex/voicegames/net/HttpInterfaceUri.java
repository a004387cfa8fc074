/*
 * Maps the request type codes declared here to service method names of the form Module.Method.
 * getHttpInterfraceService is a single stateless switch lookup, and an unknown code yields an
 * empty string.
 */
package com.prirabex.voicegames.net;

/**
 * Codes come in numbered blocks: 1-18 account, 20-23 dictionary, 30-36 friends, 40-42 server list
 * and statistics, and 45 onward forum and other user calls; gaps such as 19 or 62 have no mapping.
 */
public class HttpInterfaceUri
{
	/** 注册第一步获取验证码 */
	public static final int	ACCOUNT_REG_GET_CODE		= 1;
	/** 注册第二步设置密码 */
	public static final int	ACCOUNT_REG_SET_PASS		= 2;
	/** 忘记密码获取验证码 */
	public static final int	ACCOUNT_GETPASS_CODE		= 3;
	/** 忘记密码重设密码 */
	public static final int	ACCOUNT_RESET_PASS			= 4;
	/** 修改密码 */
	public static final int	ACCOUNT_UPDATE_PASS			= 5;
	/** 手机登陆 */
	public static final int	ACCOUNT_LOGIN				= 6;
	/** 修改用户信息 */
	public static final int	ACCOUNT_UPDATE_INFO			= 7;
	/** 修改个性签名 */
	public static final int	ACCOUNT_SET_SIGN			= 8;
	/** 获取用户信息 */
	public static final int	ACCOUNT_GET_USERINFO		= 9;
	/** 反馈意见 */
	public static final int	ACCOUNT_FEED_BACK			= 10;
	/** 修改绑定手机 */
	public static final int	ACCOUNT_UPDATE_MOBILE		= 11;
	/** 绑定第三方账号到手机 */
	public static final int	ACCOUNT_UPDATE_BIND			= 12;
	/** 第三方账号登陆 */
	public static final int	ACCOUNT_LOGIN_THIRD			= 13;
	/** 第三方账号注册 */
	public static final int	ACCOUNT_GEGISTER_THIRD		= 14;
	/** 免打扰设置 */
	public static final int	ACCOUNT_FREE_TIME			= 15;
	/** 推送消息读取状态 设置读取 */
	public static final int	ACCOUNT_GET_MSG				= 16;
	/** 手机设置 */
	public static final int	ACCOUNT_PASSPORT_MOBILE_SET	= 17;
	/** 手机设置完成 */
	public static final int	ACCOUNT_PASSPORT_MOBILE_FINISH			= 18;
	
	/** 获取等级标示 */
	public static final int	DICTIONAR_GET_INTIMACY		= 20;
	/** 获取系统头像 */
	public static final int	DICTIONAR_GET_SYSTEMHEAD	= 21;
	/** 获取背景音乐 */
	public static final int	DICTIONAR_GET_BG_MUSIC		= 22;
	/** Apk升级 */
	public static final int	DICTIONAR_GET_APK_UPGRADE	= 23;
	
	/** 获取好友信息 */
	public static final int	FRIEND_INFO					= 30;
	/** 解除好友关系 */
	public static final int	FRIEND_DELETE				= 31;
	/** 增加好友 */
	public static final int	FRIEND_ADD					= 32;
	/** 设置好友标注 */
	public static final int	FRIEND_Memo					= 33;
	/** 设置好友描述 */
	public static final int	FRIEND_MemoDesc				= 34;
	/** 房间举报 */
	public static final int	FRIEND_REPORT				= 35;
	/** 记录好友最后通话时间 */
	public static final int	FRIEND_TALK_UPDATE_TIME		= 36;
	
	/** 0. 获取服务器地址配置 */
	public static final int	SERVER_LIST					= 40;
	/** 获取附近房间数 **/
	public static final int	STATISTICAL_DISCOVER_01		= 41;
	/** 获取最新房间 **/
	public static final int	STATISTICAL_DISCOVER_02		= 42;
	
	/** 获取帖子列表 */
	public static final int	COMMUNITY_BBS_GETLIST		= 45;
	/** 论坛回复 */
	public static final int	COMMUNITY_BBS_REPLY			= 46;
	/** 获取回复列表 */
	public static final int	COMMUNITY_BBS_GET_REPLYLIST	= 47;
	/** 获取楼回复列表 */
	public static final int	COMMUNITY_BBS_GET_FLOOR_REPLY	= 48;
	/** 发布帖子 */
	public static final int	COMMUNITY_BBS_SEND_CARD		= 49;
	/** 获取我的回复 */
	public static final int	COMMUNITY_BBS_GET_OwnReplys	= 50;
	/** 删除我的回复 */
	public static final int	COMMUNITY_BBS_REPLY_DELETE	= 51;
	/** 我的楼层回复 */
	public static final int	COMMUNITY_BBS_REPLY_FLOOR	= 52;
	/** 获取没阅读的消息 */
	public static final int	COMMUNITY_BBS_NOREAD_COUNT	= 53;
	/** 论坛添加收藏 **/
	public static final int	COMMUNITY_BBS_Favorite_Add	= 54;
	/** 获取播种列表 */
	public static final int	COMMUNITY_PLANT_LIST		= 55;
	/** 根据版块ID获取 帖子列表 */
	public static final int	COMMUNITY_BBS_GETLIST_By_TYPE		= 56;
	/** 论坛删除收藏 **/
	public static final int	COMMUNITY_BBS_Favorite_DELETE	= 57;
	/** 用户推送设置 */
	public static final int	USER_PUSH_SETTING				= 58;
	/** 时间响应的地址 */
	public static final int	SEND_MESSAGE_RESPONSE_URL				= 59;
	/** 获取用户信息 */
	public static final int	SEND_MESSAGE_GET_USERINFO				= 60;
	/** 获取 PP钻加密串 */
	public static final int	PP_Encryption_URL				= 61;
	/** 论坛点赞 */
	public static final int	COMMUNITY_BBS_LIKE_Add				= 63;
	
	/**
	 * Because the default is the empty string, a caller can detect an unmapped code by checking
	 * for an empty result.
	 */
	public static String getHttpInterfraceService(int type)
	{
		String interfraceUrl = "";
		switch (type)
		{
			// Account codes 1 to 6 all map to the Passport module.
			case ACCOUNT_REG_GET_CODE:
			{
				interfraceUrl = "Passport.RegCode";
				break;
			}
			case ACCOUNT_REG_SET_PASS:
			{
				interfraceUrl = "Passport.RegisterByMobile";
				break;
			}
			case ACCOUNT_GETPASS_CODE:
			{
				interfraceUrl = "Passport.FindPassword";
				break;
			}
			case ACCOUNT_RESET_PASS:
			{
				interfraceUrl = "Passport.SetPassByFind";
				break;
			}
			case ACCOUNT_UPDATE_PASS:
			{
				interfraceUrl = "Passport.SetPassBySelf";
				break;
			}
			case ACCOUNT_LOGIN:
			{
				interfraceUrl = "Passport.LoginMobile";
				break;
			}
			// Profile edits, profile reads and feedback (7 to 10) map to the User module instead
			// of Passport.
			case ACCOUNT_UPDATE_INFO:
			{
				interfraceUrl = "User.ModifyInfo";
				break;
			}
			case ACCOUNT_SET_SIGN:
			{
				interfraceUrl = "User.ModifySign";
				break;
			}
			case ACCOUNT_GET_USERINFO:
			{
				interfraceUrl = "User.GetInfo";
				break;
			}
			case ACCOUNT_FEED_BACK:
			{
				interfraceUrl = "User.FeedBack";
				break;
			}
			// These two method names start in lowercase, unlike the other Passport names; the
			// strings are returned exactly as written.
			case ACCOUNT_UPDATE_MOBILE:
			{
				interfraceUrl = "Passport.updateMobile";
				break;
			}
			
			case ACCOUNT_UPDATE_BIND:
			{
				interfraceUrl = "Passport.bindMobile";
				break;
			}
			
			// Third-party login and registration use the Passport module, like mobile login.
			case ACCOUNT_LOGIN_THIRD:
			{
				interfraceUrl = "Passport.LoginThird";
				break;
			}
			
			case ACCOUNT_GEGISTER_THIRD:
			{
				interfraceUrl = "Passport.RegisterByThird";
				break;
			}
			
			// Codes 15 and 16 go back to the User module.
			case ACCOUNT_FREE_TIME:
			{
				interfraceUrl = "User.RestSet";
				break;
			}
			case ACCOUNT_GET_MSG:
			{
				interfraceUrl = "User.MsgGet";
				break;
			}
			case ACCOUNT_PASSPORT_MOBILE_SET:
			{
				interfraceUrl = "Passport.MobileSet";
				break;
			}
			case ACCOUNT_PASSPORT_MOBILE_FINISH:
			{
				interfraceUrl = "Passport.MobileFinish";
				break;
			}
			
			// Dictionary codes 20 to 22 map to the Dic module.
			case DICTIONAR_GET_INTIMACY:
			{
				interfraceUrl = "Dic.GetLevels";
				break;
			}
			case DICTIONAR_GET_SYSTEMHEAD:
			{
				interfraceUrl = "Dic.GetFaces";
				break;
			}
			case DICTIONAR_GET_BG_MUSIC:
			{
				interfraceUrl = "Dic.GetMusics";
				break;
			}
			// Although numbered with the dictionary codes, the upgrade check maps to
			// Passport.Version.
			case DICTIONAR_GET_APK_UPGRADE:
			{
				interfraceUrl = "Passport.Version";
				break;
			}
			
			// The friend list code maps to the User module, not Friend.
			case FRIEND_INFO:
			{
				interfraceUrl = "User.GetFriends";
				break;
			}
			
			// Codes 31 to 34 and 36 use the Friend module.
			case FRIEND_DELETE:
			{
				interfraceUrl = "Friend.FriendDel";
				break;
			}
			
			case FRIEND_ADD:
			{
				interfraceUrl = "Friend.FriendAdd";
				break;
			}
			
			case FRIEND_Memo:
			{
				interfraceUrl = "Friend.FriendMemo";
				break;
			}
			case FRIEND_MemoDesc:
			{
				interfraceUrl = "Friend.FriendMemoDesc";
				break;
			}
			// Reporting, though numbered among the friend codes, maps to a separate Report module.
			case FRIEND_REPORT:
			{
				interfraceUrl = "Report.Add";
				break;
			}
			
			case FRIEND_TALK_UPDATE_TIME:
			{
				interfraceUrl = "Friend.FriendUpdateTime";
				break;
			}
			
			// Code 40 maps to Dic.GetServers, while 41 and 42 use the Stat module.
			case SERVER_LIST:
			{
				interfraceUrl = "Dic.GetServers";
				break;
			}
			case STATISTICAL_DISCOVER_01:
			{
				interfraceUrl = "Stat.Find1";
				break;
			}
			case STATISTICAL_DISCOVER_02:
			{
				interfraceUrl = "Stat.Find2";
				break;
			}
			// Forum codes from 45 on mostly map to the Bbs module with a capital B.
			case COMMUNITY_BBS_GETLIST:
			{
				interfraceUrl = "Bbs.GetList";
				break;
			}
			
			case COMMUNITY_BBS_REPLY:
			{
				interfraceUrl = "Bbs.Reply";
				break;
			}
			
			// The method names differ from the constant names: the reply list is fetched with
			// getThreadData and the floor replies with GetReplyData.
			case COMMUNITY_BBS_GET_REPLYLIST:
			{
				interfraceUrl = "Bbs.getThreadData";
				break;
			}
			
			case COMMUNITY_BBS_GET_FLOOR_REPLY:
			{
				interfraceUrl = "Bbs.GetReplyData";
				break;
			}
			
			case COMMUNITY_BBS_SEND_CARD:
			{
				interfraceUrl = "Bbs.Post";
				break;
			}
			case COMMUNITY_BBS_GET_OwnReplys:
			{
				interfraceUrl = "Bbs.GetOwnReplys";
				break;
			}
			case COMMUNITY_BBS_REPLY_DELETE:
			{
				interfraceUrl = "Bbs.ReplyDel";
				break;
			}
			case COMMUNITY_BBS_REPLY_FLOOR:
			{
				interfraceUrl = "Bbs.ReplyFloor";
				break;
			}
			case COMMUNITY_BBS_NOREAD_COUNT:
			{
				interfraceUrl = "Bbs.GetReplyCount";
				break;
			}
			// Favorite add and delete (54 and 57) map to their own Favorite module even though
			// their constants carry forum names.
			case COMMUNITY_BBS_Favorite_Add:
			{
				interfraceUrl = "Favorite.Add";
				break;
			}
			// Codes 55 and 56 use a lowercase bbs prefix, returned as written.
			case COMMUNITY_PLANT_LIST:
			{
				interfraceUrl = "bbs.getForumList";
				break;
			}
			case COMMUNITY_BBS_GETLIST_By_TYPE:
			{
				interfraceUrl = "bbs.getThreadList";
				break;
			}
			case COMMUNITY_BBS_Favorite_DELETE:
			{
				interfraceUrl = "Favorite.Del";
				break;
			}
			// Codes 58 to 61 map to the User and Encryption modules despite following the forum
			// codes.
			case USER_PUSH_SETTING:
			{
				interfraceUrl = "User.pushSettings";
				break;
			}
			// SEND_MESSAGE_RESPONSE_URL maps to User.Upload rather than to a message module.
			case SEND_MESSAGE_RESPONSE_URL:
			{
				interfraceUrl = "User.Upload";
				break;
			}
			
			case SEND_MESSAGE_GET_USERINFO:
			{
				interfraceUrl = "User.GetInfoExtend";
				break;
			}
			case PP_Encryption_URL:
			{
				interfraceUrl = "Encryption.encrypt";
				break;
			}
			// Code 63 maps to Bbs.Like; 62 has no case.
			case COMMUNITY_BBS_LIKE_Add:
			{
				interfraceUrl = "Bbs.Like";
				break;
			}
			
			// Unlisted codes land here and get the same empty string the variable started with.
			default:
			{
				interfraceUrl = "";
				break;
			}
		}
		
		return interfraceUrl;
	}
	
}
