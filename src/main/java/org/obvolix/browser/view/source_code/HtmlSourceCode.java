/*
 * Process-wide holder for the page source and its JavaScript-escaped form. The fields are static,
 * so every caller of getInstance reads and writes the same two values, and null means none is
 * stored.
 */
package org.obvolix.browser.view.source_code;

public class HtmlSourceCode {
	private static HtmlSourceCode ourInstance = new HtmlSourceCode();
	private static String mText;
	private static String mEscapedText;

	public static HtmlSourceCode getInstance() {
		return ourInstance;
	}

	private HtmlSourceCode() {

	}

	public void setText(String text) {
		mText = text;
	}

	public String getText() {
		return mText;
	}

	public void setEscapedText(String text) {
		mEscapedText = text;
	}

	public String getEscapedText() {
		return mEscapedText;
	}
}
