/*
 * Shows the HTML source held in HtmlSourceCode inside a WebView that loads a bundled asset page.
 * Once that page finishes loading, SourceCodeWebChromeClient starts a SourceCodeLoader, which
 * normalizes the text and calls showHTML to pass it to the page's JavaScript. A toolbar button
 * copies the raw source to the clipboard.
 */
package org.obvolix.browser.view.source_code;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.Toast;

import org.obvolix.browser.R;
import org.obvolix.browser.utils.ClipboardUtil;
import org.obvolix.browser.utils.WebUtils;

public class HtmlSourceActivity extends AppCompatActivity {
	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_html_source);

		initView();
	}

	@Override
	protected void onDestroy() {
		// Clears the shared source and its escaped copy so neither outlives this screen.
		HtmlSourceCode.getInstance().setText(null);
		HtmlSourceCode.getInstance().setEscapedText(null);

		super.onDestroy();
	}

	public void initView() {
		ImageButton buttonBack = (ImageButton) findViewById(R.id.buttonCloseSource);
		buttonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		ImageButton buttonCopy = (ImageButton) findViewById(R.id.buttonCopySrcToClipboard);
		final HtmlSourceActivity activity = this;

		buttonCopy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String source = HtmlSourceCode.getInstance().getText();

				// With no source stored, the copy button does nothing.
				if (source != null) {
					ClipboardUtil.setText(activity, source);
					Toast toast = Toast.makeText(activity,
						getString(R.string.copied_to_clipboard),
						Toast.LENGTH_LONG);
					toast.show();
				}
			}
		});

		mWebView = (WebView) findViewById(R.id.webViewSourceCode);
		// JavaScript must be on for the javascript: URL in showHTML to run setHtmlSource.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.setWebChromeClient(new SourceCodeWebChromeClient(this));
		mWebView.loadUrl("file:///android_asset/html_source.html");
	}

	public void showHTML() {
		String source = HtmlSourceCode.getInstance().getText();

		if (source != null) {
			// The source is escaped to fit inside the single-quoted JavaScript string below, its
			// escaped form is kept in the holder, and the page runs the call after a 300 ms
			// setTimeout.
			String escapedSource = WebUtils.escapeForJs(source);
			HtmlSourceCode.getInstance().setEscapedText(escapedSource);
			mWebView.loadUrl("javascript:setTimeout(function(){ setHtmlSource" +
				"('" + escapedSource + "'); }, 300)");
		}
	}
}
