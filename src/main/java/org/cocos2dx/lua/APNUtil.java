/*
 * Answers whether the default display reports a cutout by asking DisplayManager for that display's
 * getCutout(). On older systems it returns false before it touches the display service.
 */
package org.cocos2dx.lua;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.view.Display;

public class APNUtil {
    // A notch is a cutout of the display; Android reports cutouts from 10 (API 29) on.
    public static boolean hasNotchScreen(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return false;
        }
        DisplayManager manager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        return manager.getDisplay(Display.DEFAULT_DISPLAY).getCutout() != null;
    }
}
