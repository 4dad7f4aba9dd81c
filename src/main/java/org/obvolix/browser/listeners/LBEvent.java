/*
 * Callback invoked with the LBNotification that carries an operation's result.
 */
package org.obvolix.browser.listeners;

import org.obvolix.browser.notifications.LBNotification;

public interface LBEvent {
    void onResult(LBNotification result);
}
