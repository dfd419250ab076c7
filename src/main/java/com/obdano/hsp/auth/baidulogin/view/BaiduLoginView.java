/*
 * Runs the Baidu login screen flow. Constructing the view initialises the Baidu SDK, a successful
 * init starts the SDK login, and a successful login exchanges the token and user id for a platform
 * login through a tokenLogin URL. Init failure, login failure and login cancel each build an
 * HSPResult, report it through stopInLoginProcess and then close the Baidu float view on the UI
 * thread. Because the whole flow starts in the constructor, every new view starts a fresh init and
 * login.
 */
package com.obdano.hsp.auth.baidulogin.view;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.auth.lnc.LncIdpInfo;
import com.ixrorio.hsp.auth.lnc.LncInfoManager;
import com.ixrorio.hsp.auth.login.HSPSilosService;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.UiThreadUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.PreferenceUtil;
import com.obdano.hsp.baidu.HSPBaidu;
import com.toastgamenew.hsp.auth.login.LoginUtil;
import com.toastgamenew.hsp.auth.login.LoginUtilCB;
import com.toastgamenew.hsp.auth.login.view.ToastLoginView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

 public class BaiduLoginView extends ToastLoginView {

    private static final String TAG = "BaiduLoginView";

	public BaiduLoginView(HSPUiUri uri) {
		super(uri);
		Log.d(TAG, "BaiduLoginView");

		// The callbacks are nested, so login is requested only after the SDK reports init success.
		HSPBaidu.getInstance().init(new HSPBaidu.HSPBaiduInitCB() {
            @Override
            public void onHSPBaiduInitSuccess() {
                HSPBaidu.getInstance().login(new HSPBaidu.HSPBaiduLoginCB() {

                    @Override
                    public void onHSPBaiduLoginSuccess(String accessToken, String uId) {
                        Log.d(TAG, "onHSPBaiduLoginSuccess");

                        tokenLogin(accessToken, uId);
                    }

                    @Override
                    public void onHSPBaiduLoginCanceled() {
                        // Cancel and failure use different result codes; a failure also carries
                        // the SDK's message as the result text.
                        HSPResult hspResult = HSPResult.getResult("LOGINSERVICE", 16389, "user canceled");
                        stopInLoginProcess(hspResult);

                        // The float view close is posted to the UI thread and is requested only
                        // after the result has been reported.
                        UiThreadUtil.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                HSPBaidu.closeFloatView();

                            }
                        });
                    }

                    @Override
                    public void onHSPBaiduLoginFailed(String message) {
                        HSPResult hspResult = HSPResult.getResult("LOGINSERVICE", 16385, -2130653182, message);
                        stopInLoginProcess(hspResult);

                        UiThreadUtil.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                HSPBaidu.closeFloatView();

                            }
                        });
                    }
                });
            }

            @Override
            public void onHSPBaiduInitFailed() {
                Log.e(TAG,"hsp_baidu_init error");

                // Init failure reuses the codes of a login failure, with a fixed message in place
                // of an SDK message.
                HSPResult hspResult = HSPResult.getResult("LOGINSERVICE", 16385, -2130653182, "initialization failure");
                stopInLoginProcess(hspResult);

                UiThreadUtil.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        HSPBaidu.closeFloatView();

                    }
                });
            }
        });
	}

    private static void requestDestroy() {
	}

	/**
	 * Records the result with HSPSilosService first, then lets LoginUtil handle the same result.
	 */
	private void stopInLoginProcess(HSPResult hspResult) {
		HSPSilosService.setLoginResult(hspResult);
		LoginUtil.handleResult(hspResult);
		requestDestroy();
	}

	/**
	 * Saves the Baidu token under the same preference key that BaiduTokenLogin uses. It then
	 * builds the same tokenLogin query, URL-encoding each variable value, and passes it to
	 * LoginUtil with this view's BaiduCB.
	 */
	private void tokenLogin(String accessToken, String uid) {
		PreferenceUtil.savePreference(PreferenceUtil.getPreferencesWithPackageNm(
			ResourceUtil.getContext()),
			"silos.login.baidu.accesstoken", accessToken);

		LncIdpInfo lncIdpInfo = LncInfoManager.getIdpInfo("baidu");
		String clientId = lncIdpInfo.getClientId();
		String clientSecret = lncIdpInfo.getSecret();
		String snsClientId = lncIdpInfo.getId();

		String loginUrl = (String) LncInfoManager.getLoginUrlMap().get("toastLoginUrl");
		String url = String.valueOf(loginUrl).concat("tokenLogin.nhn?agreeYn=N&returnType=JSON&snsCd=" + "baidu")
		        .concat("&clientId=" + getUrlEncoding(clientId))
		        .concat("&snsClientId=" + getUrlEncoding(snsClientId))
		        .concat("&snsClientSecret=" + getUrlEncoding(clientSecret))
		        .concat("&snsUserId=" + getUrlEncoding(uid))
		        .concat("&snsToken=" + getUrlEncoding(accessToken))
		        .concat("&version=2");

        LoginUtil.loginByOAuthWithTokenUrl(url, new BaiduCB());
	}

	/**
	 * URL Encoding
	 */
	private String getUrlEncoding(String element){
		// On an unsupported-encoding error the value is returned exactly as given.
		try {
			element = URLEncoder.encode(element, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return element;
	}

	/**
	 * As an inner class, it keeps a reference to this view. It only logs the OAuth result, and on
	 * IdP logout it calls requestDestroy.
	 */
	public class BaiduCB extends LoginUtilCB {
		private static final String TAG = "BiliBiliCB";

        @Override
        protected void onOAuthLoginListener(final HSPResult result) {
            Log.d(TAG, "onOAuthLoginListener");
        }

        @Override
        protected void onIdpLogout() {
            Log.d(TAG, "onIdpLogout");
            requestDestroy();
        }
    }
}
