/*
 * Starts GameActivity under Robolectric with a deep link. It checks that creating the activity
 * registers it with both AOMSDK and the engine's static context, and that the link text is stored
 * unchanged.
 */
package com.lastdivision.survivalwar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.net.Uri;

import com.rentatix.common.sdk.AOMSDK;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    @Test
    public void startJoinsTheActivityAndKeepsTheDeepLink() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class)
                .setData(Uri.parse("game://invite?code=42"));
        // setup takes the activity through create, start and resume, so onCreate has run before
        // the checks.
        GameActivity activity = Robolectric.buildActivity(GameActivity.class, intent).setup().get();

        assertSame(activity, AOMSDK.getActivity());
        assertSame(activity, Cocos2dxActivity.getContext());
        assertEquals("game://invite?code=42", GameActivity.m_deeplinkUrl);
    }
}
