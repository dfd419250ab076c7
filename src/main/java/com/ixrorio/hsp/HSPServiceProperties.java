package com.ixrorio.hsp;

import com.ixrorio.hsp.auth.lnc.HSPLaunchingService;
import com.ixrorio.hsp.auth.lnc.LncInfoManager;
import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.ui.UiThreadUtil;
import com.ixrorio.hsp.ui.WebPageView;

import java.util.Map;

/**
 * The service's properties from the launching info: its launching state and support pages.
 */
public class HSPServiceProperties {

	public enum HSPLaunchingState {
		HSP_LAUNCHINGSTATE_OK(0),
		HSP_LAUNCHINGSTATE_IXRORIO_INSPECTION(4104),
		HSP_LAUNCHINGSTATE_GAME_INSPECTION(4105),
		HSP_LAUNCHINGSTATE_PLATFORM_INSPECTION(4106);

		private final int mResultCode;

		HSPLaunchingState(int resultCode) {
			mResultCode = resultCode;
		}

		public int getResultCode() {
			return mResultCode;
		}
	}

	public interface HSPLoadServicePropertiesCB {
		void onServicePropertiesLoad(HSPResult result);
	}

	/** The launching info's "launchingState" ("OK", "GAME_INSPECTION", ...); OK when it names none. */
	public HSPLaunchingState getLaunchingState() {
		String state = LncInfoManager.getInfo().optString("launchingState", "OK");
		return HSPLaunchingState.valueOf("HSP_LAUNCHINGSTATE_" + state);
	}

	/**
	 * Reloads the launching info, registers each "supports" page as a web page UI uri (url=page)
	 * and tells the callback on the main thread.
	 */
	public void loadServiceProperties(final HSPLoadServicePropertiesCB callback) {
		HSPThreadPoolManager.execute(new Runnable() {
			@Override
			public void run() {
				final HSPResult result;
				if (HSPLaunchingService.getLaunchingInfoMap(false)) {
					for (Map.Entry<String, String> page : LncInfoManager.getSupportPages().entrySet()) {
						HSPUiFactory.registerUiUri(page.getKey(), WebPageView.class.getName(), "url=" + page.getValue());
					}
					result = HSPResult.getSuccessResult("SERVICEPROPERTIES");
				} else {
					result = HSPResult.getResult("SERVICEPROPERTIES", 4110);
				}
				UiThreadUtil.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						callback.onServicePropertiesLoad(result);
					}
				});
			}
		});
	}
}
