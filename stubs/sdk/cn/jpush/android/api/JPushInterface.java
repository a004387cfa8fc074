/*
 * Stand-in for the JPush SDK's JPushInterface (the SDK is not available here).
 * Push is not rebuilt: init/stop/resume do nothing, setting alias and tags always succeeds, and the
 * action/extra names are the plain strings a manifest filter for NotificationReceive can use.
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {

    /** Broadcast when the user opens a push notification. */
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    /** Broadcast when a push notification arrives. */
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    /** Extra holding the notification's custom JSON. */
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    public static void setDebugMode(boolean debug) {
    }

    /**
     * Does nothing in this stub, whereas the real SDK's init registers the device and starts its
     * push service.
     */
    public static void init(Context context) {
    }

    public static void stopPush(Context context) {
    }

    public static void resumePush(Context context) {
    }

    /** No push notifications are ever shown here, so there is nothing to clear. */
    public static void clearAllNotifications(Context context) {
    }

    /** Takes the alias and tags as given and reports success (code 0) with them. */
    public static void setAliasAndTags(Context context, String alias, Set<String> tags,
            TagAliasCallback callback) {
        if (callback != null) {
            callback.gotResult(0, alias, tags);
        }
    }
}
