package com.ixrorio.hsp.payment.core.manager;

import com.ixrorio.hsp.auth.lnc.LncInfoManager;
import com.ixrorio.hsp.payment.core.model.ClientStatusData;
import com.ixrorio.hsp.payment.core.model.HSPPaymentResult;
import com.ixrorio.hsp.payment.core.model.PaymentHeader;
import com.ixrorio.hsp.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The payment server of the launching info ("payment"): prepare, add item and client logs, each a
 * JSON POST. Blocking: run it off the main thread.
 */
public class ServerRequestManager {
	private static final String TAG = "ServerRequestManager";

	/** The code of an answer that did not come or could not be read. */
	private static final int CODE_NO_RESPONSE = 528389;

	/** Asks the server for a transaction of the header's product; jsonInfo is the store's user info. */
	public static HSPPaymentResult requestPrepare(PaymentHeader header, String jsonInfo) throws JSONException {
		HSPPaymentResult result = request("/prepare", new JSONObject().put("header", header.toJson()).put("jsonInfo", jsonInfo));
		CacheManager.setUseConfirmPopup(Boolean.TRUE.equals(result.getJsonInfos("useConfirmPopup")));
		return result;
	}

	/** Asks the server to give the item of the header's transaction, with the store's receipt and signature. */
	public static HSPPaymentResult requestAddItem(PaymentHeader header, String receipt, String signature) throws JSONException {
		return request("/additem", new JSONObject().put("header", header.toJson()).put("receipt", receipt).put("signature", signature));
	}

	public static void writeLog(ClientStatusData data) {
		try {
			request("/log", data.toJson());
		} catch (Exception e) {
			Log.e(TAG, "client log not sent", e);
		}
	}

	/** The server's answer; an answer that did not come or could not be read is code 528389. */
	private static HSPPaymentResult request(String path, JSONObject body) {
		String address = LncInfoManager.getServerAddress("payment");
		if (address == null) {
			throw new IllegalStateException("no payment server in the launching info");
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(address + path).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				bytes.write(buf, 0, n);
			}
			in.close();
			String text = bytes.toString("UTF-8");
			Log.d(TAG, path + " -> " + text);
			return new HSPPaymentResult(new JSONObject(text));
		} catch (IOException | JSONException e) {
			Log.e(TAG, path + " failed", e);
			try {
				return new HSPPaymentResult(new JSONObject().put("code", CODE_NO_RESPONSE).put("message", String.valueOf(e)));
			} catch (JSONException never) {
				throw new IllegalStateException(never);
			}
		}
	}
}
