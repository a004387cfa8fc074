/*
 * Fetches server-side reference lists: intimacy levels, system avatars, background music and
 * app-upgrade information. Each public method resolves a fixed interface number through
 * HttpInterfaceUri and forwards it to a private sender. The first three senders post no fields at
 * all, and the upgrade sender posts a platform and a type. Responses come back as raw strings, and
 * one shared, stateless instance serves all calls.
 */
package com.prirabex.voicegames.webapi;

import com.prirabex.voicegames.net.HttpInterfaceUri;

/**
 * 字典的API
 */
public class DictionariesApi {

    /**
     * Returns the holder's single instance, created on first use.
     */
    public static DictionariesApi getInstance() {
        return DictionariesJNIHolder.INSTANCE;
    }

    private static class DictionariesJNIHolder {
        private static final DictionariesApi INSTANCE = new DictionariesApi();
    }

    private String GetIntimacy(String httpService) {
        // Posts only to the endpoint with no form fields, as do the system-avatar and
        // background-music senders.
        return WebClient.post(httpService);
    }/*获取亲密度*/

    private String GetSystemHead(String httpService) {
        return WebClient.post(httpService);
    }/*21 获取系统头像列表*/

    private String GetBackgroundMusic(String httpService) {
        return WebClient.post(httpService);
    }/*获取背景音*/

    private String GetAppUpgrade(String httpService,int platform,int type) {
        // getAppUpgrade always passes platform 1. type is forwarded unchanged.
        return WebClient.post(httpService, "platform", platform, "type", type);
    }/*23 app导航升级*/




    /**
     * 获取亲密度
     *
     * @return {"nErrorCode":0,"nHsCode":0,"strDescribe":"ok","strInfoJSON":"{"obj":[{"id":0,"min":0,"max":10,"add_count":0,"describe":"陌生人"},{"id":1,"min":11,"max":30,"add_count":0,"describe":"大头娃娃"},{"id":2,"min":31,"max":60,"add_count":0,"describe":"小鼻安儿"},{"id":3,"min":61,"max":100,"add_count":0,"describe":"小道消息"},{"id":4,"min":101,"max":200,"add_count":0,"describe":"熟人"},{"id":5,"min":201,"max":400,"add_count":0,"describe":"闺蜜"},{"id":6,"min":401,"max":800,"add_count":0,"describe":"哥们"},{"id":7,"min":801,"max":1500,"add_count":0,"describe":"密友"},{"id":8,"min":1501,"max":3000,"add_count":0,"describe":"知己"},{"id":9,"min":3001,"max":6000,"add_count":0,"describe":"挚友"},{"id":10,"min":6001,"max":12000,"add_count":0,"describe":"发小"},{"id":11,"min":12001,"max":25000,"add_count":0,"describe":"一生一起走的麻吉"}]}"} nCode为0时，服务器处理成功
     * 1：参数错误
     * 9：服务器内部错误
     */
    public String getIntimacy(String intimacyVersion) {
        String httpService = HttpInterfaceUri.getHttpInterfraceService(20);
        // Interface 20. Only the endpoint is used for the request.
        return GetIntimacy(httpService);
    }


    /**
     * 获取系统头像列表
     *
     * @return {"nErrorCode":0,"nHsCode":0,"strDescribe":"ok","strInfoJSON":"{"obj":[{"id":1,"small":"头像地址","big":"头像地址"},{"id":2,"small":"头像地址","big":"头像地址"},{"id":3,"small":"头像地址","big":"头像地址"},{"id":4,"small":"头像地址","big":"头像地址"}]}"} nCode为0时，服务器处理成功
     * 1：参数错误
     * 9：服务器内部错误
     */
    public String getSystemHead() {
        String httpService = HttpInterfaceUri.getHttpInterfraceService(21);
        return GetSystemHead(httpService);
    }

    /**
     * 获取背景音
     */
    public String getBackgroundMusic(String backgroundMusic) {
        String httpService = HttpInterfaceUri.getHttpInterfraceService(22);
        // Interface 22, posted without fields.
        return GetBackgroundMusic(httpService);
    }


    /**
     * 获取appupgrage
     */
    public String getAppUpgrade(int type) {
        String httpService = HttpInterfaceUri.getHttpInterfraceService(23);
        // Platform is fixed at 1 to match the registration calls. The caller chooses only the
        // type.
        return GetAppUpgrade(httpService, 1,type);
    }

}
