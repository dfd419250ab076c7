package com.ixrorio.hsp;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.ixrorio.hsp.auth.lnc.HSPLaunchingService;
import com.ixrorio.hsp.auth.lnc.LncInfoManager;
import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.UiThreadUtil;
import com.ixrorio.hsp.util.LocaleUtil;
import com.ixrorio.hsp.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Terms of use answers, the ad push agreement countries and toast messages.
 */
public class HSPUtil {

	private static final String TAG = HSPUtil.class.getSimpleName();

	/** Countries whose law asks for the ad push agreement before ad pushes are sent. */
	private static final String[] AD_PUSH_AGREEMENT_COUNTRIES = { "KR" };

	public interface HSPShowTermsViewCB {
		void onCheckResult(boolean result);
	}

	public interface HSPSetTermsOfServiceCB {
		void onTermsOfServiceSet(HSPResult result);
	}

	public static boolean isCountryThatNeedsAdPushAgreement() {
		String country = LocaleUtil.getCountry();
		for (String c : AD_PUSH_AGREEMENT_COUNTRIES) {
			if (c.equalsIgnoreCase(country)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Sends the member's answers to the terms server of the launching info on a pool thread. The
	 * callback, when given, gets the result on the UI thread.
	 */
	public static void setTermsOfService(final List<HSPTermsOfService> terms, final HSPSetTermsOfServiceCB callback) {
		HSPThreadPoolManager.execute(new Runnable() {
			public void run() {
				HSPResult result;
				try {
					JSONArray answers = new JSONArray();
					for (HSPTermsOfService term : terms) {
						answers.put(new JSONObject().put("category", term.category).put("answer", term.answer));
					}
					JSONObject body = new JSONObject().put("memberNo", HSPCore.getInstance().getMemberNo()).put("answers", answers);
					JSONObject reply = new JSONObject(HSPLaunchingService.request(LncInfoManager.getServerAddress("terms"), body.toString()));
					result = HSPResult.getResult("TERMS", reply.getInt("resultCode"), reply.optString("resultMessage"));
				} catch (Exception e) {
					Log.e(TAG, "setTermsOfService failed : " + e);
					result = HSPResult.getResult("TERMS", 4110, String.valueOf(e));
				}
				Log.d(TAG, "setTermsOfService : " + result);
				final HSPResult finalResult = result;
				if (callback != null) {
					UiThreadUtil.runOnUiThread(new Runnable() {
						public void run() {
							callback.onTermsOfServiceSet(finalResult);
						}
					});
				}
			}
		});
	}

	/** Shows the message on the UI thread, over the given activity or the SDK's context. */
	public static void showToastMessage(final Activity activity, final String message, final int duration) {
		UiThreadUtil.runOnUiThread(new Runnable() {
			public void run() {
				Context context = activity != null ? activity : ResourceUtil.getContext();
				Toast.makeText(context, message, duration).show();
			}
		});
	}
}
