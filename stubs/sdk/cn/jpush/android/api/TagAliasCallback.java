/*
 * Stand-in for the JPush SDK's TagAliasCallback (the SDK is not available here).
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

    /** errorCode 0 means the alias and tags were set. */
    void gotResult(int errorCode, String alias, Set<String> tags);
}
