/*
 * Hands out the LBCoreManager singleton as the ITranslator.
 */
package org.obvolix.browser.translator;

import org.obvolix.browser.translator.core.LBCoreManager;
import org.obvolix.browser.view.MainActivity;

public class LBTranslatorFactory
{
    public static ITranslator getTranslator(MainActivity activity)
    {
        /*Фабрика всегда отдает Нативный класс*/
        LBCoreManager mng = LBCoreManager.getInstance();
        // init runs on every request, after the instance is fetched.
        LBCoreManager.init(activity);
        return mng;
    }
}
