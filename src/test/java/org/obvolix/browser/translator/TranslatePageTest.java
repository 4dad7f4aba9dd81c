package org.obvolix.browser.translator;

import org.junit.Test;
import org.obvolix.browser.LBBrowser;
import org.obvolix.browser.R;
import org.obvolix.browser.settings.LBSettings;

import static org.junit.Assert.assertEquals;

/** The page opens through the chosen engine's address with the pair; filtered addresses stay. */
public class TranslatePageTest extends TranslatorTestBase {

    @Test
    public void pageOpensThroughChosenEngineAndFilteredAddressStays() throws Exception {
        startLoadedBrowser();
        String encoded = "http%3A%2F%2F127.0.0.1%3A" + backend.getPort() + "%2Fpage.html";
        openBackendPage();
        clickMenuItem(R.id.menu_main_translate_page);
        assertEquals("https://translate.google.com/translate?sl=en&tl=ru&u=" + encoded,
                LBBrowser.getInstance().getUrlOfActiveTab());

        // The translated page is in the filter list: translating it again changes nothing.
        clickMenuItem(R.id.menu_main_translate_page);
        assertEquals("https://translate.google.com/translate?sl=en&tl=ru&u=" + encoded,
                LBBrowser.getInstance().getUrlOfActiveTab());

        LBSettings.getInstance().setDefaultTransPageEngine("Yandex");
        openBackendPage();
        clickMenuItem(R.id.menu_main_translate_page);
        assertEquals("https://z5h64q92x9.net/tr-start?ui=en&url=" + encoded + "&lang=en-ru",
                LBBrowser.getInstance().getUrlOfActiveTab());
    }
}
