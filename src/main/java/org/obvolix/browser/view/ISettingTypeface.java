/*
 * Single-method contract for handing a Typeface to an implementer.
 */
package org.obvolix.browser.view;

import android.graphics.Typeface;

public interface ISettingTypeface {
    void setTypeface(Typeface typeface);
}
