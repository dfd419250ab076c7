/*
 * Registers the device and the current member number with a push SDK, and manages the ad-push and
 * night ad-push agreement flags. Each public entry point builds an option map through
 * setPushOption and then calls PushSdk.register or PushSdk.query. Results arrive in two places:
 * the synchronous int return, where nonzero means the SDK rejected the request at once, and the
 * asynchronous callback code, where 0 is success. Agreement flags are cached in package
 * preferences under AD_PUSH_KEY and AD_NIGHT_PUSH_KEY, and are written only after the server
 * confirms them. The app key lives in a static field that requestSubscription refreshes; the other
 * entry points read whatever value it holds at that moment.
 */
package com.ixrorio.hsp.push;

import android.widget.Toast;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPMessage;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.HSPUtil;
import com.ixrorio.hsp.auth.lnc.LncInfoManager;
import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.push.util.TCNotificationUtil;
import com.ixrorio.hsp.tlog.HSPInternalReport;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.view.TermsOfUseView;
import com.ixrorio.hsp.util.AndroidManifestUtil;
import com.ixrorio.hsp.util.LocaleUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.PreferenceUtil;
import com.ixrorio.hsp.util.StringUtil;
import com.pridalio.android.pushsdk.PushAnalytics;
import com.pridalio.android.pushsdk.PushSdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds only static members; TCPUSH_APP_KEY is the one mutable shared field, and every SDK call
 * reads it directly.
 */
public class TCPushTencentRegister {

    private final static String TAG = TCPushTencentRegister.class.getSimpleName();

    /**
     * Copies the app key from LncInfoManager into TCPUSH_APP_KEY only when it is non-empty, so an
     * empty lookup leaves any earlier key in place. PushAnalytics is initialized with the key only
     * when ResourceUtil already has a context; the key is stored either way.
     */
    public static void getToastCloudPushAppKey() {
        String appKey = LncInfoManager.getToastCloudPushAppKey();
        Log.d(TAG, "getToastCloudPushAppKey=" + appKey);
        if (!StringUtil.isEmpty(appKey)) {
            TCPUSH_APP_KEY = appKey;

            if (ResourceUtil.getContext() != null) {
                Log.d(TAG, "PushAnalytics.initialize(https://collector-push.cloud.pridalio.com, " + TCPUSH_APP_KEY);
                PushAnalytics.initialize(ResourceUtil.getContext(), "https://collector-push.cloud.pridalio.com", TCPUSH_APP_KEY);
            }
        }
    }

    /**
     * True only for a non-null, non-empty map that has the key, even if that key maps to null.
     */
    private static boolean containsKeyInMap(Map<String, Object> map, String key) {
        return map != null && map.size() >= 1 && map.containsKey(key);
    }

    /**
     * The value must be a non-empty String. A non-String value fails the cast, and the empty catch
     * turns that into false, just as null or an empty string does.
     */
    private static boolean containsValidStringInMap(Map<String, Object> map, String key) {
        if (!containsKeyInMap(map, key)) {
            return false;
        }
        try {
            String value = (String) map.get(key);
            if (value != null && !value.isEmpty()) {
                return true;
            }
        } catch (Exception e) {}
        return false;
    }

    private static final String TCPUSH_SERVER_URL = "http://alpha-api-push.cloud.pridalio.com";
    /**
     * Null until getToastCloudPushAppKey finds a non-empty key. setAdPushAgreement,
     * getAdPushAgreement and requestUnsubscription pass it to PushSdk without loading it
     * themselves.
     */
    private static String TCPUSH_APP_KEY = null;
    /**
     * Manifest meta-data names read by setPushOption; they are also quoted in
     * requestSubscription's error message.
     */
    private static final String META_DATA_ACCESS_ID = "XG_V2_ACCESS_ID";
    private static final String META_DATA_ACCESS_KEY = "XG_V2_ACCESS_KEY";

    /**
     * tc push server에 등록을 요청한다. 
     * 게임에서 사용자가 설정한 값(기기의 language, country)등이 tc push server 로 전달 된다.
     * 저장된 광고 푸시 수신, 야간 광고 푸시 수신 설정이 함께 전달된다. (Push TC Notification 도 함께 enable 된다)
     * @return true 성공, false 실패
     */
    public static boolean requestSubscription() {
        // The app key is refreshed first so a key that becomes available after startup is picked
        // up. Both checks below return false before any network call is made.
        Log.d(TAG, "requestSubscription");

        // Notification channel 초기화
        TCNotificationUtil.initializeNotificationChannel(ResourceUtil.getContext());


        getToastCloudPushAppKey();
        // Reported with code 4099 as PUSH_REGISTER_FAILED.
        if (StringUtil.isEmpty(TCPUSH_APP_KEY)) {
            // 푸쉬 서비스 오픈 실패: TC Push appKey가 등록 안됨.
            Log.i(TAG, "Register push client failed. The toast cloud appkey is null.");
            HSPInternalReport.reportIndex(HSPInternalReport.INDEX.PUSH_REGISTER_FAILED, null,
              HSPResult.getResult("PUSH", 4099, "register push client failed. toast cloud appkey is null"));
            return false;
        }

        // Resends the cached agreement flags, so subscribing keeps the user's stored choice
        // instead of resetting it.
        boolean pushYn = PreferenceUtil.getBooleanValPreferenceWithPackg(HSPMessage.AD_PUSH_KEY);
        boolean nightPushYn = PreferenceUtil.getBooleanValPreferenceWithPackg(HSPMessage.AD_NIGHT_PUSH_KEY);
        HashMap<String, Object> map = new HashMap<String, Object>();
        setPushOption(pushYn, nightPushYn, map);

        // accessId only needs to be present, since setPushOption stores it as a Long. accessKey
        // must be a non-empty String.
        if (!containsKeyInMap(map, "accessId") || !containsValidStringInMap(map, "accessKey")) {
            HSPResult errRes = HSPResult.getResult("PUSH", 4099, META_DATA_ACCESS_ID + " or " + META_DATA_ACCESS_KEY + " is not defined in the AndroidManifest.xml");
            HSPInternalReport.reportIndex(HSPInternalReport.INDEX.PUSH_REGISTER_FAILED, null, errRes);
            return false;
        }

        // The options are captured before register is called, so the report in the callback shows
        // exactly what was sent. The map includes the activity object, so its toString appears in
        // the report as well.
        final String pushOptions = map.toString();

        // A nonzero return means the SDK refused the request synchronously. The true returned
        // below only means the request was accepted; the server's success or failure is reported
        // later from the callback.
        int result = PushSdk.register(TCPUSH_APP_KEY,
          String.valueOf(HSPCore.getInstance().getMemberNo()),
          new PushSdk.OnRegister() {

              @Override
              public void fire(final int errorNo) {
                  // Reporting runs on the HSP pool rather than on the SDK callback thread. errorNo
                  // 0 is reported as PUSH_REGISTER_SUCCESS; any other value is reported as
                  // PUSH_REGISTER_FAILED with its code and its name from getErrorMsg.
                  HSPThreadPoolManager.execute(new Runnable() {
                      @Override
                      public void run() {
                          Map reportParams = new HashMap();
                          reportParams.put("TCPushAppKey", TCPUSH_APP_KEY);
                          reportParams.put("txtTCPushOptions", pushOptions);
                          if (errorNo == 0) {
                              Log.i(TAG, "register push client success.");
                              HSPInternalReport.reportIndex(HSPInternalReport.INDEX.PUSH_REGISTER_SUCCESS, reportParams, null);

                          } else {
                              // 푸쉬 서비스 오픈 실패: 기타 서버 에러
                              HSPInternalReport.reportIndex(HSPInternalReport.INDEX.PUSH_REGISTER_FAILED, reportParams,
                                HSPResult.getResult("PUSH", errorNo, "Register push token is failed. errorNo(" + errorNo + "), errorMsg(" + getErrorMsg(errorNo) + ")"));
                          }

                      }
                  });
              }
          }, map);
        if (result != 0) {
            Log.i(TAG, "Register push client failed. : " + getErrorMsg(result));
            return false;
        }

        return true;
    }

    /**
     * 광고 및 야간 광고 푸시 수신 여부를 설정한다.
     * @param pushYn ad push
     * @param nightPushYn night ad push
     * @param useResultUI 결과 메세지 출력 여부
     * @param callback 결과를 전달받을 callback
     * @return 항상 true
     */
    public static boolean setAdPushAgreement(final boolean pushYn, boolean nightPushYn, final boolean useResultUI, final HSPMessage.HSPAlertAdPushAgreementCB callback) {
        Log.d(TAG, "setAdPushAgreement");

        // Night ads depend on ad push. A request of pushYn false with nightPushYn true is sent as
        // both false, and the flag records this so the callback returns code 4099 instead of
        // success. For example, (false, true) sends and, on success, saves (false, false).
        boolean invalidNightPushYn = false;
        if (!pushYn && nightPushYn) {
            invalidNightPushYn = true;
            nightPushYn = false;
        }

        HashMap<String, Object> map = new HashMap<String, Object>();
        setPushOption(pushYn, nightPushYn, map);
        // Final copies are needed because the anonymous callback can only capture effectively
        // final locals.
        final boolean isAdPushNightYn = nightPushYn;
        final boolean forceNightPushOff = invalidNightPushYn;
        // 동의 요청
        int result = PushSdk.register(TCPUSH_APP_KEY,
          String.valueOf(HSPCore.getInstance().getMemberNo()),
          new PushSdk.OnRegister() {

              @Override
              public void fire(int errorNo) {
                  // On a server failure the stored preferences are left unchanged and returned, so
                  // the caller sees the agreement still in effect rather than the one it asked
                  // for.
                  if (errorNo != 0) {
                      // 서버 전송 실패
                      boolean errPushYn = PreferenceUtil.getBooleanValPreferenceWithPackg(HSPMessage.AD_PUSH_KEY);
                      boolean errNightPushYn = PreferenceUtil.getBooleanValPreferenceWithPackg(HSPMessage.AD_NIGHT_PUSH_KEY);
                      callback.onCheckResult(errPushYn, errNightPushYn, HSPResult.getResult("PUSH", errorNo, getErrorMsg(errorNo)));

                  } else {
                      // 서버 전송 성공
                      Log.d(TAG, "setAdPushAgreement success : adPushYn : " + pushYn + " nightPushYn : " + isAdPushNightYn);
                      // Preferences change only after the server confirms, which keeps the local
                      // cache in step with the server.
                      PreferenceUtil.savePreferenceWithPackg(HSPMessage.AD_PUSH_KEY, pushYn);
                      PreferenceUtil.savePreferenceWithPackg(HSPMessage.AD_NIGHT_PUSH_KEY, isAdPushNightYn);
                      if (!useResultUI) {
                          // 결과 UI 출력 하지 않음
                          // 결과 전달
                          if (forceNightPushOff) {
                              // 야간 수신이 강제로 off 된 경우
                              callback.onCheckResult(pushYn, isAdPushNightYn, HSPResult.getResult("PUSH", 4099));
                          } else {
                              callback.onCheckResult(pushYn, isAdPushNightYn, HSPResult.getSuccessResult("PUSH"));
                          }
                      } else {
                          // 결과 UI 출력
                          HSPUtil.showToastMessage(HSPCore.getInstance().getGameActivity(), TermsOfUseView.getLastAlertMsg(pushYn, isAdPushNightYn), Toast.LENGTH_SHORT);

                          // 결과 전달
                          if (forceNightPushOff) {
                              // 야간 수신이 강제로 off 된 경우
                              callback.onCheckResult(pushYn, isAdPushNightYn, HSPResult.getResult("PUSH", 4099));
                          } else {
                              callback.onCheckResult(pushYn, isAdPushNightYn, HSPResult.getSuccessResult("PUSH"));
                          }
                      }
                  }
              }
          }, map);

        // When the SDK rejects the request at once, the stored flags are returned with code 61440
        // wrapping the SDK result. The method returns true in either case, as its doc states.
        if (result != 0) {
            // 정상적인 실행이 안됨 - 서버 전송 실패 processing
            boolean errPushYn = PreferenceUtil.getBooleanValPreferenceWithPackg(HSPMessage.AD_PUSH_KEY);
            boolean errNightPushYn = PreferenceUtil.getBooleanValPreferenceWithPackg(HSPMessage.AD_NIGHT_PUSH_KEY);
            callback.onCheckResult(errPushYn, errNightPushYn, HSPResult.getResult("PUSH", 61440, result, getErrorMsg(result)));
        }
        return true;
    }

    /**
     * 로컬에 저장된 광고 수신 여부가 있으면 그 값을, 없으면 push server 에 질의한 결과를 callback 으로 전달한다.
     * @param callback 결과를 전달받을 callback
     * @return 질의 요청 실패 시 false, 그 외 true
     */
    public static boolean getAdPushAgreement(final HSPMessage.HSPAlertAdPushAgreementCB callback) {
        Log.d(TAG, "getAdPushAgreement");

        // 로컬 정보 있으면 서버 체크 안하고 로컬 정보 보낸다.
        if (PreferenceUtil.containsValPreferenceWithPackg(HSPMessage.AD_PUSH_KEY)
              && PreferenceUtil.containsValPreferenceWithPackg(HSPMessage.AD_NIGHT_PUSH_KEY)) {
            boolean pushYn = PreferenceUtil.getBooleanValPreferenceWithPackg(HSPMessage.AD_PUSH_KEY);
            boolean nightPushYn = PreferenceUtil.getBooleanValPreferenceWithPackg(HSPMessage.AD_NIGHT_PUSH_KEY);
            callback.onCheckResult(pushYn, nightPushYn, HSPResult.getSuccessResult("PUSH"));
            return true;
        }

        // tc push 서버에 가장 최신의 광고 수신 정보를 요청한다.
        HashMap<String, Object> map = new HashMap<String, Object>();
        // Both flags are sent as false here; the query result, not these values, decides what is
        // stored.
        setPushOption(false, false, map);
        int result = PushSdk.query(TCPUSH_APP_KEY,
          String.valueOf(HSPCore.getInstance().getMemberNo()),
          new PushSdk.OnQuery() {

              @Override
              public void fire(int errorCode, Map result) {
                  if (errorCode != 0) {
                      // 요청 실패
                      callback.onCheckResult(false, false, HSPResult.getResult("PUSH", errorCode, getErrorMsg(errorCode)));

                  } else {
                      // 요청 성공
                      boolean pushYn = (Boolean) result.get("isAdAgreement");
                      boolean nightPushYn = (Boolean) result.get("isNightAdAgreement");
                      Log.d(TAG, "getAdPushAgreement success : adPushYn : " + pushYn + " nightPushYn : " + nightPushYn);

                      // Server values are cached so later calls take the local shortcut above
                      // without querying again.
                      PreferenceUtil.savePreferenceWithPackg(HSPMessage.AD_PUSH_KEY, pushYn);
                      PreferenceUtil.savePreferenceWithPackg(HSPMessage.AD_NIGHT_PUSH_KEY, nightPushYn);

                      callback.onCheckResult(pushYn, nightPushYn, HSPResult.getSuccessResult("PUSH"));
                  }
              }
          }, map);

        // Unlike setAdPushAgreement, a synchronous failure here reports false/false to the
        // callback and makes the method return false.
        if (result != 0) {
            // 정상적인 실행이 안됨
            callback.onCheckResult(false, false, HSPResult.getResult("PUSH", 61440, result, getErrorMsg(result)));
            return false;
        }

        return true;
    }

    /**
     * Fills the option map used by every register and query call. Callers may override entries
     * afterwards, as requestUnsubscription does with isNotificationAgreement. Missing manifest
     * values fall back to 0L for accessId and a fixed string for accessKey, so both keys are
     * always present after this call.
     */
    public static void setPushOption(boolean pushYn, boolean nightPushYn, HashMap<String, Object> map) {
        Log.d(TAG, "setPushOption : " + pushYn + " : adPushNightYn : " + nightPushYn);
        map.put("activity", HSPCore.getInstance().getGameActivity());
        map.put("isAdAgreement", pushYn);
        map.put("isNightAdAgreement", nightPushYn);

        map.put("channel", "default-channel");  // push channel

        // 기존 tencent 방식 사용
        map.put("pushType", "TENCENT");

        String accessId = AndroidManifestUtil.getMetaData(META_DATA_ACCESS_ID);
        String accessKey = AndroidManifestUtil.getMetaData(META_DATA_ACCESS_KEY);
        Log.d(TAG, "The tencent accessId is " + accessId);
        // Only whether the key is set is logged, never its value.
        Log.d(TAG, "The tencent accessKey is " + (StringUtil.isEmpty(accessKey) ? "empty" : "set"));
        if (StringUtil.isEmpty(accessId)) {
            // 기본 Tencent accessId
            map.put("accessId", 0L);
        } else {
            // accessId must be a decimal long; any other text makes Long.parseLong throw
            // NumberFormatException to the caller.
            map.put("accessId", Long.parseLong(accessId));
        }

        if (StringUtil.isEmpty(accessKey)) {
            // 기본 Tencent accessKey
            map.put("accessKey", "YOUR_XG_ACCESS_KEY");
        } else {
            map.put("accessKey", accessKey);
        }

        map.put("isNotificationAgreement", true);   // enable/disable tc api notification message

        // 단말기의 language, country 값을 서버로 전달 한다.
        map.put("country", LocaleUtil.getCountry());
        map.put("language", LocaleUtil.getLanguage());

    }

    /**
     * Maps SDK codes 1 to 5 to names; 0 and any other code give ERROR_UNKOWN. For example, 2 gives
     * ERROR_NETWORK_FAIL. Every lookup is logged, and requestUnsubscription's callback relies on
     * that log for its failure reporting.
     */
    public static String getErrorMsg(int errorCode) {
        String errorMsg = "";
        if (4 == errorCode) {
            errorMsg = "ERROR_ALREADY_IN_PROGRESS";
        } else if (5 == errorCode) {
            errorMsg = "ERROR_INVALID_PARAMETERS";
        } else if (2 == errorCode) {
            errorMsg = "ERROR_NETWORK_FAIL";
        } else if (3 == errorCode) {
            errorMsg = "ERROR_SERVER_FAIL";
        } else if (1 == errorCode) {
            errorMsg = "ERROR_SYSTEM_FAIL";
        } else {
            errorMsg = "ERROR_UNKOWN";
        }
        Log.d(TAG, "register push client error : " + errorMsg);
        return errorMsg;
    }

    /**
     * tc push server에 푸시 수신 해제를 요청한다. (isNotificationAgreement = false 로 register)
     * 게임에서 사용자가 설정한 값(기기의 language, country)등이 tc push server 로 전달 된다.
     * @return true 성공, false 실패
     */
    public static boolean requestUnsubscription() {
        // tc-push unregister
        Log.d(TAG, "requestUnsubscription");

        // The stored ad flags are sent unchanged. Delivery is turned off only by the
        // isNotificationAgreement override below, which must follow setPushOption because
        // setPushOption sets that key to true.
        boolean pushYn = PreferenceUtil.getBooleanValPreferenceWithPackg(HSPMessage.AD_PUSH_KEY);
        boolean nightPushYn = PreferenceUtil.getBooleanValPreferenceWithPackg(HSPMessage.AD_NIGHT_PUSH_KEY);
        HashMap<String, Object> map = new HashMap<String, Object>();
        setPushOption(pushYn, nightPushYn, map);
        // 푸시 받지 않음 요청
        map.put("isNotificationAgreement", false);

        // The callback only logs. The boolean returned by this method reflects only whether the
        // SDK accepted the request.
        int result = PushSdk.register(TCPUSH_APP_KEY,
          String.valueOf(HSPCore.getInstance().getMemberNo()),
          new PushSdk.OnRegister() {

              @Override
              public void fire(int errorCode) {
                  if (errorCode != 0) {
                      // 실패 (getErrorMsg 에서 로그 출력)
                      getErrorMsg(errorCode);
                  } else {
                      // 성공
                      Log.i(TAG, "unregister push client success.");
                  }
              }
          }, map);
        if (result != 0) {
            Log.i(TAG, "Unsubscription push client failed. : " + getErrorMsg(result));
            return false;
        }
        return true;
    }
}
