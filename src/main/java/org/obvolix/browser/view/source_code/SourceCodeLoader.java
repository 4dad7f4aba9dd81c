/*
 * Background task that re-reads the shared source text line by line and rejoins it with "\n"
 * endings. It stores the result back in the holder and then, on the UI thread, asks the activity
 * to show it.
 */
package org.obvolix.browser.view.source_code;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

public class SourceCodeLoader extends AsyncTask<String, Integer, String> {
	private HtmlSourceActivity mHtmlActivity;
	private String encoding = "UTF-8";

	public SourceCodeLoader(HtmlSourceActivity activity) {
		mHtmlActivity = activity;
	}

	@Override
	protected String doInBackground(String... params) {
		String source = HtmlSourceCode.getInstance().getText();

		StringBuilder sb = new StringBuilder();
		String result = "";

		// readLine splits on \n, \r or \r\n, and each line gets "\n" appended, so "a\r\nb" becomes
		// "a\nb\n". A null stored text makes getBytes throw, and the catch then leaves the result
		// empty.
		try {
			InputStream inputStream = new ByteArrayInputStream(
				source.getBytes(encoding));

			BufferedReader br = new BufferedReader(
				new InputStreamReader(inputStream, encoding));

			String line;
			while ((line = br.readLine()) != null) {
				sb.append(line + "\n");
			}
			inputStream.close();
			result = sb.toString();
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return result;
	}

	@Override
	protected void onPostExecute(String content) {
		HtmlSourceCode.getInstance().setText(content);
		mHtmlActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mHtmlActivity.showHTML();
			}
		});
	}
}
