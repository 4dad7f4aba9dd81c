/*
 * Callback told when the translator is switched on or off.
 */
package org.obvolix.browser.translator;

public interface ITranslatorChangeState
{
    void onTranslatorChangeState(boolean isON);
}
