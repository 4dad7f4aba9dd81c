/*
 * Wraps an autocomplete suggestion string as a URL-bar item. The title is that string and the path
 * is always empty. The URL is worked out again on each getUrl call.
 */
package org.obvolix.browser.view.urlsearchbar;

import android.text.Spannable;
import android.text.SpannableString;

import org.obvolix.browser.LBBrowser;
import org.obvolix.browser.utils.WebUtils;

public class UrlSearchItemAutoComplete implements IUrlSearchItem {
    private String mTitle;

    public UrlSearchItemAutoComplete(String title) {
        mTitle = title;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public String getUrl() {
        return mTitle==null?"":getPreparedUrl();
    }

    @Override
    public Spannable getPath() {
        return new SpannableString("");
    }

    private String getPreparedUrl() {
        String url;
        // Text that looks like an address only gets its prefix checked. Any other text is turned
        // into a search URL.
        if (WebUtils.mayBeUrl(mTitle)) {
            url = WebUtils.checkUrlPrefix(mTitle);
        } else {
            url = LBBrowser.getSearchUrlForText(mTitle);
        }
        return url;
    }
}
