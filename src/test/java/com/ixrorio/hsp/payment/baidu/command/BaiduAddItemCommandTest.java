/*
 * Drives BaiduAddItemCommand against the stub server and checks the result code that the game's
 * purchase callback gets in four cases: a first grant, a second grant of the same transaction, a
 * transaction id the server does not know, and launching info with no payment server. Every case
 * goes through addItem. It resets both callbacks, starts a purchase for the header and runs the
 * command off the main thread, then reads the answer that run added.
 */
package com.ixrorio.hsp.payment.baidu.command;

import static com.ixrorio.hsp.auth.login.LoginExecutorTest.offMain;
import static org.junit.Assert.assertEquals;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.auth.lnc.LncInfoManager;
import com.ixrorio.hsp.payment.PaymentTestBase;
import com.ixrorio.hsp.payment.core.manager.CallbackManager;
import com.ixrorio.hsp.payment.core.manager.HSPPaymentCB;
import com.ixrorio.hsp.payment.core.manager.PaymentStateManager;
import com.ixrorio.hsp.payment.core.manager.ServerRequestManager;
import com.ixrorio.hsp.payment.core.model.PaymentHeader;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaiduAddItemCommandTest extends PaymentTestBase {

	/**
	 * The result count is taken first, so result(n) returns the answer this run added and not an
	 * earlier one. Setting both callback fields and starting the purchase before the command runs
	 * gives the command a current header and a callback to answer.
	 */
	private HSPResult addItem(PaymentHeader header) throws Exception {
		int n = results.size();
		CallbackManager.mPurchaseCB = cb;
		CallbackManager.mHSPPaymentCB = new HSPPaymentCB();
		PaymentStateManager.startPurchase(header);
		offMain(new BaiduAddItemCommand());
		return result(n);
	}

	@Test
	public void addItemAnswersReachTheGame() throws Exception {
		PaymentHeader header = new PaymentHeader("gem.60", "BAIDU", HSPCore.getInstance().getMemberNo());
		// The transaction id comes from a real prepare call made off the main thread, so the first
		// add-item is for a transaction the stub server knows.
		offMain(() -> header.setTxId(ServerRequestManager.requestPrepare(header, "{}").getTxId()));
		assertEquals(0, addItem(header).getCode());
		assertEquals(Boolean.TRUE, lastTransaction().get("given"));
		// A second grant of the same transaction answers 528390 with the support message asserted
		// below.
		HSPResult again = addItem(header);
		assertEquals(528390, again.getCode());
		assertEquals("The item could not be given. Please contact customer support.", again.getDetail());

		header.setTxId(1); // unknown at the server: HTTP 404
		assertEquals(528384, addItem(header).getCode());

		// Removing the payment entry from the launching info that LncInfoManager holds makes the
		// command answer 528387. The finally block puts the entry back so later tests still find
		// it.
		JSONObject servers = LncInfoManager.getInfo().getJSONObject("servers");
		Object payment = servers.remove("payment");
		try {
			assertEquals(528387, addItem(header).getCode());
		} finally {
			servers.put("payment", payment);
		}
	}
}
