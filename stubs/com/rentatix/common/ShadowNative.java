// Stand-in for the game's native library, which implements Native's JNI method (not rebuilt here):
// a Robolectric shadow that writes each notification to android.util.Log, tag "Native", as
// name + " " + data. Registered with shadows= in robolectric.properties.
package com.rentatix.common;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Native.class)
public class ShadowNative {
    @Implementation
    protected static void nativePostNotification(String name, String data) {
        Log.i("Native", name + " " + data);
    }
}
