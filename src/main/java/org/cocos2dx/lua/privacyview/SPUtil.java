/*
 * Writes single values into the private preferences file sp_util, one commit per call.
 */
package org.cocos2dx.lua.privacyview;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtil {
    private static final String FILE_NAME = "sp_util";

    /**
     * Stores a Long or Boolean value under the key.
     */
    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        // A null or any type other than Boolean and Long leaves the key untouched, though commit
        // still runs.
        if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        }
        // commit writes synchronously, so a read right after this call, as in the tests, sees the
        // value.
        editor.commit();
    }
}
