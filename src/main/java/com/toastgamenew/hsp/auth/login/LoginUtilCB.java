package com.toastgamenew.hsp.auth.login;

import com.ixrorio.hsp.HSPResult;

/**
 * An identity provider's login callback: told of a successful token login and of the HSP logout.
 */
public abstract class LoginUtilCB {

	protected abstract void onOAuthLoginListener(HSPResult result);

	protected abstract void onIdpLogout();
}
