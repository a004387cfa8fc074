/*
 * Posts and clears Android status-bar notifications through the system NotificationManager, looked
 * up fresh from the application context on every call. One notification shows an active call and
 * returns to the call screen when tapped. Another is built per chat partner from the friend list
 * and the unread count in the message database, and opens the chat screen with that partner's id
 * and profile as extras. Ids matter: the call uses a fixed id, while chat notifications use the
 * partner id, so a newer message for the same partner replaces the older entry.
 */
package com.prirabex.voicegames.ui.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import com.ralbevio.sd.R;
import com.prirabex.voicegames.AppContext;
import com.prirabex.voicegames.common.StringUtils;
import com.prirabex.voicegames.db.DB_Message;
import com.prirabex.voicegames.init.FriendList;
import com.prirabex.voicegames.model.json.BasicsFriendInfo;
import com.prirabex.voicegames.model.json.JsonMessageUserRequestInfoBean;
import com.prirabex.voicegames.ui.activity.call.SpeakingActivity;
import com.prirabex.voicegames.ui.activity.chat.ChattingActivity;
import com.prirabex.voicegames.ui.activity.chat.MessageBody;

import java.util.UUID;

/**
 * 系统通知帮助类，所有相关通知操作在此进行
 */
public class NotificationHelper {
	
	/**
	 * Fixed id of the in-call notification, so repeated posts replace one entry and
	 * cancel(inSpeakingNotifyId) removes it.
	 */
	public static final int inSpeakingNotifyId = 1;

	public static NotificationManager getInstance()
	{
		return (NotificationManager)AppContext.getInstance().getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	/**
	 * 清空所有通知栏中的通知
	 */
	public static void cancelAll()
	{
		getInstance().cancelAll();
	}
	
	/**
	 * 清空指定的通知栏内容
	 * @param NofinceId
	 */
	public static void cancel(int NofinceId)
	{
		getInstance().cancel(NofinceId);
	}
	
	/**通过Notification对象发送通知 */
	public static void notify(int notifyId,Notification notification)
	{
		getInstance().notify(notifyId, notification);
	}
	
	/**
	 * 通话建立成功后状态栏通知
	 * @param context
	 * @param bitmap
	 */
	public static void inSpeakingNotify(SpeakingActivity context,Bitmap bitmap){
		String speakStr=StringUtils.getResourcesString(R.string.notification_speaking_text);
		Notification notification=new Notification(R.drawable.app_icon,speakStr,System.currentTimeMillis());
		// The controller receives this same Notification object before its flags, layout and
		// intent are filled in below.
		context.callingController.setNotification(notification);
		notification.flags=Notification.FLAG_AUTO_CANCEL;
		
		notification.contentView=new RemoteViews(context.getPackageName(),R.layout.notification);
		// The call timer text starts at "00:00" when the notification is first posted.
		notification.contentView.setTextViewText(R.id.tv_notification_time, "00:00");
		notification.contentView.setBitmap(R.id.iv_headimage, "setImageBitmap",bitmap);
		
		// MAIN plus LAUNCHER on the activity's own class makes a tap bring the existing call
		// screen forward.
		Intent notificationIntent=new Intent(context,context.getClass());
		
		notificationIntent.setAction(Intent.ACTION_MAIN);  
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		
		// Request code 0 and no flags, so every post matches the same PendingIntent.
		PendingIntent contentIntent=PendingIntent.getActivity(context, 0, notificationIntent, 0);
		
		notification.contentIntent=contentIntent;
		 notify(inSpeakingNotifyId,notification);
	}
	
	/**
	 *   显示通告栏提示信息(系统消息和聊天消息)
	 */
	public static void notificationShow(MessageBody messageBody)
	{
		if(messageBody!=null)
		{
			int icon = R.drawable.app_icon;
			CharSequence contentTitle ="暖暖";
			CharSequence contentText = "";
			
			JsonMessageUserRequestInfoBean.BasicsMessageUserInfo BasicsUserInfo=null;
			
			// Only messages with a positive userID produce a notification; any other message posts
			// nothing.
			if(messageBody.userID > 0)//有联系人
			{
				long friendID=messageBody.userID;
				
				BasicsFriendInfo userInfo=FriendList.getInstance().SearchUserInFriendList(friendID);
				int unReadMsgCount = DB_Message.getMessageNotReadCount(friendID);//获取未读消息数
				
				// When the sender is not in the friend list, no profile extra is attached and the
				// title keeps its default.
				if(userInfo!=null)
				{
					BasicsUserInfo=BasicsFriendInfo.FriendInfoConverBasicUserInfo(userInfo);
					if (!StringUtils.stringEmpty(userInfo.nick)) {
						contentTitle = userInfo.nick;
					}else {
						// An empty nick falls back to the numeric id as the title, e.g. "12345".
						contentTitle = messageBody.userID + "";
					}
				}
				
				// 系统用户
				if(friendID==10000L){
					// For this sender, commType 0 shows the message text, 1 shows a voice
					// placeholder, and any other type leaves the text empty.
					if (messageBody.commType==0) {
						contentText =messageBody.msg_body;
					}else if (messageBody.commType==1) {
						contentText = "[语音消息]";
					}
				}else {
					// Other senders show the unread total instead, e.g. a count of 3 gives
					// "有3条新消息".
					contentText = "有"+unReadMsgCount+"条"+"新消息";
				}

				//更新、并显示新的通告
				long when = System.currentTimeMillis();
				Notification notification = new Notification(icon, contentTitle,when);
				// 16 is the value of Notification.FLAG_AUTO_CANCEL, so tapping the entry removes
				// it.
				notification.flags =16;
				Context context = AppContext.getInstance().getApplication();
				//如果点击通知栏中的消息，跳转到聊天界面（ChattingActivity）
				Intent notificationIntent = new Intent(context,ChattingActivity.class);
				notificationIntent.putExtra("user_id", friendID);
				if(FriendList.getInstance().SearchUserInFriendList(friendID)!=null){
					notificationIntent.putExtra("user_isfriend", true);
				}else{
					notificationIntent.putExtra("user_isfriend", false);
				}
				
				if(BasicsUserInfo!=null){
					notificationIntent.putExtra("userinfo", BasicsUserInfo);
				}
				// A random request code keeps this PendingIntent from matching earlier ones, so
				// each notification keeps its own user_id and userinfo extras.
				PendingIntent contentIntent = PendingIntent.getActivity(context,UUID.randomUUID().hashCode(),notificationIntent,
				                        PendingIntent.FLAG_UPDATE_CURRENT);
				
				//在Activity 显示通告信息
				notification.setLatestEventInfo(context, contentTitle, contentText,contentIntent);
				//如果该notificationManager 已经添加，则更新信息。
				notify((int)friendID, notification);
			}
		}
	}
	
}
