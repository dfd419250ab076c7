/*
 * Wraps the Baidu game SDK, through HSPBaiduUtils, in one lazily created singleton that turns SDK
 * init, login and account-change events into its own callback interfaces. Callers pass callbacks
 * to init, login and setChangeAccountCB, and each is kept in a static field. A new call therefore
 * replaces the previous listener, and only the latest one hears later SDK events. init must run
 * before login, and setActivity should come before init, because doInit receives the stored
 * activity. The lifecycle methods forward to HSPBaiduUtils and also drive the ad page and
 * analytics objects that init creates.
 */
package com.obdano.hsp.baidu;

import android.app.Activity;
import android.content.res.Configuration;

import com.baidu.gamesdk.ActivityAdPage;
import com.baidu.gamesdk.ActivityAnalytics;
import com.baidu.gamesdk.BDGameSDKSetting;
import com.ixrorio.hsp.HSPConfiguration;
import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.auth.lnc.LncIdpInfo;
import com.ixrorio.hsp.auth.lnc.LncInfoManager;
import com.ixrorio.hsp.util.Log;

import org.json.JSONObject;

public class HSPBaidu implements
        HSPBaiduUtils.BaiduInitCB,
        HSPBaiduUtils.BaiduLoginCB,
        HSPBaiduUtils.BaiduChangeAccountCB,
        HSPBaiduUtils.BaiduReloginCB{

    private static final String TAG = "HSPBaidu";

    /**
     * Set by setActivity and passed to HSPBaiduUtils.doInit; it stays null unless setActivity was
     * called.
     */
    private Activity initActivity = null;
    private static HSPBaiduInitCB initCB;
    private static HSPBaiduLoginCB loginCB;
    private static ChangeAccountCB changeAccountCB;
    private static HSPBaidu instance = null;

    /**
     * Created by ADInit during init and null until then, which the ad lifecycle methods check
     * before use.
     */
    private ActivityAdPage mActivityAdPage;
    private ActivityAnalytics mActivityAnalytics;

    private HSPBaidu() {}

    /**
     * Synchronized so that two threads calling at once cannot each create an instance; later calls
     * return the same object.
     */
    public synchronized static HSPBaidu getInstance() {
        if(instance == null){
            instance = new HSPBaidu();
        }
        return instance;
    }

    public interface HSPBaiduInitCB {
        public void onHSPBaiduInitSuccess();
        public void onHSPBaiduInitFailed();
    }

    public interface HSPBaiduLoginCB {
        public void onHSPBaiduLoginSuccess(String accessToken, String uId);
        public void onHSPBaiduLoginCanceled();
        public void onHSPBaiduLoginFailed(String message);
    }

    public interface ChangeAccountCB {
        public void onChangeAccountSuccess();
        public void onChangeAccountFailed();
    }

    public interface QuitCB {
        public void onQuit();
    }

    public static void setChangeAccountCB(ChangeAccountCB cb) {
        changeAccountCB = cb;
    }

    public void setActivity(Activity activity){
        initActivity = activity;
    }

    public void init(HSPBaiduInitCB callback) {
        Log.d(TAG, "init");

        // Stored before any SDK work, so both the SDK's result callbacks and the catch block below
        // can report to it.
        initCB = callback;

        try {
            LncIdpInfo lncIdpInfo = LncInfoManager.getIdpInfo("baidu");
            Activity activity = HSPCore.getInstance().getGameActivity();

            String additionalInfo = lncIdpInfo.getReserved();
            JSONObject reservedJSON = new JSONObject(additionalInfo);

            // The IdP id is used as the numeric app id, and the reserved JSON must hold appKey. A
            // non-numeric id or a missing key throws, which skips doInit and ends in
            // onHSPBaiduInitFailed.
            int appId = Integer.parseInt(lncIdpInfo.getId());
            String appKey = reservedJSON.getString("appKey");
            BDGameSDKSetting.Domain domain = BDGameSDKSetting.Domain.RELEASE;
            BDGameSDKSetting.Orientation orientation = BDGameSDKSetting.Orientation.PORTRAIT;

            // The real launching zone selects RELEASE and any other zone selects DEBUG, so the
            // RELEASE default above is only an initial value.
            if(HSPConfiguration.getInstance(activity).isRealLaunchingZone()){
                domain = BDGameSDKSetting.Domain.RELEASE;
            } else {
                domain = BDGameSDKSetting.Domain.DEBUG;
            }

            // Orientation follows the game activity's current configuration: landscape gives
            // LANDSCAPE, and any other value keeps PORTRAIT.
            if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){ // For Landscape App
                orientation = BDGameSDKSetting.Orientation.LANDSCAPE;
            }

            // This object is registered as the init, change-account and session-invalid listener,
            // so SDK results arrive in the onBaiduSdk methods below.
            HSPBaiduUtils.doInit(initActivity, appId, appKey, domain, orientation, this);
            HSPBaiduUtils.setSuspendWindowChangeAccountListener(this);
            HSPBaiduUtils.setSessionInvalidListener(this);

            // The ad objects are built only after the SDK calls; if one of those calls throws,
            // ADInit is skipped and the init failure callback runs.
            ADInit();
        } catch (Exception e) {
            e.printStackTrace();

            if( initCB != null ) {
                initCB.onHSPBaiduInitFailed();
            }
        }
    }

    public void login(HSPBaiduLoginCB callback) {
        Log.d(TAG, "login");

        loginCB = callback;

        // SDK login results come back through the onBaiduSdkLogin methods and go to the callback
        // stored just above.
        HSPBaiduUtils.doLogin(this);
    }

    public void showInfoDialog() {
        HSPBaiduUtils.showBaiduInfoPopup();
    }

    public void logout(){
        Log.d(TAG, "logout");

        // Logs out of the SDK first, then closes the float view on the game activity.
        HSPBaiduUtils.doLogout();
        closeFloatView();
    }

    public String getLoginAccessToken(){
        return HSPBaiduUtils.getLoginAccessToken();
    }

    public String getUserId(){

        return HSPBaiduUtils.getLoginUid();
    }

    public void showFloatView(){
        HSPBaiduUtils.showFloatView(HSPCore.getInstance().getGameActivity());
    }

    public static void closeFloatView(){
        HSPBaiduUtils.closeFloatView(HSPCore.getInstance().getGameActivity());
    }

    public static void destroyMemory() {
        // Destroys the ad page, if init created one, before the SDK releases its own resources.
        if(getInstance().mActivityAdPage!= null) {
            getInstance().mActivityAdPage.onDestroy();
        }
        HSPBaiduUtils.onDestroy();
    }

    @Override
    public void onBaiduSdkInitSuccess() {
        if( initCB != null ) {
            initCB.onHSPBaiduInitSuccess();
        }
    }

    @Override
    public void onBaiduSdkInitFail() {
        if( initCB != null ) {
            initCB.onHSPBaiduInitFailed();
        }
    }

    @Override
    public void onBaiduSdkLoginSuccess(String accessToken, String userId) {
        if( loginCB != null ) {
            loginCB.onHSPBaiduLoginSuccess(accessToken, userId);
        }
    }

    @Override
    public void onBaiduSdkChangeAccountSuccess() {

        Log.d(TAG, "onBaiduSdkChangeAccountSuccess : logout");

        if( changeAccountCB != null ) {
            changeAccountCB.onChangeAccountSuccess();
        }
    }

    @Override
    public void onBaiduSdkLoginFailed(String message) {
        if( loginCB != null ) {
            loginCB.onHSPBaiduLoginFailed(message);
        }
    }

    @Override
    public void onBaiduSdkChangeAccountFailed(String message) {

        // The SDK's failure message is dropped, because onChangeAccountFailed takes no arguments.
        if( changeAccountCB != null ) {
            changeAccountCB.onChangeAccountFailed();
        }
    }

    @Override
    public void onBaiduSdkLoginCancel() {
        if( loginCB != null ) {
            loginCB.onHSPBaiduLoginCanceled();
        }
    }

    /**
     * Change-account cancel and all of the relogin results are accepted but do nothing.
     */
    @Override
    public void onBaiduSdkChangeAccountCancel() {}

    @Override
    public void onBaiduSdkReloginSuccess() {}

    @Override
    public void onBaiduSdkReloginCancel() {}

    @Override
    public void onBaiduSdkReloginFailed(String message) {}

    public static void showQuitPopup(QuitCB callback) {
        HSPBaiduUtils.showQuitPopup(callback);
    }

    public void onCreate(Activity activity) {
        HSPBaiduUtils.onCreate(activity);
    }

    public void onResume(Activity activity){
        // The ad page and analytics resume before the SDK does, and pause before it in onPause.
        // Both steps are skipped until init has created the ad objects.
        ADPageOnResume();
        HSPBaiduUtils.onResume(activity);
    }

    public void onPause(Activity activity){
        ADPageOnPause();
        HSPBaiduUtils.onPause(activity);
    }

    public void onStop(){
        // onStop reaches only the ad page; no SDK call is made from here.
        ADPageOnStop();
    }

    /**
     * Builds analytics and a new ad page on the game activity each time init runs; the page's
     * close listener does nothing.
     */
    private void ADInit(){
        Activity activity = HSPCore.getInstance().getGameActivity();
        mActivityAnalytics = new ActivityAnalytics(activity);

        // A later init replaces the ad page, so the one it replaces is released first.
        if(mActivityAdPage != null) {
            mActivityAdPage.onDestroy();
        }
        mActivityAdPage = new ActivityAdPage(activity,
                new ActivityAdPage.Listener() {
                    @Override
                    public void onClose() {
                    }
                });

    }

    private void ADPageOnResume(){
        // Both ad objects are required here, unlike ADPageOnStop, which needs only the ad page.
        if(getInstance().mActivityAdPage != null && getInstance().mActivityAnalytics != null) {
            getInstance().mActivityAdPage.onResume();
            getInstance().mActivityAnalytics.onResume();
        }
    }

    private void ADPageOnStop(){
        if(getInstance().mActivityAdPage != null ){
            getInstance().mActivityAdPage.onStop();
        }
    }

    private void ADPageOnPause(){
        if(getInstance().mActivityAdPage != null && getInstance().mActivityAnalytics != null) {
            getInstance().mActivityAdPage.onPause();
            getInstance().mActivityAnalytics.onPause();
        }
    }

}
