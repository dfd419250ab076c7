package com.ixrorio.hsp.util;

import com.ixrorio.hsp.auth.lnc.LncIdpInfo;
import com.ixrorio.hsp.auth.lnc.LncInfoManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class StringUtil {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * The token login URL for a provider (the same shape as BaiduTokenLogin builds): the login URL of
	 * the launching info, the provider's client data, and each token data entry (e.g. snsUserId,
	 * snsToken) as a parameter.
	 */
	public static String getToastLoginUrl(String provider, Map<String, String> tokenData) {
		LncIdpInfo idp = LncInfoManager.getIdpInfo(provider);
		StringBuilder url = new StringBuilder(String.valueOf(LncInfoManager.getLoginUrlMap().get("toastLoginUrl")))
				.append("tokenLogin.nhn?agreeYn=N&returnType=JSON&snsCd=").append(encode(provider));
		if (idp != null) {
			url.append("&clientId=").append(encode(idp.getClientId()))
					.append("&snsClientId=").append(encode(idp.getId()))
					.append("&snsClientSecret=").append(encode(idp.getSecret()));
		}
		for (Map.Entry<String, String> entry : tokenData.entrySet()) {
			url.append('&').append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
		}
		return url.append("&version=2").toString();
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(String.valueOf(s), "utf-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}
}
