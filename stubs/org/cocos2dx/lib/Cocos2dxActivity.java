/*
 * Stand-in for the cocos2d-x engine's Cocos2dxActivity (the engine is not part of this project):
 * an Activity that remembers the last one created, with no GL surface; runOnGLThread runs on the UI thread.
 */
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
        sContext = this;
    }

    public void runOnGLThread(Runnable runnable) {
        // The engine queues this on its GL thread instead.
        runOnUiThread(runnable);
    }
}
