/*
 * Sends in-app broadcasts that signal events to a background receiver and pass chat message
 * results to listeners. The first six methods all use one shared action string and differ only in
 * the integer "event_tag" extra (1, 2, 3, 4, 5 or 7), with a payload added where one is needed. A
 * receiver must therefore switch on that tag. The two message methods instead use their own
 * actions, wrap their data in a Bundle, and restrict delivery to this app's package.
 */
package com.prirabex.voicegames.service;

import android.content.Intent;
import android.os.Bundle;

import com.prirabex.voicegames.AppContext;
import com.prirabex.voicegames.model.json.JsonNewVersionInfo;
import com.prirabex.voicegames.ui.activity.chat.MessageBody;

public class SendBroadCastToServiceUtils {

    /**
     * Tag 1 carries no payload, and no package is set, so any receiver registered for this action
     * string can get it.
     */
    public static void sendBroad_NetWorkChanged() // 发送网络状态发生改变的广播
    {
        Intent netChangeIntent = new Intent("com.voicegame.VoiceGameService.nofince");
        netChangeIntent.putExtra("event_tag", 1);
        AppContext.getInstance().getApplication().sendBroadcast(netChangeIntent);
    }

    public static void sendBroad_AppUpgrade(JsonNewVersionInfo.VersionInfo versionInfo) // 发送应用程序有新版本出现广播
    {
        Intent netChangeIntent = new Intent("com.voicegame.VoiceGameService.nofince");
        // The version object travels under "version_info" next to tag 2, so the receiver must read
        // the tag before it knows this extra exists.
        netChangeIntent.putExtra("version_info", versionInfo);
        netChangeIntent.putExtra("event_tag", 2);
        AppContext.getInstance().getApplication().sendBroadcast(netChangeIntent);
    }

    public static void sendBroad_PlayRingtone(int MusicType) // 播放铃声的操作
    {
        Intent netChangeIntent = new Intent("com.voicegame.VoiceGameService.nofince");
        netChangeIntent.putExtra("event_tag", 3);
        netChangeIntent.putExtra("music_type", MusicType);
        AppContext.getInstance().getApplication().sendBroadcast(netChangeIntent);
    }

    /**
     * The lock is held only while the intent is built and queued, because sendBroadcast returns
     * before any receiver runs. It does not stop two login broadcasts from being delivered one
     * after the other.
     */
    public synchronized static void sendBroad_IM_Login() // IM自动登陆
    {
        Intent netChangeIntent = new Intent("com.voicegame.VoiceGameService.nofince");
        netChangeIntent.putExtra("event_tag", 4);
        AppContext.getInstance().getApplication().sendBroadcast(netChangeIntent);
    }

    public static void sendBroad_GetNoticeAndFriendList() // 登录成功后再次获取好友列表等操作
    {
        Intent netChangeIntent = new Intent("com.voicegame.VoiceGameService.nofince");
        netChangeIntent.putExtra("event_tag", 5);
        AppContext.getInstance().getApplication().sendBroadcast(netChangeIntent);
    }

    public static void sendBroad_GetFriendList()
    {
        Intent netChangeIntent = new Intent("com.voicegame.VoiceGameService.nofince");
        netChangeIntent.putExtra("event_tag", 7);
        AppContext.getInstance().getApplication().sendBroadcast(netChangeIntent);
    }

    //接收消息
    public static void sendBroad_ReceiverMessage(MessageBody messageInfo)
    {
        // A null message sends nothing at all, so listeners never get an intent that lacks
        // "msg_info".
        if (messageInfo != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("msg_info", messageInfo);
            // The sender id is copied out as "friend_id", which lets a receiver filter by peer
            // without deserializing the whole message.
            bundle.putLong("friend_id", messageInfo.userID);


            Intent intent = new Intent();
            intent.setAction("message_receiver_action");
            // Setting the package limits delivery to receivers inside this application.
            intent.setPackage(AppContext.getInstance().getApplication().getPackageName());
            intent.putExtra("receiver_msg", bundle);
            AppContext.getInstance().getApplication().sendBroadcast(intent);
        }
    }

    //消息发送失败
    public static void sendBroad_MessageFailure(long messageID ,long peerID)
    {
        Bundle bundle = new Bundle();
        bundle.putLong("msgid", messageID);
        bundle.putLong("peerid", peerID);

        // The ids are nested in a Bundle under "send_msg_failure_msg" rather than set as top-level
        // extras, so receivers must unwrap that Bundle first.
        Intent intent = new Intent();
        intent.setAction("message_send_failure_action");
        intent.setPackage(AppContext.getInstance().getApplication().getPackageName());
        intent.putExtra("send_msg_failure_msg", bundle);
        AppContext.getInstance().getApplication().sendBroadcast(intent);
    }
}
