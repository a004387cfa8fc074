/*
 * Stand-in for the Umeng analytics SDK's AnalyticsConfig (the SDK is not available here).
 * Analytics is not rebuilt: the call does nothing.
 */
package com.umeng.analytics;

public class AnalyticsConfig {

    public static void enableEncrypt(boolean enable) {
    }
}
