/*
 * Shows a consent screen for terms, privacy items and advertising push, then reports the user's
 * choice to a caller's callback. showTermsOfUseView either answers at once or launches this view
 * through a UI URI whose parameters pick which sections appear, and it registers a close listener
 * that reads the outcome back. The constructor gets the layout, and setViewEvent reads those
 * parameters, binds the checkboxes and wires their listeners. The agree button saves the answers
 * and closes with true, while the back button closes with false. closeCurrentView stores that
 * outcome in AppBundle under RETURN_PARAM before closing, which is how the close listener learns
 * it. View references, section flags and saved check states are static, so every instance shares
 * them and they persist until closeCurrentView clears the check states.
 */
package com.ixrorio.hsp.ui.view;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPMessage;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.HSPServiceProperties;
import com.ixrorio.hsp.HSPTermsOfService;
import com.ixrorio.hsp.HSPTermsViewStyle;
import com.ixrorio.hsp.HSPUtil;
import com.ixrorio.hsp.core.HSPServiceDomain;
import com.ixrorio.hsp.ui.AppBundle;
import com.ixrorio.hsp.ui.ContentViewContainer;
import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.UiThreadUtil;
import com.ixrorio.hsp.ui.ViewEventManager;
import com.ixrorio.hsp.util.AppUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A ContentViewContainer built from a URI. All of its setup happens in the constructor through
 * setViewEvent, and the rest happens later in the listeners that method attaches.
 */
public class TermsOfUseView extends ContentViewContainer {

    private static final String TAG = TermsOfUseView.class.getSimpleName();

    /**
     * Keys for the URI parameters that showTermsOfUseView sets and setViewEvent reads. Each value
     * is set as the text "true" or "false".
     */
    public static String TERMS_PARAM= "termsParam";
    public static String IXRORIO_PARAM= "ixrorioParam";
    public static String THIRDPARTY_PARAM= "thirdPartyParam";
    public static String AD_PUSH_PARAM= "adPushParam";
    /**
     * AppBundle key under which closeCurrentView stores the Boolean outcome, which the close
     * listener in showTermsOfUseView reads and then removes.
     */
    public static String RETURN_PARAM= "returnParam";
    public static String SCREEN_WIDTH_PARAM_PORT= "screenWidthParamPort";
    public static String SCREEN_HEIGHT_PARAM_PORT= "screenHeightParamPort";
    public static String SCROLL_HEIGHT_PARAM_PORT= "scrollHeightParamPort";
    public static String LAYOUT_WIDTH_PARAM_PORT= "layoutWidthParamPort";
    public static String SCREEN_WIDTH_PARAM_LAND= "screenWidthParamLand";
    public static String SCREEN_HEIGHT_PARAM_LAND= "screenHeightParamLand";
    public static String SCROLL_HEIGHT_PARAM_LAND= "scrollHeightParamLand";
    public static String LAYOUT_WIDTH_PARAM_LAND= "layoutWidthParamLand";

    /**
     * Shared by every instance. Each construction overwrites it with the layout from ResourceUtil,
     * and setViewEvent looks up the widget fields below inside it by tag.
     */
    private static View mMainView = null;
    private static CheckBox checkBox_toggle_all;
    private static CheckBox checkBox_unfold_mandatoryItems;
    private static CheckBox checkBox_toggle_mandatoryItems;
    private static CheckBox checkBox_termsOfUse;
    private static CheckBox checkBox_privacyCollection;
    private static CheckBox checkBox_ixrorioPrivacyProviding;
    private static CheckBox checkBox_privacyProviding;
    private static CheckBox checkBox_push_ad;
    private static CheckBox checkBox_push_ad_night;
    private static Button button_agree;
    private static View layout_mandatoryItems;
    private static View layout_unfold_mandatoryItems;

    /**
     * Which sections are shown. These defaults hold only until setViewEvent overwrites them from
     * the URI parameters, and mShowAllAgree is derived there rather than passed in.
     */
    private static boolean mShowTerms = true;
    private static boolean mShowIxrorioPrivacyProviding = true;
    private static boolean mShowPrivacyProviding = true;
    private static boolean mShowPushAd = true;
    private static boolean mShowAllAgree = true;

    /**
     * Check states that the listeners mirror and that the end of setViewEvent pushes back into the
     * boxes, so they carry over to the next construction until closeCurrentView clears them.
     */
    private static boolean mToggleMandatoryItems = false;
    private static boolean mUnfoldMandatoryItems = false;
    private static boolean mPushAd = false;
    private static boolean mPushAdNight = false;
    private static boolean mPrivacyProviding = false;

    /**
     * The URI this view was launched with. setViewEvent reads the four section flags from its
     * parameters.
     */
    private HSPUiUri mUri;

    public TermsOfUseView(HSPUiUri uri) {
        super(uri);

        Log.d(TAG, "TermsOfUseView : " + uri);
        mUri = uri;
        // mMainView must hold the layout before setViewEvent runs, because every widget is found
        // in it by tag.
        mMainView = ResourceUtil.getLayout("hsp_terms_of_use");
        setView(mMainView);
        setViewEvent();
    }

    /**
     * The outcome is written to AppBundle before closeView so the close listener can read it. The
     * saved check states are cleared so the next show starts with those boxes unchecked.
     */
    private void closeCurrentView(boolean returnValue) {
        Log.d(TAG, "close TermsOfUseView : " + returnValue);
        AppBundle.setBundle(RETURN_PARAM, returnValue);
        resetCheckBoxValues();
        closeView();
    }

    @Override
    protected void onBackButtonPressed() {
        closeCurrentView(false);
    }

    /**
     * Returns true at once, without showing anything, when the country check says no ad push
     * agreement is needed. Otherwise it registers the URIs, fills in the section parameters from
     * the style, launches the view and adds a one-shot close listener that turns the stored
     * outcome into the callback result. A null callback is logged and skipped on every path.
     */
    public static void showTermsOfUseView(Activity activity, final HSPTermsViewStyle termsViewStyle, final HSPUtil.HSPShowTermsViewCB callback) {
        Log.i(TAG, "showTermsOfUseView(" + termsViewStyle + ")");

        if(!HSPUtil.isCountryThatNeedsAdPushAgreement()) {
            Log.d(TAG, "showTermsView.callback.onCheckResult + " + true);
            Log.d(TAG, "HSP Status : " + HSPCore.getInstance().getState());
            if (callback == null) {
                Log.e(TAG, "showTermsView callback is null!");
            } else {
                // On this path no view is launched and no close listener is added.
                callback.onCheckResult(true);
            }
            return;
        }

        // Registers the view classes under the names that getUiUri looks up just below.
        HSPUiFactory.registerUiUri("topbar", TopBarViewToast.class.getName());
        HSPUiFactory.registerUiUri("terms.of.use.view", TermsOfUseView.class.getName(), "useHSPWebUiBase=true");
        final HSPUiUri termsUrl = HSPUiFactory.getUiUri("terms.of.use.view");
        // These are launch options for the UI framework. The view itself reads only the four
        // section parameters set in the switch.
        termsUrl.setParameter("_gnbShow","false");
        termsUrl.setParameter("_closecurrentview","true");
        termsUrl.setParameter("_topbarShow","false");
        termsUrl.setParameter("_history","true");
        termsUrl.setParameter(HSPUiUri.HSPUiUriParameterKey.FORCE_CLOSEVIEW_EVENT, "true");

        // Each style names the sections it shows, and TERMS_PARAM is true for every style except
        // PUSH_ONLY. Example: TERMS_IXRORIO_PUSH sets terms, ixrorio and push to true and
        // third-party to false. Any other style leaves all four parameters unset. setViewEvent
        // reads those as false, so the view closes with false right away.
        switch(termsViewStyle) {
            case TERMS_IXRORIO_THIRDPARTY_PUSH:
                termsUrl.setParameter(TERMS_PARAM,"true");
                termsUrl.setParameter(IXRORIO_PARAM,"true");
                termsUrl.setParameter(THIRDPARTY_PARAM,"true");
                termsUrl.setParameter(AD_PUSH_PARAM,"true");
                break;
            case TERMS_IXRORIO_PUSH:
                termsUrl.setParameter(TERMS_PARAM,"true");
                termsUrl.setParameter(IXRORIO_PARAM,"true");
                termsUrl.setParameter(THIRDPARTY_PARAM,"false");
                termsUrl.setParameter(AD_PUSH_PARAM,"true");
                break;
            case TERMS_THIRDPARTY_PUSH:
                termsUrl.setParameter(TERMS_PARAM,"true");
                termsUrl.setParameter(IXRORIO_PARAM,"false");
                termsUrl.setParameter(THIRDPARTY_PARAM,"true");
                termsUrl.setParameter(AD_PUSH_PARAM,"true");
                break;
            case TERMS_PUSH:
                termsUrl.setParameter(TERMS_PARAM,"true");
                termsUrl.setParameter(IXRORIO_PARAM,"false");
                termsUrl.setParameter(THIRDPARTY_PARAM,"false");
                termsUrl.setParameter(AD_PUSH_PARAM,"true");
                break;
            case TERMS_IXRORIO_THIRDPARTY:
                termsUrl.setParameter(TERMS_PARAM,"true");
                termsUrl.setParameter(IXRORIO_PARAM,"true");
                termsUrl.setParameter(THIRDPARTY_PARAM,"true");
                termsUrl.setParameter(AD_PUSH_PARAM,"false");
                break;
            case TERMS_IXRORIO:
                termsUrl.setParameter(TERMS_PARAM,"true");
                termsUrl.setParameter(IXRORIO_PARAM,"true");
                termsUrl.setParameter(THIRDPARTY_PARAM,"false");
                termsUrl.setParameter(AD_PUSH_PARAM,"false");
                break;
            case TERMS_THIRDPARTY:
                termsUrl.setParameter(TERMS_PARAM,"true");
                termsUrl.setParameter(IXRORIO_PARAM,"false");
                termsUrl.setParameter(THIRDPARTY_PARAM,"true");
                termsUrl.setParameter(AD_PUSH_PARAM,"false");
                break;
            case TERMS_ONLY:
                termsUrl.setParameter(TERMS_PARAM,"true");
                termsUrl.setParameter(IXRORIO_PARAM,"false");
                termsUrl.setParameter(THIRDPARTY_PARAM,"false");
                termsUrl.setParameter(AD_PUSH_PARAM,"false");
                break;
            case PUSH_ONLY:
                termsUrl.setParameter(TERMS_PARAM,"false");
                termsUrl.setParameter(IXRORIO_PARAM,"false");
                termsUrl.setParameter(THIRDPARTY_PARAM,"false");
                termsUrl.setParameter(AD_PUSH_PARAM,"true");
                break;
            default:
                break;
        }
        HSPUiLauncher.getInstance().launch(termsUrl);

        // Added after launch and removed on its first matching event, so it acts once per call to
        // showTermsOfUseView.
        ViewEventManager.addCloseViewEventListener(new ViewEventManager.CloseViewEventListener() {
            @Override
            public void onCloseView(HSPUiUri uri) {
                // Matches by identity with the URI object built above, so close events carrying
                // other URI objects are ignored. A null uri also counts as a match.
                if(uri == null || uri == termsUrl) {
                    Log.d(TAG, "CloseViewEvent.onCloseView: " + uri);
                    Log.d(TAG, "HSP Status : " + HSPCore.getInstance().getState());
                    // For PUSH_ONLY, the callback gets true here, and only here: the result below
                    // is still read and cleared, but not passed on.
                    if(termsViewStyle == HSPTermsViewStyle.PUSH_ONLY){
                        if (callback == null) {
                            Log.e(TAG, "showTermsView callback is null!");
                        } else {
                            callback.onCheckResult(true);
                        }
                    }
                    ViewEventManager.removeCloseViewEventListener(this);
                    // Stays false if no value was stored, if the value is not a Boolean or if the
                    // read throws. The catch swallows any exception, including a failed cast.
                    boolean result = false;

                    try{
                        Object resultObj = AppBundle.getBundle(RETURN_PARAM);
                        if(resultObj != null) {
                            boolean value = (Boolean) resultObj;
                            // Removed as soon as it is read, so this outcome is not picked up by a
                            // later show.
                            AppBundle.removeBundle(RETURN_PARAM);
                            if(value){
                                result = true;
                            }
                        }
                    }catch(Exception e){
                    }

                    // The PUSH_ONLY answer above runs on whichever thread delivered the close
                    // event. The other styles post their answer to the UI thread through
                    // UiThreadUtil below.
                    if(termsViewStyle == HSPTermsViewStyle.PUSH_ONLY){
                        return;
                    }
                    final boolean finalCallbackResult = result;

                    UiThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.i(TAG, "showTermsView.onCloseView().callback.onCheckResult + " + finalCallbackResult);
                            Log.i(TAG, "HSP Status : " + HSPCore.getInstance().getState());
                            if (callback == null) {
                                Log.e(TAG, "showTermsView callback is null!");
                            } else {
                                callback.onCheckResult(finalCallbackResult);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Clears only the saved check states. The section flags and widget references are left as they
     * are.
     */
    private static void resetCheckBoxValues()
    {
        mToggleMandatoryItems = false;
        mUnfoldMandatoryItems = false;
        mPrivacyProviding = false;
        mPushAd = false;
        mPushAdNight = false;
    }

    /**
     * Changes only the background colour, and the agree button stays clickable. The agree button's
     * click listener is what actually checks the mandatory box.
     */
    private static void setAgreeButtonEnabled(boolean enabled)
    {
        if (enabled) {
            button_agree.setBackgroundColor(ResourceUtil.getColor("hsp.toast.terms.btn.agree.background.enabled"));
        } else {
            button_agree.setBackgroundColor(ResourceUtil.getColor("hsp.toast.terms.btn.agree.background"));
        }
    }

    /**
     * Lists the boxes that must all be checked for agree-all to show as checked, and returns null
     * when agree-all is hidden. Example: with terms and push shown but third-party and ixrorio
     * hidden, the list holds the mandatory toggle, push and night push. With terms hidden, it
     * holds only the two push boxes.
     */
    private static List<CheckBox> getCheckBoxListForAllToggle()
    {
        if (!mShowAllAgree) {
            return null;
        }

        List<CheckBox> checkboxList = new ArrayList<CheckBox>();
        if (mShowTerms) {
            checkboxList.add(checkBox_toggle_mandatoryItems);
            if (mShowPrivacyProviding) {
                checkboxList.add(checkBox_privacyProviding);
            }
            if (mShowIxrorioPrivacyProviding){
                checkboxList.add(checkBox_ixrorioPrivacyProviding);
            }
        }
        if (mShowPushAd) {
            checkboxList.add(checkBox_push_ad);
            checkboxList.add(checkBox_push_ad_night);
        }
        return checkboxList;
    }

    /**
     * Checks agree-all only when every listed box is checked. A null or empty list also leads to
     * checked, and nothing happens while agree-all is hidden.
     */
    private static void checkAllToggle(List<CheckBox> checkboxList, CheckBox allToggleCheckBox)
    {
        if(!mShowAllAgree) {
            return;
        }

        if (checkboxList != null && checkboxList.size() > 0) {
            for (CheckBox checkbox : checkboxList) {
                // The first unchecked box ends the scan and leaves agree-all unchecked.
                if (checkbox.isChecked() == false) {
                    allToggleCheckBox.setChecked(false);
                    return;
                }
            }
        }
        allToggleCheckBox.setChecked(true);
    }

    // for. target device api level 16 ~
    private void modifyViewPadding(View targetView, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom){
        paddingLeft += targetView.getPaddingLeft();
        paddingTop += targetView.getPaddingTop();
        paddingRight += targetView.getPaddingRight();
        paddingBottom += targetView.getPaddingBottom();

        targetView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    private void setViewEvent() {
        Log.d(TAG, "setViewEvent");

        try {
            // Boolean.valueOf gives true only for the text "true", ignoring case, so a missing
            // parameter reads as false.
            mShowTerms = Boolean.valueOf(mUri.getParameter(TERMS_PARAM));
            mShowIxrorioPrivacyProviding = Boolean.valueOf(mUri.getParameter(IXRORIO_PARAM));
            mShowPrivacyProviding = Boolean.valueOf(mUri.getParameter(THIRDPARTY_PARAM));
            mShowPushAd = Boolean.valueOf(mUri.getParameter(AD_PUSH_PARAM));
            // Without third-party or push items, there is nothing to toggle beside the mandatory
            // group, so "agree all" is hidden. If the terms are hidden as well, nothing is left to
            // show and the view closes with false. The ixrorio flag plays no part in this check.
            if(!mShowPrivacyProviding && !mShowPushAd){
                if(!mShowTerms){
                    Log.e(TAG, "All items are 'false'. Something is wrong.");
                    closeCurrentView(false);
                    return;
                } else {
                    // Example: TERMS_IXRORIO shows terms and ixrorio only, so agree-all is hidden.
                    mShowAllAgree = false;
                }
            } else {
                mShowAllAgree = true;
            }
        } catch (Exception e) {
            Log.e(TAG, "Error : " + e.getMessage());
            closeCurrentView(false);
            return;
        }

        // Because these fields are static, each lookup replaces the reference left from an earlier
        // instance.
        checkBox_toggle_all = (CheckBox) mMainView.findViewWithTag("checkBox_toggle_all");
        checkBox_unfold_mandatoryItems = (CheckBox) mMainView.findViewWithTag("checkBox_unfold_mandatoryItems");
        checkBox_toggle_mandatoryItems = (CheckBox) mMainView.findViewWithTag("checkBox_toggle_mandatoryItems");

        checkBox_termsOfUse = (CheckBox) mMainView.findViewWithTag("checkBox_termsOfUse");
        checkBox_privacyCollection = (CheckBox) mMainView.findViewWithTag("checkBox_privacyCollection");
        checkBox_ixrorioPrivacyProviding = (CheckBox) mMainView.findViewWithTag("checkBox_ixrorioPrivacyProviding");
        checkBox_privacyProviding = (CheckBox) mMainView.findViewWithTag("checkBox_privacyProviding");

        checkBox_push_ad = (CheckBox) mMainView.findViewWithTag("checkBox_push_ad");
        checkBox_push_ad_night = (CheckBox) mMainView.findViewWithTag("checkBox_push_ad_night");

        button_agree = (Button) mMainView.findViewWithTag("button_agree");

        layout_mandatoryItems = mMainView.findViewWithTag("layout_mandatoryItems");
        layout_unfold_mandatoryItems = mMainView.findViewWithTag("layout_unfold_mandatoryItems");
        View layoutToggleMandatoryItems = mMainView.findViewWithTag("layout_mandatoryItems_toggle_all");
        View layoutIxrorioPrivacyProviding = mMainView.findViewWithTag("layout_ixrorioPrivacyProviding");
        View layoutPrivacyProviding = mMainView.findViewWithTag("layout_privacyProviding");

        // With terms shown, the push box takes the night box's top margin. Example: a night top
        // margin of 8 becomes the push box's top margin, and its other margins are kept.
        if(mShowTerms) {
            layoutToggleMandatoryItems.setVisibility(View.VISIBLE);
            if(mShowIxrorioPrivacyProviding){
                layoutIxrorioPrivacyProviding.setVisibility(View.VISIBLE);
            } else {
                layoutIxrorioPrivacyProviding.setVisibility(View.GONE);
            }

            if(mShowPrivacyProviding) {
                layoutPrivacyProviding.setVisibility(View.VISIBLE);
            } else {
                layoutPrivacyProviding.setVisibility(View.GONE);
            }

            if(mShowAllAgree) {
                checkBox_toggle_all.setVisibility(View.VISIBLE);
            } else {
                checkBox_toggle_all.setVisibility(View.GONE);
            }

            ViewGroup.MarginLayoutParams mlpNight = (ViewGroup.MarginLayoutParams) checkBox_push_ad_night.getLayoutParams();
            ViewGroup.MarginLayoutParams mlpDay = (ViewGroup.MarginLayoutParams) checkBox_push_ad.getLayoutParams();

            mlpDay.setMargins(mlpDay.leftMargin, mlpNight.topMargin, mlpDay.rightMargin, mlpDay.bottomMargin);
            checkBox_push_ad.setLayoutParams(mlpDay);

        } else {
            // With terms hidden, the mandatory group is never shown, so the agree button gets its
            // enabled colour here and the agree button's listener skips the mandatory check. The
            // push box's top margin is set to 0.
            setAgreeButtonEnabled(true);
            layoutToggleMandatoryItems.setVisibility(View.GONE);
            layout_mandatoryItems.setVisibility(View.GONE);
            layoutPrivacyProviding.setVisibility(View.GONE);
            ViewGroup.MarginLayoutParams mlpDay = (ViewGroup.MarginLayoutParams) checkBox_push_ad.getLayoutParams();
            mlpDay.setMargins(mlpDay.leftMargin, 0, mlpDay.rightMargin, mlpDay.bottomMargin);
            checkBox_push_ad.setLayoutParams(mlpDay);
        }

        // These are the same views as checkBox_push_ad and checkBox_push_ad_night, found again by
        // tag.
        View day = mMainView.findViewWithTag("checkBox_push_ad");
        View night = mMainView.findViewWithTag("checkBox_push_ad_night");

        if(mShowPushAd) {
            day.setVisibility(View.VISIBLE);
            night.setVisibility(View.VISIBLE);
            View push_root = mMainView.findViewWithTag("layoutCheckboxRoot");
            // The push root is sized to its content only when push is shown.
            push_root.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            day.setVisibility(View.GONE);
            night.setVisibility(View.GONE);
        }

        // api level 16 이하일 경우 checkbox와 text의 간격이 발생하는 것을 조정함.
        if(Build.VERSION.SDK_INT < 17) {
            // These local references shadow the static fields of the same names and point to the
            // same tagged views.
            View checkBox_toggle_all = mMainView.findViewWithTag("checkBox_toggle_all");
            View checkBox_unfold_mandatoryItems = mMainView.findViewWithTag("checkBox_unfold_mandatoryItems");
            View checkBox_toggle_mandatoryItems = mMainView.findViewWithTag("checkBox_toggle_mandatoryItems");

            View checkBox_termsOfUse = mMainView.findViewWithTag("checkBox_termsOfUse");
            View checkBox_privacyCollection = mMainView.findViewWithTag("checkBox_privacyCollection");
            View checkBox_ixrorioPrivacyProviding = mMainView.findViewWithTag("checkBox_ixrorioPrivacyProviding");
            View checkBox_privacyProviding = mMainView.findViewWithTag("checkBox_privacyProviding");

            View checkBox_push_ad = mMainView.findViewWithTag("checkBox_push_ad");
            View checkBox_push_ad_night = mMainView.findViewWithTag("checkBox_push_ad_night");

            // all checkbox
            int drawableWidthForAllCheckBox = ResourceUtil.getDrawable("hsp_toast_terms_agree_chk_all_btn_img").getIntrinsicWidth();

            // mandatoryItems or pushAlert checkbox
            int drawableWidthForMandatoryItemsCheckbox = ResourceUtil.getDrawable("hsp_toast_terms_agree_chk_btn_img").getIntrinsicWidth();

            // child of mandatoryItems checkbox
            int drawableWidthForChildOfMandatoryItemsCheckbox = ResourceUtil.getDrawable("hsp_toast_terms_agree_chk_dimmed_btn_img").getIntrinsicWidth();

            // dropdown checkbox
            int drawableWidthForDropdownCheckbox = ResourceUtil.getDrawable("hsp_toast_terms_dropdown_fold").getIntrinsicWidth();

            modifyViewPadding(checkBox_toggle_all, drawableWidthForAllCheckBox, 0, 0, 0);
            modifyViewPadding(checkBox_unfold_mandatoryItems, drawableWidthForDropdownCheckbox, 0, 0, 0);
            modifyViewPadding(checkBox_toggle_mandatoryItems, drawableWidthForMandatoryItemsCheckbox, 0, 0, 0);

            modifyViewPadding(checkBox_termsOfUse, drawableWidthForChildOfMandatoryItemsCheckbox, 0, 0, 0);
            modifyViewPadding(checkBox_privacyCollection, drawableWidthForChildOfMandatoryItemsCheckbox, 0, 0, 0);
            modifyViewPadding(checkBox_ixrorioPrivacyProviding, drawableWidthForChildOfMandatoryItemsCheckbox, 0, 0, 0);
            modifyViewPadding(checkBox_privacyProviding, drawableWidthForChildOfMandatoryItemsCheckbox, 0, 0, 0);

            modifyViewPadding(checkBox_push_ad, drawableWidthForMandatoryItemsCheckbox, 0, 0, 0);
            modifyViewPadding(checkBox_push_ad_night, drawableWidthForMandatoryItemsCheckbox, 0, 0, 0);
        }

        // Checking or unchecking the mandatory group sets every child box to match, including the
        // ixrorio box when it is shown. It also colours the agree button and re-evaluates
        // agree-all. The third-party box is left alone.
        CompoundButton.OnCheckedChangeListener checkedListener_toggle_mandatoryItems = new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.v(TAG, "toggleMandatoryItemsListener.onCheckedChanged(" + isChecked + ")");

                mToggleMandatoryItems = isChecked;

                setAgreeButtonEnabled(isChecked);

                checkBox_termsOfUse.setChecked(isChecked);
                checkBox_privacyCollection.setChecked(isChecked);

                if(mShowIxrorioPrivacyProviding) {
                    checkBox_ixrorioPrivacyProviding.setChecked(isChecked);
                }

                checkAllToggle(getCheckBoxListForAllToggle(), checkBox_toggle_all);
            }
        };
        checkBox_toggle_mandatoryItems.setOnCheckedChangeListener(checkedListener_toggle_mandatoryItems);

        // The unfold box only shows or hides the mandatory item list and plays no part in
        // agreement.
        CompoundButton.OnCheckedChangeListener checkedListener_unfold_mandatoryItems = new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.v(TAG, "unfoldMandatoryItemsListener.onCheckedChanged(" + isChecked + ")");

                mUnfoldMandatoryItems = isChecked;

                if(isChecked) {
                    layout_mandatoryItems.setVisibility(View.VISIBLE);
                } else {
                    layout_mandatoryItems.setVisibility(View.GONE);
                }
            }
        };
        checkBox_unfold_mandatoryItems.setOnCheckedChangeListener(checkedListener_unfold_mandatoryItems);

        // Mirrors the third-party box and re-evaluates agree-all, since that box is in the
        // agree-all list.
        CompoundButton.OnCheckedChangeListener checkedListener_privacyProviding = new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.v(TAG, "privacyProvidingListener.onCheckedChanged(" + isChecked + ")");
                mPrivacyProviding = isChecked;

                checkAllToggle(getCheckBoxListForAllToggle(), checkBox_toggle_all);
            }
        };
        checkBox_privacyProviding.setOnCheckedChangeListener(checkedListener_privacyProviding);

        // Unchecking push also unchecks night push and makes it unclickable, which fires the night
        // listener. Checking push only makes night clickable again and does not check it.
        CompoundButton.OnCheckedChangeListener checkedListener_push_ad = new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.v(TAG, "pushAdListener.onCheckedChanged(" + isChecked + ")");
                mPushAd = isChecked;

                if(isChecked){
                    checkBox_push_ad_night.setClickable(true);
                }else{
                    checkBox_push_ad_night.setChecked(false);
                    checkBox_push_ad_night.setClickable(false);
                }

                checkAllToggle(getCheckBoxListForAllToggle(), checkBox_toggle_all);
            }
        };

        checkBox_push_ad.setOnCheckedChangeListener(checkedListener_push_ad);

        // Night push also counts toward agree-all, so each change re-evaluates it.
        CompoundButton.OnCheckedChangeListener checkedListener_push_ad_night = new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mPushAdNight = isChecked;

                checkAllToggle(getCheckBoxListForAllToggle(), checkBox_toggle_all);
            }
        };
        checkBox_push_ad_night.setOnCheckedChangeListener(checkedListener_push_ad_night);

        // Clicking anywhere on the unfold row flips the unfold box, and that box's listener then
        // shows or hides the list.
        android.view.View.OnClickListener onClickListener_unfold_mandatoryItems = new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v(TAG, "unfoldListener.OnClickListener(" + (!checkBox_unfold_mandatoryItems.isChecked()) + ")");
                checkBox_unfold_mandatoryItems.setChecked(!checkBox_unfold_mandatoryItems.isChecked());
            }
        };
        layout_unfold_mandatoryItems.setOnClickListener(onClickListener_unfold_mandatoryItems);

        // This is a click listener, not a checked-change listener, so the setChecked calls made by
        // checkAllToggle do not loop back here. By the time onClick runs the box has already
        // toggled, and its new state is copied to the other boxes. Each setChecked that changes a
        // box fires that box's listener, which calls checkAllToggle again. Example, all sections
        // shown and all boxes unchecked: checking mandatory first resets agree-all to false
        // because third-party is still unchecked. Only the final night push change sets it back to
        // true.
        android.view.View.OnClickListener clicklistener_toggle_all = new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mShowAllAgree) {
                    return;
                }

                if (checkBox_toggle_all.isChecked()) {
                    if(mShowTerms) {
                        checkBox_toggle_mandatoryItems.setChecked(true);
                        if(mShowIxrorioPrivacyProviding) {
                            checkBox_ixrorioPrivacyProviding.setChecked(true);
                        }
                        if(mShowPrivacyProviding) {
                            checkBox_privacyProviding.setChecked(true);
                        }

                    }
                    // The push boxes are set in both branches without looking at mShowPushAd. When
                    // push is hidden they are not in the agree-all list, so they do not affect it.
                    checkBox_push_ad.setChecked(true);
                    checkBox_push_ad_night.setChecked(true);
                } else {
                    if(mShowTerms) {
                        checkBox_toggle_mandatoryItems.setChecked(false);
                        if(mShowIxrorioPrivacyProviding) {
                            checkBox_ixrorioPrivacyProviding.setChecked(false);
                        }
                        if(mShowPrivacyProviding) {
                            checkBox_privacyProviding.setChecked(false);
                        }
                    }
                    checkBox_push_ad.setChecked(false);
                    checkBox_push_ad_night.setChecked(false);
                }
            }
        };
        checkBox_toggle_all.setOnClickListener(clicklistener_toggle_all);

        // Saves the answers and, when push is shown, records the push choices, then closes with
        // true. The close does not wait for the push agreement callback.
        android.view.View.OnClickListener clickListenerButton_oK = new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mandatory items must be agreed when the terms are shown
                if (mShowTerms && !checkBox_toggle_mandatoryItems.isChecked()) {
                    return;
                }

                // The two mandatory child answers are added in every case, and the ixrorio and
                // third-party answers only when their sections are shown under terms. Example:
                // terms with ixrorio but without third-party gives three entries.
                List<HSPTermsOfService> termList = new ArrayList<HSPTermsOfService>();

                HSPTermsOfService term1 = new HSPTermsOfService();
                term1.category = "agreedApplicationTerms";
                term1.answer = checkBox_termsOfUse.isChecked();
                termList.add(term1);

                HSPTermsOfService term2 = new HSPTermsOfService();
                term2.category = "agreedPrivacyCollection";
                term2.answer = checkBox_privacyCollection.isChecked();
                termList.add(term2);

                if(mShowTerms) {
                    if(mShowIxrorioPrivacyProviding) {
                        HSPTermsOfService term3 = new HSPTermsOfService();
                        term3.category = "agreedProvideIxrorioWithPrivacy";
                        term3.answer = checkBox_ixrorioPrivacyProviding.isChecked();
                        termList.add(term3);
                    }
                    if(mShowPrivacyProviding) {
                        HSPTermsOfService term4 = new HSPTermsOfService();
                        term4.category = "agreedProvidePaycoWithPrivacy";
                        term4.answer = checkBox_privacyProviding.isChecked();
                        termList.add(term4);
                    }
                }

                // Passed with a null callback, so no result from this call reaches this view.
                HSPUtil.setTermsOfService(termList, null);

                if(mShowPushAd) {
                    // Records that the push question was answered, together with both push
                    // choices, whether or not either box is checked.
                    PreferenceUtil.savePreferenceWithPackg(HSPMessage.IS_CALL_PUSH_AGREE_ALERT, true);
                    PreferenceUtil.savePreferenceWithPackg(HSPMessage.AD_PUSH_KEY, checkBox_push_ad.isChecked());
                    PreferenceUtil.savePreferenceWithPackg(HSPMessage.AD_NIGHT_PUSH_KEY, checkBox_push_ad_night.isChecked());

                    // A member number above 0 sends the choice through HSPMessage, whose callback
                    // only logs the result. Otherwise a toast built by getLastAlertMsg reports the
                    // choice with today's date.
                    if (HSPCore.getInstance().getMemberNo() > 0) {
                        HSPMessage.setAdPushAgreement(HSPCore.getInstance().getGameActivity(), checkBox_push_ad.isChecked(), checkBox_push_ad_night.isChecked(), true, new HSPMessage.HSPAlertAdPushAgreementCB() {
                            @Override
                            public void onCheckResult(Boolean isAdAgree, Boolean isNightAgree, HSPResult result) {
                                if (result.isSuccess()) {
                                    Log.i(TAG, "setAdPushAgreement() succeeded : " + isAdAgree + ", " + isNightAgree);
                                } else {
                                    Log.w(TAG, "setAdPushAgreement() failed :  : " + result);
                                }
                            }
                        });
                    } else {
                        HSPUtil.showToastMessage(HSPCore.getInstance().getGameActivity(), getLastAlertMsg(checkBox_push_ad.isChecked(), checkBox_push_ad_night.isChecked()), Toast.LENGTH_SHORT);
                    }
                }
                // Qualified with the outer instance because this runs inside the anonymous
                // listener.
                TermsOfUseView.this.closeCurrentView(true);
            }
        };
        button_agree.setOnClickListener(clickListenerButton_oK);

        // restore check box values from static values
        checkBox_toggle_mandatoryItems.setChecked(mToggleMandatoryItems);
        // Listeners are attached before these restores, so a restore that changes a box also runs
        // that box's side effects. Restoring the mandatory toggle re-checks the child boxes and
        // sets the agree colour. The ixrorio box has no saved value and only follows the mandatory
        // toggle. Push is restored before night because turning push off clears and locks night.
        checkBox_unfold_mandatoryItems.setChecked(mUnfoldMandatoryItems);
        checkBox_privacyProviding.setChecked(mPrivacyProviding);
        checkBox_push_ad.setChecked(mPushAd);
        checkBox_push_ad_night.setChecked(mPushAdNight);

        // Sets agree-all from the restored boxes, because a restore that leaves a box unchanged
        // fires no listener. With agree-all shown and everything unchecked, it ends unchecked.
        checkAllToggle(getCheckBoxListForAllToggle(), checkBox_toggle_all);

        // Each of the four detail links follows the same steps: reload the service properties,
        // stop on failure or when HSPServiceDomain.isObdaNo() is false, and otherwise launch the
        // matching terms page with history off and _closecurrentview on. Only the URI name
        // differs.
        mMainView.findViewWithTag("view_termsOfUse_detail").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HSPCore.getInstance().getServiceProperties().loadServiceProperties(new HSPServiceProperties.HSPLoadServicePropertiesCB() {
                    @Override
                    public void onServicePropertiesLoad(HSPResult result) {
                        if(!result.isSuccess()) {
                            Log.d(TAG, "there is error with getting LNC Info");
                            return ;
                        }
                        if(!HSPServiceDomain.isObdaNo()) {
                            Log.d(TAG, "it is for only ObdaNo");
                            return ;
                        }

                        HSPUiUri uri = HSPUiFactory.getUiUri("supports.terms.ixrorio");
                        uri.setParameter("_gnbShow", "false");
                        uri.setParameter("_history", "false");
                        uri.setParameter("_closecurrentview", "true");
                        HSPUiLauncher.getInstance().launch(uri);
                    }
                });
            }
        });

        // Same steps as above, for the privacy collection page.
        mMainView.findViewWithTag("view_privacyCollection_detail").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HSPCore.getInstance().getServiceProperties().loadServiceProperties(new HSPServiceProperties.HSPLoadServicePropertiesCB() {
                    @Override
                    public void onServicePropertiesLoad(HSPResult result) {
                        if(!result.isSuccess()) {
                            Log.d(TAG, "there is error with getting LNC Info");
                            return ;
                        }
                        if(!HSPServiceDomain.isObdaNo()) {
                            Log.d(TAG, "it is for only ObdaNo");
                            return ;
                        }

                        HSPUiUri uri = HSPUiFactory.getUiUri("supports.terms.personal.collection");
                        uri.setParameter("_gnbShow", "false");
                        uri.setParameter("_history", "false");
                        uri.setParameter("_closecurrentview", "true");
                        HSPUiLauncher.getInstance().launch(uri);
                    }
                });
            }
        });

        // Same steps as above, for the ixrorio privacy providing page.
        mMainView.findViewWithTag("view_ixrorioPrivacyProviding_detail").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HSPCore.getInstance().getServiceProperties().loadServiceProperties(new HSPServiceProperties.HSPLoadServicePropertiesCB() {
                    @Override
                    public void onServicePropertiesLoad(HSPResult result) {
                        if(!result.isSuccess()) {
                            Log.d(TAG, "there is error with getting LNC Info");
                            return ;
                        }
                        if(!HSPServiceDomain.isObdaNo()) {
                            Log.d(TAG, "it is for only ObdaNo");
                            return ;
                        }
                        HSPUiUri uri = HSPUiFactory.getUiUri("supports.terms.ixrorio.personal.providing");
                        uri.setParameter("_gnbShow", "false");
                        uri.setParameter("_history", "false");
                        uri.setParameter("_closecurrentview", "true");
                        HSPUiLauncher.getInstance().launch(uri);
                    }
                });

            }
        });

        // Same steps as above, for the third-party privacy providing page.
        mMainView.findViewWithTag("view_privacyProviding_detail").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HSPCore.getInstance().getServiceProperties().loadServiceProperties(new HSPServiceProperties.HSPLoadServicePropertiesCB() {
                    @Override
                    public void onServicePropertiesLoad(HSPResult result) {
                        if(!result.isSuccess()) {
                            Log.d(TAG, "there is error with getting LNC Info");
                            return ;
                        }
                        if(!HSPServiceDomain.isObdaNo()) {
                            Log.d(TAG, "it is for only ObdaNo");
                            return ;
                        }
                        HSPUiUri uri = HSPUiFactory.getUiUri("supports.terms.personal.providing");
                        uri.setParameter("_gnbShow", "false");
                        uri.setParameter("_history", "false");
                        uri.setParameter("_closecurrentview", "true");
                        HSPUiLauncher.getInstance().launch(uri);
                    }
                });
            }
        });

    }

    /**
     * Builds the toast text from a string resource, filling in the app name, today's date and two
     * choice phrases. Calendar months start at 0, so the +1 turns March into 3.
     */
    public static String getLastAlertMsg(boolean isAccept, boolean isNight){
        Log.d(TAG, "getLastAlertMsg::" + isAccept + " :: night :: " + isNight);
        String msg = "";
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);

        // The fourth argument is empty when both choices match and the accept phrase otherwise.
        // The fifth is the agree phrase when night push is on and the disagree phrase when it is
        // off. Example: push on and night off gives the accept phrase and the disagree phrase.
        // Both on gives an empty text and the agree phrase.
        msg = ResourceUtil.getString("hsp.push.last.alert.msg", AppUtil.getDefaultAppName(ResourceUtil.getContext()), year, month, day,
                (isAccept == isNight ? "" : ResourceUtil.getString("hsp.push.last.alert.msg.accept.agree")), (isNight ? ResourceUtil.getString("hsp.push.last.alert.msg.agree") : ResourceUtil.getString("hsp.push.last.alert.msg.disagree")));

        return msg;
    }
}
