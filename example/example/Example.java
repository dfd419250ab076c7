package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.provider.Settings.Secure;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.HSPTermsViewStyle;
import com.ixrorio.hsp.auth.login.LoginExecutor;
import com.ixrorio.hsp.payment.core.PaymentService;
import com.ixrorio.hsp.payment.core.constant.StoreId;
import com.ixrorio.hsp.push.HSPPushManager;
import com.ixrorio.hsp.ui.view.TermsOfUseView;
import com.pridalio.android.analytics.common.config.Settings;
import com.pridalio.android.analytics.promotion.job.PromotionPollingThread;
import com.pridalio.android.analytics.promotion.view.PromotionUIBuilder;
import com.pridalio.logncrashPlugin.logncrashPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.util.Locale;

import stubserver.StubServer;

/**
 * The example: plays the host's part (the game, Unity, the analytics SDK's caller) under
 * Robolectric, starts the stub server and calls each part's starts, printing what comes back.
 * It asserts nothing; run it with the README's example command.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        System.out.println("stub server: " + StubServer.start());
        Application app = RuntimeEnvironment.getApplication();
        logAndCrash(app);
        promotion(app);
        login(app);
        payment(app);
        pushAndTerms(app);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void logAndCrash(Application app) throws Exception {
        // A device has an ANDROID_ID (the plug-in's device id comes from it); Robolectric's has none.
        Secure.putString(app.getContentResolver(), Secure.ANDROID_ID, "example-device");
        URL collector = new URL(StubServer.address());
        logncrashPlugin lnc = new logncrashPlugin(app);
        System.out.println("logncrash initialize: " + lnc.initialize(collector.getProtocol() + "://" + collector.getHost(), collector.getPort(), "example", "1.0", "player-1"));
        lnc.add_custom_field("stage", "3");
        lnc.info("example started");
        lnc.error("example error", "example dump");
        Thread.sleep(1500);
        for (Object event : StubServer.records("log")) {
            System.out.println("collector received: " + event);
        }
    }

    private void promotion(Application app) throws Exception {
        Settings settings = Settings.getInstance();
        settings.setObjectForKey("appId", "example-app");
        settings.setObjectForKey("appVersion", "1.0.0");
        settings.setObjectForKey("promotionHost", StubServer.address() + "/promotion/poll");
        PromotionUIBuilder promotions = PromotionUIBuilder.getInstance();
        PromotionPollingThread poller = new PromotionPollingThread();
        poller.start();
        for (int i = 0; i < 100 && promotions.getPromotions().isEmpty(); i++) {
            Thread.sleep(100);
        }
        poller.stop();
        for (Object promotion : promotions.getPromotions()) {
            System.out.println("promotion: " + promotion);
        }
    }

    private void login(Application app) throws Exception {
        // the game hands its activity to the SDK, then logs in through Baidu off the main thread
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        HSPCore.initialize(game);
        final HSPResult[] result = new HSPResult[1];
        new Thread(new LoginExecutor(game, "baidu", (data, r) -> result[0] = r)).start();
        while (result[0] == null) {
            idle();
            Thread.sleep(10);
        }
        System.out.println("login: " + result[0] + ", member number " + HSPCore.getInstance().getMemberNo());
    }

    private void payment(Application app) throws Exception {
        // the game buys one product through Baidu (the Baidu stand-in answers unpaid)
        final HSPResult[] result = new HSPResult[1];
        PaymentService.getInstance().requestPurchase(HSPCore.getInstance().getGameActivity(),
                StoreId.CN_BAIDU, "gem.60", (productId, r) -> result[0] = r);
        while (result[0] == null) {
            idle();
            Thread.sleep(10);
        }
        System.out.println("payment: gem.60 through Baidu -> " + result[0]);
    }

    private void pushAndTerms(Application app) throws Exception {
        // subscribe the member to push, then show the terms view as in Korea and agree to it
        System.out.println("push subscription: " + HSPPushManager.getInstance().requestSubscription(app, "example"));
        Locale.setDefault(Locale.KOREA);
        Activity game = HSPCore.getInstance().getGameActivity();
        TermsOfUseView.showTermsOfUseView(game, HSPTermsViewStyle.TERMS_PUSH,
                result -> System.out.println("terms view callback: " + result));
        idle();
        for (String tag : new String[] {"checkBox_toggle_mandatoryItems", "checkBox_push_ad", "button_agree"}) {
            game.getWindow().getDecorView().findViewWithTag(tag).performClick();
        }
        Thread.sleep(500);
        idle();
        System.out.println("terms answers at the server: " + StubServer.records("terms"));
    }
}
