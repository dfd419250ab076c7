/*
 * Exercises HSPPushManager, TCPushTencentRegister and HSPMessage against the stub server and the
 * PushSdk stub. The tests cover subscription and unsubscription of a logged-in member, saving and
 * reading of the ad push agreement, and how a push broadcast becomes a notification and listener
 * calls. The subscription tests log a fresh member in first, because the SDK registration is
 * looked up by APP_KEY and the member number. Report records on the stub server are counted before
 * an action, and the count is then polled until it grows, since the reports arrive asynchronously.
 */
package com.ixrorio.hsp.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPMessage;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.auth.lnc.HSPLaunchingService;
import com.ixrorio.hsp.auth.login.LoginExecutor;
import com.ixrorio.hsp.auth.login.LoginExecutorTest;
import com.ixrorio.hsp.util.PreferenceUtil;
import com.pridalio.android.pushsdk.PushSdk;

import org.json.simple.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Must equal the pushAppKey in the stub launching settings: the registration lookups use it,
     * and the finally block in the subscription test puts it back there.
     */
    private static final String APP_KEY = "hsp-push-app-key";

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each test gets a new activity, and HSPCore is initialized with it before any push call.
        HSPCore.initialize(activity);
    }

    /** Logs a fresh user in; returns the member number as the push SDK's user. */
    private String login() throws Exception {
        // A random SNS user id makes every login a new member, so registrations left by other
        // tests are not read back.
        String user = "u-" + UUID.randomUUID();
        // The login is run to its result, and it must succeed before getMemberNo is read.
        assertTrue(LoginExecutorTest.run(h -> new LoginExecutor(activity, "baidu", Map.of("snsUserId", user, "snsToken", "t"), h)).isSuccess());
        return String.valueOf(HSPCore.getInstance().getMemberNo());
    }

    /**
     * Counts report records with the given index. A null resultCode counts every code; otherwise
     * only records whose resultCode equals it are counted. Number.equals compares the type too, so
     * callers pass 4099L to match a Long and not an Integer.
     */
    private static long reports(String index, Number resultCode) {
        return StubServer.records("report").stream().map(o -> (JSONObject) o)
                .filter(r -> index.equals(r.get("index")) && (resultCode == null || resultCode.equals(r.get("resultCode")))).count();
    }

    /**
     * Fetches the launching info again off the main thread, so stub settings changed by a test are
     * read in.
     */
    private static void fetchLaunchingInfo() throws Exception {
        LoginExecutorTest.offMain(() -> HSPLaunchingService.getLaunchingInfoMap(false));
    }

    @Test
    public void subscriptionRegistersMemberAndUnsubscribes() throws Exception {
        String user = login();
        // The baseline is taken before subscribing, so the wait below sees this subscription's
        // success report and not an earlier one.
        long successes = reports("PUSH_REGISTER_SUCCESS", null);
        assertTrue(HSPPushManager.getInstance().requestSubscription(activity, "id"));
        // After subscribing, this member's SDK registration has notification agreement on and the
        // push type the code picked.
        assertEquals(true, PushSdk.getRegistration(APP_KEY, user).get("isNotificationAgreement"));
        assertEquals("TENCENT", PushSdk.getRegistration(APP_KEY, user).get("pushType"));
        // The success report is sent asynchronously, so its count is polled until it passes the
        // baseline.
        LoginExecutorTest.until(() -> reports("PUSH_REGISTER_SUCCESS", null) > successes);

        assertTrue(HSPPushManager.getInstance().requestUnsubscription(activity));
        assertEquals(false, PushSdk.getRegistration(APP_KEY, user).get("isNotificationAgreement"));

        // no push app key in the launching info (and none found before): false and a 4099 report
        JSONObject launching = (JSONObject) StubServer.settings().get("launching");
        // The static key is set to null by reflection, because a key kept there from an earlier
        // run would otherwise still be used.
        Field key = TCPushTencentRegister.class.getDeclaredField("TCPUSH_APP_KEY");
        key.setAccessible(true);
        key.set(null, null);
        launching.remove("pushAppKey");
        try {
            fetchLaunchingInfo();
            // This baseline is taken after the reload, so only the subscription below can raise
            // it.
            long failures = reports("PUSH_REGISTER_FAILED", 4099L);
            // requestSubscription answers false at once, but the failure report comes later and is
            // polled.
            assertFalse(HSPPushManager.getInstance().requestSubscription(activity, "id"));
            LoginExecutorTest.until(() -> reports("PUSH_REGISTER_FAILED", 4099L) > failures);
        } finally {
            // The key goes back into the settings and the info is fetched again, so later tests
            // can subscribe.
            launching.put("pushAppKey", APP_KEY);
            fetchLaunchingInfo();
        }
    }

    @Test
    public void adPushAgreementIsSavedAndRead() throws Exception {
        String user = login();
        assertTrue(HSPPushManager.getInstance().requestSubscription(activity, "id"));
        // Each callback call is stored as ad flag, night flag and result, so that assertAnswer can
        // read the latest one.
        List<Object[]> answers = new ArrayList<Object[]>();
        HSPMessage.HSPAlertAdPushAgreementCB cb = (ad, night, result) -> answers.add(new Object[] {ad, night, result});

        HSPMessage.setAdPushAgreement(activity, true, true, false, cb);
        // Idling the main looper lets an answer posted there run before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertAnswer(answers, true, true, 0);
        // The night choice is both saved to preferences and sent to the SDK registration.
        assertTrue(PreferenceUtil.getBooleanValPreferenceWithPackg(HSPMessage.AD_NIGHT_PUSH_KEY));
        assertEquals(true, PushSdk.getRegistration(APP_KEY, user).get("isNightAdAgreement"));

        // local values first, else the query (which saves them)
        PreferenceUtil.savePreferenceWithPackg(HSPMessage.AD_PUSH_KEY, false);
        // Only the day value was overwritten, so the answer mixes the saved false with the night
        // true kept from the step above. It arrives without idling.
        TCPushTencentRegister.getAdPushAgreement(cb);
        assertAnswer(answers, false, true, 0);
        // Clearing every preference forces the query path. It returns true and answers once the
        // looper runs, and the day value it got (true) is saved back.
        PreferenceUtil.getPreferencesWithPackageNm(activity).edit().clear().commit();
        assertTrue(TCPushTencentRegister.getAdPushAgreement(cb));
        shadowOf(Looper.getMainLooper()).idle();
        assertAnswer(answers, true, true, 0);
        assertTrue(PreferenceUtil.getBooleanValPreferenceWithPackg(HSPMessage.AD_PUSH_KEY));

        // night without day: 4099 and night off, saved and sent
        HSPMessage.setAdPushAgreement(activity, false, true, false, cb);
        shadowOf(Looper.getMainLooper()).idle();
        // The SDK registration below also shows night false, so the forced value reaches the SDK
        // as well as the preferences.
        assertAnswer(answers, false, false, 4099);
        assertFalse(PreferenceUtil.getBooleanValPreferenceWithPackg(HSPMessage.AD_NIGHT_PUSH_KEY));
        assertEquals(false, PushSdk.getRegistration(APP_KEY, user).get("isNightAdAgreement"));

        // a start failure: 61440 with the SDK's code, and the saved values
        PushSdk.failNextStart(2);
        HSPMessage.setAdPushAgreement(activity, true, true, false, cb);
        assertAnswer(answers, false, false, 61440);
        assertEquals(2, ((HSPResult) answers.get(answers.size() - 1)[2]).getDetailCode());
    }

    /**
     * Only the latest answer is checked; earlier entries in the list are ignored.
     */
    private static void assertAnswer(List<Object[]> answers, boolean ad, boolean night, int code) {
        Object[] last = answers.get(answers.size() - 1);
        assertEquals(ad, last[0]);
        assertEquals(night, last[1]);
        assertEquals(code, ((HSPResult) last[2]).getCode());
    }

    /**
     * Sends the broadcast that the manager's default alert intent describes, with title, content
     * and custom JSON extras. The main looper is then run so the receiver handles it before any
     * assert.
     */
    private void push(String title, String content, String custom) {
        activity.sendBroadcast(HSPPushManager.getInstance().getDefaultAlertIntent(activity)
                .putExtra(PushSdk.EXTRA_TITLE, title).putExtra(PushSdk.EXTRA_CONTENT, content).putExtra(PushSdk.EXTRA_CUSTOM_CONTENT, custom));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pushBroadcastNotifiesAndTellsListeners() throws Exception {
        List<Map<String, Object>> received = new ArrayList<Map<String, Object>>();
        HSPMessage.HSPReceivePushNotificationListener listener = received::add;
        // a listener that removes itself on its push: the listeners after it are still told
        final List<Map<String, Object>> once = new ArrayList<Map<String, Object>>();
        // This listener is added before listener, so it removes itself while listener is still
        // waiting to be called; listener must still get the push.
        HSPPushManager.getInstance().addPushNotificationReceiveListener(new HSPMessage.HSPReceivePushNotificationListener() {
            @Override
            public void onPushNotificationReceive(Map<String, Object> param) {
                once.add(param);
                HSPPushManager.getInstance().removePushNotificationReceiveListener(this);
            }
        });
        HSPPushManager.getInstance().addPushNotificationReceiveListener(listener);
        // The shadow of the notification manager records every posted notification so the test can
        // inspect it.
        ShadowNotificationManager notifications = shadowOf((NotificationManager) activity.getSystemService(NotificationManager.class));
        // the game's launcher activity, which a push notification opens
        ComponentName game = new ComponentName(activity, Activity.class);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registering the activity with a MAIN and LAUNCHER filter in the shadow package manager
        // lets the app's launcher activity be resolved.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(game);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(game, launcher);
        try {
            // The custom JSON carries the tag, a sound name and hex colors. #FF0000, #0000FF and
            // #00FF00 equal Color.RED, BLUE and GREEN, which the title span, the body span and the
            // notification color must show.
            push("Sale", "Half price", "{\"hspTag\":\"sale\",\"sound\":\"coin.mp3\",\"hsp_title_color\":\"#FF0000\","
                    + "\"hsp_body_color\":\"#0000FF\",\"hsp_bg_color\":\"#00FF00\"}");
            assertEquals(1, notifications.size());
            // The hspTag value becomes the notification tag, with id 0.
            Notification n = notifications.getNotification("sale", 0);
            assertColored(n.extras.getCharSequence(Notification.EXTRA_TITLE), "Sale", Color.RED);
            assertColored(n.extras.getCharSequence(Notification.EXTRA_TEXT), "Half price", Color.BLUE);
            assertEquals(Color.GREEN, n.color);
            // The sound named in the custom JSON is not what gets set: the notification has the
            // default notification sound.
            assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, n.sound);
            // The self-removing listener and listener each got exactly one call.
            assertEquals(1, once.size());
            assertEquals(1, received.size());
            assertEquals("Sale", received.get(0).get("title"));
            assertEquals("Half price", received.get(0).get("body"));
            assertEquals("sale", received.get(0).get("hspTag"));

            // usePush false: nothing
            PreferenceUtil.getPreferencesWithPackageNm(activity).edit().putBoolean("usePush", false).commit();
            push("Other", "Other", "{\"hspTag\":\"other\"}");
            PreferenceUtil.getPreferencesWithPackageNm(activity).edit().remove("usePush").commit();
            // an empty push, with no app name to stand in for the title: nothing
            ApplicationInfo info = activity.getApplicationInfo();
            CharSequence label = info.nonLocalizedLabel;
            info.nonLocalizedLabel = "";
            push(null, null, "{\"hspTag\":\"empty\"}");
            // The label is restored right after the push, so the rest of the test sees the real
            // one.
            info.nonLocalizedLabel = label;
            // Neither of the last two pushes added a notification or a listener call, so both
            // counts are still 1.
            assertEquals(1, notifications.size());
            assertEquals(1, received.size());
        } finally {
            // listener is removed in finally because the manager is a shared instance and would
            // otherwise keep it for later tests.
            HSPPushManager.getInstance().removePushNotificationReceiveListener(listener);
        }
    }

    /**
     * Checks the text and the color of its first ForegroundColorSpan. A text that is not Spanned
     * throws ClassCastException, and one with no span fails on the index.
     */
    private static void assertColored(CharSequence text, String expected, int color) {
        assertEquals(expected, text.toString());
        assertEquals(color, ((Spanned) text).getSpans(0, text.length(), ForegroundColorSpan.class)[0].getForegroundColor());
    }
}
