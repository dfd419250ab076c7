/*
 * Wraps the Baidu game SDK for the HSP layer. It covers init, login, account switching from the
 * floating window, relogin after a session expires, the floating view, lifecycle forwarding and
 * the exit dialog. Results reach callers through the callback interfaces, which are kept in static
 * fields so SDK responses arriving later can still find them. isInit gates the lifecycle and quit
 * calls, and isRelogin links an account switch to the next doLogin. The start activity, close-view
 * flag and delay time are read from a JSON asset named aconfig.
 */
package com.obdano.hsp.baidu;

import android.app.Activity;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.BDGameSDKSetting;
import com.baidu.gamesdk.BDGameSDKSetting.Domain;
import com.baidu.gamesdk.BDGameSDKSetting.Orientation;
import com.baidu.gamesdk.IResponse;
import com.baidu.gamesdk.OnGameExitListener;
import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.UiThreadUtil;
import com.ixrorio.hsp.util.Log;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.EncodingUtils;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

class HSPBaiduUtils {
	private static final String TAG = "HSPBaiduUtils";
	
	interface BaiduInitCB {
		void onBaiduSdkInitSuccess();
		void onBaiduSdkInitFail();
	}
	
	interface BaiduLoginCB {
		void onBaiduSdkLoginSuccess(String bduid, String token);
		void onBaiduSdkLoginCancel();
		void onBaiduSdkLoginFailed(String msg);
	}
	
	interface BaiduReloginCB {
		void onBaiduSdkReloginSuccess();
		void onBaiduSdkReloginCancel();
		void onBaiduSdkReloginFailed(String msg);
	}
	
	interface BaiduChangeAccountCB {
		void onBaiduSdkChangeAccountSuccess();
		void onBaiduSdkChangeAccountCancel();
		void onBaiduSdkChangeAccountFailed(String msg);
	}
	
	interface BaiduPayCB {
		void onBaiduSdkPaySubmitOrder(int resultCode, String obj);
		void onBaiduSdkPaySuccess(int resultCode);
		void onBaiduSdkPayCancel(int resultCode, String obj);
		void onBaiduSdkPayFailed(int resultCode, String obj);
	}
	
	/**
	 * Set when a floating-window account switch succeeds with a callback present; the next doLogin
	 * reads it and clears it.
	 */
	private static boolean isRelogin = false;
	private static BaiduLoginCB loginCB = null;
	private static BaiduInitCB initCB = null;
	private static String uid = "";
	
	/**
	 * True once an SDK init reports code 0; cleared by onDestroy and when the player confirms
	 * exit.
	 */
	static boolean isInit = false;
	static BaiduReloginCB reloginCB;
	static BaiduChangeAccountCB changeAccountCB;
	
	/**
	 * The callback is stored before the early return, so a repeat call after a successful init
	 * reports success at once without initialising the SDK again.
	 */
	static void doInit(Activity activity, int appId, final String appKey, Domain domain, Orientation orientation, final BaiduInitCB callback) {
		Log.d(TAG, "doInit");
		initCB = callback;
		
		if (isInit) {
			initCB.onBaiduSdkInitSuccess();
			return;
		}
		
		uid = "";
		BDGameSDKSetting setting = new BDGameSDKSetting();
		setting.setAppID(appId);
		setting.setAppKey(appKey);
		setting.setDomain(domain);
		setting.setOrientation(orientation);
		IResponse<Void> initResponse = new IResponse<Void>() {
			/**
			 * 初始化回调 resultCode : 0 初始化成功，其他为失败
			 */
			@Override
			public void onResponse(int resultCode, String resultDesc, Void extraData) {
				// Any code other than 0 reports failure and leaves isInit false, so a later doInit
				// retries. On success isInit is set only after the callback runs, so code inside
				// the callback still sees it as false.
				if (resultCode == 0) {
					Log.d(TAG, "baidu sdk init success");
					if(initCB!=null){
						BDGameSDK.getAnnouncementInfo(HSPCore.getInstance().getGameActivity());
						initCB.onBaiduSdkInitSuccess();
					}				
					isInit = true;
				} else {
					Log.e(TAG, "baidu sdk init error");
					if(initCB!=null)
					initCB.onBaiduSdkInitFail();
				}
			}
		};
		
		// A null activity is replaced by the game activity or the ResourceUtil activity, chosen by
		// the activity key in aconfig.
		if (activity == null) {
			activity = getActivity();
		}
		BDGameSDK.init(activity, setting, initResponse);
		
	}
	
	static void doLogin(final BaiduLoginCB callback) {
		Log.d(TAG, "doLogin");
		// Only the latest callback is kept, so a second doLogin made before the first answers
		// sends the first SDK result to the new callback.
		loginCB = callback;
		
		// isRelogin is set after a successful account switch, letting this one call report the
		// SDK's current session without opening the login screen; the flag is cleared here.
		if(isRelogin){
			isRelogin = false;
			if(loginCB != null){
				loginCB.onBaiduSdkLoginSuccess(getLoginAccessToken(), getLoginUid());
				return;
			}
		}
		// Also reached when isRelogin was set but no callback was given; a full SDK login follows.
		isRelogin = false;
		
		BDGameSDK.login(HSPCore.getInstance().getGameActivity(), new IResponse<Void>() {
			@Override
			public void onResponse(int resultCode, String resultDesc, Void response) {
				/**
				 * resultCode : 0 登录成功 -20 取消登录 resultDesc为错误信息
				 */
				Log.d(TAG, "baidu sdk login resultCode : " + resultCode);
				// Code 0 shows the floating view, then reports the SDK's current token and uid.
				// Code -20 is a cancel. Any other code fails with a message such as "[-1] reason".
				switch (resultCode) {
				case 0:
					String accessToken = getLoginAccessToken();
					String uid = getLoginUid();
					if(loginCB != null){
						HSPBaidu.getInstance().showFloatView();
						loginCB.onBaiduSdkLoginSuccess(accessToken, uid);
					}
					
					break;
				case -20:
					if(loginCB != null)
					loginCB.onBaiduSdkLoginCancel();
					break;
				default:
					if(loginCB != null)
					loginCB.onBaiduSdkLoginFailed("[" + resultCode + "] " + resultDesc);
					break;
				}
			}
		});

	}
	
	static void showBaiduInfoPopup(){
		BDGameSDK.getAnnouncementInfo(HSPCore.getInstance().getGameActivity());
	}
	
	static void doLogout() {
		BDGameSDK.logout();
	}
	
	static boolean isBaiduLogin() {
		return BDGameSDK.isLogined();
	}
	
	static String getLoginUid() {
		return BDGameSDK.getLoginUid();
	}
	
	static String getLoginAccessToken() {
		return BDGameSDK.getLoginAccessToken();
	}
	
	/**
	 * The SDK keeps this listener for switches the player starts later from the floating window.
	 * The callback sits in a static field so ReloginLoginCB can notify it too.
	 */
	static void setSuspendWindowChangeAccountListener(final BaiduChangeAccountCB callback){
		changeAccountCB = callback;
		BDGameSDK.setSuspendWindowChangeAccountListener(
				HSPCore.getInstance().getGameActivity(), new IResponse<Void>() {
					/**
					 * resultCode : 0 切换成功 -20 取消切换 -21 切换失败
					 */
					@Override
					public void onResponse(int resultCode, String resultDesc, Void extraData) {
						Log.d(TAG, "setSuspendWindowChangeAccountListener resultCode: " + resultCode + " resultDesc: " + resultDesc);
						// Code 0 sets isRelogin only when a callback is set, so the caller's next
						// doLogin returns the new account without a login screen. Codes other than
						// 0, -20 and -21 are ignored.
						switch (resultCode) {
						case 0:
							if(changeAccountCB != null){
								android.util.Log.d(TAG, "baidu change account.");
								isRelogin = true;
								changeAccountCB.onBaiduSdkChangeAccountSuccess();
							}
							
                            break;
                        case -20:
                        	if(changeAccountCB != null)
                        	changeAccountCB.onBaiduSdkChangeAccountCancel();
                            break;
                        case -21:
                        	if(changeAccountCB != null)
                        	changeAccountCB.onBaiduSdkChangeAccountFailed("[" + resultCode + "] " + resultDesc);
                            break;
                        }
					}

				});
	}
	
	/**
	 * 会话失效时登出HSP，然后重新登录百度帐号
	 */
	static void setSessionInvalidListener(final BaiduReloginCB callback){
		reloginCB = callback;
		BDGameSDK.setSessionInvalidListener(new IResponse<Void>() {
			@Override
			public void onResponse(int resultCode, String msg, Void extraData) {
				Log.d(TAG, "SessionInvalidListener onResponse [" + resultCode + "] " + msg);
				// Only code 0 reacts. HSP is logged out first, and once that logout answers, a
				// fresh Baidu login runs with ReloginLoginCB, replacing any pending loginCB and
				// routing the outcome to reloginCB.
				switch (resultCode) {
				case 0:
					HSPCore.getInstance().logout(new HSPCore.HSPLogoutCB() {

						@Override
						public void onLogout(HSPResult result) {
							HSPBaiduUtils.doLogin(new ReloginLoginCB());
						}
						
					});						
					break;
				default:
					break;
				}
			}
		});
	}
	
	/*
	 * 显示悬浮窗
	 */
	static void showFloatView(Activity activity){
		BDGameSDK.showFloatView(activity);
	}
	
	/*
	 * 隐藏悬浮窗
	 */
	static void closeFloatView(Activity activity){
		BDGameSDK.closeFloatView(activity);
	}
	
	/**
	 * Initialises with fixed settings and no caller callback. On success it only shows the
	 * announcement and sets isInit, after which doInit skips SDK init.
	 */
	static void onCreate(final Activity activity) {
		BDGameSDKSetting setting = new BDGameSDKSetting();
		setting.setAppID(0);
		setting.setAppKey("YOUR_BAIDU_APP_KEY");
		setting.setDomain(Domain.RELEASE);
		setting.setOrientation(Orientation.LANDSCAPE); // 设置横竖屏
		
		// 初始化接口
		IResponse<Void> initResponse = new IResponse<Void>() {
			@Override
			public void onResponse(int resultCode, String resultDesc, Void extraData) {
				if (resultCode == 0) {
					Log.d(TAG, "baidu sdk init success");
					BDGameSDK.getAnnouncementInfo(activity);
					isInit = true;
				}
			}
		};
		BDGameSDK.init(activity, setting, initResponse);
		
	}
	
	static void onResume(Activity activity) {
		// Skipped until an init has succeeded.
		if (isInit) {
			BDGameSDK.onResume(activity);
		}
	}
	
	static void onPause(Activity activity) {
		if (isInit) {
			BDGameSDK.onPause(activity);
		}
	}
	
	/**
	 * Clearing isInit makes the next doInit or onCreate run SDK init again and stops lifecycle
	 * forwarding.
	 */
	static void onDestroy() {
		isInit = false;
	}
	
	/**
	 * Does nothing, and never calls quitCB, unless init succeeded. The SDK dialog is shown on the
	 * UI thread, and on a confirmed exit isInit is cleared before quitCB runs.
	 */
	static void showQuitPopup(final HSPBaidu.QuitCB quitCB) {
		if (isInit) {
			UiThreadUtil.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					BDGameSDK.gameExit(HSPCore.getInstance().getGameActivity(), new OnGameExitListener() {
						@Override
						public void onGameExit() {
							isInit = false;
							quitCB.onQuit();
						}
					});
				}
			});
		}
	}
	
	private static Activity getActivity() {
		if(IsGameActivity())
			return HSPCore.getInstance().getGameActivity();
		else
			return ResourceUtil.getActivity();
	}
	
	/**
	 * Returns true only when aconfig's activity value equals gameactivity, ignoring case; a
	 * missing key or a parse error gives false.
	 */
	static boolean IsGameActivity(){
		String configText = getFromAssets("aconfig");
		String activityName = "";
		try {
			JSONParser parser = new JSONParser();
			JSONObject config =  (JSONObject) parser.parse(configText);	
			activityName = (String) config.get("activity");
		} catch (ParseException e) {
			Log.d(TAG, configText, e);
		}
		if("gameactivity".equalsIgnoreCase(activityName))
			return true;
		else
			return false;
	}
	
	/**
	 * Same lookup as IsGameActivity but for the closeView key: the string "true" in any case gives
	 * true, and anything else gives false.
	 */
	static boolean IsCloseView(){
		String configText = getFromAssets("aconfig");
		String closeView = "";
		try {
			JSONParser parser = new JSONParser();
			JSONObject config =  (JSONObject) parser.parse(configText);	
			closeView = (String) config.get("closeView");
		} catch (ParseException e) {
			Log.d(TAG, configText, e);
		}
		if("true".equalsIgnoreCase(closeView))
			return true;
		else
			return false;
	}
	
	static public int getDelayTime(){
		String configText = getFromAssets("aconfig");
		// "100" is kept only when parsing throws ParseException. A missing key sets delayTime to
		// null, parseInt(null) throws NumberFormatException, and 1000 is returned; "250" returns
		// 250.
		String delayTime = "100";
		try {
			JSONParser parser = new JSONParser();
			JSONObject config =  (JSONObject) parser.parse(configText);	
			delayTime = (String) config.get("delayTime");
		} catch (ParseException e) {
			Log.d(TAG, configText, e);
		}
		try{
			return Integer.parseInt(delayTime);
		}catch(java.lang.NumberFormatException exception){
			return 1000;
		}
	}
	
	/**
	 * Reads the asset in one read sized by available() and decodes it as UTF-8. Any exception
	 * while opening or reading leaves the result empty, and the stream is closed whenever it was
	 * opened.
	 */
	private static String getFromAssets(String fileName)
	{ 
	    String result = ""; 
	    InputStream in = null; 
	    try { 
	        in = ResourceUtil.openAsset(fileName);
	        //获取文件的字节数 
	        int length = in.available(); 
	        //创建byte数组 
	        byte[]  buffer = new byte[length]; 
	        //将文件中的数据读到byte数组中 
	        in.read(buffer); 
	        result = EncodingUtils.getString(buffer, "utf-8");  
	        } catch (Exception e) { 
	            e.printStackTrace(); 
	        } 
	        finally{ 
	        if(in!= null){ 
	        try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			} 
	        } 
	} 
	Log.d(TAG, "assets result = "+result);
	return result; 
	} 
}
