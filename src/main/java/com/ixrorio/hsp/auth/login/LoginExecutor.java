/*
 * Runs a login as a queue of command objects on whatever thread calls run(). It picks the commands
 * from the launch-info-only flag, the current HSPInternalState and whether an OAuth provider was
 * given, executes them in order, and hands one HSPResult to the handler through HandlerDelegator.
 * Each command returns null to let the next one run, or a result that stops the loop. The commands
 * share the enclosing instance's fields: the launching check sets mServiceUnavailable, which
 * decides whether a failure leaves the state UNAVAILABLE or INVALID, and a command may append more
 * commands to mCommandList.
 */
package com.ixrorio.hsp.auth.login;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.ixrorio.hsp.HSPBip;
import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.HSPServiceProperties;
import com.ixrorio.hsp.auth.OAuthData;
import com.ixrorio.hsp.auth.lnc.HSPLaunchingService;
import com.ixrorio.hsp.core.HSPInternalState;
import com.ixrorio.hsp.core.HSPResHandler;
import com.ixrorio.hsp.core.HSPServiceDomain;
import com.ixrorio.hsp.core.HandlerDelegator;
import com.ixrorio.hsp.debug.ProfilingManager;
import com.ixrorio.hsp.mashup.HSPMashupService;
import com.ixrorio.hsp.tlog.HSPInternalReport;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.PreferenceUtil;
import com.ixrorio.hsp.util.StringUtil;
import com.ixrorio.hspls.HandleResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance describes one login request, and the constructor chosen fixes which login overload
 * LoginCommand calls.
 */
public final class LoginExecutor implements Runnable {

	private static final String TAG = "LoginExecutor";

	/**
	 * Pending commands, taken from the front by run(); commands appended while running execute
	 * after the ones already queued.
	 */
	private final List<Command> mCommandList = new ArrayList<Command>();
	private final Activity mActivity;
	private final HSPResHandler mHandler;
	private final boolean mManualLogin;
	/**
	 * Set by GetLncInfoCommand when launching info can't be fetched or the launching state
	 * disallows login; run() reads it after a failure to choose HSP_STATE_UNAVAILABLE over
	 * HSP_STATE_INVALID.
	 */
	private boolean mServiceUnavailable; // 인스펙션 , 점검 처리

	/** OAuth */
	private String mOAuthProvider;

	/** OAuth 제3자 인증 데이터 */
	private OAuthData mAuthData;

	/**접근토큰  */
	private Map<String, String> mTokenData;

	/** LNC 정보 조회만 수행 */
	private Boolean mOnlyForLnc = false;
	
	/**
	 * Login without an OAuth provider; manual true makes isManualLogin() hold, false makes it an
	 * auto login.
	 */
	public LoginExecutor(Activity context, boolean manual, HSPResHandler handler) {
		mActivity = context;
		mManualLogin = manual;
		mHandler = handler;
		mServiceUnavailable = false;
		mOAuthProvider = null;
		mAuthData = null;
	}

	/**
	 * Provider-only login: mTokenData and mAuthData stay null, so LoginCommand calls the overload
	 * that takes just the provider name.
	 */
	public LoginExecutor(Activity context, String oauthProvider, HSPResHandler handler) {
		mActivity = context;
		mManualLogin = false;
		mHandler = handler;
		mServiceUnavailable = false;
		mOAuthProvider = oauthProvider;
		mAuthData = null;
	}

	/**
	 * With a provider and non-null tokenData, LoginCommand builds the login URL from both through
	 * StringUtil and tests this path first.
	 */
	public LoginExecutor(Activity context, String oauthProvider, Map<String, String> tokenData, HSPResHandler handler) {
		mActivity = context;
		mManualLogin = false;
		mHandler = handler;
		mServiceUnavailable = false;
		mOAuthProvider = oauthProvider;
		mTokenData = tokenData;
		mAuthData = null;
	}
	/**
	 * Third-party auth data path, used when tokenData is null, which this constructor leaves
	 * unset.
	 */
	public LoginExecutor(Activity context, String oauthProvider, OAuthData oauthData, HSPResHandler handler) {
		mActivity = context;
		mManualLogin = false;
		mHandler = handler;
		mServiceUnavailable = false;
		mOAuthProvider = oauthProvider;
		mAuthData = oauthData;
	}

	/**
	 * With onlyForLnc true, run() queues only the launching-info command and no login, so success
	 * means only that the launching checks passed.
	 */
	public LoginExecutor(Activity context, HSPResHandler handler, Boolean onlyForLnc) {
		mActivity = context;
		mManualLogin = false;
		mHandler = handler;
		mOnlyForLnc = onlyForLnc;
	}

	@Override
	public void run() {
		// State is read once; state changes made later by commands don't alter the queue built
		// here.
		HSPInternalState state = HSPInternalState.getCurrentState();
		Log.d(TAG, "LoginExecutor: state = " + state + " manual login: " + mManualLogin);

		if (mOnlyForLnc) {
			// LNC 조회만 수행
			mCommandList.add(new GetLncInfoCommand());
		} else if (state == HSPInternalState.HSP_STATE_LNC_ONLINE) {
			// In this state the launching info is not fetched again and login starts straight
			// away.
			mCommandList.add(new LoginCommand());
		} else {
			// LNC 정보를 가져온 다음
			mCommandList.add(new GetLncInfoCommand());
			// 현재 상태에 따라 자동로그인 혹은 로그인 수행
			if (mOAuthProvider != null) {
				// An explicit provider forces a fresh login even when a previous session state
				// exists.
				mCommandList.add(new LoginCommand());
			} else {
				// Example: HSP_STATE_MASHUP_OFFLINE or HSP_STATE_MASHUP_ONLINE with no provider
				// queues GetLncInfoCommand then ResumeCommand; any other state queues
				// GetLncInfoCommand then LoginCommand.
				if (state == HSPInternalState.HSP_STATE_MASHUP_OFFLINE) {
					// prev session 정보를 가지고 있는 상태
					mCommandList.add(new ResumeCommand());
				} else if (state == HSPInternalState.HSP_STATE_MASHUP_ONLINE){
					mCommandList.add(new ResumeCommand());
				} else {
					mCommandList.add(new LoginCommand());
				}
			}
		}

		HSPResult result = null;
		boolean duplicatedLogin = false;
		// A null result means keep going; the loop stops at the first non-null result or when the
		// queue empties, so later commands are skipped after a failure.
		while (!mCommandList.isEmpty() && result == null) {
			try {
				result = mCommandList.remove(0).execute();
				if (result != null) {
					// 중복 세션: 다음 커맨드를 계속 수행
					if (result.getDetailCode() == 24577) {
						 // The flag outlives the loop: even if a later command succeeds or fails,
						 // run() reports 4107 with detail 24577 at the end.
						 duplicatedLogin = true;
						 result = null;
					}
				}
			} catch (Throwable e) {
				Log.e(TAG, e.toString(), e);
				String message = e.getLocalizedMessage();
				if (message == null) {
					// Without a localized message, the stack trace frames are joined into one
					// string with no separators so the result still carries a cause.
					StackTraceElement[] elements = e.getStackTrace();
					message = "";
					for (StackTraceElement element : elements) {
						message += element.toString();
					}
				}
				// A thrown command ends the loop because result is now non-null.
				result = HSPResult.getResult("LOGINSERVICE", 61441, message);
			}
		}

		// The duplicate flag wins over every other outcome, and the internal state is not changed
		// in this branch.
		if (duplicatedLogin) {
			result = HSPResult.getResult("LOGINSERVICE", 4107, 24577);
		} else if (result == null) {
			// Null here means every queued command returned null, so every step passed.
			result = HSPResult.getSuccessResult("LOGINSERVICE");
		} else if (!result.isSuccess()) {
			if (mServiceUnavailable) {
				// Launching-side failures leave the state UNAVAILABLE; failures after the
				// launching checks passed leave it INVALID.
				HSPInternalState.setCurrentStateWithUnlock(HSPInternalState.HSP_STATE_UNAVAILABLE);
			} else {
				HSPInternalState.setCurrentStateWithUnlock(HSPInternalState.HSP_STATE_INVALID);
			}
		}
		// The handler receives exactly one result per run(), whichever path was taken.
		HandlerDelegator.delegateEventHolder(mHandler, null, result);
	}


	/**
	 * 자동로그인 여부 판별.
	 * @return 자동로그인이면 true , 아니면 false.
	 */
	private boolean isAutoLogin() {
		// Any provider name makes both isAutoLogin and isManualLogin false.
		return (mOAuthProvider == null && !mManualLogin);
	}

	/**
	 * 수동 로그인 여부 판별.
	 * @return 수동로그인이면 true , 아니면 false.
	 */
	private boolean isManualLogin() {
		return (mOAuthProvider == null && mManualLogin);
	}

	private interface Command {
		HSPResult execute();
	}

	/**
	 * Fetches launching info and checks whether the launching state allows login; returning null
	 * means login may proceed.
	 */
	private class GetLncInfoCommand implements Command {

		@Override
		public HSPResult execute() {
			Log.d(TAG, "GetLncInfoCommand");
			
			/** HSP Profiling */
			ProfilingManager.startTimeMeasure("LNC");
			// The span between the LNC start and end marks is stored under key LNC, which
			// LoginCommand later reads for its profiling report.
			boolean success = HSPLaunchingService.getLaunchingInfoMap(false);
			/** HSP Profiling */
			ProfilingManager.endTimeMeasure("LNC");
			if (!success) {
				Log.e(TAG, "Get Launching Server Info failed");
				// Marking the service unavailable before returning lets run() pick
				// HSP_STATE_UNAVAILABLE.
				mServiceUnavailable = true;
				
				// The stability index is skipped when isLineGame() holds, while the internal log
				// dump below is sent in both cases.
				if(!HSPServiceDomain.isLineGame()){
					HSPBip.reportStabilityIndex("INFO", "HSP_STAIND_LNC_FAILED", 
							String.valueOf(4110), "Get Launching Server Info failed. lnc:" + HSPCore.getInstance().getConfiguration().getAddressLaunching());
				}
				
				HSPInternalReport.reportLogDump(HSPInternalReport.INDEX.LNC_FAILED, "Get Launching Server Info failed. lnc:" + HSPCore.getInstance().getConfiguration().getAddressLaunching());
				
				return HSPResult.getResult("LOGINSERVICE", 4110);
			}

			// The notice is shown before the state check, so it appears even when login is then
			// refused.
			HSPLaunchingService.showLaunchingNotice(mActivity);
			if (!HSPLaunchingService.checkLanuchingState(mActivity)) {
				Log.e(TAG, "Launching Server is not Loginable");
				mServiceUnavailable = true;
				HSPServiceProperties.HSPLaunchingState state = HSPCore.getInstance().getServiceProperties().getLaunchingState();
				
				if(!HSPServiceDomain.isLineGame()){
					HSPBip.reportStabilityIndex("INFO", "HSP_STAIND_LNC_FAILED", 
							String.valueOf(state.getResultCode()), "Launching Server is not Loginable");
				}
				
				HSPInternalReport.reportLogDump(HSPInternalReport.INDEX.LNC_FAILED, "Launching Server is not Loginable. " + String.valueOf(state.getResultCode()));
				
				// For the three inspection states the result may carry an extra detail code chosen
				// from a one-shot preference.
				if (state == HSPServiceProperties.HSPLaunchingState.HSP_LAUNCHINGSTATE_IXRORIO_INSPECTION || state == HSPServiceProperties.HSPLaunchingState.HSP_LAUNCHINGSTATE_GAME_INSPECTION || state == HSPServiceProperties.HSPLaunchingState.HSP_LAUNCHINGSTATE_PLATFORM_INSPECTION) {
					SharedPreferences sp = ResourceUtil.getContext().getSharedPreferences("inspection.pref", Context.MODE_PRIVATE);
					String inspectionPref = sp.getString("inspection.pref", null);
					// The key is removed right after reading, so the stored value affects only
					// this attempt; commit writes synchronously.
					sp.edit().remove("inspection.pref").commit();
					// Example: stored "false" gives detail 8205, "true" gives 8206, and a missing
					// or other value gives only the launching result code.
					if ("false".equals(inspectionPref)) {
						return HSPResult.getResult("LOGINSERVICE", state.getResultCode(), 8205);
					} else if ("true".equals(inspectionPref)) {
						return HSPResult.getResult("LOGINSERVICE", state.getResultCode(), 8206);
					} else {
						return HSPResult.getResult("LOGINSERVICE", state.getResultCode());
					}
				} else {
					return HSPResult.getResult("LOGINSERVICE", state.getResultCode());
				}
			}

			return null;
		}

	}

	/**
	 * Queues a LoginCommand unless the check reports 0 or -2130702317, but always returns a
	 * non-null result, so run()'s loop stops unless that result carries detail code 24577.
	 */
	private class CheckLoginStatusCommand implements Command {
		@Override
		public HSPResult execute() {
			Log.d(TAG, "CheckLoginStatusCommand");
			HandleResponse checkLoggedIn = HSPSilosService.checkLoggedIn();
			if (checkLoggedIn != null && (checkLoggedIn.getResultCode() == 0 || checkLoggedIn.getResultCode() == -2130702317)) {
				HSPInternalState.setCurrentStateWithUnlock(HSPInternalState.HSP_STATE_MASHUP_ONLINE);
			} else {
				mCommandList.add(new LoginCommand());
			}
			return HSPResult.getResult("LOGINSERVICE", checkLoggedIn.getResultCode(), checkLoggedIn.getResultString());
		}
	}

	/**
	 * Restores a previous session through updateLoginStatus; on success it sets the state online,
	 * starts the heartbeat and returns null so run() reports success.
	 */
	private class ResumeCommand implements Command {

		@Override
		public HSPResult execute() {
			Log.d(TAG, "ResumeCommand");
			HSPResult result = HSPSilosService.updateLoginStatus();
			Log.d(TAG, "HSPSilosService.updateLoginStatus : " + result);
			if (result.isSuccess()) {
				HSPInternalState.setCurrentStateWithUnlock(HSPInternalState.HSP_STATE_MASHUP_ONLINE);
				HSPMashupService.startHeartBeatTask();
				return null;
			} else {
				return result;
			}
		}

	}

	/**
	 * Performs the login through the overload the constructor fields select; returns null on
	 * success and a result on failure, and its finally block sends indicators whatever the
	 * outcome.
	 */
	private class LoginCommand implements Command {

		@Override
		public HSPResult execute() {
			Log.d(TAG, "LoginCommand");

			
			if(!HSPServiceDomain.isLineGame()){
				HSPBip.reportStabilityIndex("INFO", "HSP_STAIND_LOGIN_START", 
						String.valueOf(0));
			}

			HSPResult result = null;
			
			Map<String,String> dataMap = new HashMap<String, String>();
			/** 인디케이터 수치 입력하기 위한 IDP명칭 하드코딩 처리 **/
			if(mOAuthProvider != null){
				dataMap.put("IDP", mOAuthProvider);
			}else{
				if(isManualLogin()){
					dataMap.put("IDP", "ManualLogin");
				}else if(isAutoLogin()){
					dataMap.put("IDP", "AutoLogin");
				}
			}
			// Auto logins send no LOGIN_START indicator; manual and provider logins do.
			if(!isAutoLogin()){
				HSPInternalReport.reportIndex(HSPInternalReport.INDEX.LOGIN_START, dataMap, null);
			}
			try {

				// The Silos service is initialized before Mashup; a failed Mashup init returns
				// early, and the finally block still runs with result still null.
				HSPSilosService.initialize();

				/** Mashup 모듈 초기화 */
				HSPResult initResult = HSPMashupService.initialize(mActivity
						.getApplicationContext());

				Log.d(TAG, "Mashup Init : " + initResult);

				if (!initResult.isSuccess()) {
					return initResult;
				}

				// Branch order decides the overload: token data first, then third-party auth data,
				// then the provider alone, and with no provider the manual flag decides.
				if (mOAuthProvider != null && mTokenData != null) {
					result = HSPSilosService.login(mActivity, mOAuthProvider, StringUtil.getToastLoginUrl(mOAuthProvider, mTokenData));
				} else if (mOAuthProvider != null && mAuthData != null) {
					/** OAuth 제3자 인증**/
					result = HSPSilosService.login(mActivity,mOAuthProvider, mAuthData);
				} else if (mOAuthProvider != null && mAuthData == null) {
					result = HSPSilosService.login(mActivity, mOAuthProvider);
				} else {
					result = HSPSilosService.login(mActivity, mManualLogin);
				}

				if (!result.isSuccess()) {
					// Codes -2130706321 or 1310831 show the punish alert and -2130706320 or
					// 1310832 show the login alert with the result; in every case the failure
					// result is returned.
					if (result.getCode() == -2130706321 || result.getCode() == 1310831) {
							HSPSilosService.showPunishAlert(mActivity);
					} else if (result.getCode() == -2130706320 || result.getCode() == 1310832) {
						HSPSilosService.showLoginAlert(mActivity, result);
					}
					return result;
				}else{
					// Success sets the state online, starts the heartbeat and shows the toast,
					// then falls through to the final return null.
					HSPInternalState.setCurrentStateWithUnlock(HSPInternalState.HSP_STATE_MASHUP_ONLINE);
					HSPMashupService.startHeartBeatTask();
					BridgeToast.showToast(mActivity);
				}
			} catch (Exception ex) {
				Log.e(TAG, ex.toString(), ex);
				// Exceptions become code 61446 here, so run()'s own 61441 catch only sees
				// Throwables that are not Exceptions, or ones thrown before the try or in the
				// finally block.
				return HSPResult.getResult(
						"LOGINSERVICE",
						61446,
						ex.getLocalizedMessage());
			} finally {
				// Runs on every exit, including early returns and caught exceptions.
				ProfilingManager.endTimeMeasure("Complete");
				// 로그인 지표 및 프로파일링 전송
				if(!HSPServiceDomain.isLineGame()){
					Map<String, String> items = new HashMap<String, String>();
					// The provider name is added to the profile only when non-empty.
					if(!StringUtil.isEmpty(mOAuthProvider)){
						items.put("IDPType", mOAuthProvider);
					}
					String profilingJson = ProfilingManager.getProfileJsonString(items);

					Map<String,String> profilingMap = new HashMap<String, String>();
					profilingMap.put("Profiling", profilingJson);
					profilingMap.put("ProfilingLNC", ProfilingManager.getProfileFromKey("LNC"));
					profilingMap.put("ProfilingIDPLogin", ProfilingManager.getProfileFromKey("IDPLogin"));
					profilingMap.put("ProfilingToastWeb", ProfilingManager.getProfileFromKey("ToastWeb"));
					profilingMap.put("ProfilingLH", ProfilingManager.getProfileFromKey("LH"));
					profilingMap.put("ProfilingLogin",ProfilingManager.getProfileFromKey("Login"));
					profilingMap.put("ProfilingComplete", ProfilingManager.getProfileFromKey("Complete"));
					profilingMap.put("ProfilingLastSection", ProfilingManager.lastProfilingEventTag);
					profilingMap.put("lncDomain", HSPCore.getInstance().getConfiguration().getAddressLaunching());
					
					/** 지표 수치에 IDP항목을 추가 **/
					if(mOAuthProvider != null){
						profilingMap.put("IDP", mOAuthProvider);
					}else{
						if(isManualLogin()){
							profilingMap.put("IDP", "ManualLogin");
						}else if(isAutoLogin()){
							// For auto login the last provider stored under login.oauthprovider is
							// appended; a missing value is concatenated as the text null.
							profilingMap.put("IDP", "AutoLogin("+PreferenceUtil.getPreferences().getString("login.oauthprovider", null)+")");
						}
					}
					
					// A Mashup init failure or an exception thrown before a login call returns
					// both reach here with result null and are reported as failures.
					if(result != null && result.isSuccess()){
						if(!isAutoLogin()){
							HSPInternalReport.reportIndex(HSPInternalReport.INDEX.LOGIN_COMPLETE, profilingMap, result);
						}
						HSPBip.reportStabilityIndex("INFO", "HSP_STAIND_LOGIN_COMPLETE", 
								String.valueOf(0), result.getDetail());
					}else{
						if(!isAutoLogin()){
							// Code 16389 is reported as a cancel rather than a failure, only for
							// non-auto logins; auto logins report AUTOLOGIN_FAILED for every
							// failure.
							if(null != result && result.getCode() == 16389){
								HSPInternalReport.reportIndex(HSPInternalReport.INDEX.LOGIN_CANCELED, profilingMap, result);
							}else{
								HSPInternalReport.reportIndex(HSPInternalReport.INDEX.LOGIN_FAILED, profilingMap, result);
							}
						}else{
							HSPInternalReport.reportIndex(HSPInternalReport.INDEX.AUTOLOGIN_FAILED, profilingMap, result);
						}
						HSPBip.reportStabilityIndex("ERROR", "HSP_STAIND_LOGIN_FAILED", 
								String.valueOf(16385), result != null ? result.getDetail() : null);
					}
					String profiling = ProfilingManager.getProfileString();
					if(!StringUtil.isEmpty(mOAuthProvider)){
						profiling = profiling + "&IDPType=" + mOAuthProvider;
					}
					// Example: with result null the profiling index uses code 16385; otherwise it
					// uses the result's own code.
					HSPBip.reportStabilityIndex("INFO", "HSP_STAIND_LOGIN_PROFILING", 
							String.valueOf(result != null ? result.getCode() : 16385), profiling);
				}
			}

			// Null tells run() to continue with the next command or finish with success.
			return null;
		}
	}
}
