// Stand-in for the Cocos2d-x engine's activity (the engine is not rebuilt here): an Activity whose
// static getContext() returns the running activity.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    private static Cocos2dxActivity sContext = null;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only records the activity; Cocos2d-x also creates its GL view.
        sContext = this;
    }
}
