/*
 * Tests the agreement screens of TermsOfUseView: which sections each HSPTermsViewStyle shows, when
 * agree is accepted, what back answers, and what is saved and sent after agreeing. Every test
 * starts the game through LoginExecutorTest.startGame under the Korean locale, where the view is
 * shown. answers collects each value given to the result callback, so its exact sequence can be
 * compared. Views are found by tag in the decor view, and show and click idle the main looper so
 * that posted work finishes before the asserts.
 */
package com.ixrorio.hsp.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPMessage;
import com.ixrorio.hsp.HSPTermsViewStyle;
import com.ixrorio.hsp.auth.login.LoginExecutor;
import com.ixrorio.hsp.auth.login.LoginExecutorTest;
import com.ixrorio.hsp.push.HSPPushManager;
import com.ixrorio.hsp.util.PreferenceUtil;
import com.pridalio.android.pushsdk.PushSdk;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TermsOfUseViewTest {

    /**
     * Holds the default locale as it was when the test object was created; tearDown restores it
     * because setUp and the tests change the JVM-wide default.
     */
    private final Locale locale = Locale.getDefault();
    /**
     * Each callback value is appended, so comparing with List.of checks both the answer and that
     * it came exactly once.
     */
    private final List<Boolean> answers = new ArrayList<Boolean>();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = LoginExecutorTest.startGame();
        Locale.setDefault(Locale.KOREA);
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    private void show(HSPTermsViewStyle style) {
        TermsOfUseView.showTermsOfUseView(activity, style, answers::add);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View find(String tag) {
        return activity.getWindow().getDecorView().findViewWithTag(tag);
    }

    private void click(String tag) {
        find(tag).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The whole ad push result message of today with the given choice text. */
    private static String alertMsg(String choice) {
        Calendar today = Calendar.getInstance();
        return String.format("HSP Game SDK: on %d-%02d-%02d, %s.", today.get(Calendar.YEAR),
                today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH), choice);
    }

    @Test
    public void outsideTheAgreementCountriesTheAnswerIsTrueAtOnce() {
        // Outside the agreement countries the callback gets true synchronously and no view is
        // added, so no idle is needed.
        Locale.setDefault(Locale.US);
        TermsOfUseView.showTermsOfUseView(activity, HSPTermsViewStyle.TERMS_PUSH, answers::add);
        assertEquals(List.of(true), answers);
        assertNull(find("button_agree"));
    }

    @Test
    public void agreeSendsAnswersAndAdPushAgreementOfTheMember() throws Exception {
        String user = "u-" + UUID.randomUUID();
        // A fresh member is logged in and subscribed, so the ad push choice has an SDK
        // registration to reach.
        assertTrue(LoginExecutorTest.run(h -> new LoginExecutor(activity, "baidu", Map.of("snsUserId", user, "snsToken", "t"), h)).isSuccess());
        long member = HSPCore.getInstance().getMemberNo();
        assertTrue(HSPPushManager.getInstance().requestSubscription(activity, "id"));
        // This style shows the toggle-all box, both privacy providing layouts and the ad push box.
        show(HSPTermsViewStyle.TERMS_IXRORIO_THIRDPARTY_PUSH);
        for (String tag : new String[] {"checkBox_toggle_all", "layout_ixrorioPrivacyProviding", "layout_privacyProviding", "checkBox_push_ad"}) {
            assertEquals(tag, View.VISIBLE, find(tag).getVisibility());
        }

        // refused until the mandatory items are checked
        click("button_agree");
        // Agree with no mandatory item checked leaves the view on screen.
        assertTrue(find("button_agree").isShown());
        // The mandatory toggle checks every mandatory item at once. Ad push is checked but night
        // is not, so AD_NIGHT_PUSH_KEY and isNightAdAgreement end up false.
        click("checkBox_toggle_mandatoryItems");
        click("checkBox_push_ad");
        click("button_agree");
        assertNull(find("button_agree"));
        assertEquals(List.of(true), answers);

        assertTrue(PreferenceUtil.getBooleanValPreferenceWithPackg(HSPMessage.AD_PUSH_KEY));
        assertFalse(PreferenceUtil.getBooleanValPreferenceWithPackg(HSPMessage.AD_NIGHT_PUSH_KEY));
        Map<String, Object> registration = PushSdk.getRegistration("hsp-push-app-key", String.valueOf(member));
        assertEquals(true, registration.get("isAdAgreement"));
        assertEquals(false, registration.get("isNightAdAgreement"));
        // The toast is posted, so the looper runs before its text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(alertMsg("daytime ad push allowed, night-time ad push declined"), ShadowToast.getTextOfLatestToast());
        // Terms answers are sent asynchronously. The test waits for a record of this member and
        // then keeps the last such record.
        LoginExecutorTest.until(() -> StubServer.records("terms").stream()
                .anyMatch(o -> ((Number) ((JSONObject) o).get("memberNo")).longValue() == member));
        JSONArray sent = null;
        for (Object o : StubServer.records("terms")) {
            if (((Number) ((JSONObject) o).get("memberNo")).longValue() == member) {
                sent = (JSONArray) ((JSONObject) o).get("answers");
            }
        }
        // Only the mandatory toggle and the ad push box were clicked: the first three categories
        // are sent true and the fourth false.
        assertEquals("[{\"answer\":true,\"category\":\"agreedApplicationTerms\"},{\"answer\":true,\"category\":\"agreedPrivacyCollection\"},"
                + "{\"answer\":true,\"category\":\"agreedProvideIxrorioWithPrivacy\"},{\"answer\":false,\"category\":\"agreedProvidePaycoWithPrivacy\"}]",
                sent.toJSONString());
    }

    @Test
    public void backAnswersFalseAndPushOnlyAnswersTrueOnce() {
        show(HSPTermsViewStyle.TERMS_ONLY);
        // TERMS_ONLY hides the ad push box.
        assertEquals(View.GONE, find("checkBox_push_ad").getVisibility());
        // Back closes the view and answers false once.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(find("button_agree"));
        assertEquals(List.of(false), answers);

        // push only, nobody logged in: no mandatory items, a toast and the preferences keep the choice
        answers.clear();
        show(HSPTermsViewStyle.PUSH_ONLY);
        // PUSH_ONLY hides the mandatory items.
        assertEquals(View.GONE, find("layout_mandatoryItems_toggle_all").getVisibility());
        click("checkBox_push_ad");
        click("checkBox_push_ad_night");
        click("button_agree");
        assertEquals(List.of(true), answers);
        assertTrue(PreferenceUtil.getBooleanValPreferenceWithPackg(HSPMessage.AD_NIGHT_PUSH_KEY));
        // The toast here reads only "ad push allowed", not the day and night wording of the
        // logged-in test.
        assertEquals(alertMsg("ad push allowed"), ShadowToast.getTextOfLatestToast());

        // push only, closed with back: still the one true
        answers.clear();
        show(HSPTermsViewStyle.PUSH_ONLY);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        // A PUSH_ONLY view closed with back still answers true, once.
        assertEquals(List.of(true), answers);
    }
}
