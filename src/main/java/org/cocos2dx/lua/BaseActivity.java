/*
 * An Activity with nothing added, kept as AppActivity's parent.
 */
package org.cocos2dx.lua;

import android.app.Activity;

public class BaseActivity extends Activity {
}
