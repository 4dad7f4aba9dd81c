package org.obvolix.browser.utils;

import java.util.List;

import org.obvolix.browser.view.urlsearchbar.IUrlSearchItem;

/**
 * Common interface for suggestion sources: execute fetches and returns the items, and getUrl gives
 * the address queried.
 */
public interface IGetAutocompSearchItems {
    public List<IUrlSearchItem> execute();

    public String getUrl();
}
