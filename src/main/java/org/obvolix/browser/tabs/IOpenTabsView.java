package org.obvolix.browser.tabs;

/**
 * Notified when the number of open tabs changes.
 */
public interface IOpenTabsView {
    void onUpdateCountOfTabs();
}
