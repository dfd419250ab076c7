package com.ixrorio.hsp.auth.lnc;

import android.app.Activity;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPServiceProperties;
import com.ixrorio.hsp.core.HSPInternalState;
import com.ixrorio.hsp.ui.DialogManager;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.StringUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the launching info from the launching address of HSPConfiguration.
 */
public class HSPLaunchingService {

	private static final String TAG = "HSPLaunchingService";

	/**
	 * Fetches the launching info into LncInfoManager (with useCache, only when none is there yet).
	 * @return false when the launching server cannot be reached or answers no launching info.
	 */
	public static boolean getLaunchingInfoMap(boolean useCache) {
		if (useCache && LncInfoManager.getInfo().length() > 0) {
			return true;
		}
		try {
			String address = HSPCore.getInstance().getConfiguration().getAddressLaunching();
			LncInfoManager.setInfo(new JSONObject(request(address, null)));
		} catch (Exception e) {
			Log.e(TAG, "launching info: " + e);
			return false;
		}
		// LNC_ONLINE makes the next login skip this fetch and its check: only an "OK" state sets it
		HSPInternalState state = HSPInternalState.getCurrentState();
		if (state != HSPInternalState.HSP_STATE_MASHUP_ONLINE && state != HSPInternalState.HSP_STATE_MASHUP_OFFLINE
				&& "OK".equals(LncInfoManager.getInfo().optString("launchingState", "OK"))) {
			HSPInternalState.setCurrentState(HSPInternalState.HSP_STATE_LNC_ONLINE);
		}
		return true;
	}

	/** Shows the launching info's notice, if it has one. */
	public static void showLaunchingNotice(Activity activity) {
		String notice = LncInfoManager.getInfo().optString("notice");
		if (!StringUtil.isEmpty(notice)) {
			DialogManager.showAlertDialogWithOkCancelButton(notice, activity.getString(android.R.string.ok), null, null, null, null);
		}
	}

	/** @return true when the launching state lets users log in. */
	public static boolean checkLanuchingState(Activity activity) {
		return HSPCore.getInstance().getServiceProperties().getLaunchingState() == HSPServiceProperties.HSPLaunchingState.HSP_LAUNCHINGSTATE_OK;
	}

	/**
	 * One HTTP exchange: GET without a body, else POST of the JSON body.
	 * @return the reply's body
	 * @throws IOException when the server cannot be reached or answers no 2xx status
	 */
	public static String request(String address, String body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		if (body != null) {
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
		}
		try {
			if (conn.getResponseCode() / 100 != 2) {
				throw new IOException(address + " answered " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) > 0;) {
				buf.write(b, 0, n);
			}
			in.close();
			return buf.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
