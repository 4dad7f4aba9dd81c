package org.obvolix.browser.view.urlsearchbar;

/**
 * A view keeping a second visibility value apart from the one it currently shows.
 */
public interface IExStateView {

  //-----------------------------------------------------------------------------
  public void setVisibility(final int visibility);

  /**
   * Sets the visibility reported by getLBVisibility; overrules the visibility set in the layout file.
   */
  //-----------------------------------------------------------------------------
  public void setLBVisibility(final int LBVisibility);

  /**
   * Returns the stored value, or the current visibility when none is stored.
   */
  public int getLBVisibility();
}
