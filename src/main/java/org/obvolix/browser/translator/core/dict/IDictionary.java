/*
 * Contract for a dictionary that can report its loaded state and load itself.
 */
package org.obvolix.browser.translator.core.dict;

import org.obvolix.browser.listeners.LBEListener;
import org.obvolix.browser.view.MainActivity;

public interface IDictionary
{
    boolean dictionaryIsLoaded();
    void loadDictionary(final MainActivity activity, final LBEListener listener);
}
