// Stand-in for the Baidu game SDK, a sign-in and billing service that is not rebuilt here. init
// answers 0 when given an app key; login signs in a local player; pay answers unpaid unless a
// test sets payResultCode; the float window's change-account listener and the session-invalid
// listener are kept where a test can fire them; gameExit shows a confirm screen.
package com.baidu.gamesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.baidu.platformsdk.PayOrderInfo;

import java.util.UUID;

/**
 * Holds the signed-in uid and token, the result codes a test sets, and the two listeners in static
 * fields, so login writes the uid and token that the getters then read.
 */
public class BDGameSDK {
    public static final String TAG = "BDGameSDK";
    private static final int RESULT_NO_APP_KEY = -10;
    public static final int RESULT_PAY_FAILED = -31;

    public static int loginResultCode = 0;
    public static int payResultCode = RESULT_PAY_FAILED;
    public static IResponse<Void> changeAccountListener;
    public static IResponse<Void> sessionInvalidListener;

    private static String loginUid = "";
    private static String loginAccessToken = "";

    public static void init(Context context, BDGameSDKSetting setting, IResponse<Void> response) {
        Log.i(TAG, "init " + setting.appID + " " + setting.domain + " " + setting.orientation);
        if (setting.appKey == null || setting.appKey.isEmpty()) {
            response.onResponse(RESULT_NO_APP_KEY, "no app key", null);
        } else {
            response.onResponse(0, "init success", null);
        }
    }

    public static void getAnnouncementInfo(Activity activity) {
    }

    public static void login(Activity activity, IResponse<Void> response) {
        if (loginResultCode == 0) {
            // Unlike the real SDK, which gets the uid from its sign-in server, this builds a
            // six-digit one from the clock: 1234567 ms gives 100000 + 334567 = 434567.
            loginUid = String.valueOf(100000 + (System.currentTimeMillis() % 900000));
            loginAccessToken = UUID.randomUUID().toString().replace("-", "");
        }
        response.onResponse(loginResultCode, loginResultCode == 0 ? "login success" : "login failed", null);
    }

    public static void queryLoginUserAuthenticateState(Activity activity, IResponse<Integer> response) {
        response.onResponse(0, "authenticated", 0);
    }

    public static void showFloatView(Activity activity) {
    }

    public static String getLoginUid() {
        return loginUid;
    }

    public static String getLoginAccessToken() {
        return loginAccessToken;
    }

    public static void pay(Activity activity, PayOrderInfo order, String notifyUrl, IResponse<PayOrderInfo> response) {
        Log.i(TAG, "pay " + order);
        response.onResponse(payResultCode, payResultCode == 0 ? "paid" : "unpaid", order);
    }

    public static void setSuspendWindowChangeAccountListener(Activity activity, IResponse<Void> listener) {
        changeAccountListener = listener;
    }

    public static void setSessionInvalidListener(IResponse<Void> listener) {
        sessionInvalidListener = listener;
    }

    public static void gameExit(Activity activity, final OnGameExitListener listener) {
        new AlertDialog.Builder(activity)
                .setMessage("确定退出游戏吗？")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onGameExit();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
