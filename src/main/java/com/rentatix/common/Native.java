/*
 * Sends named notifications to native code through one JNI method. The overloads turn a missing
 * payload into an empty string and a JSON object into its text.
 */
package com.rentatix.common;

import org.json.JSONObject;

/**
 * Notifications from Java to the game's native side.
 */
public class Native {
    public static void postNotification(String name) {
        nativePostNotification(name, "");
    }

    public static void postNotification(String name, String data) {
        nativePostNotification(name, data);
    }

    public static void postNotification(String name, JSONObject data) {
        nativePostNotification(name, data.toString());
    }

    private static native void nativePostNotification(String name, String data);
}
