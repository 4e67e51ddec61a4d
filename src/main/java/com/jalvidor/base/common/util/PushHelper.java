/*
 * Thin static wrappers over the JPush client API that always pass the application instance as
 * context. They set or clear the device alias and tags, and stop or resume push.
 */
package com.jalvidor.base.common.util;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.jalvidor.base.base.ElnApplication;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class PushHelper {
    public static void setAlias(String alias, TagAliasCallback callback) {
        JPushInterface.setAlias(ElnApplication.getInstance(), alias, callback);
    }

    public static void setAlias(String alias) {
        setAlias(alias, null);
    }

    public static void clearAlias() {
        // Clearing is done by setting an empty alias.
        setAlias("");
    }

    public static void clearAlias(TagAliasCallback callback) {
        setAlias("", callback);
    }

    public static void setTags(String[] tags, TagAliasCallback callback) {
        Set<String> tagSet = new HashSet<>();
        // The HashSet drops duplicate tags, and a null array makes Collections.addAll throw.
        Collections.addAll(tagSet, tags);
        JPushInterface.setTags(ElnApplication.getInstance(), tagSet, callback);
    }

    public static void clearTags(TagAliasCallback callback) {
        Set<String> tagSet = new HashSet<>();
        JPushInterface.setTags(ElnApplication.getInstance(), tagSet, callback);
    }

    public static void stopPush() {
        // Checking the state first skips the JPush call when push is already in the requested
        // state.
        if (!isPushStopped()) {
            JPushInterface.stopPush(ElnApplication.getInstance());
        }
    }

    public static void resumePush() {
        if (isPushStopped()) {
            JPushInterface.resumePush(ElnApplication.getInstance());
        }
    }

    public static boolean isPushStopped() {
        return JPushInterface.isPushStopped(ElnApplication.getInstance());
    }
}
