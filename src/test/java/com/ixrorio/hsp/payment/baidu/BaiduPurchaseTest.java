/*
 * Robolectric tests of Baidu purchases through PaymentService, run against the stub server and a
 * BDGameSDK that records its pay calls in events(). Each test builds on the logged-in activity
 * from PaymentTestBase and reads the game's purchase results in the order they arrive. It then
 * checks the result codes, the server's transaction and client logs, and the UI left on screen.
 */
package com.ixrorio.hsp.payment.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.baidu.gamesdk.BDGameSDK;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.auth.login.LoginExecutorTest;
import com.ixrorio.hsp.payment.PaymentTestBase;
import com.ixrorio.hsp.payment.core.PaymentService;
import com.ixrorio.hsp.payment.core.constant.StoreId;
import com.ixrorio.hsp.payment.core.manager.PaymentStateManager;

import org.json.simple.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BaiduPurchaseTest extends PaymentTestBase {

	private void buy(String productId) {
		// The request must be accepted; its outcome arrives later through cb.
		assertTrue(PaymentService.getInstance().requestPurchase(activity, StoreId.CN_BAIDU, productId, cb));
	}

	private static AlertDialog confirmDialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A ProgressDialog is also an AlertDialog, so it is excluded. Only a showing confirmation
		// dialog counts; otherwise the result is null.
		return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog) ? dialog : null;
	}

	@Test
	public void unpaidFailsThenPaidSucceedsAfterSixSeconds() throws Exception {
		buy("gem.60");
		HSPResult unpaid = result(0);
		assertEquals(528389, unpaid.getCode());
		assertEquals("unpaid", unpaid.getDetail());
		JSONObject tx = lastTransaction();
		// The SDK must have been asked to pay with the paymentSequence of the server's last
		// transaction.
		assertTrue(BDGameSDK.events().contains("pay " + tx.get("paymentSequence") + " 600 https://alpha-pay.example/transactions/BAIDU"));
		// Waits for the client log of this transaction with status 400.
		logged(tx.get("txId"), 400);
		assertNull(PaymentStateManager.getCurrentPaymentHeader()); // the view closed

		BDGameSDK.setNextPayPaid();
		buy("gem.60");
		// After setNextPayPaid the purchase is expected to stay in progress at status 410, and no
		// second result has arrived yet.
		LoginExecutorTest.until(() -> PaymentStateManager.getCurrentPaymentHeader() != null && PaymentStateManager.getCurrentPaymentHeader().getStatus() == 410);
		assertEquals(1, results.size());
		// Advances the paused main looper's clock by six seconds, which runs the delayed
		// main-thread work. Only then does the success result arrive.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertTrue(result(1).isSuccess());
		logged(lastTransaction().get("txId"), 500);
		assertNull(PaymentStateManager.getCurrentPaymentHeader());
	}

	@Test
	public void confirmPopupYesPaysAndNoCancels() throws Exception {
		buy("gem.300");
		LoginExecutorTest.until(() -> confirmDialog() != null);
		// The positive button lets the purchase go on to pay, and the result carries the same code
		// as the unpaid case in the first test.
		confirmDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(528389, result(0).getCode());

		int pays = BDGameSDK.events().size();
		buy("gem.300");
		LoginExecutorTest.until(() -> confirmDialog() != null);
		confirmDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		HSPResult canceled = result(1);
		assertEquals(524296, canceled.getCode());
		assertEquals("The purchase was canceled.", canceled.getDetail());
		// A cancel must not reach the SDK, so the count of its events stays the same.
		assertEquals(pays, BDGameSDK.events().size());
	}

	@Test
	public void prepareAnswersThatStopThePurchase() throws Exception {
		// Each product id makes the stub stop the purchase in a different way; results 0 to 3
		// arrive in this order.
		buy("gem.closed");
		assertEquals(524289, result(0).getCode());
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // no progress dialog left over the game
		buy("gem.unbilled");
		assertEquals(528389, result(1).getCode());
		buy("gem.none");
		assertEquals("unknown product gem.none", result(2).getDetail());
		buy("gem.agreement");
		assertEquals(655618, result(3).getCode());
		// The agreement answer also opens a WebView on the stub's agreement page, found by
		// searching the decor view.
		LoginExecutorTest.until(() -> webView(activity.getWindow().getDecorView()) != null);
		assertEquals(StubServer.address() + "/payment/agreement", shadowOf(webView(activity.getWindow().getDecorView())).getLastLoadedUrl());
	}

	/**
	 * Depth-first search of the view tree that returns the first WebView found, or null if there
	 * is none.
	 */
	private static WebView webView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = webView(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
