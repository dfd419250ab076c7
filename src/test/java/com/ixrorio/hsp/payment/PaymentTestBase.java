package com.ixrorio.hsp.payment;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.auth.login.LoginExecutor;
import com.ixrorio.hsp.auth.login.LoginExecutorTest;
import com.ixrorio.hsp.payment.core.PaymentService;

import org.json.simple.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.StubServer;

/** The game's side of the payment tests: a Baidu-logged-in game activity and its purchase callback. */
public abstract class PaymentTestBase {

	protected Activity activity;
	protected final List<HSPResult> results = Collections.synchronizedList(new ArrayList<HSPResult>());
	protected final PaymentService.HSPPurchaseCB cb = (productId, result) -> results.add(result);

	@Before
	public void startAndLogIn() throws Exception {
		StubServer.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		HSPCore.initialize(activity);
		if (HSPCore.getInstance().getMemberNo() == 0) {
			assertTrue(LoginExecutorTest.run(h -> new LoginExecutor(activity, "baidu", h)).isSuccess());
		}
	}

	/** The result the game got n-th (from 0), waiting for it. */
	protected HSPResult result(int n) throws Exception {
		LoginExecutorTest.until(() -> results.size() > n);
		return results.get(n);
	}

	/** The server's last transaction. */
	protected static JSONObject lastTransaction() {
		List<Object> txs = StubServer.records("payment.transaction");
		return (JSONObject) txs.get(txs.size() - 1);
	}

	/** Waits until the server has a client log of the transaction at that status. */
	protected static void logged(Object txId, int status) throws Exception {
		LoginExecutorTest.until(() -> StubServer.records("payment.log").stream().map(o -> (JSONObject) ((JSONObject) o).get("header"))
				.anyMatch(h -> txId.equals(h.get("txId")) && ((Number) h.get("status")).intValue() == status));
	}
}
