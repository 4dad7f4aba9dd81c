/*
 * Click listener with no-op bodies; subclasses override the plain or source-text click.
 */
package org.obvolix.browser.view;

import android.view.View;

public class OnQTransClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {}

    public void onClick(View v, String srcText) {}
}
