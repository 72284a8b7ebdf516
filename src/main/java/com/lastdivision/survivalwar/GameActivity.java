/*
 * Sets up the game screen. After the engine's own setup it stores the launch intent's data as the
 * deep link, gives the activity to AOMSDK and attaches the text input bridge to the content view.
 */
package com.lastdivision.survivalwar;

import android.os.Bundle;

import com.rentatix.common.input.InputHelper;
import com.rentatix.common.sdk.AOMSDK;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity: the engine's activity, joined to the SDK and to the text input bridge.
 */
public class GameActivity extends Cocos2dxActivity {
    // Data of the intent that opened the game, null when there was none.
    public static String m_deeplinkUrl = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        m_deeplinkUrl = getIntent().getDataString();
        AOMSDK.setActivity(this);
        InputHelper.init(this, findViewById(android.R.id.content));
    }
}
