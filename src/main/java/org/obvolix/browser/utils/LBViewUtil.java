package org.obvolix.browser.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import org.obvolix.browser.LBBrowser;
import org.obvolix.browser.view.MainActivity;

public class LBViewUtil {

    /**
     * Hides the soft keyboard of the activity's window; with clearFocus the focused view also
     * loses its focus.
     */
    public static void hideSoftKeyboard(Activity activity, boolean clearFocus) {
        if (activity == null)
            return;

        View view = activity.getCurrentFocus();
        if (view == null)
            view = activity.getWindow().getDecorView();

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        if (clearFocus)
            view.clearFocus();
    }

    /**
     * The browser's actions colour (MainActivity.getActionsDefaultColor), black while there is no
     * main activity.
     */
    public static int getActionsColor() {
        MainActivity activity = LBBrowser.getActivity();
        return activity != null ? activity.getActionsDefaultColor() : Color.BLACK;
    }

    /**
     * Tints the drawable in place, so the view that shows it changes too; null is ignored.
     */
    public static void setTint(Drawable drawable, int color) {
        if (drawable != null)
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
}
