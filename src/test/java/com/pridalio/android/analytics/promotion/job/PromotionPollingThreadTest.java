/*
 * Runs a PromotionPollingThread against StubServer and checks which promotions it keeps and what
 * its poll requests carry. The poll helper puts appId, appVersion and the promotion host into the
 * process-wide Settings singleton, starts a poller with a one-second interval, and waits up to 10
 * s for the requested number of rounds. It then stops the poller and blocks on a latch until
 * close() has run. Promotions live in the PromotionUIBuilder singleton and outlast a poller, so
 * the second poll in the first test sees what the first poll left behind. Request bodies are read
 * back from StubServer's "promotion.poll" records.
 */
package com.pridalio.android.analytics.promotion.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pridalio.android.analytics.common.config.Settings;
import com.pridalio.android.analytics.promotion.model.Promotion;
import com.pridalio.android.analytics.promotion.view.PromotionUIBuilder;

import org.json.simple.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PromotionPollingThreadTest {

    /** Polls the given path every second until the given rounds have finished, then stops and waits for the end. */
    private static PromotionPollingThread poll(String path, int rounds) throws Exception {
        // Settings is a singleton, so these keys stay set for every later test in the same JVM.
        Settings settings = Settings.getInstance();
        settings.setObjectForKey("appId", "test-app");
        settings.setObjectForKey("appVersion", "2.0");
        // The path picks the stub route that answers; "/promotion/none" is the route whose rounds
        // the second test expects to fail.
        settings.setObjectForKey("promotionHost", StubServer.start() + path);
        final CountDownLatch closed = new CountDownLatch(1);
        // close() is overridden so the test can wait for the thread's own shutdown, not just for
        // the stop request. super.close() runs first, so the poller's cleanup is done before the
        // latch opens.
        PromotionPollingThread poller = new PromotionPollingThread() {
            @Override
            protected void close() {
                super.close();
                closed.countDown();
            }
        };
        // This is set before start() so the first round already uses it; the first test times the
        // resulting one-second gap.
        poller.pollingInterval = 1;
        poller.start();
        // The wait is bounded to 500 × 20 ms = 10 s. With rounds 0 the condition is false at once,
        // so stop() follows start() immediately.
        for (int i = 0; i < 500 && poller.mPollingCount < rounds; i++) {
            Thread.sleep(20);
        }
        poller.stop();
        assertTrue(closed.await(10, TimeUnit.SECONDS));
        // Even for rounds 0, Math.max demands at least one finished round, e.g. rounds 0 →
        // mPollingCount >= 1.
        assertTrue(poller.mPollingCount >= Math.max(rounds, 1));
        return poller;
    }

    private static List<String> kept() {
        List<String> keys = new ArrayList<>();
        for (Promotion promotion : PromotionUIBuilder.getInstance().getPromotions()) {
            // The key joins dataType and promoId, e.g. "promo" and 101 give "promo101".
            keys.add(promotion.getDataType() + promotion.getPromoId());
        }
        return keys;
    }

    @Test
    public void pollingKeepsPromotionsAndSendsTheNewestModifiedTime() throws Exception {
        // Earlier tests leave records behind, so this index marks this test's first request.
        int before = StubServer.records("promotion.poll").size();

        long start = System.nanoTime();
        assertTrue(poll("/promotion/poll", 2).isNetworkStable());
        // the second round waits out the one-second polling interval
        assertTrue(System.nanoTime() - start >= 1_000_000_000L);
        assertTrue(kept().containsAll(List.of("promo101", "promo102", "reward101")));
        List<Object> polls = StubServer.records("promotion.poll");
        JSONObject first = (JSONObject) polls.get(before);
        JSONObject last = (JSONObject) polls.get(polls.size() - 1);
        assertEquals("test-app", first.get("appId"));
        // The first request reports 0 because nothing is stored yet; later requests send the
        // newest modifiedTime the stub returned.
        assertEquals(0L, first.get("lastModifiedTime"));
        assertEquals(1700000000000L, last.get("lastModifiedTime"));

        // A new start drops the ended promotion, and the server has nothing newer to send.
        poll("/promotion/poll", 0);
        // After a fresh poller's round only these two remain, in this order.
        assertEquals(List.of("promo101", "reward101"), kept());
    }

    @Test
    public void failedRequestReleasesTheRound() throws Exception {
        // The round still counts and close() still runs when the request fails, so the helper's
        // own assertions pass and only the stability flag is false.
        assertFalse(poll("/promotion/none", 2).isNetworkStable());
    }
}
