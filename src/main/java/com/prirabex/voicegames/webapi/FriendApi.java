/*
 * Wraps the friend interfaces: listing friends, reading one friend's details, adding and deleting
 * friends, editing memo and description, recording the last chat time and reporting users or
 * threads. Except for getFriendList, which takes the user id as a parameter, each public method
 * reads the current user id from LoginUserSession and sends it together with the target friend id.
 * Requests go through private senders to WebClient.post on a fixed interface number from
 * HttpInterfaceUri. The raw response string is returned, and one shared instance serves every
 * call.
 */
package com.prirabex.voicegames.webapi;

import android.util.Log;

import com.prirabex.voicegames.init.LoginUserSession;
import com.prirabex.voicegames.net.HttpInterfaceUri;

/**
 * 好友的API
 */
public class FriendApi {

    /**
     * Returns the holder's single instance, created when the holder class is first initialised.
     */
    public static FriendApi getInstance() {
        return FriendApiJNIHolder.INSTANCE;
    }

    private static class FriendApiJNIHolder {
        private static final FriendApi INSTANCE = new FriendApi();
    }

    /**
     * AddFriend and DeleteFriend post the same two fields. Which action happens depends only on
     * the endpoint, 32 or 31.
     */
    private String AddFriend(String httpService, long userId, long friendId) {
        return WebClient.post(httpService, "userId", userId, "friendId", friendId);
    }/*32 添加好友*/

    private String DeleteFriend(String httpService, long userId, long friendId) {
        return WebClient.post(httpService, "userId", userId, "friendId", friendId);
    }/*31 删除好友*/

    /**
     * Posts to the same interface 30 as GetFriendList, but adds friendId to pick out one friend.
     */
    private String GetFriendInfo(String httpService, long userId, long friendId, int pageNo, int pageNumber, long time) {
        return WebClient.post(httpService, "userId", userId, "friendId", friendId, "pageNo", pageNo, "pageNumber", pageNumber, "time", time);
    }/*30 好友信息获取*/

    private String GetFriendList(String httpService, long userId, int pageNo, int pageNumber, long time) {
        return WebClient.post(httpService, "userId", userId, "pageNo", pageNo, "pageNumber", pageNumber, "time", time);
    }/*30 好友列表获取*/

    private String UpdateFriendMemo(String httpService, long userId, long friendId, String memo) {
        return WebClient.post(httpService, "userId", userId, "friendId", friendId, "memo", memo);
    }/*33 好友备注修改*/

    private String UpdateFriendMemoDesc(String httpService, long userId, long friendId, String memoDesc) {
        return WebClient.post(httpService, "userId", userId, "friendId", friendId, "memoDesc", memoDesc);
    }/*好友描述修改*/

    /**
     * talkTime is posted as a long. The javadoc describes it as a yyyyMMddHHmmss-shaped number.
     */
    private String UpdateFriendTalkTime(String httpService, long userId, long friendId, long talkTime) {
        return WebClient.post(httpService, "userId", userId, "friendId", friendId, "talkTime", talkTime);
    }/*36 修改好友的最后一次聊天时间*/

    /**
     * type is posted as a string. ReportUser passes "0", and ReportBBs passes its int converted
     * with String.valueOf.
     */
    private String UserReport(String httpService, long userId, long friendId, String message, String type, long targetId) {
        return WebClient.post(httpService, "userId", userId, "friendId", friendId, "message", message, "type", type, "targetId", targetId);
    }/*35用户举报*/

    /**
     * 获取好友列表
     *
     * @param userId
     * @param pageNo
     * @param pageNumber
     * @param time
     * @return
     */
    public String getFriendList(long userId, int pageNo, int pageNumber, long time) {
        // Interface 30, with the caller supplying userId and the paging values.
        String httpService = HttpInterfaceUri.getHttpInterfraceService(30);

        // Writes the time, pageNo and pageNumber to the Android log at info level under the tag
        // "time_friend_list" before each request.
        Log.i("time_friend_list","拉取好友的时间:"+time);
        Log.i("time_friend_list","pageNo:"+pageNo);
        Log.i("time_friend_list","pageNumber:"+pageNumber);

        return GetFriendList(httpService, userId, pageNo, pageNumber, time);
    }

    /**
     * 好友信息获取
     *
     * @param friendId 好友的Id
     * @return {"nErrorCode":0,"nHsCode":0,"strDescribe":"ok","strInfoJSON":"{"obj":[{"userId":1,"friendId":100000039,"nickname":"好友A","gender":0,"born":"1978-03-08","whereabouts":"","description":"","strange":"","online":0,"memoDesc":"","memo":"","image_default":"","status":2,"image":"","attach":"","type":"","talkTime":"","playdirect":"","createDate":"2013-11-18 17:28:12","latitude":"0.0","longitude":"0.0","height":180,"weight":0,"bloodtype":"未知","vip":0,"backgroundImage":"","isBlack":0}]}"} nCode为0时，服务器处理成功
     * 1：参数错误
     * 2：用户编号无效
     * 3：用户编号不存在
     * 4：查询过于频繁
     * 9：服务器内部错误
     */
    public String getFriendInfo(long friendId) {
        String httpService = HttpInterfaceUri.getHttpInterfraceService(30);
        long userId = LoginUserSession.getInstance().getUsserId();
        // Requests page 1 with page size 1 and time 0 on the same interface 30 as getFriendList.
        // Here, though, the user id comes from the session.
        return GetFriendInfo(httpService, userId, friendId, 1, 1, 0);
    }


    /**
     * 删除好友
     *
     * @param userid 目标好友ID
     * @return nCode为0时，服务器处理成功
     * 1：参数错误
     * 2：用户编号无效
     * 3：好友编号无效
     * 4：好友编号不是用户好友
     * 5：操作过于频繁
     * 6：删除好友处理错误
     * 9：服务器内部错误
     */
    public String deleteFriend(long userid) {
        String httpService = HttpInterfaceUri.getHttpInterfraceService(31);
        long userId = LoginUserSession.getInstance().getUsserId();
        // userid is the friend being removed; the caller's own id comes from the session.
        return DeleteFriend(httpService, userId, userid);
    }


    /**
     * 添加好友
     *
     * @param userid 目标好友ID
     * @return nCode为0时，服务器处理成功
     * 1：参数错误
     * 2：用户编号无效
     * 3：好友编号无效
     * 4：用户添加好友超过上限(200个)
     * 5：操作过于频繁
     * 6：用户为好友
     * 7：增加好友处理错误
     * 9：服务器内部错误
     */
    public String addFriend(long userid) {
        String httpService = HttpInterfaceUri.getHttpInterfraceService(32);
        long userId = LoginUserSession.getInstance().getUsserId();
        // Same field layout as deleteFriend, sent on interface 32.
        return AddFriend(httpService, userId, userid);
    }


    /**
     * 修改好友的最后一次聊天时间
     *
     * @param userid    目标好友ID
     * @param talkTime 聊天时间/格式yyyyMMddHHmmss
     * @return nCode为0时，服务器处理成功
     * 1：参数错误
     * 2：用户编号无效
     * 3：好友编号无效
     * 4：好友编号不是用户好友
     * 5：操作过于频繁
     * 6：处理错误
     * 9：服务器内部错误
     */
    public String updateFriendTalkTime(long userid, long talkTime) {
        String httpService = HttpInterfaceUri.getHttpInterfraceService(36);
        long userId = LoginUserSession.getInstance().getUsserId();
        // The chat time is forwarded unchanged, with the session user id added.
        return UpdateFriendTalkTime(httpService, userId, userid, talkTime);
    }


    /**
     * 好友备注修改
     *
     * @param friendid 目标好友ID
     * @param memo     好友备注
     * @return nCode为0时，服务器处理成功
     * 1：参数错误
     * 2：用户编号无效
     * 3：好友编号无效
     * 4：备注最长为10
     * 5：操作过于频繁
     * 6：处理错误
     * 7：太香乐
     * <p/>
     * 9：服务器内部错误
     */
    public String updateFriendMemo(long friendid, String memo) {
        String httpService = HttpInterfaceUri.getHttpInterfraceService(33);
        long userId = LoginUserSession.getInstance().getUsserId();
        // The memo is trimmed, so a null memo throws NullPointerException before any request.
        return UpdateFriendMemo(httpService, userId, friendid, memo.trim());
    }


    /**
     * 好友描述修改
     *
     * @param friendid   目标好友ID
     * @param memoDesc 好友描述
     * @return nCode为0时，服务器处理成功
     * 1：参数错误
     * 2：用户编号无效
     * 3：好友编号无效
     * 4：描述最长为20
     * 5：操作过于频繁
     * 6：处理错误
     * 7：太长了处理不了
     * 9：服务器内部错误
     */
    public String updateFriendMemoDesc(long friendid, String memoDesc) {
        String httpService = HttpInterfaceUri.getHttpInterfraceService(34);
        long userId = LoginUserSession.getInstance().getUsserId();
        // Interface 34. The description is trimmed, so a null value throws NullPointerException.
        return UpdateFriendMemoDesc(httpService, userId, friendid, memoDesc.trim());
    }


    /**
     * 用户举报帖子
     *
     * @param serverUserId 举报的人
     * @param reason       反馈内容
     * @param type         类别
     * @return nCode为0时，服务器处理成功
     * 1：参数错误
     * 2：用户编号无效
     * 9：服务器内部错误
     */
    public String ReportBBs(long serverUserId, String reason, int type, long target) {
        String httpService = HttpInterfaceUri.getHttpInterfraceService(35);
        long userId = LoginUserSession.getInstance().getUsserId();
        // The int type becomes its decimal string, for example 2 becomes "2". target is posted
        // separately as targetId.
        return UserReport(httpService, userId, serverUserId, reason.trim(), String.valueOf(type), target);
    }

    /**
     * 用户举报
     * <p/>
     * type 为代表类别，0为用户
     *
     * @param serverUserId 举报的人
     * @param reason       反馈内容
     * @return nCode为0时，服务器处理成功
     * 1：参数错误
     * 2：用户编号无效
     * 9：服务器内部错误
     */
    public String ReportUser(long serverUserId, String reason) {
        String httpService = HttpInterfaceUri.getHttpInterfraceService(35);
        long userId = LoginUserSession.getInstance().getUsserId();
        // Uses type "0" and sends the reported user's id as both friendId and targetId.
        return UserReport(httpService, userId, serverUserId, reason.trim(), "0", serverUserId);
    }
}
