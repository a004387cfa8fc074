/*
 * Handles JPush notification broadcasts by reading a JSON extra for a type and, for type 0, a user
 * ID. Opening a notification starts the forum tab for type 1, a chat with that user for type 0
 * (clearing its notification), or the main screen when no usable type exists. Receiving a
 * notification only re-broadcasts a reply-count or message-state action. Types other than -1, 0
 * and 1 do nothing in either case.
 */
package com.prirabex.voicegames.reveiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.prirabex.voicegames.common.StringUtils;
import com.prirabex.voicegames.init.FriendList;
import com.prirabex.voicegames.model.json.BasicsFriendInfo;
import com.prirabex.voicegames.ui.activity.MainActivity;
import com.prirabex.voicegames.ui.activity.bbs.BBS_Tab_Activity;
import com.prirabex.voicegames.ui.activity.chat.ChattingActivity;
import com.prirabex.voicegames.ui.utils.NotificationHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理JPush通知的广播接收
 */
public class NotificationReceive extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			// -1 means no type; it is kept when extras are missing or the JSON cannot be read.
			int type=-1;
			long user_id=0;
			if (null!=bundle) {
				String pushExtra=bundle.getString(JPushInterface.EXTRA_EXTRA);
				type=parseNotificationType(pushExtra);
				if(type == 0){//私信信息
					user_id=parseNotificationUserID(pushExtra);
				}
			}
			if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
					.getAction())) {//当点击通知时,启动app
				if(type == 1){//论坛信息
					Intent tabIntent = new Intent(context,BBS_Tab_Activity.class);
					tabIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(tabIntent);
				}else if(type == 0){//私信信息
					// A missing or unreadable userID yields 0, so nothing opens for such a
					// private-message notification.
					if(user_id>0){
						// The notification id is the user ID narrowed to int.
						NotificationHelper.cancel((int)user_id);
						Intent tabIntent = new Intent(context, ChattingActivity.class);
						BasicsFriendInfo info = FriendList.getInstance().SearchUserInFriendList(user_id);
						// A friend gets the converted friend info and a true flag; anyone else
						// gets only the false flag and the id.
						if(info != null){
							tabIntent.putExtra("user_isfriend", true);
							tabIntent.putExtra("userinfo", BasicsFriendInfo.FriendInfoConverBasicUserInfo(info));
						}else{
							tabIntent.putExtra("user_isfriend", false);
						}
						tabIntent.putExtra("user_id", user_id);
						tabIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(tabIntent);
					}
				}else if(type == -1){
					Intent tabIntent = new Intent(context, MainActivity.class);
					tabIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(tabIntent);
				}
				
			} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
				
				if(type == 1){//论坛信息
					context.sendBroadcast(new Intent("read_reply_count_action"));
				}else if(type == 0){//私信信息
					context.sendBroadcast(new Intent("message_state_update_action"));
				}
				
			}
		}
	}

	/***
	 * 解析type
	 * @param extra
	 */
	public int parseNotificationType(String extra){
		int type=-1;
		if(StringUtils.stringEmpty(extra)) return type;
		try {
			JSONObject object = new JSONObject(extra);
			if(null!=object){
				// For example, {"type":2} gives 2 and {"type":-5} stays -1. A missing "type" key
				// throws JSONException, which is caught, and also gives -1.
				if(object.getInt("type")>=0){
					type = object.getInt("type");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return type;
	}

	/***
	 * 解析userID
	 * @param extra
	 */
	public long parseNotificationUserID(String extra){
		// Returns 0 for an empty extra, for unparsable JSON, or when the "userID" key is absent.
		if(StringUtils.stringEmpty(extra)) return 0;
		try {
			JSONObject object = new JSONObject(extra);
			if(null!=object){
				long userid = object.getLong("userID");
				return userid;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}
}
