/*
 * Passes the outcome of the relogin started after a session expiry to the callbacks stored in
 * HSPBaiduUtils.
 */
package com.obdano.hsp.baidu;

import android.util.Log;

class ReloginLoginCB implements HSPBaiduUtils.BaiduLoginCB{

	/**
	 * The uid and token from the login are not passed on; only reloginCB is told.
	 */
	public void onBaiduSdkLoginSuccess(String bduid, String token) {
		if(HSPBaiduUtils.reloginCB != null)
		HSPBaiduUtils.reloginCB.onBaiduSdkReloginSuccess();
	}

	/**
	 * Besides notifying reloginCB, cancel and failure both report success to changeAccountCB when
	 * one is set.
	 */
	public void onBaiduSdkLoginCancel() {
		Log.e("HSPBaiduUtils", "baidu Session invalid.");
		if(HSPBaiduUtils.reloginCB != null)
			HSPBaiduUtils.reloginCB.onBaiduSdkReloginCancel();
		if(HSPBaiduUtils.changeAccountCB != null)
			HSPBaiduUtils.changeAccountCB.onBaiduSdkChangeAccountSuccess();
	}

	public void onBaiduSdkLoginFailed(String msg) {
		if(HSPBaiduUtils.reloginCB != null)
			HSPBaiduUtils.reloginCB.onBaiduSdkReloginFailed(msg);
		if(HSPBaiduUtils.changeAccountCB != null)
			HSPBaiduUtils.changeAccountCB.onBaiduSdkChangeAccountSuccess();
	}
	
}
