/*
 * Contract for showing a translation-direction picker and receiving the chosen language pair.
 */
package org.obvolix.browser.view;

import org.obvolix.browser.translator.lang.LBLang;

public interface ISelectTransDir {

    void showSelectTransDirDialog();
    void onSelectedTransDir(LBLang srcLang, LBLang dstLang);
}
