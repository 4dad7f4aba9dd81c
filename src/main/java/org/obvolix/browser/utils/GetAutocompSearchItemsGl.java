/*
 * Fetches search suggestions from a URL and turns them into autocomplete items. The response must
 * be a JSON array whose element at index 1 is an array of suggestion strings. Any failure along
 * the way yields an empty list instead of an exception.
 */
package org.obvolix.browser.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.obvolix.browser.view.urlsearchbar.IUrlSearchItem;
import org.obvolix.browser.view.urlsearchbar.UrlSearchItemAutoComplete;

public class GetAutocompSearchItemsGl implements IGetAutocompSearchItems{
    private static final String ns = null;

    private String mUrl = null;

    public GetAutocompSearchItemsGl(String url){
        mUrl = url;
    }

    @Override
    public List<IUrlSearchItem> execute() {
        List<IUrlSearchItem> result = new ArrayList<>();
        try {
            // An empty or null response skips parsing and returns the empty list created above.
            String content = WebUtils.getContent(mUrl, 1500);
            if(!TextUtils.isEmpty(content)) {
                result = parse(content);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Example: ["ab",["abc","abd"]] gives two items, "abc" and "abd". A malformed response or one
     * with no array at index 1 gives an empty list.
     */
    private List<IUrlSearchItem> parse(String content) throws Exception {
        List<IUrlSearchItem> list;
        try {
            JSONArray jsonContents = new JSONArray(content);

            JSONArray suggestArray = jsonContents.getJSONArray(1);
            list = readItems(suggestArray);
        }
        catch (Exception e) {
            e.printStackTrace();
            list = new ArrayList<>();
        }
        return list;
    }

    @Override
    public String getUrl() {
        return mUrl;
    }

    /**
     * getString also converts a non-string element to text. If it fails, the items read before
     * that element are kept.
     */
    private List<IUrlSearchItem> readItems(JSONArray array) {
        List<IUrlSearchItem> entries = new ArrayList<>();
        try {
	        for (int i = 0; i < array.length(); i++)	{
	            entries.add(new UrlSearchItemAutoComplete(array.getString(i)));
	        }
        }
        catch (JSONException _e) {
			_e.printStackTrace();
		}

        return entries;
    }
}
