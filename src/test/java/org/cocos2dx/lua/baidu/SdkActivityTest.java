/*
 * Calls SdkActivity's static entry points as Lua would, passing plain ints as function handles.
 * The bridge stub logs every call and release under its tag, so lua() turns the log into the
 * ordered list of what each handle received. Answers posted through AppActivity's main-looper
 * handler appear only after idle(). SdkActivity and the SDK stub keep state in statics, which
 * resetStatics restores before every test.
 */
package org.cocos2dx.lua.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.baidu.gamesdk.BDGameSDK;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Plays the game's Lua: calls SdkActivity's static methods with handles of its own. */
@RunWith(RobolectricTestRunner.class)
public class SdkActivityTest {

    @Before
    public void resetStatics() {
        // These fields are static and would otherwise carry one test's login, listeners or blank
        // key into the next.
        SdkActivity.m_sdkInited = false;
        SdkActivity.luaLoginCallbackFunction = -999;
        SdkActivity.uid = "";
        SdkActivity.accessToken = "";
        BDGameSDK.changeAccountListener = null;
        BDGameSDK.sessionInvalidListener = null;
        SdkActivity.APPKEY = "YOUR_APP_KEY";
        // Stub switches: login succeeds and pay fails unless a test changes them.
        BDGameSDK.loginResultCode = 0;
        BDGameSDK.payResultCode = BDGameSDK.RESULT_PAY_FAILED;
    }

    private static AppActivity start() {
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    private static void idle() {
        // Robolectric's main looper is paused, so posted messages run only when it is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What Lua was handed, in order. */
    private static List<String> lua() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxLuaJavaBridge.TAG)) {
            calls.add(item.msg);
        }
        return calls;
    }

    private static List<String> lastTwo() {
        List<String> calls = lua();
        // Returns the newest call and its release; this throws when the log has fewer than two
        // lines.
        return calls.subList(calls.size() - 2, calls.size());
    }

    private static String login() {
        // The login answer Lua should get: the stub's uid and token joined by %#.
        return "call 11 " + BDGameSDK.getLoginUid() + "%#" + BDGameSDK.getLoginAccessToken();
    }

    @Test
    @Config(qualifiers = "land")
    public void appActivityStartsSdk() {
        AppActivity app = start();
        assertSame(app, AppActivity.getIns());
        assertSame(AppActivity.getsHandler(), app.getHandler());
        assertTrue(SdkActivity.isSDKInitSucc());
        assertEquals("init 0 RELEASE LANDSCAPE", ShadowLog.getLogsForTag(BDGameSDK.TAG).get(0).msg);
        assertTrue(BDGameSDK.changeAccountListener != null && BDGameSDK.sessionInvalidListener != null);
    }

    @Test
    public void sdkInitMsgAnswersEmptyAndReleases() {
        SdkActivity.SdkInitMsg(7);
        // Answered at once rather than through the handler, so no AppActivity or idle is needed.
        assertEquals(Arrays.asList("call 7 ", "release 7"), lua());
    }

    @Test
    public void loginAfterInitHandsLuaUidAndToken() {
        start();
        // Handle 11 gets the login answer; 13 is the one the session-invalid listener answers in
        // invalidSessionClearsUidAndTellsLua.
        SdkActivity.logInMsg(11, 12, 13);
        idle();
        // The stub's uid is 100000 plus the clock in ms mod 900000, so it always has six digits; a
        // clock ending in 123456 gives 223456.
        assertTrue(SdkActivity.uid.length() > 1);
        assertEquals(BDGameSDK.getLoginUid(), SdkActivity.uid);
        assertEquals(BDGameSDK.getLoginAccessToken(), SdkActivity.accessToken);
        assertEquals(Arrays.asList(login(), "release 11"), lua());
    }

    @Test
    public void loginBeforeInitWaitsForInit() {
        // Before any AppActivity exists nothing is answered; the login waits until start()
        // initialises the SDK.
        SdkActivity.logInMsg(11, 12, 13);
        assertFalse(SdkActivity.isSDKInitSucc());
        start();
        idle();
        assertEquals(Arrays.asList(login(), "release 11"), lua());

        // An init that fails leaves the login waiting until setSDKLogin marks the SDK ready.
        SdkActivity.m_sdkInited = false;
        SdkActivity.APPKEY = "";
        start();
        assertFalse(SdkActivity.isSDKInitSucc());
        SdkActivity.logInMsg(11, 12, 13);
        idle();
        // Only the two lines from the first login are there, because the failed init left this
        // login unanswered.
        assertEquals(2, lua().size());
        SdkActivity.setSDKLogin();
        idle();
        assertTrue(SdkActivity.isSDKInitSucc());
        assertEquals(Arrays.asList(login(), "release 11"), lastTwo());
    }

    @Test
    public void loginCancelAndFailureAnswerLoginCallback() {
        start();
        // The stub echoes this code: -20 reaches Lua as an empty answer, and -21 as 登录失败: followed
        // by the stub's message.
        BDGameSDK.loginResultCode = -20;
        SdkActivity.logInMsg(11, 12, 13);
        idle();
        assertEquals(Arrays.asList("call 11 ", "release 11"), lua());

        BDGameSDK.loginResultCode = -21;
        SdkActivity.logInMsg(14, 12, 13);
        idle();
        assertEquals(Arrays.asList("call 14 登录失败:login failed", "release 14"), lastTwo());
    }

    @Test
    public void payHandsOrderToSdkAndToastsAnswer() {
        start();
        SdkActivity.logInMsg(11, 12, 13);
        idle();
        SdkActivity.goSdkPay(3, 1001, 6);
        idle();
        String pay = ShadowLog.getLogsForTag(BDGameSDK.TAG).get(1).msg;
        // The fields follow the stub's toString order. First comes serial BD-3-1001-baidu with a
        // 13-digit ms time, then the product name. After that come price 6 as 600 cents, ratio 1,
        // ext info and the logged-in uid.
        assertTrue(pay, pay.matches("pay BD-3-1001-baidu-\\d{13} .+ 600 1 3-1001-baidu " + SdkActivity.uid));
        assertEquals("支付失败：unpaid", ShadowToast.getTextOfLatestToast());

        BDGameSDK.payResultCode = 0;
        SdkActivity.goSdkPay(3, 1001, 6);
        idle();
        assertEquals("支付成功:paid", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutClearsUidAndTellsLua() {
        start();
        SdkActivity.logInMsg(11, 12, 13);
        idle();
        // Logout clears both fields, then answers its own handle with an empty string.
        SdkActivity.goLogout(41);
        idle();
        assertEquals("", SdkActivity.uid);
        assertEquals("", SdkActivity.accessToken);
        assertEquals(Arrays.asList("call 41 ", "release 41"), lastTwo());
    }

    @Test
    public void exitShowsSdkExitScreenAndTellsLua() {
        start();
        SdkActivity.goSdkExit(51);
        idle();
        // Lua is answered without the exit button being pressed; the stub's confirm screen is left
        // showing.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(Arrays.asList("call 51 ", "release 51"), lua());
    }

    @Test
    public void changeAccountShowsDialogThatCannotBeCancelled() {
        start();
        BDGameSDK.changeAccountListener.onResponse(0, "", null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("切换成功", shadowOf(dialog).getTitle().toString());
        // The switch dialog cannot be dismissed with back.
        assertFalse(shadowOf(dialog).isCancelable());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void invalidSessionClearsUidAndTellsLua() {
        start();
        SdkActivity.logInMsg(11, 12, 13);
        idle();
        // There is no idle before the checks, because the listener clears the fields and answers
        // Lua without going through the handler.
        BDGameSDK.sessionInvalidListener.onResponse(0, "", null);
        assertEquals("", SdkActivity.uid);
        assertEquals("", SdkActivity.accessToken);
        assertEquals(Arrays.asList("call 13 ", "release 13"), lastTwo());
    }

    @Test
    public void md5IsLowerCaseHex() {
        // Expects the MD5 of hello as 32 lower-case hex digits.
        assertEquals("5d41402abc4b2a76b9719d911017c592", SdkActivity.getMd5Str("hello"));
    }
}
