/*
 * Gathers device and app facts for a Cocos2d-x game: a stored device identifier through
 * DeviceUUID, the model name, and a JSON snapshot that getDeviceInfo builds from Android system
 * services, /proc/meminfo and the AOMSDK attribution maps. getDeviceInfo needs AOMSDK to hold an
 * activity, because the context, window metrics and input method all come from it. exitGame closes
 * that activity on a timer thread and then ends the process. getLocalHour reads the clock hour in
 * the device's default time zone.
 */
package com.rentatix.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.rentatix.common.sdk.AOMSDK;
import com.lastdivision.survivalwar.GameActivity;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceUtil {
    /**
     * Both the getter and the setter go through DeviceUUID.obtain with the Cocos2dx context.
     */
    public static String getDeviceUUID() {
        return DeviceUUID.obtain(Cocos2dxActivity.getContext()).getDeviceUUID();
    }

    public static void setDeviceUUID(String deviceUUID) {
        DeviceUUID.obtain(Cocos2dxActivity.getContext()).setDeviceUUID(deviceUUID);
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Returns the snapshot as a JSON string, or "" if the package lookup or a JSON put in the main
     * body throws. The memory, input-method and attribution sections catch their own failures, so
     * a failure there only leaves that key out.
     */
    public static String getDeviceInfo() {
        try {
            JSONObject info = new JSONObject();
            Context context = AOMSDK.getActivity().getApplicationContext();
            info.put("model", Build.MODEL);
            info.put("os_version", Build.VERSION.RELEASE);
            info.put("os_build", String.valueOf(Build.VERSION.SDK_INT));

            {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                info.put("operator_name", tm.getSimOperatorName());
            }

            ConnectivityManager oConnectionManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo oNetworkInfo = oConnectionManager.getActiveNetworkInfo();
            // network_type is left out when there is no active network. The value is the
            // ConnectivityManager type integer, not a name.
            if (oNetworkInfo != null)
            {
                info.put("network_type", oNetworkInfo.getType());
            }

            {
                DisplayMetrics dm = new DisplayMetrics();
                AOMSDK.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

                info.put("screen_w", dm.widthPixels);
                info.put("screen_h", dm.heightPixels);
                // scale is always the constant 1 and is not taken from the display density in dm.
                info.put("scale", 1);
            }
            {
                // Looks up the app's own package. A NameNotFoundException reaches the outer catch,
                // so the method returns "".
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                info.put("app_build", String.valueOf(pInfo.versionCode));
                info.put("app_version", pInfo.versionName);

                info.put("deeplinkurl", GameActivity.m_deeplinkUrl);
            }
            try {
                //Getting the total RAM space in kB
                String firstLine, memTotalFields[];
                long RAM;
                BufferedReader reader;
                FileReader file;

                // The first line of /proc/meminfo reads like "MemTotal: 3915672 kB", so splitting
                // on whitespace puts the number at index 1. For that value, physical_mem is
                // 3915672 / 1024 = 3823 (MB, integer division) and memory_size is 3915672 (kB).
                file = new FileReader("/proc/meminfo");
                reader = new BufferedReader(file, 8192);
                firstLine = reader.readLine();
                memTotalFields = firstLine.split("\\s+");
                RAM = Long.parseLong(memTotalFields[1]);
                reader.close();

                info.put("physical_mem", RAM / 1024);
                info.put("memory_size", RAM);
            }
            catch(IOException ex)
            {
            }

            // Only the package of the first enabled input method is recorded. An empty list leaves
            // input_method out.
            try {
                InputMethodManager inputMethodManager = (InputMethodManager)AOMSDK.getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                List<InputMethodInfo> enabledInputMethods = inputMethodManager.getEnabledInputMethodList();
                if ( enabledInputMethods.size() > 0 ) {
                    InputMethodInfo enabledInputMethod = enabledInputMethods.get(0);
                    info.put("input_method", enabledInputMethod.getPackageName());
                }
            } catch(Exception error) {
            }


            // Copies the conversion attribution map into a nested JSON object. If the map is null
            // or any put throws, the catch swallows it and "conversion" is omitted.
            try {
                Map<String, String> conversionMap = AOMSDK.getConversionData();
                JSONObject conversions = new JSONObject();
                for(Map.Entry<String, String> entry: conversionMap.entrySet()){
                    conversions.put(entry.getKey(), entry.getValue());
                }
                info.put("conversion", conversions);
            } catch(Exception error) {
            }

            // Builds the same copy for the app-open attribution map under "app_open", with the
            // same omission on failure.
            try {
                Map<String, String> openMap = AOMSDK.getAppOpenAttribution();
                JSONObject opens = new JSONObject();
                for(Map.Entry<String, String> entry: openMap.entrySet()){
                    opens.put(entry.getKey(), entry.getValue());
                }
                info.put("app_open", opens);
            } catch(Exception error) {
            }

            return info.toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }

    public static void exitGame() {
        // Does nothing when no activity is registered.
        if(AOMSDK.getActivity()==null) return;
        // finish and System.exit(0) run on the Timer's background thread about 1 ms later, so the
        // caller returns before the process ends.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                AOMSDK.getActivity().finish();
                System.exit(0);
            }
        }, 1); // the game will be closed after 1ms
    }

    /**
     * HOUR_OF_DAY runs 0–23, so 2:30 PM local time gives 14.
     */
    public static int getLocalHour() {
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        return calendar.get(Calendar.HOUR_OF_DAY);
    }
}
