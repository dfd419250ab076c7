/*
 * Logs a user into the platform with the Baidu access token and user id that HSPBaidu currently
 * holds, then reports the outcome to a caller's callback. tokenLogin saves the token in package
 * preferences. It then builds a tokenLogin URL from the "baidu" IdP settings and the login URL
 * map, and hands that URL to LoginUtil with a BaiduCB. BaiduCB reads the static loginCB, so each
 * tokenLogin call replaces the callback that earlier logins report to.
 */
package com.obdano.hsp.auth.baidulogin;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.auth.lnc.LncIdpInfo;
import com.ixrorio.hsp.auth.lnc.LncInfoManager;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.PreferenceUtil;
import com.obdano.hsp.baidu.HSPBaidu;
import com.toastgamenew.hsp.auth.login.LoginUtil;
import com.toastgamenew.hsp.auth.login.LoginUtilCB;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class BaiduTokenLogin {
    private static final String TAG = "BaiduTokenLogin";

    /**
     * Shared by every BaiduCB instance; while it is null, login and logout events are only logged.
     */
    private static BaiduTokenLoginCB loginCB;

    public static class BaiduCB extends LoginUtilCB {
        private static final String TAG = "BaiduCB";

        @Override
        protected void onOAuthLoginListener(final HSPResult result) {
            Log.d(TAG, "onOAuthLoginListener");

            // Only a successful login reaches the callback set by tokenLogin, if one was given.
            if(loginCB != null && result.isSuccess()) {
                loginCB.onLoginSuccess();
            }
        }

        @Override
        protected void onIdpLogout() {
            Log.d(TAG, "onIdpLogout");

            // Logout is forwarded whatever the result of the last login was.
            if(loginCB != null) {
                loginCB.onLogout();
            }
        }
    }

    public static void tokenLogin(BaiduTokenLoginCB callback){
        Log.d(TAG, "tokenLogin : ");

        loginCB = callback;

        String accessToken = HSPBaidu.getInstance().getLoginAccessToken();
        String uid = HSPBaidu.getInstance().getUserId();

        PreferenceUtil.savePreference(PreferenceUtil.getPreferencesWithPackageNm(
            ResourceUtil.getContext()),
            "silos.login.baidu.accesstoken", accessToken);

        LncIdpInfo lncIdpInfo = LncInfoManager.getIdpInfo("baidu");
        String clientId = lncIdpInfo.getClientId();
        String clientSecret = lncIdpInfo.getSecret();
        String snsClientId = lncIdpInfo.getId();

        String loginUrl = (String) LncInfoManager.getLoginUrlMap().get("toastLoginUrl");
        // Each variable value is URL-encoded, so a token such as "a b&c" becomes "a+b%26c" and
        // cannot split the query string.
        String url = String.valueOf(loginUrl).concat("tokenLogin.nhn?agreeYn=N&returnType=JSON&snsCd=" + "baidu")
                .concat("&clientId=" + getUrlEncoding(clientId))
                .concat("&snsClientId=" + getUrlEncoding(snsClientId))
                .concat("&snsClientSecret=" + getUrlEncoding(clientSecret))
                .concat("&snsUserId=" + getUrlEncoding(uid))
                .concat("&snsToken=" + getUrlEncoding(accessToken))
                .concat("&version=2");

        LoginUtil.loginByOAuthWithTokenUrl(url, new BaiduCB());
    }

    /*
     * URL Encoding
     */
    private static String getUrlEncoding(String element){
        // If UTF-8 is reported as unsupported, the stack trace is printed and the input is
        // returned unencoded.
        try {
            element = URLEncoder.encode(element, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return element;
    }

    public interface BaiduTokenLoginCB {
        void onLoginSuccess();
        void onLogout();
    }
}
