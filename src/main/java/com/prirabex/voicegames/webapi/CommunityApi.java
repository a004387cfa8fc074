/*
 * Wraps the community interfaces: board list, thread lists, replies, favourites, likes, deleting
 * replies and the unread-reply count. Each public method resolves a fixed interface number through
 * HttpInterfaceUri and fills in page sizes and status flags as constants. Most also add the
 * current user id from LoginUserSession. The values then go to a private sender that posts them
 * through WebClient.post and returns the raw response string. Time values from callers are passed
 * through unchanged, and one shared, stateless instance serves all calls.
 */
package com.prirabex.voicegames.webapi;

import com.prirabex.voicegames.init.LoginUserSession;
import com.prirabex.voicegames.net.HttpInterfaceUri;

/**
 * 社区的API
 */
public class CommunityApi {

    /**
     * Returns the holder's single instance, which is created when the holder class is first
     * initialised.
     */
    public static CommunityApi getInstance() {
        return CommunityApiJNIHolder.INSTANCE;
    }

    private static class CommunityApiJNIHolder {
        private static final CommunityApi INSTANCE = new CommunityApi();
    }

    /**
     * getPlateList always supplies 30 as number.
     */
    private String GetPlateList(String httpService, long time, int number) {
        return WebClient.post(httpService, "time", time, "number", number);
    }/*55 板块列表*/

    /**
     * Used both by bbsFavoriteAdd (interface 54) and by bbsFavoriteDelete (interface 57). The
     * posted fields are identical, so the only difference between the two calls is the endpoint.
     */
    private String BbsFavoriteAdd(String httpService, long userId, int type, int bbsId) {
        return WebClient.post(httpService, "userId", userId, "type", type, "bbsId", bbsId);
    }/*收藏*/

    private String BbsLike(String httpService, long userId, int type, int bbsId) {
        return WebClient.post(httpService, "userId", userId, "type", type, "bbsId", bbsId);
    }/*点赞*/

    private String BbsGetThreadList(String httpService, long time, int type, int number, int forumId, long userId, String acceptId) {
        // acceptId is a string. bbsGetMeList passes "0", and other callers pass their own value
        // through.
        return WebClient.post(httpService, "time", time, "type", type, "number", number, "forumId", forumId, "userId", userId, "acceptId", acceptId);
    }/*56 贴子列表*/

    private String BbsGetReplys(String httpService, int bbsId, long time, int number, int status, long userId) {
        // bbsGetReplys always posts page size 30 and status 11.
        return WebClient.post(httpService, "bbsId", bbsId, "time", time, "number", number, "status", status, "userId", userId);
    }/*47 获取回复*/

    /**
     * replyId receives the bbsId argument of bbsGetFloorReplys, and floorId receives its floor
     * argument.
     */
    private String BbsGetFloorReplys(String httpService, int replyId, int floorId, long time, int number, int status) {
        return WebClient.post(httpService, "replyId", replyId, "floorId", floorId, "time", time, "number", number, "status", status);
    }/*48 获取楼层回复*/

    private String BbsGetOwnReplys(String httpService, long userId, int lastid, int number, String time) {
        // lastid is the caller's id argument. time arrives already converted to a decimal string.
        return WebClient.post(httpService, "userId", userId, "lastid", lastid, "number", number, "time", time);
    }/*50 查询自己的回复*/

    private String BbsReplysDelete(String httpService, long userId, int id, String type) {
        // type is the string chosen by the switch in bbsReplysDelete.
        return WebClient.post(httpService, "userId", userId, "id", id, "type", type);
    }/*51 删除回复*/

    private String BbsReplysCount(String httpService, long userId) {
        return WebClient.post(httpService, "userId", userId);
    }/*53 获取自己未读回复的个数*/

    /**
     * 板块列表
     *
     * @param time   时间
     */
    public String getPlateList(long time) {
        String httpService = HttpInterfaceUri.getHttpInterfraceService(55);
        // The page size is fixed at 30 boards per request.
        int num = 30;
        return GetPlateList(httpService, time, num);
    }


    /**
     * 收藏
     *
     * @param bbsId
     */
    public String bbsFavoriteAdd(int bbsId) {
        String httpService = HttpInterfaceUri.getHttpInterfraceService(54);
        long userId = LoginUserSession.getInstance().getUsserId();
        // type is always 1 for favourites.
        return BbsFavoriteAdd(httpService, userId, 1, bbsId);
    }

    /**
     * 取消收藏
     *
     * @param bbsId
     */
    public String bbsFavoriteDelete(int bbsId) {
        String httpService = HttpInterfaceUri.getHttpInterfraceService(57);
        long userId = LoginUserSession.getInstance().getUsserId();
        // Same sender and arguments as bbsFavoriteAdd; only the interface number, 57, differs.
        return BbsFavoriteAdd(httpService, userId, 1, bbsId);
    }


    /**
     * 点赞
     *
     * @param bbsId
     */
    public String bbsLikeAdd(int bbsId) {
        String httpService = HttpInterfaceUri.getHttpInterfraceService(63);
        long userId = LoginUserSession.getInstance().getUsserId();
        // Interface 63, with type fixed at 1, as for favourites.
        return BbsLike(httpService, userId, 1, bbsId);
    }

    /**
     * 贴子列表
     *
     * @param time     时间
     * @param type     1 近期，2最活跃，3最新
     * @param forumId  板块id，忽略板块信息则为0
     * @param acceptId 帖子格式，0或空为所有帖子，1为所有图片，2为所有音频，3为所有视频
     */
    public String bbsGetListByType(long time, int type, int forumId, String acceptId) {
        String httpService = HttpInterfaceUri.getHttpInterfraceService(56);
        // Thread lists are fetched 20 per page. The session user id is sent with every request.
        int num = 20;
        long userId = LoginUserSession.getInstance().getUsserId();
        return BbsGetThreadList(httpService, time, type, num, forumId, userId, acceptId);
    }

    /**
     * 贴子列表(我的好友)
     *
     * @param time
     * @param type
     */
    public String bbsGetMeList(long time, int type) {
        // Delegates with forumId 0 and acceptId "0", which the bbsGetListByType javadoc describes
        // as no board filter and all thread formats.
        return bbsGetListByType(time, type, 0, "0");
    }

    /**
     * 帖子的回复
     *
     * @param bbsId
     * @param time
     */
    public String bbsGetReplys(int bbsId, long time) {
        long userId = LoginUserSession.getInstance().getUsserId();
        String httpService = HttpInterfaceUri.getHttpInterfraceService(47);
        // Fixed at 30 replies per page with status 11.
        return BbsGetReplys(httpService, bbsId, time, 30, 11, userId);
    }

    /**
     * 帖子的楼层回复
     *
     * @param bbsId
     * @param floor
     * @param time
     * @return
     */
    public String bbsGetFloorReplys(int bbsId, int floor, long time, boolean isFirstFloor) {
        String httpService = HttpInterfaceUri.getHttpInterfraceService(48);
        // isFirstFloor only chooses the status, 1 for true and 0 for false; all other arguments
        // are the same.
        if (isFirstFloor) {
            return BbsGetFloorReplys(httpService, bbsId, floor, time, 30, 1);
        } else {
            return BbsGetFloorReplys(httpService, bbsId, floor, time, 30, 0);
        }
    }

    /**
     * 查询自己的回复
     *
     * @param id
     * @param time
     * @return
     */
    public String bbsGetOwnReplys(int id, long time) {
        String httpService = HttpInterfaceUri.getHttpInterfraceService(50);
        long userId = LoginUserSession.getInstance().getUsserId();
        // Fixed at 10 entries. The time is sent as its decimal string, for example 12345 becomes
        // "12345".
        return BbsGetOwnReplys(httpService, userId, id, 10, String.valueOf(time));
    }

    /**
     * 删除回复
     *
     * @param id
     * @param type
     * @return
     */
    public String bbsReplysDelete(int id, int type) {
        String httpService = HttpInterfaceUri.getHttpInterfraceService(51);
        long userId = LoginUserSession.getInstance().getUsserId();
        String typeStr = "";
        // 1 maps to "bbs", 2 to "reply" and 3 to "floor". Any other type leaves typeStr as "",
        // which is still posted.
        switch (type) {
            case 1:
                typeStr = "bbs";
                break;
            case 2:
                typeStr = "reply";
                break;
            case 3:
                typeStr = "floor";
                break;
        }
        return BbsReplysDelete(httpService, userId, id, typeStr);
    }

    /**
     * 获取自己未读回复的个数
     *
     * @return
     */
    public String bbsGetReplyCount() {
        String httpService = HttpInterfaceUri.getHttpInterfraceService(53);
        // Only the session user id is sent.
        return BbsReplysCount(httpService, LoginUserSession.getInstance().getUsserId());
    }
}
