/*
 * Persists app settings, flags, timestamps and cached lists in Android SharedPreferences through
 * static get/set pairs. Each method opens a preference file by name, reads or writes one or a few
 * keys, and commits synchronously. Files shared by all accounts start with public_xml_Name,
 * per-account files start with private_xml_Name, which holds the login user id, and a few use
 * fixed names with no prefix. Lists are packed into one string with StringUtils.ListTotring before
 * storing and unpacked with StringUtils.StringToList on reading; failures are printed and
 * swallowed. A getter sees its setter's data only when both use the same file name and key.
 */
package com.prirabex.voicegames.init;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.prirabex.voicegames.AppContext;
import com.prirabex.voicegames.common.DateFormatUtils;
import com.prirabex.voicegames.common.StringUtils;
import com.prirabex.voicegames.model.json.BasicsBbsPlateBean;
import com.prirabex.voicegames.model.json.BasicsUserInfo;
import com.prirabex.voicegames.model.json.JsonCommunityListBean;
import com.prirabex.voicegames.model.json.JsonMessageUserRequestInfoBean;
import com.prirabex.voicegames.net.GetServerIp;

import java.io.IOException;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用共享数据。
 * 根据公共数据和非公共数据进行分包存储数据。
 */
public class AppSharedData {
	
	/**
	 * Prefix for preference files shared by every account. For example, the shortcut flag lives in
	 * public_shared_create_cut, while the server lists use public_sharedserver_list because their
	 * suffix has no leading underscore.
	 */
	public static String public_xml_Name = "public_shared";
	/**
	 * Prefix for per-account files, filled once by the static initializer with the session's user
	 * id as text. Every private_xml_Name file name is built from whatever this field holds when
	 * each call runs, so accounts with different ids read and write different files.
	 */
	public static String  private_xml_Name = "";


	static {
		// 非公共数据按当前登录用户的userId分开存储
		private_xml_Name = LoginUserSession.getInstance().getUsserId() +"";
	}
	
	public static Boolean createDeskShortCut()
	{
		// Stays null only when the preferences object is null. Otherwise it is false until
		// setDeskShortCut has stored true.
		Boolean bFlag = null;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(public_xml_Name+"_create_cut",Context.MODE_PRIVATE);
		if (m_sharedata!=null){
			bFlag = m_sharedata.getBoolean("is_create_cut", false);
		}	
		return bFlag;
	}
	public static Boolean setDeskShortCut()
	{
		// Only ever writes true; nothing in this class sets the flag back to false. Returns the
		// result of commit, which writes to disk before returning.
		boolean bFlag = false;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(public_xml_Name+"_create_cut",Context.MODE_PRIVATE);
		if (m_sharedata!=null){
			Editor editor = m_sharedata.edit();
			editor.putBoolean("is_create_cut", true);
			bFlag = editor.commit();
		}	
		return bFlag;
	}
	
	/**
	 * 是否为第一次打开应用
	 * @return
	 */
	public static Boolean isFirstStart() {
		// Reads is_first with a default of false, so a fresh install reports false until
		// setFirstStartState has run. Callers must allow for a null Boolean when the preferences
		// object is null.
		Boolean bFlag = null;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(public_xml_Name+"_first",Context.MODE_PRIVATE);
		if (m_sharedata!=null){
			bFlag = m_sharedata.getBoolean("is_first", false);
		}		
		return bFlag;
	}
	
	/**
	 * 保存第一次打开时候的状态
	 * @return
	 */
	public static Boolean setFirstStartState() {

		// Stores true under the same file and key that isFirstStart reads.
		boolean bFlag = false;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(public_xml_Name+"_first",Context.MODE_PRIVATE);
		if (m_sharedata!=null){
			Editor editor = m_sharedata.edit();
			editor.putBoolean("is_first", true);
			bFlag = editor.commit();
		}		
		return bFlag;
	}
	
	/**
	 * 保存已经选择的IMServer
	 * @param serverIp
	 */
	public static boolean saveDefaultIMServer(String serverIp)
	{
		boolean bFlag = false;

		// Shares the file public_sharedserver_list with the NAT and server lists, each under its
		// own key.
		SharedPreferences mySharedPreferences = AppContext.getInstance().getApplication().getSharedPreferences(public_xml_Name+"server_list", Activity.MODE_PRIVATE);
		if(mySharedPreferences!=null)
		{
			Editor edit = mySharedPreferences.edit();
			// The removal is committed on its own before the new value is put, so the same Editor
			// then carries only the put. The returned flag reflects the second commit alone.
			edit.remove("dft_imserver");
			edit.commit();
			try {		
				edit.putString("dft_imserver", serverIp);
				bFlag = edit.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}		
		}
		return bFlag;
	}
	
	/**
	 * 获取已经选择的IMServer
	 * @return
	 */
	public static String getDefaultIMServer()
	{
		SharedPreferences mySharedPreferences = AppContext.getInstance().getApplication().getSharedPreferences(public_xml_Name+"server_list", Activity.MODE_PRIVATE);

		// Empty string both when nothing was saved and when the preferences object is null, so
		// callers cannot tell these cases apart.
		String servete = "";
		if(mySharedPreferences!=null)
		{
			servete = mySharedPreferences.getString("dft_imserver", "");		
		}
		return servete;
	}
	/**
	 * 添加服务器地址列表
	 * @param serverList
	 * @return
	 */
	public static boolean saveNatList(List<GetServerIp.IMServerInfo> serverList)
	{
		boolean bFlag = false;

		// Same file as the default server, under the key nat_str.
		SharedPreferences mySharedPreferences = AppContext.getInstance().getApplication().getSharedPreferences(public_xml_Name+"server_list", Activity.MODE_PRIVATE);
		if(mySharedPreferences!=null)
		{
			Editor edit = mySharedPreferences.edit();
			// The old value is committed away first. If ListTotring then throws an IOException,
			// the key stays removed and the method returns false.
			edit.remove("nat_str");
			edit.commit();
			try {
				String liststr = StringUtils.ListTotring(serverList);
				edit.putString("nat_str", liststr);
				bFlag = edit.commit();					
			} catch (IOException e) {
				e.printStackTrace();
			}		
		}
		return bFlag;
	}
	public static List<GetServerIp.IMServerInfo> getNatList()
	{
		// The result is never null: absent or unreadable data yields an empty ArrayList. Unlike
		// getServerList, no default entries are added.
		List<GetServerIp.IMServerInfo> showSceneList = null;

		SharedPreferences mySharedPreferences = AppContext.getInstance().getApplication().getSharedPreferences(public_xml_Name+"server_list", Activity.MODE_PRIVATE);
		if(mySharedPreferences!=null)
		{
			// With nothing saved, the empty string goes to StringToList. Any exception it throws
			// is printed and the list stays null.
			String liststr = mySharedPreferences.getString("nat_str", "");
			try {
				showSceneList = (List<GetServerIp.IMServerInfo>) StringUtils.StringToList(liststr);
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}			
		}
		// An empty but non-null decoded list is returned as is; only null is replaced.
		if(showSceneList == null || showSceneList.size() == 0){
			if(showSceneList == null){
				showSceneList = new ArrayList<GetServerIp.IMServerInfo>();
			}
		}
		return showSceneList;
	}

	
	/**
	 * 添加服务器地址
	 * @param serverList
	 * @return
	 */
	public static boolean saveServerList(List<GetServerIp.IMServerInfo> serverList)
	{
		boolean bFlag = false;

		// Same file as the NAT list, under server_str. The remove, commit, put, commit sequence
		// matches saveNatList.
		SharedPreferences mySharedPreferences = AppContext.getInstance().getApplication().getSharedPreferences(public_xml_Name+"server_list", Activity.MODE_PRIVATE);
		if(mySharedPreferences!=null)
		{
			Editor edit = mySharedPreferences.edit();
			edit.remove("server_str");
			edit.commit();
			try {
				String liststr = StringUtils.ListTotring(serverList);
				edit.putString("server_str", liststr);
				bFlag = edit.commit();					
			} catch (IOException e) {
				e.printStackTrace();
			}		
		}
		return bFlag;
	}
	
	public static List<GetServerIp.IMServerInfo> getServerList()
	{
		// Result is never null and never empty. See the fallback below.
		List<GetServerIp.IMServerInfo> showSceneList = null;

		SharedPreferences mySharedPreferences = AppContext.getInstance().getApplication().getSharedPreferences(public_xml_Name+"server_list", Activity.MODE_PRIVATE);
		if(mySharedPreferences!=null)
		{
			String liststr = mySharedPreferences.getString("server_str", "");
			try {
				showSceneList = (List<GetServerIp.IMServerInfo>) StringUtils.StringToList(liststr);
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}			
		}
		// When nothing usable was stored, two fixed entries are appended. A first run with no
		// saved list therefore returns exactly two servers, while a stored list with at least one
		// entry comes back unchanged and without them.
		if(showSceneList == null || showSceneList.size() == 0){
			if(showSceneList == null){
				showSceneList = new ArrayList<GetServerIp.IMServerInfo>();
			}
			// 没有保存的服务器列表时使用默认服务器地址
			GetServerIp.IMServerInfo serverIP = new GetServerIp.IMServerInfo( 0, "203.0.113.10",8066, "");		
			GetServerIp.IMServerInfo serverIP1 = new GetServerIp.IMServerInfo( 0, "203.0.113.11",9266, "");
			showSceneList.add(serverIP);		
			showSceneList.add(serverIP1);
		}
		return showSceneList;
	}
	
	
	
	/**
	 * 保存注册成功的UserId
	 * @return
	 */
	public static boolean saveRegisterSuccessUserID(long UserID)
	{
		boolean bFlag = false;
		// Kept in a public_xml_Name file rather than a per-account one, so it can be read whatever
		// user id private_xml_Name holds.
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(public_xml_Name+"u_id",Context.MODE_PRIVATE);
		if (m_sharedata!=null){
			Editor editor = m_sharedata.edit();
			editor.putLong("user_id", UserID);
			bFlag = editor.commit();
		}
		return bFlag;
	}
	
	/**
	 * 获取注册成功之后保存的UserId
	 * @return
	 */
	public static long getRegisterSaveUserid() {

		// Returns 0 when no id was saved or the preferences object is null.
		long userID = 0l;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(public_xml_Name+"u_id",Context.MODE_PRIVATE);
		if (m_sharedata!=null){
			userID = m_sharedata.getLong("user_id", 0l);
		}		
		return userID;
	}
	/**
	 * Desc:保存发现界面本次刷新时间
	 * @return
	 */
	public static boolean saveDiscoverRefreshSecond() {
		// Stores System.currentTimeMillis(), a millisecond count since the epoch, in the
		// per-account file.
		boolean bFlag = false;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"refresh_timer",Context.MODE_PRIVATE);
		if (m_sharedata!=null){
			Editor editor = m_sharedata.edit();
			editor.putLong("dis_timer", System.currentTimeMillis());
			bFlag = editor.commit();
		}
		return bFlag;
	}
	
	/**
	 * Desc:获取发现界面上次刷新时间
	 * @return
	 */
	public static long getDiscoverRefreshSecond() {

		// The local named userID holds the stored time. A value of 0 means no refresh has been
		// saved for this account.
		long userID = 0l;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"refresh_timer",Context.MODE_PRIVATE);
		if (m_sharedata!=null){
			userID = m_sharedata.getLong("dis_timer", 0l);
		}		
		return userID;
	}
	
	/**
	 * 获取声音增强开关状态,默认true
	 * @return
	 */
	public static Boolean getAudioManagerIsOpen() {
		
		// An absent key reads as true, so the feature counts as on until
		// setAudioManagerIsOpen(false) is stored.
		Boolean bFlag = null;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"_open",Context.MODE_PRIVATE);
		if (m_sharedata!=null){
			bFlag = m_sharedata.getBoolean("is_open", true);
		}		
		return bFlag;
	}
	/**
	 * 保存声音增强开关状态
	 * @return
	 */
	public static Boolean setAudioManagerIsOpen(boolean isOpen) {

		boolean bFlag = false;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"_open",Context.MODE_PRIVATE);
		if (m_sharedata!=null){
			Editor editor = m_sharedata.edit();
			editor.putBoolean("is_open", isOpen);
			bFlag = editor.commit();
		}		
		return bFlag;
	}
	
	/**
	 * 获取保存的微博token
	 * @return
	 */
	public static String getSinaWeiboUserToken() {
		
		// Returns null both when no token was saved and when the preferences object is null.
		String token = null;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"_token",Context.MODE_PRIVATE);
		if (m_sharedata!=null){
			token = m_sharedata.getString("u_token", null);
		}		
		return token;
	}
	/**
	 * 保存用户微博token
	 * @return
	 */
	public static Boolean setSinaWeiboUserToken(String token) {

		boolean bFlag = false;
		// Per-account file, so each user id keeps its own token under u_token.
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"_token",Context.MODE_PRIVATE);
		if (m_sharedata!=null){
			Editor editor = m_sharedata.edit();
			editor.putString("u_token", token);
			bFlag = editor.commit();
		}		
		return bFlag;
	}
	
	/**
	 * 声音提示设置,默认为声音提示。
	 * @return
	 */
	public static Boolean voiceIsSelected() {
		
		// An absent key reads as true, so sound alerts are on until setVoiceIsSelected(false) is
		// stored.
		Boolean bIsSelected = null;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"_sms_v",Context.MODE_PRIVATE);
		if (m_sharedata!=null){
			bIsSelected = m_sharedata.getBoolean("v_selected", true);
		}		
		return bIsSelected;
	}
	/**
	 * 声音选中更改
	 * @return
	 */
	public static Boolean setVoiceIsSelected(boolean isSelected) {

		boolean bFlag = false;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"_sms_v",Context.MODE_PRIVATE);
		if (m_sharedata!=null){
			Editor editor = m_sharedata.edit();
			editor.putBoolean("v_selected", isSelected);
			bFlag = editor.commit();
		}		
		return bFlag;
	}
	
	/**
	 * 震动提示设置,默认为震动提示。
	 * @return 
	 */
	public static Boolean vibrationIsSelected() {
		
		// Same pattern as voiceIsSelected: default true, null only when the preferences object is
		// null.
		Boolean bIsSelected = null;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"_sms_vibration",Context.MODE_PRIVATE);
		if (m_sharedata!=null){
			bIsSelected = m_sharedata.getBoolean("vibration_selected", true);
		}		
		return bIsSelected;
	}

	public static Boolean setVibrationIsSelected(boolean isSelected) {

		boolean bFlag = false;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"_sms_vibration",Context.MODE_PRIVATE);
		if (m_sharedata!=null){
			Editor editor = m_sharedata.edit();
			editor.putBoolean("vibration_selected", isSelected);
			bFlag = editor.commit();
		}		
		return bFlag;
	}
	
	/**
	 * 显示时间提示设置,默认为显示时间提示。
	 * @return 
	 */
	public static Boolean timeIsSelected() {
		
		// Starts at true rather than null, so unlike voiceIsSelected this method never returns
		// null.
		Boolean bIsSelected = true;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"_sms_time",Context.MODE_PRIVATE);
		if (m_sharedata!=null){
			bIsSelected = m_sharedata.getBoolean("time_selected", true);
		}		
		return bIsSelected;
	}

	public static Boolean setTimeIsSelected(boolean isSelected) {

		boolean bFlag = false;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"_sms_time",Context.MODE_PRIVATE);
		if (m_sharedata!=null){
			Editor editor = m_sharedata.edit();
			editor.putBoolean("time_selected", isSelected);
			bFlag = editor.commit();
		}		
		return bFlag;
	}
	
	/**
	 * 获取设置的免打扰时间段。
	 * @return
	 */
	public static String  getFreeTimeStr() {
		
		String freeTime = null;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"_sms_f",Context.MODE_PRIVATE);
		if (m_sharedata!=null){
			// Falls back to AppConfig.defaultFreeTime when no period has been stored. The string
			// is returned exactly as stored; no parsing happens here.
			freeTime = m_sharedata.getString("free_time", AppConfig.defaultFreeTime);
		}		
		return freeTime;
	}
	
	/**
	 * 设置免打扰 时间.
	 * @return
	 */
	public static Boolean setFreeTimeStr(String freeTime) {

		boolean bFlag = false;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"_sms_f",Context.MODE_PRIVATE);
		if (m_sharedata!=null){
			Editor editor = m_sharedata.edit();
			editor.putString("free_time", freeTime);
			bFlag = editor.commit();
		}		
		return bFlag;
	}
    
	/**
	 * 开启对陌生人消息提示。精确到自己。
	 * @return
	 */
	public static Boolean strangerIsSelected() {
		
		// Starts at true and defaults to true, so this method never returns null.
		Boolean bIsSelected = true;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"_sms_stranger",Context.MODE_PRIVATE);
		if (m_sharedata!=null){
			bIsSelected = m_sharedata.getBoolean("stranger_selected", true);
		}		
		return bIsSelected;
	}
	
	public static Boolean setStrangerIsSelected(boolean isSelected) {

		boolean bFlag = false;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"_sms_stranger",Context.MODE_PRIVATE);
		if (m_sharedata!=null){
			Editor editor = m_sharedata.edit();
			editor.putBoolean("stranger_selected", isSelected);
			bFlag = editor.commit();
		}		
		return bFlag;
	}
	/**
	 * 获取保存的匹配对方性别
	 * @return
	 */
	public static int getSaveMatchSex() {
		
		// This session value is the result only when the preferences object is null. Otherwise a
		// stored sex wins, and when none is stored the default comes from getSpecificSex instead.
		int sex = LoginUserSession.getInstance().getCurrentSex();
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"_match_sex",Context.MODE_PRIVATE);
		if (m_sharedata!=null){
			sex = m_sharedata.getInt("sex", LoginUserSession.getInstance().getSpecificSex());
		}		
		return sex;
	}
	/**
	 * 保存匹配对方性别
	 * @return
	 */
	public static Boolean setMatchSex(int sex) {

		boolean bFlag = false;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"_match_sex",Context.MODE_PRIVATE);
		if (m_sharedata!=null){
			Editor editor = m_sharedata.edit();
			editor.putInt("sex", sex);
			bFlag = editor.commit();
		}		
		return bFlag;
	}
	
	/**
	 * 获取记录的朋友最新变化时间
	 * @return
	 */
	public static long getLastFriendListUpdateChange() {
		
		// Returns 0 until setFriendListUpdateChange stores a time for this account.
		long changeTime = 0l;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"_read_f_t",Context.MODE_PRIVATE);
		if (m_sharedata!=null){
			changeTime = m_sharedata.getLong("last_f_t", 0l);
		}		
		return changeTime;
	}
	/**
	 * 更新好友读取变化时间
	 * @return
	 */
	public static Boolean setFriendListUpdateChange(long changeTime) {

		boolean bFlag = false;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"_read_f_t",Context.MODE_PRIVATE);
		if (m_sharedata!=null){
			Editor editor = m_sharedata.edit();
			// Overwrites any earlier time; the caller supplies the value, and it is not compared
			// with the stored one.
			editor.putLong("last_f_t", changeTime);
			bFlag = editor.commit();
		}		
		return bFlag;
	}
	
	public static boolean saveDiscoverUserList(List<BasicsUserInfo> userList)
	{
		boolean bFlag = false;
		
		// The discover list is kept in a public_xml_Name file, so it is not separated per account.
		SharedPreferences mySharedPreferences = AppContext.getInstance().getApplication().getSharedPreferences(public_xml_Name+"discover_list", Activity.MODE_PRIVATE);
		if(mySharedPreferences!=null)
		{
			Editor edit = mySharedPreferences.edit();
			edit.remove("discover_str");
			edit.commit();
			try {
				String liststr = StringUtils.ListTotring(userList);
				edit.putString("discover_str", liststr);
				bFlag = edit.commit();					
			} catch (IOException e) {
				e.printStackTrace();
			}		
		}
		return bFlag;
	}
	
	public static List<BasicsUserInfo> getDiscoverUserList()
	{
		List<BasicsUserInfo> showSceneList = null;
		
		SharedPreferences mySharedPreferences = AppContext.getInstance().getApplication().getSharedPreferences(public_xml_Name+"discover_list", Activity.MODE_PRIVATE);
		if(mySharedPreferences!=null)
		{
			String liststr = mySharedPreferences.getString("discover_str", "");
			try {
				// Empty strings are skipped, so with nothing saved this method returns null rather
				// than an empty list, and callers must handle null.
				if(!StringUtils.stringEmpty(liststr)){
					showSceneList = (List<BasicsUserInfo>) StringUtils.StringToList(liststr);				
				}
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}			
		}
		return showSceneList;
	}
	
	
	
	/**
	 * 通过类型获取刷新时间
	 * @param refreshType
	 * @return
	 */
	public static String getRefreshTimeByType(int refreshType) {
		
		long changeTime = 0l;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"list_refresh_timer",Context.MODE_PRIVATE);
		if (m_sharedata!=null){
			// Types 1 to 7 each select one key. Any other type leaves changeTime at 0.
			switch (refreshType) {
			case 1:
				changeTime = m_sharedata.getLong("notify_time", 0l);
				break;
			case 2:
				changeTime = m_sharedata.getLong("friend_time", 0l);
				break;	
			case 3:
				changeTime = m_sharedata.getLong("bbs_fragment", 0l);
				break;	
			case 4:
				changeTime = m_sharedata.getLong("bbs_look", 0l);
				break;	
				
			case 5:
				changeTime = m_sharedata.getLong("bbs_look_floor", 0l);
				break;	
			case 6:
				changeTime = m_sharedata.getLong("bbs_reply", 0l);
				break;
			case 7:
				changeTime = m_sharedata.getLong("bbs_them", 0l);
				break;
			default:
				break;
			}
		}
		// A time of 0, meaning never saved or an unknown type, shows the text 刚刚. Otherwise the
		// millisecond timestamp is formatted by DateFormatUtils.getFormatTime2. For example, after
		// setRefreshTimeByType(2), getRefreshTimeByType(2) formats that saved time, while
		// getRefreshTimeByType(8) always gives 刚刚.
		String updateTime = "刚刚";
		if(changeTime > 0){
			updateTime = DateFormatUtils.getFormatTime2(changeTime);
		}
		return updateTime;
	}
	

	/**
	 * 设置刷新时间,根据类型，进行刷新。
	 * @return
	 */
	public static boolean setRefreshTimeByType(int refreshType) {
		
		boolean bFlag = false;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"list_refresh_timer",Context.MODE_PRIVATE);
		if (m_sharedata!=null){
			Editor editor = m_sharedata.edit();
			// One timestamp is taken before the switch. The type-to-key mapping below must match
			// getRefreshTimeByType for the pair to work.
			long currentTime = System.currentTimeMillis();
			switch (refreshType) {
			case 1:
				editor.putLong("notify_time", currentTime);
				break;
			case 2:
				editor.putLong("friend_time", currentTime);
				break;	
				
			case 3:
				editor.putLong("bbs_fragment", currentTime);
				break;	
			case 4:
				editor.putLong("bbs_look", currentTime);
				break;	
				
			case 5:
				editor.putLong("bbs_look_floor", currentTime);
				break;	
			case 6:
				editor.putLong("bbs_reply", currentTime);
				break;
			case 7:
				editor.putLong("bbs_them", currentTime);
				break;
			default:
				break;
			}
			// For a type outside 1 to 7 the editor has no changes, yet commit still runs and its
			// result is returned.
			bFlag = editor.commit();
		}
		return bFlag;
	}
	
	
	/**
	 * 设置用户设置不升级的版本号。
	 * @return
	 */
	public static boolean setUserNoUpgradeCurrentVersion(String noUpgradeVersion) {
		
		boolean bFlag = false;
		// Uses a fixed file name with no prefix, so the skipped version applies to every account
		// on the device.
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences("no_upgrade_version",Context.MODE_PRIVATE);
		if (m_sharedata!=null){
			Editor editor = m_sharedata.edit();
			editor.putString("current_version", noUpgradeVersion);
			bFlag = editor.commit();
		}		
		return bFlag;
	}
	
	/**
	 * 获取用户设置不升级的版本号
	 * @return
	 */
	public static String getUserNoUpgradeCurrentVersion() {
		
		String currentVersion = null;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences("no_upgrade_version",Context.MODE_PRIVATE);
		if (m_sharedata!=null){
			// Returns null when nothing was saved.
			currentVersion = m_sharedata.getString("current_version", null);
		}		
		return currentVersion;
	}
	
	public static boolean saveLastStatisticalTime(){
		boolean bFlag = false;
		// Fixed, unprefixed file: one timestamp shared by all accounts.
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences("last_statistical_time",Context.MODE_PRIVATE);
		if (m_sharedata!=null){
			Editor editor = m_sharedata.edit();
			editor.putLong("last_time", System.currentTimeMillis());
			bFlag = editor.commit();
		}		
		return bFlag;
	}
	public static long getLastStatisticalTime(){
		long lastTime = 0;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences("last_statistical_time",Context.MODE_PRIVATE);
		if (m_sharedata!=null){
			// Returns 0 when no time has been saved.
			lastTime = m_sharedata.getLong("last_time", 0);
		}		
		return lastTime;
	}
	public static boolean setDiscoverResetTime(long resetTime){
		boolean bFlag = false;
		// Fixed, unprefixed file, so the value is shared by all accounts.
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences("dis_reset_time",Context.MODE_PRIVATE);
		if (m_sharedata!=null){
			Editor editor = m_sharedata.edit();
			editor.putLong("reset_time", resetTime);
			bFlag = editor.commit();
		}		
		return bFlag;
	}
	
	public static long getDiscoverResetTime(){
		long lastTime = 0;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences("dis_reset_time",Context.MODE_PRIVATE);
		if (m_sharedata!=null){
			// An absent key gives 60, not 0. The value 0 comes back only when the preferences
			// object is null.
			lastTime = m_sharedata.getLong("reset_time", 60);
		}		
		return lastTime;
	}
	
	/**
	 * 判断是否已经打开过了。
	 * @return
	 */
	public static Boolean isAlreadOpenMain() {
		
		Boolean bFlag = null;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(public_xml_Name+"first_open_main",Context.MODE_PRIVATE);
		if (m_sharedata!=null){
			// Defaults to false until setFirstOpenMainState stores true; null only when the
			// preferences object is null.
			bFlag = m_sharedata.getBoolean("main_first", false);
		}		
		return bFlag;
	}
	
	/**
	 * 保持第一次打开MainActivity的状态
	 * @return
	 */
	public static Boolean setFirstOpenMainState() {

		boolean bFlag = false;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(public_xml_Name+"first_open_main",Context.MODE_PRIVATE);
		if (m_sharedata!=null){
			Editor editor = m_sharedata.edit();
			editor.putBoolean("main_first", true);
			bFlag = editor.commit();
		}		
		return bFlag;
	}
	
	
	/**
	 * Desc:保存话题本次刷新时间
	 * @param type
	 * @return
	 */
	public static boolean saveBBSRefreshSecond(int type) {
		boolean bFlag = false;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"bbs_count_timer",Context.MODE_PRIVATE);
		if (m_sharedata!=null){
			Editor editor = m_sharedata.edit();
			// One key per type in a per-account file. For example, type 3 gives bbs_timer_3, so
			// different types do not overwrite each other.
			editor.putLong("bbs_timer_"+type, System.currentTimeMillis());
			bFlag = editor.commit();
		}
		return bFlag;
	}
	
	/**
	 * Desc:获取话题上次刷新时间
	 * @return
	 */
	public static long getBBSRefreshSecond(int type) {

		long userID = 0l;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"bbs_count_timer",Context.MODE_PRIVATE);
		if (m_sharedata!=null){
			// Returns 0 for a type that has never been saved.
			userID = m_sharedata.getLong("bbs_timer_"+type, 0l);
		}		
		return userID;
	}
	
	/**
	 * Desc : 获取保存的话题管理员类型
	 * @param userID
	 * @return
	 */
	public static int getAdminUserType(long userID) {
		
		int sex = 0;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"method_type",Context.MODE_PRIVATE);
		if (m_sharedata!=null){
			// The local named sex holds the stored type. An id with no entry reads as 0.
			sex = m_sharedata.getInt("method_"+userID, 0);
		}		
		return sex;
	}
	/**
	 * Desc : 保存话题管理员标识
	 * @param userID
	 * @param methodType 
	 * @return
	 */
	public static boolean saveAdminUserType(long userID,int methodType) {

		boolean bFlag = false;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"method_type",Context.MODE_PRIVATE);
		if (m_sharedata!=null){
			Editor editor = m_sharedata.edit();
			// The key is method_ followed by the id in decimal, so id 1001 gives method_1001, the
			// same key getAdminUserType reads.
			editor.putInt("method_"+userID, methodType);
			bFlag = editor.commit();
		}		
		return bFlag;
	}
	
	
	
	public static boolean saveBBsPlateList(List<BasicsBbsPlateBean.BasicsBbsPlateItem> plateList)
	{
		boolean bFlag = false;
		
		// Stored in a public_xml_Name file under plate_str, using the same remove-then-put
		// sequence as the other list savers.
		SharedPreferences mySharedPreferences = AppContext.getInstance().getApplication().getSharedPreferences(public_xml_Name+"plate_list", Activity.MODE_PRIVATE);
		if(mySharedPreferences!=null)
		{
			Editor edit = mySharedPreferences.edit();
			edit.remove("plate_str");
			edit.commit();
			try {
				String liststr = StringUtils.ListTotring(plateList);
				edit.putString("plate_str", liststr);
				bFlag = edit.commit();					
			} catch (IOException e) {
				e.printStackTrace();
			}		
		}
		return bFlag;
	}
	
	public static List<BasicsBbsPlateBean.BasicsBbsPlateItem> getBBsPlateList()
	{
		List<BasicsBbsPlateBean.BasicsBbsPlateItem> showSceneList = null;
		
		SharedPreferences mySharedPreferences = AppContext.getInstance().getApplication().getSharedPreferences(public_xml_Name+"plate_list", Activity.MODE_PRIVATE);
		if(mySharedPreferences!=null)
		{
			String liststr = mySharedPreferences.getString("plate_str", "");
			try {
				// An empty string is skipped, so with nothing saved the result is null.
				if(!StringUtils.stringEmpty(liststr)){
					showSceneList = (List<BasicsBbsPlateBean.BasicsBbsPlateItem>) StringUtils.StringToList(liststr);				
				}
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}			
		}
		return showSceneList;
	}
	
	
	public static JsonCommunityListBean.MenuInfo getBbSTopAdvMenu(int plantType )
	{
		JsonCommunityListBean.MenuInfo menuInfo = null;
		// Each plantType gets its own per-account file. For example, plantType 2 uses
		// private_xml_Name followed by adv_2.
		SharedPreferences mySharedPreferences = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"adv_"+plantType, Activity.MODE_PRIVATE);
		if(mySharedPreferences!=null)
		{
			// adv_visible is read even when no list is stored. It is used only if adv_str is
			// non-empty; otherwise the method returns null.
			int advVisible = mySharedPreferences.getInt("adv_visible", 0);
			String liststr = mySharedPreferences.getString("adv_str", "");
			try {
				if(!StringUtils.stringEmpty(liststr)){
					menuInfo = new JsonCommunityListBean.MenuInfo(advVisible, StringUtils.StringToList(liststr));
				}
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}			
		}
		return menuInfo;
	}
	
	public static boolean saveBBsTopAdvMenu(JsonCommunityListBean.MenuInfo advMenu,int plantType)
	{
		boolean bFlag = false;
		
		SharedPreferences mySharedPreferences = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"adv_"+plantType, Activity.MODE_PRIVATE);
		if(mySharedPreferences!=null)
		{
			Editor edit = mySharedPreferences.edit();
			// Only adv_str is removed; adv_visible keeps its previous value until a non-null menu
			// overwrites it.
			edit.remove("adv_str");
			edit.commit();
			try {
				// With a null menu nothing is put, so the net effect is the removal alone, and a
				// later getBbSTopAdvMenu for this plantType returns null.
				if(advMenu != null){
					String liststr = StringUtils.ListTotring(advMenu.advList);
					edit.putString("adv_str", liststr);
					edit.putInt("adv_visible", advMenu.advVisiable);
				}
				bFlag = edit.commit();					
				
			} catch (IOException e) {
				e.printStackTrace();
			}		
		}
		return bFlag;
	}
	
	
	
	/**
	 * 获取推送通知类型是否选中，默认选中
	 * @param userID
	 * @param pushType
	 * @return
	 */
	public static boolean getPushNotifySelectType(long userID,int pushType) {

		boolean bFlag = true;
		// The file is per account and per userID, and the key is type_ plus pushType, so pushType
		// 3 for user 7 is type_3 in a file ending push_7.
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"push_"+userID,Context.MODE_PRIVATE);
		if (m_sharedata!=null){
			// An absent key reads as 1. Only a stored 0 makes the result false, so any other
			// value, such as 2, also counts as selected.
			int type = m_sharedata.getInt("type_"+pushType, 1);
			if(type == 0){
				bFlag = false;
			}
		}		
		return bFlag;
	}
	/**
	 * 保存推送通知类型的选中状态
	 * @param userID
	 * @param pushType
	 * @param selectState 0 表示关闭，1表示打开
	 * 保存成功返回true，否则返回false
	 * @return
	 */
	public static boolean savePushNotifyType(long userID,int pushType,int selectState) {

		boolean bFlag = false;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"push_"+userID,Context.MODE_PRIVATE);
		if (m_sharedata!=null){
			Editor editor = m_sharedata.edit();
			// The value is stored as given and not checked against 0 or 1.
			editor.putInt("type_"+pushType, selectState);
			bFlag = editor.commit();
		}		
		return bFlag;
	}
	
	
	/**
	 * 添加用户到信息用户列表中，已存在则替换。
	 * @param userInfo
	 */
	public static void addUserInfoToMessageUserList(JsonMessageUserRequestInfoBean.BasicsMessageUserInfo userInfo) {
		// A null userInfo is ignored and nothing is saved.
		if(userInfo != null){
			List<JsonMessageUserRequestInfoBean.BasicsMessageUserInfo> userList = getMessageUserList();
			// A null or empty stored list is replaced by a new list holding only userInfo.
			if(userList == null || (userList != null && userList.size() == 0)){
				userList = new ArrayList<JsonMessageUserRequestInfoBean.BasicsMessageUserInfo>();
				userList.add(userInfo);
				saveMessageUserList(userList);
			}else{
				if(userList != null && userList.size() > 0){
					boolean exitsInfo = false;
					// Each entry whose id equals userInfo.id is replaced, and the list is saved
					// after every replacement. Two entries with the same id therefore cause two
					// saves, and both are replaced.
					for(int i=0;i<userList.size();i++){
						JsonMessageUserRequestInfoBean.BasicsMessageUserInfo info = userList.get(i);
						if(info != null && info.id == userInfo.id){
							userList.set(i, userInfo);
							exitsInfo = true;
							saveMessageUserList(userList);
						}
					}
					// When no entry matched, the new user is appended at the end and the list is
					// saved once.
					if(!exitsInfo){
						userList.add(userInfo);
						saveMessageUserList(userList);
					}
				}	
			}
			
		}
	}
	
	public static boolean saveMessageUserList(List<JsonMessageUserRequestInfoBean.BasicsMessageUserInfo> userList)
	{
		boolean bFlag = false;
		
		// The message user list lives in a public_xml_Name file under user_str, shared across
		// accounts.
		SharedPreferences mySharedPreferences = AppContext.getInstance().getApplication().getSharedPreferences(public_xml_Name+"user_list", Activity.MODE_PRIVATE);
		if(mySharedPreferences!=null)
		{
			Editor edit = mySharedPreferences.edit();
			edit.remove("user_str");
			edit.commit();
			try {
				String liststr = StringUtils.ListTotring(userList);
				edit.putString("user_str", liststr);
				bFlag = edit.commit();					
			} catch (IOException e) {
				e.printStackTrace();
			}		
		}
		return bFlag;
	}
	
	/**
	 * 获取信息用户列表
	 * @return
	 */
	public static List<JsonMessageUserRequestInfoBean.BasicsMessageUserInfo> getMessageUserList()
	{
		List<JsonMessageUserRequestInfoBean.BasicsMessageUserInfo> showSceneList = null;
		
		SharedPreferences mySharedPreferences = AppContext.getInstance().getApplication().getSharedPreferences(public_xml_Name+"user_list", Activity.MODE_PRIVATE);
		if(mySharedPreferences!=null)
		{
			String liststr = mySharedPreferences.getString("user_str", "");
			try {
				// An empty stored string is skipped, so the result is null when nothing was saved;
				// addUserInfoToMessageUserList handles that case.
				if(!StringUtils.stringEmpty(liststr)){
					showSceneList = (List<JsonMessageUserRequestInfoBean.BasicsMessageUserInfo>) StringUtils.StringToList(liststr);				
				}
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}			
		}
		return showSceneList;
	}
	
	/**
	 * 判断是否用户点击了关闭按钮
	 * @return
	 */
	public static Boolean isCloseTips() {
		
		Boolean bFlag = null;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(public_xml_Name+"_close_tips",Context.MODE_PRIVATE);
		if (m_sharedata!=null){
			// Defaults to false until setCloseTips stores true; null only when the preferences
			// object is null.
			bFlag = m_sharedata.getBoolean("is_close", false);
		}		
		return bFlag;
	}
	/**
	 * 保持用户点击了关闭状态。
	 * @return
	 */
	public static Boolean setCloseTips() {

		boolean bFlag = false;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(public_xml_Name+"_close_tips",Context.MODE_PRIVATE);
		if (m_sharedata!=null){
			Editor editor = m_sharedata.edit();
			editor.putBoolean("is_close", true);
			bFlag = editor.commit();
		}		
		return bFlag;
	}
	
	
	/**
	 * 验证某个userid是否已经存在发起对话列表
	 * @param userID
	 * @return 存在返回true，否则为false
	 */
	public static Boolean checkUseridExistMessageCreateList(long userID)
	{
		Boolean bFlag = null;
		// Membership is one boolean key per user id, named by the id in decimal, so id 42 is
		// stored under the key 42. An absent key means the id is not in the list.
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"_msg_user_list",Context.MODE_PRIVATE);
		if (m_sharedata!=null){
			bFlag = m_sharedata.getBoolean(String.valueOf(userID), false);
		}		
		return bFlag;
	}
	
	/**
	 * 发起对话列表中添加userID
	 * @param userID
	 * @return
	 */
	public static Boolean addMessageCreateIDList(long userID) {


		boolean bFlag = false;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"_msg_user_list",Context.MODE_PRIVATE);
		if (m_sharedata!=null){
			Editor editor = m_sharedata.edit();
			// Stores true for this id. Adding an id that is already present just rewrites the same
			// key.
			editor.putBoolean(String.valueOf(userID), true);
			bFlag = editor.commit();
		}		
		return bFlag;
	}
	/**
	 * 从发起对话列表中删除userID
	 * @param userID
	 * @return
	 */
	public static Boolean deleteMessageIDList(long userID) {

		boolean bFlag = false;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"_msg_user_list",Context.MODE_PRIVATE);
		if (m_sharedata!=null){
			// Removing the key returns the id to the absent state, which
			// checkUseridExistMessageCreateList reads as false.
			Editor editor = m_sharedata.edit().remove(String.valueOf(userID));
			bFlag = editor.commit();
		}		
		return bFlag;
	}

	/**
	 * 更新陌生人新消息的已读状态
	 * @param alreadRead
	 * @return
	 */
	public static Boolean updateStrangeReadState(boolean alreadRead) {


		boolean bFlag = false;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"_strange_new_read",Context.MODE_PRIVATE);
		if (m_sharedata!=null){
			Editor editor = m_sharedata.edit();
			// A single flag per account, not per stranger or per message.
			editor.putBoolean("alread_read", alreadRead);
			bFlag = editor.commit();
		}		
		return bFlag;
	}
	/**
	 * 陌生人新消息已读取状态
	 * @return
	 */
	public static boolean getStrangeReadState() {

		boolean bFlag = false;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"_strange_new_read",Context.MODE_PRIVATE);
		if (m_sharedata!=null){
			// Reads false when the flag has never been set or the preferences object is null.
			bFlag = m_sharedata.getBoolean("alread_read", false);
		}		
		return bFlag;
	}
	
}
