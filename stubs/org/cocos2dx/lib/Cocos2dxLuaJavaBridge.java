// Stand-in for the cocos2d-x engine's Lua bridge, which is not rebuilt here: each call of a Lua
// function handle and each release is logged with android.util.Log, so a test reads what Lua was handed.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {
    public static final String TAG = "Cocos2dxLuaJavaBridge";

    /**
     * This stub only logs; in cocos2d-x this method is native and calls into Lua.
     */
    public static void callLuaFunctionWithString(int luaFunctionId, String value) {
        Log.i(TAG, "call " + luaFunctionId + " " + value);
    }

    public static void releaseLuaFunction(int luaFunctionId) {
        Log.i(TAG, "release " + luaFunctionId);
    }
}
