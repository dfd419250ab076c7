package com.ixrorio.hsp.ui;

import android.webkit.WebView;

/**
 * Shows the web page of its uri's "url" parameter.
 */
public class WebPageView extends ContentViewContainer {

	public WebPageView(HSPUiUri uri) {
		super(uri);
		WebView webView = new WebView(ResourceUtil.getActivity());
		webView.loadUrl(uri.getParameter("url"));
		setView(webView);
	}
}
