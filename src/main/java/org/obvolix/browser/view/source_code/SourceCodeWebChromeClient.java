/*
 * Watches the source page's load progress and starts one SourceCodeLoader when it first reaches
 * 100.
 */
package org.obvolix.browser.view.source_code;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class SourceCodeWebChromeClient extends WebChromeClient {
	private boolean isLoadedSplash;

	private HtmlSourceActivity mHtmlActivity;

	public SourceCodeWebChromeClient(HtmlSourceActivity htmlActivity) {
		mHtmlActivity = htmlActivity;

		isLoadedSplash = false;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		// The flag stays set after the first 100, so later 100 reports to this client start
		// nothing.
		if (newProgress == 100 && !isLoadedSplash) {
			isLoadedSplash = true;

			// Page is ready, load the source code into it once
			SourceCodeLoader sourceCodeLoader = new SourceCodeLoader(mHtmlActivity);
			sourceCodeLoader.execute();
		}
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message,
							 final JsResult result) {
		// Returning true marks the alert as handled, so the WebView shows no dialog for it.
		return true;
	}
}
