/*
 * Reports two statistics to the server, each tagged with a caller-supplied date string. Interface
 * 41 carries the plugin-click and emergency-call counts, and interface 42 carries a call-time
 * value. Each public method resolves its endpoint and forwards to a private sender that posts
 * through WebClient.post and returns the raw response. No session data is read, so callers must
 * provide every value.
 */
package com.prirabex.voicegames.webapi;

import com.prirabex.voicegames.net.HttpInterfaceUri;

/**
 * 统计的API
 */
public class StatisticalApi {

    public static StatisticalApi getInstance() {
        return StatisticalJNIHolder.INSTANCE;
    }

    private static class StatisticalJNIHolder {
        private static final StatisticalApi INSTANCE = new StatisticalApi();
    }

    private String StatisticalDiscover01(String httpService, String date, int pluginClickCount, int emergent110Count) {
        // The date string is posted unchanged, with no formatting on the client.
        return WebClient.post(httpService, "date", date, "pluginClickCount", pluginClickCount, "emergent110Count", emergent110Count);
    }/*41 统计发现界面2*/

    private String StatisticalDiscover02(String httpService, String date, long callTime) {
        // callTime is sent as a long alongside the same kind of date string.
        return WebClient.post(httpService, "date", date, "callTime", callTime);
    }/*42 最高通话时间*/

    /**
     * 统计发现界面2
     *
     * @param date             日期
     * @param pluginClickCount   点击插件次数
     * @param emergent110Count 紧急呼叫110的次数
     * @return
     */
    public String statisticalDiscover01(String date, int pluginClickCount, int emergent110Count) {
        String httpService = HttpInterfaceUri.getHttpInterfraceService(41);
        // Interface 41. The two counts are forwarded exactly as given.
        return StatisticalDiscover01(httpService, date, pluginClickCount, emergent110Count);
    }

    /**
     * 统计发现界面2
     *
     * @param date     日期
     * @param callTime 最高通话时间
     * @return
     */
    public String statisticalDiscover02(String date, long callTime) {
        String httpService = HttpInterfaceUri.getHttpInterfraceService(42);
        // Interface 42. Only the date and callTime are sent.
        return StatisticalDiscover02(httpService, date, callTime);
    }
}
