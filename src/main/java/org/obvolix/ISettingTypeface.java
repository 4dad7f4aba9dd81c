/*
 * Contract for views that take a typeface and expose their context.
 */
package org.obvolix;

import android.content.Context;
import android.graphics.Typeface;

public interface ISettingTypeface {

    void setTypeface(Typeface tf);
    Context getContext();
}
