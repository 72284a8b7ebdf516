/*
 * Logs an exception with its stack trace at error level under the tag Net.
 */
package com.rentatix.common;

import android.util.Log;

public class Net {
    private static final String TAG = "Net";

    public static void logError(Exception e) {
        Log.e(TAG, String.valueOf(e), e);
    }
}
