/* Stand-in for the QuickSDK sign-in and payment SDK, which is not served here: only what PlatformSDK calls. */
package com.quicksdk;

import android.app.Activity;

/** Offers no extra functions. */
public class Extend {
    private static final Extend instance = new Extend();

    public static Extend getInstance() {
        return instance;
    }

    /**
     * Always false; the real SDK answers per channel.
     */
    public boolean isFunctionSupported(int functionType) {
        return false;
    }

    public void callFunction(Activity activity, int functionType) {
    }
}
