/*
 * Stand-in for the Baidu game SDK's entry (com.baidu.gamesdk.BDGameSDK): sign-in, session, float
 * view, announcements, lifecycle and exit, answering on the main thread like the SDK. init answers
 * 0 for an appId > 0 and a non-empty appKey; login (after init) answers 0 with a uid and token made
 * for that login; pay answers unpaid (-31) unless a test's own setNextPayPaid() made it paid (0).
 * Test-only calls: setNextLoginResult (e.g. -20 cancel, or a failure code), setNextPayPaid,
 * changeAccount and sessionInvalid (fire the listeners), events(), getApplication(),
 * isFloatViewShown().
 */
package com.baidu.gamesdk;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.baidu.platformsdk.PayOrderInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BDGameSDK {

    private static final List<String> EVENTS = new ArrayList<String>();
    private static Application application;
    private static boolean initialized;
    private static String uid;
    private static String accessToken;
    private static int nextLoginResult;
    private static boolean nextPayPaid;
    private static boolean floatViewShown;
    private static int accounts;
    private static IResponse<Void> changeAccountListener;
    private static IResponse<Void> sessionInvalidListener;

    public static void initApplication(Application app) {
        application = app;
        event("initApplication");
    }

    public static void init(Activity activity, BDGameSDKSetting setting, IResponse<Void> response) {
        event("init " + setting.appId + " " + setting.domain + " " + setting.orientation);
        boolean ok = setting.appId > 0 && setting.appKey != null && !setting.appKey.isEmpty();
        initialized |= ok;
        answer(response, ok ? 0 : -10, ok ? "init success" : "invalid appId or appKey");
    }

    public static void login(Activity activity, IResponse<Void> response) {
        event("login");
        int code = initialized ? nextLoginResult : -1;
        nextLoginResult = 0;
        if (code == 0) {
            newAccount();
        }
        answer(response, code, code == 0 ? "login success" : code == -20 ? "login canceled" : "login failed");
    }

    private static synchronized void newAccount() {
        uid = "bd" + (1000 + ++accounts);
        accessToken = UUID.randomUUID().toString();
    }

    public static boolean isLogined() {
        return uid != null;
    }

    public static String getLoginUid() {
        return uid;
    }

    public static String getLoginAccessToken() {
        return accessToken;
    }

    public static void logout() {
        event("logout");
        uid = null;
        accessToken = null;
    }

    public static void getAnnouncementInfo(Activity activity) {
        event("announcement");
    }

    public static void showFloatView(Activity activity) {
        floatViewShown = true;
    }

    public static void closeFloatView(Activity activity) {
        floatViewShown = false;
    }

    public static void setSuspendWindowChangeAccountListener(Activity activity, IResponse<Void> listener) {
        changeAccountListener = listener;
    }

    public static void setSessionInvalidListener(IResponse<Void> listener) {
        sessionInvalidListener = listener;
    }

    public static void onResume(Activity activity) {
        event("onResume");
    }

    public static void onPause(Activity activity) {
        event("onPause");
    }

    public static void gameExit(Activity activity, final OnGameExitListener listener) {
        event("gameExit");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onGameExit();
            }
        });
    }

    /** Charges an order (recorded as an event "pay <order serial> <cents> <notify URL>"). */
    public static void pay(Activity activity, PayOrderInfo order, String notifyUrl, IResponse<PayOrderInfo> response) {
        event("pay " + order.getCooperatorOrderSerial() + " " + order.getTotalPriceCent() + " " + notifyUrl);
        boolean paid = nextPayPaid;
        nextPayPaid = false;
        answer(response, paid ? 0 : -31, paid ? "pay success" : "unpaid", order);
    }

    /** Test-only: the next pay is paid. */
    public static void setNextPayPaid() {
        nextPayPaid = true;
    }

    /** Test-only: the result code of the next login (0 success, -20 cancel, else failure). */
    public static void setNextLoginResult(int resultCode) {
        nextLoginResult = resultCode;
    }

    /** Test-only: the user switches account in the float window (0 switched, -20 canceled, -21 failed). */
    public static void changeAccount(int resultCode) {
        if (resultCode == 0) {
            newAccount();
        }
        answer(changeAccountListener, resultCode, "change account");
    }

    /** Test-only: the Baidu session ends. */
    public static void sessionInvalid() {
        uid = null;
        accessToken = null;
        answer(sessionInvalidListener, 0, "session invalid");
    }

    public static Application getApplication() {
        return application;
    }

    public static boolean isFloatViewShown() {
        return floatViewShown;
    }

    /** What the SDK was asked to do, oldest first. */
    public static synchronized List<String> events() {
        return new ArrayList<String>(EVENTS);
    }

    static synchronized void event(String event) {
        EVENTS.add(event);
    }

    private static void answer(IResponse<Void> response, int code, String desc) {
        answer(response, code, desc, null);
    }

    private static <T> void answer(final IResponse<T> response, final int code, final String desc, final T value) {
        if (response != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    response.onResponse(code, desc, value);
                }
            });
        }
    }
}
