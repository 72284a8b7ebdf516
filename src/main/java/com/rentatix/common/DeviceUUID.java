/*
 * Keeps one device id per install in a private preferences file. obtain creates a single
 * process-wide instance on the first call. getDeviceUUID returns the stored id, and when none is
 * stored it makes a random UUID and saves it. setDeviceUUID overwrites the stored id. The methods
 * are synchronized, so two first reads cannot store different ids.
 */
package com.rentatix.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The device id, kept in the app's SharedPreferences: made at random on first use, or set by the
 * game.
 */
public class DeviceUUID {
    private static final String PREFS_NAME = "device_uuid";
    private static final String KEY_DEVICE_UUID = "device_uuid";

    private static DeviceUUID instance = null;

    private final SharedPreferences preferences;

    private DeviceUUID(Context context) {
        // Uses the application context, so the cached instance holds no activity.
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized DeviceUUID obtain(Context context) {
        if (instance == null) {
            instance = new DeviceUUID(context);
        }
        return instance;
    }

    public synchronized String getDeviceUUID() {
        String deviceUUID = preferences.getString(KEY_DEVICE_UUID, null);
        if (deviceUUID == null) {
            deviceUUID = UUID.randomUUID().toString();
            setDeviceUUID(deviceUUID);
        }
        return deviceUUID;
    }

    public synchronized void setDeviceUUID(String deviceUUID) {
        // apply updates the in-memory preferences at once, so the next getString already sees the
        // new id.
        preferences.edit().putString(KEY_DEVICE_UUID, deviceUUID).apply();
    }
}
