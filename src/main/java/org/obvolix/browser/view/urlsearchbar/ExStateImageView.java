/*
 * An image view that carries a second visibility value alongside its real one, for code that works
 * through IExStateView. The stored value starts unset. Inflation from a layout seeds it,
 * setLBVisibility overrules it, and getLBVisibility returns it, or the live visibility while it is
 * unset.
 */
package org.obvolix.browser.view.urlsearchbar;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class ExStateImageView extends AppCompatImageView implements IExStateView {

  /**
   * Matches none of the View visibility constants, so it marks that no value is stored.
   */
  private final static int      NOT_INIT = -1;

  private       int      mLBVisibility = NOT_INIT;

  //-----------------------------------------------------------------------------
  public ExStateImageView(final Context context) {
    super(context);
  }

  //-----------------------------------------------------------------------------
  public ExStateImageView(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    mLBVisibility = getVisibility();
  }

  //-----------------------------------------------------------------------------
  public ExStateImageView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    mLBVisibility = getVisibility();
  }

  /**
   * Sets the visibility reported by getLBVisibility; overrules the visibility set in the layout file.
   */
  //-----------------------------------------------------------------------------
  @Override
  public void setLBVisibility(final int LBVisibility) {
    mLBVisibility = LBVisibility;
  }

  @Override
  public int getLBVisibility() {
    // While unset this follows the live visibility; after setLBVisibility(View.GONE) it returns
    // GONE even while the view is shown.
    return (mLBVisibility == NOT_INIT ? getVisibility() : mLBVisibility);
  }

}
