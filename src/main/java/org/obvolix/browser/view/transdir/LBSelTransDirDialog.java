/*
 * Lets the user pick a translation direction in a non-cancelable dialog. The source spinner lists
 * LBSelectLangsUtil.getLangs(), and each source selection rebuilds the target spinner from
 * getToLangs for that language. OK checks both choices: a valid pair is written into the settings'
 * default direction, saved and announced to LBBrowser, and the dialog closes. An invalid pair
 * leaves the dialog open under an error alert. fillToLangSpinner keeps the spinners, their lists
 * and their adapters in step.
 */
package org.obvolix.browser.view.transdir;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import java.util.ArrayList;

import org.obvolix.browser.LBBrowser;
import org.obvolix.browser.R;
import org.obvolix.browser.settings.LBSettings;
import org.obvolix.browser.translator.core.LBSelectLangsUtil;
import org.obvolix.browser.translator.core.LBTransDir;
import org.obvolix.browser.translator.lang.LBLang;

public class LBSelTransDirDialog extends AlertDialog.Builder {
	private AlertDialog mDialog;
	private Activity mActivity;

	private Spinner mFromLangSpinner;
	private Spinner mToLangSpinner;

	private ArrayList<LBLang> mFromLangs;
	private ArrayList<LBLang> mToLangs;

	private SelectTransDirSpinnerAdapter mFromLangAdapter;
	private SelectTransDirSpinnerAdapter mToLangAdapter;

	public LBSelTransDirDialog(Context context) {
		super(context);
	}

	public void showDialog(Activity activity) {
		mActivity = activity;
		mFromLangs = LBSelectLangsUtil.getLangs();

		LayoutInflater layoutInflater = activity.getLayoutInflater();

		@SuppressLint("InflateParams")
		View dialogLayout = layoutInflater.inflate(
			R.layout.sel_transdir_dialog, null
		);

		mFromLangSpinner = (Spinner) dialogLayout.findViewById(
			R.id.spinnerSrcLang
		);

		mToLangSpinner = (Spinner) dialogLayout.findViewById(
			R.id.spinnerTargetLang
		);

		mFromLangAdapter = new SelectTransDirSpinnerAdapter(
			mActivity,
			R.layout.lang_spinner_item,
			mFromLangs
		);

		mFromLangAdapter.setDropDownViewResource(R.layout.lang_spinner_item);
		mFromLangSpinner.setAdapter(mFromLangAdapter);
		mFromLangSpinner.setSelection(0, false);

		// The listener is attached only below, so the first target list is built here for the
		// initial source.
		fillToLangSpinner();

		mFromLangSpinner.setOnItemSelectedListener(
			new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> adapterView, View view,
										   int position, long id) {
					fillToLangSpinner();
				}

				@Override
				public void onNothingSelected(AdapterView<?> adapterView) {

				}
			});

		Button buttonOK = (Button) dialogLayout.findViewById(
			R.id.btnCloseSelTrDirDialog
		);

		buttonOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				applyAndClose();
			}
		});

		setView(dialogLayout);
		// Back and outside taps do not close the dialog; OK closes it after a valid save.
		setCancelable(false);

		mDialog = show();
	}

	public AlertDialog getDialog() {
		return mDialog;
	}

	/**
	 * A second call does nothing, since the first one clears the dialog.
	 */
	public void close() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
			mActivity = null;
		}
	}

	private void fillToLangSpinner() {
		// With an empty source list there is no valid position, and the target spinner is left as
		// it is.
		int selectedFromLangIdx = mFromLangSpinner.getSelectedItemPosition();

		if (selectedFromLangIdx != AdapterView.INVALID_POSITION) {
			// The old target adapter is emptied before a new one built on getToLangs for the
			// chosen source replaces it, and the target selection resets to the first entry. For
			// example, choosing the source at index 2 builds targets from
			// getToLangs(mFromLangs.get(2)).
			if (mToLangAdapter != null) {
				mToLangAdapter.clear();
				mToLangAdapter.notifyDataSetChanged();
			}

			mToLangs = LBSelectLangsUtil.getToLangs(
				mFromLangs.get(selectedFromLangIdx)
			);

			mToLangAdapter = new SelectTransDirSpinnerAdapter(
				mActivity, R.layout.lang_spinner_item, mToLangs
			);

			mToLangAdapter.setDropDownViewResource(R.layout.lang_spinner_item);
			mToLangSpinner.setAdapter(mToLangAdapter);
			mToLangSpinner.setSelection(0, false);
			mToLangAdapter.notifyDataSetChanged();
		}
	}

	private void applyAndClose() {
		// LBBrowser is told of the change only after the new direction is saved.
		if (trySaveTransDir()) {
			LBBrowser bro = LBBrowser.getInstance();
			bro.onChangeTransDir();
			close();
		} else {
			showInvalidLangsMessage();
		}
	}

	/**
	 * Returns false when either spinner has no selection (position -1) or the chosen entry is
	 * null, so only a full pair reaches the settings. With source index 1 and target index 0, it
	 * stores mFromLangs.get(1) and mToLangs.get(0) into the default direction and saves it.
	 */
	private boolean trySaveTransDir() {
		int posFromLang = mFromLangSpinner.getSelectedItemPosition();

		if (posFromLang < 0) {
			return false;
		}

		LBLang fromLang = mFromLangs.get(posFromLang);

		if (fromLang == null) {
			return false;
		}

		int posToLang = mToLangSpinner.getSelectedItemPosition();

		if (posToLang < 0) {
			return false;
		}

		LBLang toLang = mToLangs.get(posToLang);

		if (toLang == null) {
			return false;
		}

		LBSettings settings = LBSettings.getInstance();
		LBTransDir defTransDir = settings.getDefaultTransDir();
		defTransDir.setFromLang(fromLang);
		defTransDir.setToLang(toLang);
		settings.saveDefaultTransDir();

		return true;
	}

	/**
	 * The error alert cancels only itself, so the selection dialog stays open for another try.
	 */
	private void showInvalidLangsMessage() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

		builder.setTitle(mActivity.getString(R.string.error))
			.setMessage(mActivity.getString(R.string.do_select_langs))
			.setCancelable(false)
			.setNegativeButton(
				"\u041e\u041a",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				}
			);

		AlertDialog alert = builder.create();
		alert.show();
	}
}
