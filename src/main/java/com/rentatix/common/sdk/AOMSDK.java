/*
 * Holds static state for the whole process: the activity set at start, two mutable maps that
 * callers fill and read directly, and the popup's button labels, which start as English words and
 * can be reassigned. Log events become one info line each.
 */
package com.rentatix.common.sdk;

import android.app.Activity;
import android.util.Log;

import com.rentatix.common.Net;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The game's SDK front: the running activity, the attribution data, the photo popup's button words
 * and the log events. No attribution or analytics service is part of this project, so the maps
 * hold only what is put in them and events go to the log.
 */
public class AOMSDK {
    private static final String TAG = "AOMSDK";

    public static String btnTxtCamera = "Camera";
    public static String btnTxtLibrary = "Library";
    public static String btnTxtCancel = "Cancel";

    /**
     * Null until setActivity is called, and null again if it is set to null.
     */
    private static Activity mActivity = null;
    /**
     * Every call returns the same map, so an entry put by one caller is seen by all. Nothing here
     * synchronizes access.
     */
    private static final Map<String, String> conversionData = new HashMap<String, String>();
    private static final Map<String, String> appOpenAttribution = new HashMap<String, String>();

    public static void setActivity(Activity activity) {
        mActivity = activity;
    }

    public static Activity getActivity() {
        return mActivity;
    }

    public static Map<String, String> getConversionData() {
        return conversionData;
    }

    public static Map<String, String> getAppOpenAttribution() {
        return appOpenAttribution;
    }

    /**
     * params is written as its JSON text after the name, so step show becomes input
     * {"action":"show"}.
     */
    public static void sendLogEvent(String name, JSONObject params) {
        Log.i(TAG, name + " " + params);
    }

    public static void sendInputLogEvent(String step) {
        try {
            JSONObject params = new JSONObject();
            params.put("action", step);
            sendLogEvent("input", params);
        } catch (JSONException e) {
            Net.logError(e);
        }
    }
}
