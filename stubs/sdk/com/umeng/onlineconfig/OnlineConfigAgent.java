/*
 * Stand-in for the Umeng online-config SDK's OnlineConfigAgent (the SDK is not available here).
 * There is no online configuration: updates do nothing and every parameter is unset (null).
 */
package com.umeng.onlineconfig;

import android.content.Context;

public class OnlineConfigAgent {

    private static final OnlineConfigAgent INSTANCE = new OnlineConfigAgent();

    public static OnlineConfigAgent getInstance() {
        return INSTANCE;
    }

    public void updateOnlineConfig(Context context) {
    }

    public void setDebugMode(boolean debug) {
    }

    /** No parameter is ever configured online, so every key answers null. */
    public String getConfigParams(Context context, String key) {
        return null;
    }
}
