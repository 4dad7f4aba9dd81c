/*
 * ArrayAdapter over LBLang entries that labels each entry "English (native)", or with one name
 * when both names match ignoring case. The same labelling applies in the closed spinner and in its
 * drop-down. Counts and labels come from mLangs, which setLangs replaces without touching the list
 * given to ArrayAdapter.
 */
package org.obvolix.browser.view.transdir;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.obvolix.browser.R;
import org.obvolix.browser.translator.lang.LBLang;

public class SelectTransDirSpinnerAdapter extends ArrayAdapter {
	private ArrayList<LBLang> mLangs;

	public SelectTransDirSpinnerAdapter(
		Context context, int resource, ArrayList<LBLang> langs
	) {
		super(context, resource, langs);
		mLangs = langs;
	}

	@Override
	public int getCount() {
		return mLangs.size();
	}

	public void setLangs(ArrayList<LBLang> langs) {
		mLangs = langs;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused when one is given, so only its text is reset.
		if (convertView == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(R.layout.lang_spinner_item, null);
		}

		TextView titleView = (TextView) convertView.findViewById(R.id.langTitleSpinnerItem);
		String nativeName = mLangs.get(position).getName();
		String enName = mLangs.get(position).getEnName();

		// A null native name becomes empty, so the "(…)" form still shows; a null English name
		// takes the native one, so only that is shown.
		if (nativeName == null) {
			nativeName = "";
		}
		if (enName == null) {
			enName = nativeName;
		}

		// For example, enName "Spanish" with native "Español" gives "Spanish (Español)", while
		// enName "French" with native "french" gives "French".
		if (enName.equalsIgnoreCase(nativeName)) {
			titleView.setText(enName);
		} else {
			titleView.setText(enName + " (" + nativeName + ")");
		}

		return convertView;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating against the parent without attaching it lets the row's root layout
			// parameters apply inside the drop-down.
			convertView = layoutInflater.inflate(
				R.layout.lang_spinner_item, parent, false
			);
		}

		TextView titleView = (TextView) convertView.findViewById(R.id.langTitleSpinnerItem);
		String nativeName = mLangs.get(position).getName();
		String enName = mLangs.get(position).getEnName();

		// Same null handling and labelling as getView.
		if (nativeName == null) {
			nativeName = "";
		}
		if (enName == null) {
			enName = nativeName;
		}

		if (enName.equalsIgnoreCase(nativeName)) {
			titleView.setText(enName);
		} else {
			titleView.setText(enName + " (" + nativeName + ")");
		}

		return convertView;
	}
}
