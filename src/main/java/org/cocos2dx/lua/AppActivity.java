/*
 * Builds the link between SdkActivity and the main thread. onCreate makes one SdkActivity and
 * wraps it in a main-looper Handler. It then starts the SDK and registers its listeners. The
 * instance and the handler are static, so each onCreate replaces them, and callers see the
 * activity that was created last.
 */
package org.cocos2dx.lua;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.cocos2dx.lua.baidu.SdkActivity;

/**
 * The game's activity. It hands the messages that SdkActivity's Lua calls post to SdkActivity on
 * the main thread, starts the SDK and registers its account listeners.
 */
public class AppActivity extends BaseActivity {
    private static final String CHANNEL_ID = "baidu";
    private static AppActivity sIns = null;
    private static Handler sHandler = null;

    public static AppActivity getIns() {
        return sIns;
    }

    public Handler getHandler() {
        return sHandler;
    }

    public static Handler getsHandler() {
        return sHandler;
    }

    public static String getChannelId() {
        return CHANNEL_ID;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sIns = this;
        final SdkActivity sdkActivity = new SdkActivity(this);
        // The main looper means callback always runs on the UI thread, whichever thread posted the
        // message.
        sHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                sdkActivity.callback(msg);
            }
        };
        sdkActivity.initBaiduSDK();
        SdkActivity.setSuspendWindowChangeAccountListener();
        SdkActivity.setSessionInvalidListener();
    }
}
