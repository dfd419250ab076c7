package com.ixrorio.hsp.payment.core.manager;

import com.ixrorio.hsp.auth.lnc.HSPLaunchingService;
import com.ixrorio.hsp.auth.lnc.LncInfoManager;
import com.ixrorio.hsp.payment.core.model.ClientStatusData;
import com.ixrorio.hsp.payment.core.model.HSPPaymentResult;
import com.ixrorio.hsp.payment.core.model.PaymentHeader;
import com.ixrorio.hsp.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The payment server of the launching info ("payment"): prepare, add item and client logs, each a
 * JSON POST. Blocking: run it off the main thread.
 */
public class ServerRequestManager {
	private static final String TAG = "ServerRequestManager";

	/** The code of an answer that did not come or could not be read. */
	private static final int CODE_NO_RESPONSE = 528389;

	/** Asks the server for a transaction of the header's product; jsonInfo is the store's user info. */
	public static HSPPaymentResult requestPrepare(PaymentHeader header, String jsonInfo) {
		HSPPaymentResult result = request("/prepare", "header", header.toJson(), "jsonInfo", jsonInfo);
		CacheManager.setUseConfirmPopup(Boolean.TRUE.equals(result.getJsonInfos("useConfirmPopup")));
		return result;
	}

	/** Asks the server to give the item of the header's transaction, with the store's receipt and signature. */
	public static HSPPaymentResult requestAddItem(PaymentHeader header, String receipt, String signature) {
		return request("/additem", "header", header.toJson(), "receipt", receipt, "signature", signature);
	}

	public static void writeLog(ClientStatusData data) {
		try {
			request("/log", "log", data.toJson());
		} catch (RuntimeException e) {
			Log.e(TAG, "client log not sent", e);
		}
	}

	/** The server's answer; an answer that did not come or could not be read is code 528389. */
	private static HSPPaymentResult request(String path, Object... keyValues) {
		String address = LncInfoManager.getServerAddress("payment");
		if (address == null) {
			throw new IllegalStateException("no payment server in the launching info");
		}
		try {
			JSONObject body = new JSONObject();
			for (int i = 0; i < keyValues.length; i += 2) {
				body.put((String) keyValues[i], keyValues[i + 1]);
			}
			String text = HSPLaunchingService.request(address + path, body.toString());
			Log.d(TAG, path + " -> " + text);
			return new HSPPaymentResult(new JSONObject(text));
		} catch (IOException | JSONException e) {
			Log.e(TAG, path + " failed", e);
			Map<String, Object> failure = new HashMap<String, Object>();
			failure.put("code", CODE_NO_RESPONSE);
			failure.put("message", String.valueOf(e));
			return new HSPPaymentResult(new JSONObject(failure));
		}
	}
}
