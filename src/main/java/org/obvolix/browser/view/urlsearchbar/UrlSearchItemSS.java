/*
 * Builds the search-service row of the URL bar: a coloured label of the form "prefix: search
 * text", plus a search URL for that text. The label text and colours come from the activity
 * returned by LBBrowser.getActivity(). With no activity, the label is empty.
 */
package org.obvolix.browser.view.urlsearchbar;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import org.obvolix.browser.LBBrowser;
import org.obvolix.browser.R;

//SS - Search Service
public class UrlSearchItemSS implements IUrlSearchItem{
    private String mSearchText;
    private String mTitleSS;

    public UrlSearchItemSS(String searchText) {
        mSearchText = searchText;
        Activity activity = LBBrowser.getActivity();
        if(activity != null) {
            mTitleSS = activity.getString(R.string.search_in_google_text);
        } else {
            mTitleSS = "";
        }
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public String getUrl() {
        // A null search text gives an empty URL rather than a search URL.
        return mSearchText == null?"":LBBrowser.getSearchUrlForText(mSearchText);
    }

    @Override
    public Spannable getPath() {

        Activity activity = LBBrowser.getActivity();
        Spannable spannable;
        if(activity != null) {
            String prefix = activity.getString(R.string.search_in_google_text)+": ";
            spannable = new SpannableString(prefix+mSearchText);
            int grayColor = ContextCompat.getColor(activity,R.color.colorTitleAutoCompleteUrl);
            int greenColor = ContextCompat.getColor(activity,R.color.searchInGoogleTextColor);
            // The green span ends at prefix.length()-1, so the space after the colon stays
            // uncoloured. For example, with the 8-character prefix "Search: ", green covers 0..7
            // and gray covers 8 to the end.
            spannable.setSpan(new ForegroundColorSpan(greenColor),0,prefix.length()-1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(grayColor),prefix.length(),spannable.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            spannable = new SpannableString("");
        }
        return spannable;
    }
}
