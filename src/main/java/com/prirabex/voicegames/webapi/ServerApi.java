/*
 * Fetches the server list for a given user and service type through interface 40. The public
 * method resolves the endpoint with HttpInterfaceUri and forwards it to a private sender, which
 * posts through WebClient.post and returns the raw response string. One shared, stateless instance
 * is used.
 */
package com.prirabex.voicegames.webapi;

import com.prirabex.voicegames.net.HttpInterfaceUri;

/**
 * 服务的API
 */
public class ServerApi {

    public static ServerApi getInstance() {
        return ServerJNIHolder.INSTANCE;
    }

    /**
     * Holds the single instance, created when getInstance first touches this class.
     */
    private static class ServerJNIHolder {
        private static final ServerApi INSTANCE = new ServerApi();
    }

    private String GetServerList(String httpService, long userId, int serviceType) {
        // serviceType is posted without checking it against the 0, 1 and 2 values that the javadoc
        // lists.
        return WebClient.post(httpService, "userId", userId, "serviceType", serviceType);
    }/*40 服务器列表获取*/

    public static final String TAG = "ServerApi";


    /**
     * 服务器列表获取
     *
     * @param userId      用户编号
     * @param serviceType 服务类型(1为IM即时通信，2为服务型，0为全部获取)
     * @return {"nErrorCode":0,"nHsCode":0,"strDescribe":"ok","strInfoJSON":"{"obj":[{"id":1,"name":"北京服务器1","ip":"172.16.26.251","port":8900,"zone":0,"level":1,"type":1},{"id":2,"name":"北京服务器2","ip":"172.16.4.67","port":8900,"zone":0,"level":1,"type":1}]}"}nCode为0时，服务器处理成功
     * 1：参数错误
     * 2：服务器时间提交错误
     * 9：服务器内部错误
     */
    public String getServerList(long userId, int serviceType) {
        String httpService = HttpInterfaceUri.getHttpInterfraceService(40);
        // The caller supplies userId; it is not read from LoginUserSession.
        return GetServerList(httpService, userId, serviceType);
    }
}
