/*
 * Drives a modal dialog through dictionary loading. showStartLoadingView inflates the progress
 * layout, shows a non-cancelable dialog and resets the bar and text to zero, after which
 * setProgress and setProgressText update them. showSuccessView or showFailedView then replaces the
 * content of that same dialog with a result layout whose OK button closes it. Because the result
 * views call setContentView on the stored dialog, showStartLoadingView must have run first.
 */
package org.obvolix.browser.view.loading_dictionary;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.obvolix.browser.R;
import org.obvolix.browser.view.MainActivity;

public class LBLoadingDictDialog extends AlertDialog.Builder {
	private Button mButtonOK;

	private AlertDialog mDialog;
	private ProgressBar mProgressBar;
	private TextView mProgressText;

	public LBLoadingDictDialog(Context context) {
		super(context);
	}

	public void showStartLoadingView(MainActivity activity) {
		LayoutInflater inflater = activity.getLayoutInflater();
		@SuppressLint("InflateParams") View layout = inflater.inflate(
			R.layout.loading_dictionary,
			(ViewGroup) activity.findViewById(R.id.viewGroupLoadingDict)
		);

		ProgressBar progressBar = (ProgressBar) layout.findViewById(
			R.id.progressBarLoadingDict
		);

		TextView textViewProgress = (TextView) layout.findViewById(
			R.id.textPercentLoading
		);

		setView(layout);
		// Back and outside taps cannot dismiss the dialog, so only the OK button on a result view
		// closes it.
		setCancelable(false);

		setProgressBar(progressBar);
		setProgressTextView(textViewProgress);

		mDialog = show();
	}

	public void showSuccessView(final MainActivity activity) {
		LayoutInflater inflater = activity.getLayoutInflater();
		@SuppressLint("InflateParams") View layout = inflater.inflate(
			R.layout.loading_dictionary_success,
			(ViewGroup) activity.findViewById(R.id.viewGroupLoadingDict)
		);

		mButtonOK = (Button) layout.findViewById(R.id.dialogLoadingButtonOK);

		mButtonOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mDialog != null) {
					mDialog.cancel();
					activity.onCloseDialogLoadingDictionary();
				}
			}
		});

		// Swaps the dialog's content in place, so the stored bar and text fields still point at
		// the progress views that are no longer shown.
		mDialog.setContentView(layout);
	}

	public void showFailedView(final MainActivity activity) {
		LayoutInflater inflater = activity.getLayoutInflater();
		@SuppressLint("InflateParams") View layout = inflater.inflate(
			R.layout.loading_dictionary_fail,
			(ViewGroup) activity.findViewById(R.id.viewGroupLoadingDict)
		);

		mButtonOK = (Button) layout.findViewById(R.id.dialogLoadingButtonOK);

		mButtonOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mDialog != null) {
					mDialog.cancel();
					activity.onCloseDialogLoadingDictionary();
				}
			}
		});

		// Same flow as the success view, with the failure layout.
		mDialog.setContentView(layout);
	}

	public TextView getProgressTextView() {
		return mProgressText;
	}

	/**
	 * Also sets the text to "0%", so a newly attached text view starts from zero.
	 */
	public void setProgressTextView(TextView progressText) {
		mProgressText = progressText;
		mProgressText.setText("0%");
	}

	public ProgressBar getProgressBar() {
		return mProgressBar;
	}

	private void setProgressBar(ProgressBar progressBar) {
		mProgressBar = progressBar;
		mProgressBar.setProgress(0);
	}

	public void setProgressText(String text) {
		mProgressText.setText(text);
	}

	/**
	 * The value goes straight to the bar, so it follows the bar's own range; the percent text is
	 * set apart through setProgressText.
	 */
	public void setProgress(int progress) {
		mProgressBar.setProgress(progress);
	}

	/**
	 * Replaces the stored OK button reference only and attaches no listener to it.
	 */
	public void setButtonOK(Button buttonOK) {
		mButtonOK = buttonOK;
	}
}
