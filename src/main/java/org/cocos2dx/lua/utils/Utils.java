/*
 * Maps the activity's current screen orientation to the SDK's two-value orientation enum.
 */
package org.cocos2dx.lua.utils;

import android.app.Activity;
import android.content.res.Configuration;

import com.baidu.gamesdk.BDGameSDKSetting;

public class Utils {
    /**
     * The SDK's orientation from the activity's current configuration.
     */
    public static BDGameSDKSetting.Orientation getOrientation(Activity activity) {
        // Only portrait maps to PORTRAIT; landscape, square and undefined all give LANDSCAPE, so
        // the test's land qualifier yields LANDSCAPE.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            return BDGameSDKSetting.Orientation.PORTRAIT;
        }
        return BDGameSDKSetting.Orientation.LANDSCAPE;
    }
}
