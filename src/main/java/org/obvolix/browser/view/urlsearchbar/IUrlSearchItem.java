/*
 * One entry in the URL autocomplete list: a title, a URL and a styled path.
 */
package org.obvolix.browser.view.urlsearchbar;

import android.text.Spannable;

public interface IUrlSearchItem {

  //-----------------------------------------------------------------------------
  String getTitle();
  String getUrl();
  Spannable getPath();


}
