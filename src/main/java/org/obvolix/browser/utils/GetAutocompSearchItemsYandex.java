/*
 * Fetches search suggestions from a URL and keeps only the plain entries of the array at index 1
 * of the JSON response as autocomplete items. A failure returns what was collected so far,
 * possibly nothing.
 */
package org.obvolix.browser.utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.obvolix.browser.view.urlsearchbar.IUrlSearchItem;
import org.obvolix.browser.view.urlsearchbar.UrlSearchItemAutoComplete;

public class GetAutocompSearchItemsYandex implements IGetAutocompSearchItems{
    private String mUrl = null;

    public GetAutocompSearchItemsYandex(String url){
        mUrl = url;
    }

    @Override
    public List<IUrlSearchItem> execute() {
        List<IUrlSearchItem> result = new ArrayList<>();
        try {
            String content = WebUtils.getContent(mUrl, 1500);
            // Unlike the other implementation, the content is parsed without an emptiness check;
            // an exception that parse does not catch is caught here.
            result = parse(content);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Example: ["q",["a",["b"],"c"]] yields "a" and "c", because entries that are themselves
     * arrays are skipped.
     */
    private List<IUrlSearchItem> parse(String jsonStr) {
        ArrayList<IUrlSearchItem> result = new ArrayList<>();

        try {
            JSONArray jArray = new JSONArray(jsonStr);
            JSONArray suggestArray = jArray.getJSONArray(1);
            for (int i = 0; i < suggestArray.length(); i++) {
                if(suggestArray.optJSONArray(i) == null) {
                    result.add(new UrlSearchItemAutoComplete(suggestArray.getString(i)));
                }
            }
        }
        catch (JSONException _e) {
            _e.printStackTrace();
        }

        return result;
    }

    @Override
    public String getUrl() {
        return mUrl;
    }
}
