/*
 * Checks DeviceUtil's helpers on a running GameActivity: the persisted device id, the model, the
 * device info JSON, exiting the game and the local hour. The default time zone and the AOMSDK
 * attribution maps are static state shared by the whole process. The tests that change them rely
 * on tearDown to restore them before the next test.
 */
package com.rentatix.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.ConnectivityManager;
import android.net.Uri;
import android.content.Intent;

import com.lastdivision.survivalwar.GameActivity;
import com.rentatix.common.sdk.AOMSDK;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.security.Permission;
import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilTest {
    /**
     * Captured when the test instance is built, before any test changes the default.
     */
    private final TimeZone defaultZone = TimeZone.getDefault();

    @After
    public void tearDown() {
        TimeZone.setDefault(defaultZone);
        AOMSDK.getConversionData().clear();
        AOMSDK.getAppOpenAttribution().clear();
    }

    /**
     * A null link leaves the intent without data, so m_deeplinkUrl is null.
     */
    private static ActivityController<GameActivity> start(String deepLink) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class);
        if (deepLink != null) {
            intent.setData(Uri.parse(deepLink));
        }
        return Robolectric.buildActivity(GameActivity.class, intent).setup();
    }

    @Test
    public void deviceIdIsKeptAcrossCallsAndStartsUntilSet() {
        ActivityController<GameActivity> controller = start(null);
        String id = DeviceUtil.getDeviceUUID();
        // 36 is the length of a UUID's text form: 32 hex digits and four hyphens.
        assertEquals(36, id.length());
        assertEquals(id, DeviceUtil.getDeviceUUID());

        // A new process: the id comes back from the preferences.
        controller.pause().stop().destroy();
        // Clearing the cached instance makes the next obtain read the preferences again, as a new
        // process would. The stored id must come back unchanged.
        ReflectionHelpers.setStaticField(DeviceUUID.class, "instance", null);
        start(null);
        assertEquals(id, DeviceUtil.getDeviceUUID());

        // A set id replaces the generated one and is returned from then on.
        DeviceUtil.setDeviceUUID("player-device-1");
        assertEquals("player-device-1", DeviceUtil.getDeviceUUID());
    }

    @Test
    public void deviceModelIsTheBuildModel() {
        ShadowBuild.setModel("Test Phone 7");
        assertEquals("Test Phone 7", DeviceUtil.getDeviceModel());
    }

    @Test
    public void deviceInfoDescribesTheRunningDevice() throws Exception {
        GameActivity activity = start("game://open?from=mail").get();
        AOMSDK.getConversionData().put("media_source", "mail");
        AOMSDK.getAppOpenAttribution().put("link", "game://open");

        JSONObject info = new JSONObject(DeviceUtil.getDeviceInfo());

        // Each key checked below shows how DeviceUtil fills that field from the running device.
        assertEquals(android.os.Build.MODEL, info.getString("model"));
        assertTrue(info.get("os_build") instanceof String);
        assertTrue(info.get("app_build") instanceof String);
        assertEquals("1", info.get("app_build"));
        assertEquals("1.0", info.get("app_version"));
        // screen_w is the pixel width from the activity's display metrics.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, info.get("screen_w"));
        assertTrue(info.get("screen_h") instanceof Integer);
        // Robolectric's default display has a density of 1, so the scale is 1.
        assertEquals(1, info.get("scale"));
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        // network_type is the numeric type of the active network that ConnectivityManager reports.
        assertEquals(cm.getActiveNetworkInfo().getType(), info.get("network_type"));
        // deeplinkurl is the data of the intent passed to start.
        assertEquals("game://open?from=mail", info.getString("deeplinkurl"));
        // physical_mem is memory_size divided by 1024 with integer division.
        assertEquals(info.getLong("memory_size") / 1024, info.getLong("physical_mem"));
        // conversion and app_open carry the entries put into the two AOMSDK maps above.
        assertEquals("mail", info.getJSONObject("conversion").getString("media_source"));
        assertEquals("game://open", info.getJSONObject("app_open").getString("link"));
    }

    /** Records the status of System.exit instead of ending the test JVM. */
    private static class ExitTrap extends SecurityManager {
        /**
         * volatile because the exit call may come from another thread while the test thread polls
         * this field.
         */
        volatile Integer status = null;

        @Override
        public void checkExit(int status) {
            this.status = status;
            // Throwing keeps System.exit from going on to halt the JVM.
            throw new SecurityException("exit trapped");
        }

        /**
         * All other permissions are allowed, so the rest of the test runs as if no security
         * manager were set.
         */
        @Override
        public void checkPermission(Permission perm) {
        }
    }

    @Test
    public void exitGameFinishesTheActivityAndEndsTheProcess() throws Exception {
        ExitTrap trap = new ExitTrap();
        System.setSecurityManager(trap);
        try {
            GameActivity activity = start(null).get();
            DeviceUtil.exitGame();
            // Polls for up to about two seconds (100 × 20 ms), because the exit can happen after
            // exitGame returns.
            for (int i = 0; i < 100 && trap.status == null; i++) {
                Thread.sleep(20);
            }
            assertEquals(Integer.valueOf(0), trap.status);
            assertTrue(activity.isFinishing());

            // With no activity nothing is scheduled.
            trap.status = null;
            AOMSDK.setActivity(null);
            DeviceUtil.exitGame();
            // Waits 200 ms so that an exit, if one had been scheduled, would have run.
            Thread.sleep(200);
            assertNull(trap.status);
        } finally {
            // Always removes the trap, so later tests are never kept from exiting.
            System.setSecurityManager(null);
        }
    }

    @Test
    public void localHourIsInTheDefaultTimeZone() {
        // The offset of Asia/Kolkata is +5:30, not a whole hour, so an hour taken from any
        // whole-hour zone would differ from the local one.
        TimeZone zone = TimeZone.getTimeZone("Asia/Kolkata");
        TimeZone.setDefault(zone);
        assertEquals(Calendar.getInstance(zone).get(Calendar.HOUR_OF_DAY), DeviceUtil.getLocalHour());
    }
}
