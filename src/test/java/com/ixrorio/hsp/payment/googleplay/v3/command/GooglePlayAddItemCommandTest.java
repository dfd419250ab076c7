/*
 * Tests GooglePlayAddItemCommand, which takes a Play purchase whose developer payload holds a
 * prepared payment header, gives the item through the server and then consumes the purchase.
 * unpaid prepares a purchase that the billing stub leaves unpaid, which gives a current header.
 * command and run wrap a header in a Purchase and run it off the main thread, reading the game's
 * answer from the shared result list. logged checks the stub server's transaction log for a code
 * written under a given txId.
 */
package com.ixrorio.hsp.payment.googleplay.v3.command;

import static com.ixrorio.hsp.auth.login.LoginExecutorTest.offMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.vending.billing.InAppBillingService;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.payment.PaymentTestBase;
import com.ixrorio.hsp.payment.core.PaymentService;
import com.ixrorio.hsp.payment.core.constant.StoreId;
import com.ixrorio.hsp.payment.core.manager.PaymentStateManager;
import com.ixrorio.hsp.payment.core.model.PaymentHeader;
import com.ixrorio.hsp.payment.googleplay.v3.model.Purchase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayAddItemCommandTest extends PaymentTestBase {

	/** An unpaid Play purchase: the game gets 528389 and the prepared header stays current. */
	private PaymentHeader unpaid() throws Exception {
		int n = results.size();
		assertTrue(PaymentService.getInstance().requestPurchase(activity, StoreId.GOOGLE_PLAY, "gem.60", cb));
		assertEquals(528389, result(n).getCode());
		return PaymentStateManager.getCurrentPaymentHeader();
	}

	/**
	 * n makes each purchase token and signature distinct: n = 3 gives token-3 and sig-3. Two
	 * commands built together with n and n + 1 therefore never share a token.
	 */
	private static GooglePlayAddItemCommand command(String itemType, String payload, int n) throws Exception {
		String data = new JSONObject().put("purchaseToken", "token-" + n).put("developerPayload", payload).toString();
		return new GooglePlayAddItemCommand(new Purchase(itemType, data, "sig-" + n));
	}

	private HSPResult run(String itemType, String payload) throws Exception {
		int n = results.size();
		offMain(command(itemType, payload, n));
		return result(n);
	}

	@Test
	public void paidInappItemIsGivenThenConsumed() throws Exception {
		// Only the next purchase is marked paid, so this request goes all the way through add-item
		// and consume. result(0) reads the first answer recorded.
		InAppBillingService.setNextPurchasePaid();
		assertTrue(PaymentService.getInstance().requestPurchase(activity, StoreId.GOOGLE_PLAY, "gem.60", cb));
		assertTrue(result(0).isSuccess());
		JSONObject tx = new JSONObject(lastTransaction().toJSONString());
		assertTrue(tx.getBoolean("given"));
		// The given transaction must have both codes, 511 and 600, written under its txId on the
		// stub server.
		logged(tx.getLong("txId"), 511);
		logged(tx.getLong("txId"), 600);
	}

	@Test
	public void consumeRefusedSubsAddItemFailureAndUnreadablePayload() throws Exception {
		String header = unpaid().toJson().toString();
		// The stub refuses the consume for this purchase, so the game gets 528389 and code 519 is
		// logged for the transaction.
		HSPResult refused = run("inapp", header);
		assertEquals(528389, refused.getCode());
		logged(lastTransaction().get("txId"), 519);
		// Running the same header again answers 528390.
		assertEquals(528390, run("inapp", header).getCode());

		PaymentHeader subs = unpaid();
		// An unpaid header of the same kind succeeds when it is run as a subs item and logs 600,
		// where the inapp runs above stopped at 519.
		assertTrue(run("subs", subs.toJson().toString()).isSuccess());
		logged(lastTransaction().get("txId"), 600);

		// two add-items before either consume answer: each answer keeps its own purchase
		String first = unpaid().toJson().toString();
		Object firstTx = lastTransaction().get("txId");
		String second = unpaid().toJson().toString();
		Object secondTx = lastTransaction().get("txId");
		int n = results.size();
		// Tokens n and n + 1 keep the two purchases apart. Both commands run on one thread before
		// either answer is read, so the check that each transaction logs its own 519 shows that
		// each consume answer was matched to its own purchase.
		GooglePlayAddItemCommand one = command("inapp", first, n), other = command("inapp", second, n + 1);
		Thread both = new Thread(() -> {
			one.run();
			other.run();
		});
		both.start();
		both.join();
		assertEquals(528389, result(n + 1).getCode());
		logged(firstTx, 519);
		logged(secondTx, 519);

		// The record count is taken before the run. A payload that is not a header answers 528386
		// and sends no add-item request, so the count of payment.additem records stays the same.
		int addItems = StubServer.records("payment.additem").size();
		assertEquals(528386, run("inapp", "not a header").getCode());
		assertEquals(addItems, StubServer.records("payment.additem").size());
	}
}
