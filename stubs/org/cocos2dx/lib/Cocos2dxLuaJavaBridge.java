/*
 * Stand-in for the cocos2d-x engine's Lua bridge: there is no Lua here, so what the Java side
 * hands to a Lua listener is written to the log (tag Cocos2dxLuaJavaBridge).
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {
    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        Log.i("Cocos2dxLuaJavaBridge", "lua listener " + luaFunctionId + ": " + value);
        // Always 0; the engine returns Lua's result.
        return 0;
    }
}
