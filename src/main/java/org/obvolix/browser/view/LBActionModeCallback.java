package org.obvolix.browser.view;

import android.annotation.TargetApi;
import android.graphics.Rect;
import android.os.Build;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import org.obvolix.browser.LBBrowser;
import org.obvolix.browser.R;

/**
 * Wraps the platform text-selection callback and adds a Translate item in front of its menu.
 */
@TargetApi(Build.VERSION_CODES.M)
public class LBActionModeCallback extends ActionMode.Callback2 {

    ActionMode.Callback2 mNativeCallback;

    public void setNativeCallback(ActionMode.Callback cb) {
        // The cast fails for a callback that is not a Callback2; it must be set before the mode
        // starts.
        mNativeCallback = (ActionMode.Callback2)cb;
    }

    @Override
    public void onGetContentRect(ActionMode mode, View view, Rect outRect) {
        mNativeCallback.onGetContentRect(mode, view, outRect);
    }

    // Called when the action mode is created; startActionMode() was called
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Let the native callback fill the menu, then add the translate item
        mNativeCallback.onCreateActionMode(mode, menu);
        // Order 100 keeps translate apart from native items, which are moved to order 300 and
        // above.
        menu.add(0, R.id.menu_seltext_trans, 100, R.string.translate);
        return true;
    }

    // Called each time the action mode is shown. Always called after onCreateActionMode, but
    // may be called multiple times if the mode is invalidated.
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        mNativeCallback.onPrepareActionMode(mode, menu);

        // Move the native items behind the translate item
        while (menu.getItem(0).getOrder() < 100) {
            MenuItem item = menu.getItem(0);
            menu.removeItem(item.getItemId());
            menu.add(item.getGroupId(), item.getItemId(), item.getOrder() + 200, item.getTitle());
        }

        return true;
    }

    // Called when the user selects a contextual menu item
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_seltext_trans:
                LBBrowser.getInstance().translateSelectedText();
                // Close the selection bar after starting the translation.
                mode.finish();
                break;

            default:
                mNativeCallback.onActionItemClicked(mode, item);
                break;
        }
        return true;
    }

    // Called when the user exits the action mode
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        mNativeCallback.onDestroyActionMode(mode);
    }
}
