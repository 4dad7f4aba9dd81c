/*
 * Feeds the URL bar's autocomplete dropdown. The Filter's performFiltering runs findUrlSearchItems
 * on a worker thread, asking the browser singleton for matches with the suggestion flag given at
 * construction. publishResults then swaps the result list in as mItems. getView renders each item
 * with one of two row layouts and tags each row with its kind, so a recycled row is reused only
 * for an item of the same kind.
 */
package org.obvolix.browser.view.urlsearchbar;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.obvolix.browser.LBBrowser;
import org.obvolix.browser.R;
import org.obvolix.browser.history.LBHistoryDBItem;

public class LBAutoCompleteUrlAdapter extends BaseAdapter implements Filterable {

  private final Context             mContext;

  /**
   * Replaced as a whole by publishResults rather than edited in place; clearItems empties
   * whichever list is current.
   */
  private List<IUrlSearchItem> mItems;

  /**
   * Row tags for recycling: getView compares them to decide whether a recycled row fits the
   * current item.
   */
  private final static String HISTORY_ITEM = "hist";
  private final static String SUGGEST_ITEM = "suggestions";

  private boolean mShowSuggestions;

  //-----------------------------------------------------------------------------
  public LBAutoCompleteUrlAdapter(final Context context, boolean showSuggestions) {
    mContext = context;
    mShowSuggestions = showSuggestions;
    mItems = new ArrayList<>();
  }

  //-----------------------------------------------------------------------------
  @Override
  public int getCount() {
    return mItems.size();
  }

  //-----------------------------------------------------------------------------
  @Override
  public IUrlSearchItem getItem(final int position) {
    return mItems.get(position);
  }

  //-----------------------------------------------------------------------------
  @Override
  public long getItemId(final int position) {
    // Ids are positions, so they change whenever the list is replaced.
    return position;
  }

  //-----------------------------------------------------------------------------
  @Override
  public View getView(final int position, View convertView, final ViewGroup parent) {

    final IUrlSearchItem curItem = getItem(position);
    // Search-service rows show their label and query as the path of a history-style row.
    final boolean thisHistoryItem     = (curItem instanceof LBHistoryDBItem) || (curItem instanceof UrlSearchItemSS);

    String newTag = (thisHistoryItem ? HISTORY_ITEM : SUGGEST_ITEM);
    final String currentTag = (convertView == null ? "" : (String) convertView.getTag());

    // Inflate when there is nothing to recycle or the recycled row uses the other layout, for
    // example a suggestion row offered for a history item.
    if ( (convertView == null) || !newTag.equals(currentTag) ) {

      final LayoutInflater inflater = LayoutInflater.from(mContext);
      if (thisHistoryItem) {
        convertView = inflater.inflate(R.layout.autocomplete_hist_item, parent, false);
        convertView.setTag(HISTORY_ITEM);
      } else {
        convertView = inflater.inflate(R.layout.autocomplete_suggest_item, parent, false);
        convertView.setTag(SUGGEST_ITEM);
      }
    }

    if (thisHistoryItem) {

      final TextView textViewTitle = (TextView) convertView.findViewById(R.id.autoCompleteUrlTitle);
      textViewTitle.setText(curItem.getTitle());

      final TextView textViewUrl = (TextView) convertView.findViewById(R.id.autoCompleteUrl);
      textViewUrl.setText(curItem.getPath());

      // Only history database rows get the autocomplete URL color set here; search-service rows
      // keep whatever color the row already has.
      if (!(curItem instanceof UrlSearchItemSS)) {
        int color = ContextCompat.getColor(mContext, R.color.colorAutoCompleteUrl);
        textViewUrl.setTextColor(color);
      }

    } else {

      // Suggestion rows show only the title.
      final TextView textViewTitle = (TextView) convertView.findViewById(R.id.autoCompleteSuggestTitle);
      textViewTitle.setText(curItem.getTitle());

    }

    return convertView;
  }

  //-----------------------------------------------------------------------------
  @Override
  public Filter getFilter() {

    return new Filter() {

      //-----------------------------------------------------------------------------
      @Override
      protected FilterResults performFiltering(final CharSequence constraint) {

        final FilterResults filterResults = new FilterResults();
        // A null constraint yields empty results with count 0, which publishResults treats as no
        // matches.
        if (constraint != null) {

          // Retrieve the autocomplete results.
          final List<IUrlSearchItem> findItems = findUrlSearchItems(constraint.toString());
          filterResults.values = findItems;

          // Assign the data to the FilterResults
          filterResults.count = findItems.size();
        }

        return filterResults;
      }

      //-----------------------------------------------------------------------------
      @Override
      protected void publishResults(CharSequence constraint, FilterResults results) {

        // With no matches, the old list stays in mItems and observers are told the data is invalid
        // instead of changed.
        if (results != null && results.count > 0) {

          // The unchecked cast holds because performFiltering stores a List<IUrlSearchItem> in
          // values.
          mItems = (List<IUrlSearchItem>) results.values;
          notifyDataSetChanged();

        } else {
          notifyDataSetInvalidated();
        }
      }
    };
  }

  //-----------------------------------------------------------------------------
  public void clearItems() {
    mItems.clear();
    notifyDataSetChanged();
  }

  //-----------------------------------------------------------------------------
  private List<IUrlSearchItem> findUrlSearchItems(final String findText) {
    // Passes the constructor's suggestion flag on with each query; the browser singleton builds
    // the list.
    return LBBrowser.getInstance().findUrlSearchItems(findText, mShowSuggestions);
  }

}
