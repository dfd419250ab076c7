package com.ixrorio.hsp.auth.login;

import android.app.Activity;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.auth.OAuthData;
import com.ixrorio.hsp.auth.lnc.HSPLaunchingService;
import com.ixrorio.hsp.auth.lnc.LncInfoManager;
import com.ixrorio.hsp.core.HSPInternalState;
import com.ixrorio.hsp.debug.ProfilingManager;
import com.ixrorio.hsp.mashup.HSPMashupService;
import com.ixrorio.hsp.ui.DialogManager;
import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.PreferenceUtil;
import com.ixrorio.hsp.util.StringUtil;
import com.ixrorio.hspls.HandleResponse;
import com.toastgamenew.hsp.auth.login.LoginUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Login against the login server (token login) and the session at the session server. Keeps the
 * member number and session key; a successful login stores its provider ("login.oauthprovider"),
 * which auto and manual login use again.
 */
public class HSPSilosService {

	private static final String TAG = "HSPSilosService";

	/** The login view of each identity provider, launched by login(activity, provider). */
	private static final String[][] IDP_LOGIN_VIEWS = {
		{"baidu", "com.obdano.hsp.auth.baidulogin.view.BaiduLoginView"}
	};

	private static long sMemberNo;
	private static String sSessionKey;
	private static CountDownLatch sPendingLogin;
	private static HSPResult sLoginResult;

	/** Registers the identity providers' login views as UI uris "login.<provider>". */
	public static void initialize() {
		for (String[] view : IDP_LOGIN_VIEWS) {
			HSPUiFactory.registerUiUri("login." + view[0], view[1]);
		}
	}

	public static long getMemberNo() {
		return sMemberNo;
	}

	/** Launches the provider's login view and waits (off the main thread) for the result it hands over. */
	public static HSPResult login(Activity activity, String provider) {
		HSPUiUri uri = HSPUiFactory.getUiUri("login." + provider);
		if (uri == null) {
			return HSPResult.getResult("LOGINSERVICE", 16385, "no login view for " + provider);
		}
		CountDownLatch latch = new CountDownLatch(1);
		synchronized (HSPSilosService.class) {
			sPendingLogin = latch;
			sLoginResult = null;
		}
		ProfilingManager.startTimeMeasure("IDPLogin");
		HSPUiLauncher.getInstance().launch(uri);
		try {
			latch.await(120, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		ProfilingManager.endTimeMeasure("IDPLogin");
		synchronized (HSPSilosService.class) {
			sPendingLogin = null;
			return saved(provider, sLoginResult != null ? sLoginResult : HSPResult.getResult("LOGINSERVICE", 16385, "no login result"));
		}
	}

	/** Token login with the provider's token URL (StringUtil.getToastLoginUrl). */
	public static HSPResult login(Activity activity, String provider, String tokenLoginUrl) {
		return saved(provider, tokenLogin(tokenLoginUrl));
	}

	public static HSPResult login(Activity activity, String provider, OAuthData data) {
		Map<String, String> tokenData = new HashMap<String, String>();
		tokenData.put("snsUserId", data.getUserId());
		tokenData.put("snsToken", data.getAccessToken());
		return login(activity, provider, StringUtil.getToastLoginUrl(provider, tokenData));
	}

	/** Auto or manual login through the provider of the last successful login. */
	public static HSPResult login(Activity activity, boolean manual) {
		String provider = PreferenceUtil.getPreferences().getString("login.oauthprovider", null);
		if (provider == null) {
			return HSPResult.getResult("LOGINSERVICE", 16385, "no previous login");
		}
		return login(activity, provider);
	}

	private static HSPResult saved(String provider, HSPResult result) {
		if (result.isSuccess()) {
			PreferenceUtil.savePreference(PreferenceUtil.getPreferences(), "login.oauthprovider", provider);
		}
		return result;
	}

	/** The login view's result, which the waiting login(activity, provider) returns. */
	public static void setLoginResult(HSPResult result) {
		synchronized (HSPSilosService.class) {
			sLoginResult = result;
			if (sPendingLogin != null) {
				sPendingLogin.countDown();
			}
		}
	}

	/** Logs in at the login server with a token login URL; keeps the member number and session. */
	public static HSPResult tokenLogin(String url) {
		ProfilingManager.startTimeMeasure("Login");
		try {
			JSONObject reply = new JSONObject(HSPLaunchingService.request(url, null));
			int code = reply.optInt("resultCode", 16385);
			if (code != 0) {
				return HSPResult.getResult("LOGINSERVICE", code, reply.optInt("detailCode"), reply.optString("resultMessage"));
			}
			synchronized (HSPSilosService.class) {
				sMemberNo = reply.getLong("memberNo");
				sSessionKey = reply.getString("sessionKey");
			}
			return HSPResult.getSuccessResult("LOGINSERVICE");
		} catch (Exception e) {
			return HSPResult.getResult("LOGINSERVICE", 16385, e.toString());
		} finally {
			ProfilingManager.endTimeMeasure("Login");
		}
	}

	/** One session request ("check", "update", "heartbeat", "logout") for the current session. */
	public static HSPResult requestSession(String operation) {
		try {
			JSONObject body = new JSONObject();
			body.put("memberNo", sMemberNo);
			body.put("sessionKey", sSessionKey);
			JSONObject reply = new JSONObject(HSPLaunchingService.request(LncInfoManager.getServerAddress("session") + "/" + operation, body.toString()));
			int code = reply.optInt("resultCode", 16385);
			return code == 0 ? HSPResult.getSuccessResult("SESSION") : HSPResult.getResult("SESSION", code, reply.optString("resultMessage"));
		} catch (Exception e) {
			return HSPResult.getResult("SESSION", 16385, e.toString());
		}
	}

	public static HSPResult updateLoginStatus() {
		return requestSession("update");
	}

	public static HandleResponse checkLoggedIn() {
		HSPResult result = requestSession("check");
		return new HandleResponse(result.getCode(), result.getDetail());
	}

	/** Ends the session at the server and here, stops the heartbeat and tells the IdP's callback. */
	public static HSPResult logout() {
		HSPResult result = requestSession("logout");
		HSPMashupService.stopHeartBeatTask();
		synchronized (HSPSilosService.class) {
			sMemberNo = 0;
			sSessionKey = null;
		}
		HSPInternalState.setCurrentStateWithUnlock(HSPInternalState.HSP_STATE_INIT);
		LoginUtil.notifyIdpLogout();
		return result;
	}

	public static void showPunishAlert(Activity activity) {
		DialogManager.showAlertDialogWithOkCancelButton(ResourceUtil.getString("hsp.login.alert.punish"), activity.getString(android.R.string.ok), null, null, null, null);
	}

	public static void showLoginAlert(Activity activity, HSPResult result) {
		DialogManager.showAlertDialogWithOkCancelButton(String.valueOf(result.getDetail()), activity.getString(android.R.string.ok), null, null, null, null);
	}
}
