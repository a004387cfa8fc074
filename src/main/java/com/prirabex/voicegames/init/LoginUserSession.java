/*
 * Holds the logged-in user's account and profile in static fields, mirrored in a local user table,
 * and runs phone and third-party logins. getInstance reloads those fields from the table when no
 * record is cached, the ID is 0 or the cached record has login type -1, then returns one shared
 * instance. The login methods call the account API on the app's global thread pool and parse the
 * reply into JsonUserLoginBean. A parsed user is copied into the fields, inserted into the table
 * and stored in AppSharedData, and LOGIN_SUCCESS or LOGIN_FAILURE is posted to the caller's
 * Handler. Setters write one column keyed by the current UserID and update the matching field.
 */
package com.prirabex.voicegames.init;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.prirabex.voicegames.AppContext;
import com.prirabex.voicegames.common.AppUtils;
import com.prirabex.voicegames.common.DateFormatUtils;
import com.prirabex.voicegames.common.StringUtils;
import com.prirabex.voicegames.db.DB_MyUsers;
import com.prirabex.voicegames.db.DB_MyUsers.DB_UsersInfo;
import com.prirabex.voicegames.file.FileManager;
import com.prirabex.voicegames.file.FileManager.FileType;
import com.prirabex.voicegames.model.json.BasicsUserInfo;
import com.prirabex.voicegames.model.json.JsonUserLoginBean;
import com.prirabex.voicegames.net.FileDownloader;
import com.prirabex.voicegames.net.ResponseListener;
import com.prirabex.voicegames.net.ResponseParse;
import com.prirabex.voicegames.net.utils.SignDownloadUtils;
import com.prirabex.voicegames.service.SendBroadCastToServiceUtils;
import com.prirabex.voicegames.webapi.AccountApi;

import java.util.HashSet;
import java.util.Set;

/**
 * All state is static, so every caller sees the same user whatever instance it holds.
 */
public class LoginUserSession
{
	/** 登录成功 */
	public static final int LOGIN_SUCCESS = 1;
	/** 登录失败 */
	public static final int LOGIN_FAILURE = 2;
	
	private static final String TAG = "LoginUserSession";
	
	private static String UserName;//用户名
	private static String UersPassword;//用户密码
	private static long UserID = 0;//用户ID
	private static String OpenID;//第三方账号OpenID
	/**
	 * SetLoginInfo turns every non-zero stored login type into 1, so the platform code is never
	 * kept here; -1 means no user is loaded.
	 */
	private static int LoginType = -1;//登录类型(0手机 1第三方)
	private static int LoginState = 0;//用户状态
	private static String userNickname;//用户昵称
	private static int userSex = 0;//性别
	private static int userAge;//年龄
	private static String facePath;
	private static String signPath = null;
	private static String userBirthday;//生日
	private static String userConstellation;//星座
	
	/**
	 * Set only by getInstance and cacheRecoveryRestData; CheckUserLogined judges login from this
	 * record, not from the fields.
	 */
	private static DB_UsersInfo usersInfo = null;
	/**
	 * True for phone logins, and for third-party logins only when a user name is stored.
	 */
	private static boolean isAlreadBindPhone = false;
	
	public static LoginUserSession getInstance()
	{
		// After ResetLoginInfo sets UserID to 0, the next call queries the table again, so any
		// record it still returns fills the fields again.
		if (usersInfo == null || UserID == 0 || (usersInfo != null && usersInfo.loginType == -1)) {
			usersInfo = DB_MyUsers.queryUserInfo();
			if (usersInfo != null) {
				SetLoginInfo(usersInfo);
			}
		}
		return LoginUsertInfoHolder.INSTANCE;
	}
	
	/**检查当前用户是否已登录,未登录返回null*/
	public DB_UsersInfo CheckUserLogined()
	{
		DB_UsersInfo userInfo = null;
		if (usersInfo != null) {
			// Type 0 needs a name, a password, a non-zero ID and state 1; any other type needs
			// state 1 and a non-empty openId.
			if (usersInfo.loginType == 0) {//用户名方式注册登录的
				if (!StringUtils.stringEmpty(usersInfo.userName)
					&& !StringUtils.stringEmpty(usersInfo.userPass)
					&& usersInfo.userID != 0 && usersInfo.state == 1)
				{
					userInfo = usersInfo;
				}
			} else {//第三方登录
				if (usersInfo.state == 1 && !StringUtils.stringEmpty(usersInfo.openId)) {
					userInfo = usersInfo;
				}
			}
		}
		return userInfo;
	}
	
	/**日志辅助, 显示登录类型*/
	private static String log_show_loginState(int state)
	{
		String loginString = null;
		// Codes outside 0 to 3 give null, which the log line prints as "null".
		if (state == 0) {
			loginString = "手机方式登录";
		} else if (state == 1) {
			loginString = "微信";
		} else if (state == 2) {
			loginString = "QQ";
		} else if (state == 3) {
			loginString = "新浪微博";
		}
		return loginString;
	}
	
	public Boolean checkUserIsAdmin() {
		// Compares with the value that loginSuccessData saved from the server's method field for
		// this ID.
		return (AppSharedData.getAdminUserType(UserID) == 101) ? true : false;
	}
	
	/**从数据库恢复当前用户数据*/
	public void cacheRecoveryRestData()
	{
		usersInfo = DB_MyUsers.queryUserInfo();
		if (usersInfo != null) {
			SetLoginInfo(usersInfo);
		}
	}
	
	private static void SetLoginInfo(DB_UsersInfo uInfo)
	{
		if (uInfo != null) {
			UserID = uInfo.userID;
			OpenID = uInfo.openId;
			UserName = uInfo.userName;
			UersPassword = uInfo.userPass;
			// A stored type of 2 (QQ in the log helper), for example, becomes LoginType 1.
			if (uInfo.loginType == 0) {
				LoginType = 0;
				isAlreadBindPhone = true;
			} else {
				LoginType = 1;
				if (!StringUtils.stringEmpty(uInfo.userName)) {
					isAlreadBindPhone = true;
				} else {
					isAlreadBindPhone = false;
				}
			}
			LoginState = uInfo.state;
			userNickname = uInfo.nickName;
			userSex = uInfo.userSex;
			facePath = uInfo.facePath;
			signPath = uInfo.signPath;
			// An empty birthday keeps the previous birthday, constellation and age; a month or day
			// that is not numeric makes parseInt throw NumberFormatException.
			if (!StringUtils.stringEmpty(uInfo.birthday)) {
				userBirthday = uInfo.birthday;
				String month = DateFormatUtils.FormatDataStr_Month(userBirthday);
				String day = DateFormatUtils.FormatDataStr_Day(userBirthday);
				userConstellation = DateFormatUtils.FormatDataStr_03(Integer.parseInt(month), Integer.parseInt(day));
				userAge = DateFormatUtils.getAge(userBirthday);
			}
		}
	}
	
	/**
	 * 1.设置用户名
	 * @param userName
	 */
	public void setLoginUserName(String userName)
	{
		if (!StringUtils.stringEmpty(userName)) {
			// Setting a name marks the phone as bound.
			DB_MyUsers.updateUserFieldTypeObject("un", userName, UserID);
			UserName = userName;
			isAlreadBindPhone = true;
		}
	}
	/**
	 * 2.设置用户密码
	 * @param userPass
	 */
	public void setLoginUserPass(String userPass)
	{
		if (!StringUtils.stringEmpty(userPass)) {
			UersPassword = userPass;
			DB_MyUsers.updateUserPassword(userPass, UserID);
		}
	}
	
	
	/**
	 * 3.设置用户登录状态
	 * @param state
	 */
	public static void setLoginState(int state)
	{
		// The table column gets 0 whatever state is passed; only LoginState takes the argument.
		DB_MyUsers.updateUserFieldTypeObject("exit", 0, UserID);
		LoginState = state;
	}
	
	/**设置用户昵称*/
	public void setUserNickName(String nickName)
	{
		DB_MyUsers.updateUserFieldTypeObject("nn", nickName, UserID);
		userNickname = nickName;
	}
	/**保存用户性别*/
	public void setUserSex(int sex) {
		DB_MyUsers.updateUserFieldTypeObject("sex", sex, UserID);
		userSex = sex;
	}
	/**保存用户图像*/
	public void setUserHead(String imageName) {
		DB_MyUsers.updateUserFieldTypeObject("fp", imageName, UserID);
		facePath = imageName;
	}
	/**保存用户录音数据*/
	public void setUserSign(String netUrlPath, String fileName) {
		// Renaming the recording to the name taken from the URL lets getMyNetRecorderName find it,
		// so loginSuccessData skips the download.
		if (!StringUtils.stringEmpty(netUrlPath)) {//重命名本地路径为网络格式
			FileManager.renameFile(FileType.Audio, fileName, FileDownloader.getNetUrlNameBy(netUrlPath));
			DB_MyUsers.updateUserFieldTypeObject("sp", netUrlPath, UserID);
			signPath = netUrlPath;
		}
	}
	
	/**设置用户生日*/
	public void setUserBirthday(String birthday) {
		if (!StringUtils.stringEmpty(birthday)) {
			DB_MyUsers.updateUserFieldTypeObject("bd", birthday, UserID);
			userBirthday = birthday;
			String month = DateFormatUtils.FormatDataStr_Month(userBirthday);
			String day = DateFormatUtils.FormatDataStr_Day(userBirthday);
			userConstellation = DateFormatUtils.FormatDataStr_03(Integer.parseInt(month), Integer.parseInt(day));
			userAge = DateFormatUtils.getAge(userBirthday);
		}
	}
	
	/**获取手机绑定状态*/
	public boolean getBindPhoneState() {
		// Phone logins always count as bound.
		return (LoginType == 1) ? isAlreadBindPhone : true;//第三方录登的需要判断是否已经绑定过
	}
	
	/**
	 * 获取当前用户ID
	 */
	public long getUsserId()
	{
		// When UserID is 0 or less, falls back to the ID saved in AppSharedData at login.
		return (UserID > 0) ? UserID : AppSharedData.getRegisterSaveUserid();
	}
	
	/**
	 * 获取当前第三方账号OpenID
	 * @return
	 */
	public String getOpenID() {
		// Empty strings are returned as null.
		return (!StringUtils.stringEmpty(OpenID)) ? OpenID : null;
	}
	
	/**
	 * 获取用户名
	 * @return
	 */
	public String getUserName() {
		return (!StringUtils.stringEmpty(UserName)) ? UserName : null;
	}
	
	/**
	 * 获取用户昵称
	 * @return
	 */
	public String getUserNickName() {
		return (!StringUtils.stringEmpty(userNickname)) ? userNickname : null;
	}
	
	/**获取用户密码*/
	public String getUserPassword() {
		return (!StringUtils.stringEmpty(UersPassword)) ? UersPassword : null;
	}
	
	/**获取用户登录类型*/
	public int getLoginType() {
		return LoginType;
	}
	
	public String getUserSex() {
		// Only 1 means female; every other value, including the default 0, gives male.
		String str = "男";
		if (userSex == 1) {
			str = "女";
		}
		return str;
	}
	
	public int getCurrentSex() {
		return userSex;
	}
	
	public String getCurrentUserBirthday() {
		return (!StringUtils.stringEmpty(userBirthday)) ? userBirthday : null;
	}
	
	public String getCurrentUserFacePath() {
		return (!StringUtils.stringEmpty(facePath)) ? facePath : null;
	}
	
	public String getCurrentUserSignPath() {
		return (!StringUtils.stringEmpty(signPath)) ? signPath : null;
	}
	
	public int getSpecificSex() {
		// Returns the opposite code: 1 gives 0, any other value gives 1.
		return (userSex == 1) ? 0 : 1;
	}
	
	public static String getUserSex(int userSex) {
		String str = "男";
		if (userSex == 1) {
			str = "女";
		}
		return str;
	}
	
	/**
	 * Clears memory only; the table, LoginState, facePath, signPath, usersInfo and
	 * isAlreadBindPhone stay as they are.
	 */
	public static void ResetLoginInfo()
	{
		UserName = null;
		UersPassword = null;
		UserID = 0;
		OpenID = null;
		LoginType = -1;
		userNickname = null;
		userSex = 0;
		userConstellation = null;
		userAge = 0;
		userBirthday = null;
		FriendList.getInstance().clearFriendList();
	}
	
	/**
	 * The holder class is initialised on the first getInstance call, and JVM class initialisation
	 * creates INSTANCE exactly once.
	 */
	private static class LoginUsertInfoHolder {
		private static final LoginUserSession INSTANCE = new LoginUserSession();
	}
	
	/**使用手机方式登录*/
	public static void startLogin(final String userMobile, final String userPassword,
			final Handler mHandler)
	{
		// The network call runs off the caller's thread; results reach the caller only through
		// Handler messages.
		AppContext.getInstance().getGlobalThreadPools().execute(new Runnable()
		{
			@Override
			public void run()
			{
				String resultStr = "";
				AccountApi accountApi = AccountApi.getInstance();
				
				resultStr = accountApi.userLogin(userMobile, userPassword);
				
				// A null parsed object is reported as LOGIN_FAILURE without an error ID.
				ResponseParse.getInstance().parseJsonData(resultStr, JsonUserLoginBean.class, new ResponseListener()
				{
					@Override
					public void requestSuccess(Object object)
					{
						if (object != null) {
							phoneLoginSuccess(object, mHandler, userPassword, userMobile);
						} else {
							mHandler.sendEmptyMessage(LOGIN_FAILURE);
						}
					}
					
					@Override
					public void requestFailure(int errorID, String requestContent)
					{
						// The failure message carries the error ID in arg1 and the raw reply in
						// obj.
						Message msg = new Message();
						msg.what = LOGIN_FAILURE;
						msg.arg1 = errorID;
						msg.obj = requestContent;
						mHandler.sendMessage(msg);
					}
				});
			}
		});
	}
	
	/**使用第三方方式登录*/
	public static void startThirdLogin(final String openID, final int loginType, final Handler mHandler)
	{
		AppContext.getInstance().getGlobalThreadPools().execute(new Runnable()
		{
			@Override
			public void run()
			{
				String resultStr;
				AccountApi accountApi = AccountApi.getInstance();
				
				// loginType is the platform code (1 WeChat, 2 QQ, 3 Weibo in the log helper) and
				// is stored as given.
				resultStr = accountApi.loginThird(openID, loginType);
				ResponseParse.getInstance().parseJsonData(resultStr, JsonUserLoginBean.class, new ResponseListener()
				{
					@Override
					public void requestSuccess(Object object)
					{
						if (object != null) {
							thirdLoginSuccess(object, mHandler, openID, loginType);
						} else {
							mHandler.sendEmptyMessage(LOGIN_FAILURE);
						}
					}
					
					@Override
					public void requestFailure(int errorID, String requestContent)
					{
						Message msg = new Message();
						msg.what = LOGIN_FAILURE;
						msg.arg1 = errorID;
						msg.obj = requestContent;
						mHandler.sendMessage(msg);
					}
				});
			}
		});
	}
	
	/**使用手机方式登录成功*/
	static void phoneLoginSuccess(Object object, Handler mHandler,
			String userPassword, String fetionNumber)
	{
		if (object != null) {
			Log.i(LoginUserSession.TAG, ">>>>>>>>>>>>>>>>> 手机登录成功!!!  <<<<<<<<<<<<<<<<<<");
			DB_UsersInfo mUsersInfo = new DB_UsersInfo();
			// The mobile number becomes the stored user name, which CheckUserLogined needs for
			// type 0.
			mUsersInfo.userName = fetionNumber;
			mUsersInfo.userPass = userPassword;
			mUsersInfo.loginType = 0;
			loginSuccessData(mUsersInfo, (JsonUserLoginBean) object, mHandler);
		}
		// Runs even when object is null, sending the IM login and notice/friend-list broadcasts.
		LoginUserSession.loginSuccess();
	}
	
	/**使用第三方方式登录成功*/
	static void thirdLoginSuccess(Object obj, Handler mHandler,
			String openID, int loginType)
	{
		if (obj != null) {
			Log.i(LoginUserSession.TAG, ">>>>>>>>>>>>>>>>> 第三方登录成功!!!  <<<<<<<<<<<<<<<<<<");
			Log.i(LoginUserSession.TAG, ">>>>>>>>>>>>>>>>  OpenID:" + openID);
			Log.i(LoginUserSession.TAG, ">>>>>>>>>>>>>>>>>  登录方式:" + log_show_loginState(loginType));
			DB_UsersInfo mUsersInfo = new DB_UsersInfo();
			mUsersInfo.openId = openID;
			mUsersInfo.loginType = loginType;
			loginSuccessData(mUsersInfo, (JsonUserLoginBean) obj, mHandler);
		}
		LoginUserSession.loginSuccess();
	}
	/**登录成功后（类型一致）一些相同操作*/
	private static void loginSuccess()
	{
		SendBroadCastToServiceUtils.sendBroad_IM_Login();//IM登录
		//获取通知及好友列表
		SendBroadCastToServiceUtils.sendBroad_GetNoticeAndFriendList();
	}
	
	/**保存登录的用户信息数据*/
	private static void loginSuccessData(DB_UsersInfo mUsersInfo, JsonUserLoginBean jsonUserLoginBean, Handler mHandler)
	{
		// Without data nothing is saved and no message reaches the Handler, so the caller gets
		// neither success nor failure.
		if (jsonUserLoginBean != null && jsonUserLoginBean.data != null) {
			BasicsUserInfo user = jsonUserLoginBean.data;
			mUsersInfo.userID = user.id;
			AppSharedData.saveRegisterSuccessUserID(user.id);
			AppSharedData.saveAdminUserType(user.id, user.method);
			
			mUsersInfo.nickName = user.nick;
			mUsersInfo.userSex = user.sex;
			mUsersInfo.birthday = user.birth;
			mUsersInfo.signPath = user.sign;
			mUsersInfo.facePath = user.face;
			mUsersInfo.userInfoState = user.status;
			int freetime = user.restStatus;//免费时间
			// Values other than 0 or 1 leave the stored setting unchanged; the stranger flag below
			// follows the same rule.
			if (freetime == 0) {
				AppSharedData.setTimeIsSelected(false);
			} else if (freetime == 1) {
				AppSharedData.setTimeIsSelected(true);
			}
			if (!StringUtils.stringEmpty(user.restTime)) {
				AppSharedData.setFreeTimeStr(user.restTime);
			}
			int strange = user.strange;//接听陌生人
			if (strange == 0) {
				AppSharedData.setStrangerIsSelected(false);
			} else if (strange == 1) {
				AppSharedData.setStrangerIsSelected(true);
			}
		
			// State 1 is what CheckUserLogined requires.
			mUsersInfo.state = 1;//默认激活成功
			// Must run before the sign check below, because getMyNetRecorderName reads the static
			// signPath filled here.
			SetLoginInfo(mUsersInfo);//保存用户信息
			DB_MyUsers.insertUser(mUsersInfo);//保存用户信息
	
			String pushStings = user.pushSettings;
			if (!StringUtils.stringEmpty(pushStings)) {
				// Needs exactly three comma-separated integers: "1,0,1" stores 1 for type 0, 0 for
				// type 1 and 1 for type 2. Other counts are ignored, and a non-numeric part throws
				// NumberFormatException.
				String[] array = pushStings.split(",");
				if (array != null && array.length == 3) {
					int pMsg = Integer.parseInt(array[0]);
					int pCall = Integer.parseInt(array[1]);
					int pBBS = Integer.parseInt(array[2]);
					AppSharedData.savePushNotifyType(mUsersInfo.userID, 0, pMsg);
					AppSharedData.savePushNotifyType(mUsersInfo.userID, 1, pCall);
					AppSharedData.savePushNotifyType(mUsersInfo.userID, 2, pBBS);
				}
			}
			
			if (!StringUtils.stringEmpty(mUsersInfo.signPath)) {
				// Downloads the recording only when no audio file with the name derived from the
				// URL exists.
				if (!FileManager.checkFileIsExists(FileType.Audio, LoginUserSession.getMyNetRecorderName())) {
					SignDownloadUtils.downloadUserSign(mUsersInfo.signPath, null);
				}
			}
				
			Message msg = new Message();
			msg.what = LoginUserSession.LOGIN_SUCCESS;
			// obj carries the server's user status so the caller can pick the next screen.
			msg.obj = mUsersInfo.userInfoState;
			mHandler.sendMessage(msg);
			
			/**极光推送,登录成功后设置别名和标签*/
			LoginUserSession.setJPushInterfaceTags(mUsersInfo.userID);
		}
	}
	
	private static void setJPushInterfaceTags(long userID)
	{
		Context context = AppContext.getInstance().getApplication();
		// The alias is the user ID in decimal; the tag is the app version with dots replaced, so
		// "2.1.0" becomes "2_1_0".
		String alias = String.valueOf(userID);
		Set<String> tags = new HashSet<String>();
		String appVersion = AppUtils.getApkVersion(context);
		String string_1 = appVersion.replace(".", "_");
		tags.add(string_1);//添加标签
		
		// Push is resumed before the alias and tags are set.
		JPushInterface.resumePush(context);//恢复推送服务
		JPushInterface.setAliasAndTags(context, alias, tags, new TagAliasCallback() {
			
			@Override
			public void gotResult(int errorCode, String arg1, Set<String> arg2) {
				// Error code 0 means success; any other code is only logged and not retried.
				if (errorCode == 0) {
					Log.i(TAG, "Jpush设置成功");
				} else {
					Log.e(TAG, "Jpush设置setAliasAndTags结果码:" + errorCode);
				}
			}
		});
	}
	
	public static String getMyNetRecorderName() {
		// Null when no sign path is stored; otherwise the file name FileDownloader derives from
		// the URL.
		return (!StringUtils.stringEmpty(signPath)) ? FileDownloader.getNetUrlNameBy(signPath) : null;
	}
}
