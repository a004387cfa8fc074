/*
 * Supplies the HTTP base URL and the token from the JVM system properties "voicegames.http" and
 * "voicegames.token". A loopback default is used for the URL and an empty string for the token.
 * The public getters only delegate to the private readers.
 */
package com.prirabex.voicegames.webapi;

/**
 * 拿地址的协议
 */
public class ProcolApi {

    public static ProcolApi getInstance() {
        return ProcolJNIHolder.INSTANCE;
    }

    private static class ProcolJNIHolder {
        private static final ProcolApi INSTANCE = new ProcolApi();
    }

    private String GetHttpUrl() {
        // The property is read on every call, so a change to it applies from the next call onward.
        return System.getProperty("voicegames.http", "http://127.0.0.1:8900/");
    }/*获取HTTP的URL*/

    private String GetToken() {
        // Returns "" when the token property is not set.
        return System.getProperty("voicegames.token", "");
    }/*获取Token*/



    /**
     * 获取HTTP的URL
     *
     * @return
     */
    public String getHttpUrl() {
        return GetHttpUrl();
    }


    /**
     * 获取Token
     *
     * @return
     */
    public String getToken() {
        return GetToken();
    }
}
