/*
 * Bridges a Cocos2d-x Lua game to the Baidu game SDK through static state and the AppActivity
 * message handler. Lua-facing static methods store Lua function handles, then post MSG_SDK_*
 * messages; callback(Message) sends each message to a do* method that calls BDGameSDK and answers
 * Lua through Cocos2dxLuaJavaBridge, releasing each handle after use. The constructor must run
 * first because SDK calls, dialogs and toasts all use the stored mActivity. Login is posted only
 * once initBaiduSDK or setSDKLogin has set m_sdkInited. Login fills the shared uid and
 * accessToken; payment orders read uid, and logout or session invalidation clear both.
 */
package org.cocos2dx.lua.baidu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.Toast;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.BDGameSDKSetting;
import com.baidu.gamesdk.IResponse;
import com.baidu.gamesdk.OnGameExitListener;
import com.baidu.platformsdk.PayOrderInfo;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.utils.Utils;

/**
 * Almost everything is static, so constructing one instance sets the activity shared by every
 * static method; callback and initBaiduSDK are reached through that instance.
 */
public class SdkActivity{

	/**
	 * Values for Message.what, posted by the go*, logInMsg and callbackSDKLogin methods and
	 * switched on in callback.
	 */
	public static final int MSG_SDK_LOGIN = 1;
	public static final int MSG_SDK_PAY = 2;
	public static final int MSG_SDK_CHANGE = 3;
	public static final int MSG_SDK_EXIT = 4;
	public static final int MSG_SDK_LOGOUT = 5;
	protected static AppActivity mActivity = null;
	public static boolean m_sdkInited = false;
	public static int APPID = 0;
	public static String APPKEY = "YOUR_APP_KEY";
	
	/**
	 * Lua handles start at negative sentinels; initBaiduSDK and setSDKLogin treat a login handle
	 * above zero as a pending login request.
	 */
	public static int luaLoginCallbackFunction = -999;
	private static int LuaExitCallback = -999;
	private static int LuaLogoutCallback = -999;
	private static int LuaChangeAccCallback = -1000;
	private static int LuaInitCallback = -999;
	private static int LuaSendInfoCallback = -999;
	private static int LuaInvalidTokenCallback = -999;
	
	
	/**
	 * Set by a successful login, used as the cp uid in buildOrderInfo, and reset to empty by
	 * logout and session invalidation.
	 */
	public static String uid = "";
	public static String accessToken = "";
	
	public static String m_serverId = "";
	public static String m_roleId = "";
	public static String m_roleName = "";
	public static int m_roleLv = 0;
	
	
	public SdkActivity(AppActivity activity) {
		mActivity = activity;
	}

	/**
	 * Runs on the handler's thread for each posted message; the pay branch reads the Bundle keys
	 * goSdkPay writes, so the key names must match.
	 */
	public void callback(Message msg) {
		switch (msg.what) {
		case MSG_SDK_LOGIN:
			doSDKLogin();
			break;
		case MSG_SDK_CHANGE:
		
			break;
		case MSG_SDK_PAY:
			Bundle b = msg.getData();
			int amt = b.getInt("amount");
			int sid = b.getInt("sid");
			int rid = b.getInt("rid");
			
			doSdkPay(sid, rid, amt);
			break;
		case MSG_SDK_LOGOUT:
			doSdkLogout();
			break;
		case MSG_SDK_EXIT:
			doSdkExit();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Sets app id, key, release domain and the activity's orientation, then initializes
	 * asynchronously. On result 0 the response marks the SDK ready and, if Lua already registered
	 * a login handle, replays the request, since logInMsg posts nothing while the SDK is not
	 * ready.
	 */
	public void initBaiduSDK()
	{
		BDGameSDKSetting mBDGameSDKSetting = new BDGameSDKSetting();
		mBDGameSDKSetting.setAppID(APPID);
		mBDGameSDKSetting.setAppKey(APPKEY);
		
		mBDGameSDKSetting.setDomain(BDGameSDKSetting.Domain.RELEASE);
		mBDGameSDKSetting.setOrientation(Utils.getOrientation(mActivity));

		BDGameSDK.init(mActivity, mBDGameSDKSetting,
				new IResponse<Void>() {
					public void onResponse(int resultCode, String resultDesc,
							Void extraData) {
						if (resultCode == 0) {
							m_sdkInited = true;
							BDGameSDK.getAnnouncementInfo(mActivity);
							if (luaLoginCallbackFunction > 0){
								callbackSDKLogin();
							}
						} else {
							m_sdkInited = false;
						}
					}
				});
	}
	
	public static boolean isSDKInitSucc(){
		return m_sdkInited;
	};
	
    /**
     * Marks the SDK ready without an init response, matching the success branch of initBaiduSDK.
     */
    public static void setSDKLogin()
    {
		m_sdkInited = true;
		BDGameSDK.getAnnouncementInfo(mActivity);
		if (luaLoginCallbackFunction > 0){
			callbackSDKLogin();
		}
    }
    
	/**
	 * Answers the Lua init callback at once with an empty string and releases it, whatever
	 * m_sdkInited holds.
	 */
	public static void SdkInitMsg(int LuaInitCallback_){
		LuaInitCallback = LuaInitCallback_;
		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(LuaInitCallback_, "");
		Cocos2dxLuaJavaBridge.releaseLuaFunction(LuaInitCallback);
	}
	/**
	 * Posts a login message only when the SDK is ready; an earlier call is dropped.
	 */
	public static void callbackSDKLogin() {
		if(m_sdkInited){
			Message m = AppActivity.getIns().getHandler()
					.obtainMessage(SdkActivity.MSG_SDK_LOGIN);
			AppActivity.getsHandler().sendMessage(m);
		}
	}
	
	/**
	 * Stores the login, account-change and invalid-token handles before posting, so they are set
	 * for whichever path later runs doSDKLogin.
	 */
	public static void logInMsg(int logincallback,int changeAccSDKCallBack,int InValidCallback) {
		luaLoginCallbackFunction = logincallback;
		LuaChangeAccCallback = changeAccSDKCallBack;
		LuaInvalidTokenCallback = InValidCallback;
		if(m_sdkInited){
			Message m = AppActivity.getIns().getHandler()
					.obtainMessage(SdkActivity.MSG_SDK_LOGIN);
			AppActivity.getsHandler().sendMessage(m);
		}
	}
	public static void doSDKLogin() {
		BDGameSDK.login(mActivity, new IResponse<Void>() {
			public void onResponse(int resultCode, String resultDesc,
					Void extraData) {
				String loginResult = "";
				switch (resultCode) {
				case 0:
					// On result 0, the float view is shown and uid and token are read inside this
					// query's response, whatever result code the query returns.
					BDGameSDK.queryLoginUserAuthenticateState(mActivity,
							new IResponse<Integer>() {
						@Override
						public void onResponse(int resultCode,
								String resultDesc, Integer extraData) {
							BDGameSDK.showFloatView(mActivity);
							uid = BDGameSDK.getLoginUid();
							accessToken = BDGameSDK.getLoginAccessToken();
							// Lua receives uid and token joined by "%#", e.g. uid 123 and token
							// abc give "123%#abc"; a uid shorter than two characters sends nothing
							// and keeps the handle.
							if (uid.length() > 1) {
								Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
										luaLoginCallbackFunction,
										uid + "%#" + accessToken);
								Cocos2dxLuaJavaBridge
										.releaseLuaFunction(luaLoginCallbackFunction);
							}
						}
					});

					break;
				// Result -20 (cancelled) answers the login callback with an empty string.
				case -20:
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaLoginCallbackFunction,"");
					Cocos2dxLuaJavaBridge.releaseLuaFunction(luaLoginCallbackFunction);
					break;
				default:
					// Other codes send a failure prefix followed by the SDK's description.
					loginResult = "登录失败:" + resultDesc;
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaLoginCallbackFunction, loginResult);
					Cocos2dxLuaJavaBridge.releaseLuaFunction(luaLoginCallbackFunction);
					break;
				}
			}
		});
	}
	
	public static void callbackSendUid() {
	}
	public static void showToastMsg(final String msg) {
		Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * Packs the order values into a Bundle so doSdkPay runs on the handler's thread.
	 */
	public static void goSdkPay(int sid, int rid, int amount) {
		Message m = AppActivity.getIns().getHandler()
				.obtainMessage(SdkActivity.MSG_SDK_PAY);

		Bundle ed = new Bundle();
		ed.putInt("amount", amount);
		ed.putInt("sid", sid);
		ed.putInt("rid", rid);

		m.setData(ed);
		AppActivity.getsHandler().sendMessage(m);
	}

	private static PayOrderInfo buildOrderInfo(int sid, int rid, int amt) {
		// The order serial joins server id, role id, channel id and the current millisecond time,
		// e.g. sid 3 and rid 42 give "BD-3-42-<channel>-<millis>", so repeat orders for one role
		// differ by time.
		String cpOrderId = "BD-" + sid + "-" + rid + "-"
				+ AppActivity.getChannelId() + "-"
				+ System.currentTimeMillis();
				
		String goodsName = "魔与道魔宝";
		// The amount is converted to cents and passed through a string to a long: amt 6 becomes
		// "600", then 600L.
		String totalAmount = "" + amt * 100;

		int ratio = 1;

		// Unlike the serial, the extra info carries no timestamp, only server, role and channel.
		String extInfo = sid + "-" + rid + "-" + AppActivity.getChannelId();
		PayOrderInfo payOrderInfo = new PayOrderInfo();
		payOrderInfo.setCooperatorOrderSerial(cpOrderId);
		payOrderInfo.setProductName(goodsName);
		long p = Long.parseLong(totalAmount);
		payOrderInfo.setTotalPriceCent(p);
		payOrderInfo.setRatio(ratio);
		payOrderInfo.setExtInfo(extInfo);
		payOrderInfo.setCpUid(uid);
		return payOrderInfo;

	}
	private static void doSdkPay(int sid, int rid, int amt) {
				PayOrderInfo payOrderInfo = buildOrderInfo(sid, rid, amt);
				if (payOrderInfo == null) {
					return;
				}
				// Codes 0, -30, -31 and -32 each pick a toast text and unknown codes reuse the -32
				// text; the result goes to a toast and nothing is sent back to Lua.
				BDGameSDK.pay(mActivity, payOrderInfo, null,
						new IResponse<PayOrderInfo>() {
							public void onResponse(int resultCode,
									String resultDesc, PayOrderInfo extraData) {
								String resultStr = "";
								switch (resultCode) {
								case 0:
									resultStr = "支付成功:" + resultDesc;
									break;
								case -30:
									resultStr = "取消支付";
									break;
								case -31:
									resultStr = "支付失败：" + resultDesc;
									break;
								case -32:
									resultStr = "订单已经提交，支付结果未知";
									break;
								default:
									resultStr = "订单已经提交，支付结果未知";
									break;
								}
								showToastMsg(resultStr);

							}
						});
			}
	
	/*
	 * 监听切换账号按钮
	 */
	public static void setAccChangecallback(int callback) {
		// Replaces the account-change handle set by logInMsg.
		LuaChangeAccCallback = callback;
	}

	public static void setSuspendWindowChangeAccountListener() {

		// After a successful switch from the SDK float window, a dialog that cannot be cancelled
		// appears; its single button finishes the activity and ends the process, so the old
		// session is not continued.
		BDGameSDK.setSuspendWindowChangeAccountListener(mActivity,
				new IResponse<Void>() {
					public void onResponse(int resultCode, String resultDesc,
							Void extraData) {
						if (resultCode == 0) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									mActivity);
							builder.setCancelable(false);
							builder.setIcon(android.R.drawable.ic_dialog_alert);
							builder.setTitle("切换成功");
							builder.setMessage("请重新登录游戏");
							builder.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											mActivity.finish();
											android.os.Process
													.killProcess(android.os.Process
															.myPid());
											System.exit(0);
										}
									});
							// Consumes the search key; other keys return false, and back is
							// already blocked by setCancelable(false).
							builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
								@Override
								public boolean onKey(DialogInterface dialog,
													 int keyCode, KeyEvent event) {
									if (keyCode == KeyEvent.KEYCODE_SEARCH) {
										return true;
									}
									return false;
									
								}
							});
							builder.show();
						}
					}
				});
	}

	public static void setSessionInvalidListener(){
				BDGameSDK.setSessionInvalidListener(new IResponse<Void>() {
					@Override
					public void onResponse(int resultCode, String resultDesc,
							Void extraData) {
						// Only result 0 clears state; the handle notified is the one stored by
						// logInMsg.
						if (resultCode == 0) {
							// 登陆授权失败，即accessToken不合法或者已过期，清空登录信息并通知重新登陆
							uid = "";
							accessToken = "";
							Cocos2dxLuaJavaBridge.callLuaFunctionWithString(LuaInvalidTokenCallback, "");
							Cocos2dxLuaJavaBridge.releaseLuaFunction(LuaInvalidTokenCallback);
						}
					}
				});
	}
	
	//发送退出信息
	public static void goSdkExit(int exitCallback) {
		// Stores the exit handle before posting so doSdkExit can answer it.
		LuaExitCallback = exitCallback;
		Message m = AppActivity.getIns().getHandler()
				.obtainMessage(SdkActivity.MSG_SDK_EXIT);
		AppActivity.getsHandler().sendMessage(m);
	}
	
	//退出游戏
	public static void doSdkExit() {
		// Only the listener ends the process; the Lua exit callback below fires as soon as
		// gameExit returns, not after the player's choice.
		BDGameSDK.gameExit(mActivity, new OnGameExitListener() {
			@Override
			public void onGameExit() {
				System.exit(0);
			}
		});
		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(LuaExitCallback, "");
		Cocos2dxLuaJavaBridge.releaseLuaFunction(LuaExitCallback);
	}
	
	//发送登出指令
	public static void goLogout(int Logout){
		// Stores the logout handle before posting so doSdkLogout can answer it.
		LuaLogoutCallback = Logout;
		Message m = AppActivity.getIns().getHandler()
				.obtainMessage(SdkActivity.MSG_SDK_LOGOUT);
		AppActivity.getsHandler().sendMessage(m);
	}
	
	//登出执行
	public static void doSdkLogout() {
		// Only local login state is cleared and Lua notified; no BDGameSDK logout call is made
		// here.
		uid = "";
		accessToken = "";
		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(LuaLogoutCallback, "");
		Cocos2dxLuaJavaBridge.releaseLuaFunction(LuaLogoutCallback);
	}

	public static void sendData(int serverId, int rid, int lv, String roleName,
			String serName) {
	}

	public void doSendData(int serverId, int rid, int lv, String roleName,
			String serName) {
	}

	// md5编码
	public static String getMd5Str(String uri) {
		// Hashes the string's bytes in the platform default charset; if MD5 is unavailable the
		// input is returned unchanged, so callers get 32 hex characters or the original text.
		try {
	        MessageDigest mDigest = MessageDigest.getInstance("MD5");
	        mDigest.update(uri.getBytes());
	        byte[] d = mDigest.digest();
	        return toHexString(d);
	    } catch (NoSuchAlgorithmException e) {
	        e.printStackTrace();
	    }
	    return uri;
	}
	
	/**
	 * Lower-case lookup table indexed by a nibble value 0 to 15.
	 */
	private static final char HEX_DIGITS[] = {
	        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
	        'a', 'b', 'c', 'd', 'e', 'f'
	    };

	    /**
	     * Each byte becomes two digits, high nibble first; masking before the unsigned shift keeps
	     * negative bytes in range, e.g. byte -1 gives (0xFF & 0xf0) >>> 4 = 15 and 0x0F, so "ff".
	     */
	    public static String toHexString(byte[] b) {
	        StringBuilder sb = new StringBuilder(b.length * 2);
	        for (int i = 0; i < b.length; i++) {
	            sb.append(HEX_DIGITS[(b[i] & 0xf0) >>> 4]);
	            sb.append(HEX_DIGITS[b[i] & 0x0f]);
	        }
	        return sb.toString();
	    }
}
