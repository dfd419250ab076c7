package com.ixrorio.hsp;

import android.app.Activity;

import com.ixrorio.hsp.push.TCPushTencentRegister;

import java.util.Map;

/**
 * Push messages: the ad push agreement, its preference keys and the listener told about received
 * pushes.
 */
public class HSPMessage {

	/** Preference keys of the ad push agreement and of the terms view's agreement alert. */
	public static final String AD_PUSH_KEY = "hsp.push.ad";
	public static final String AD_NIGHT_PUSH_KEY = "hsp.push.ad.night";
	public static final String IS_CALL_PUSH_AGREE_ALERT = "hsp.push.agree.alert.called";

	public interface HSPReceivePushNotificationListener {
		void onPushNotificationReceive(Map<String, Object> param);
	}

	public interface HSPAlertAdPushAgreementCB {
		void onCheckResult(Boolean isAdAgree, Boolean isNightAgree, HSPResult result);
	}

	/**
	 * Sends the ad push agreement to the push server; the callback gets the values in force. The
	 * request carries HSPCore's game activity, so the activity given here is not read.
	 */
	public static void setAdPushAgreement(Activity activity, boolean pushYn, boolean nightPushYn, boolean useResultUI, HSPAlertAdPushAgreementCB callback) {
		TCPushTencentRegister.setAdPushAgreement(pushYn, nightPushYn, useResultUI, callback);
	}
}
