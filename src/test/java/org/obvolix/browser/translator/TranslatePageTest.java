package org.obvolix.browser.translator;

import org.junit.Test;
import org.obvolix.browser.LBBrowser;
import org.obvolix.browser.R;
import org.obvolix.browser.settings.LBSettings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 11: the page opens through the chosen engine's address with the pair; filtered addresses stay. */
public class TranslatePageTest extends TranslatorTestBase {

    @Test
    public void pageOpensThroughChosenEngineAndFilteredAddressStays() throws Exception {
        storeTransDir("en", "ru");
        startLoadedBrowser();
        String page = "http://127.0.0.1:" + backend.getPort() + "/page.html";
        String encoded = "http%3A%2F%2F127.0.0.1%3A" + backend.getPort() + "%2Fpage.html";
        activity.openUrl(page, false);
        idle(100);
        shadowOf(activity).clickMenuItem(R.id.menu_main_translate_page);
        idle(100);
        assertEquals("https://translate.google.com/translate?sl=en&tl=ru&u=" + encoded,
                LBBrowser.getInstance().getUrlOfActiveTab());

        // The translated page is in the filter list: translating it again changes nothing.
        shadowOf(activity).clickMenuItem(R.id.menu_main_translate_page);
        idle(100);
        assertEquals("https://translate.google.com/translate?sl=en&tl=ru&u=" + encoded,
                LBBrowser.getInstance().getUrlOfActiveTab());

        LBSettings.getInstance().setDefaultTransPageEngine("Yandex");
        activity.openUrl(page, false);
        idle(100);
        shadowOf(activity).clickMenuItem(R.id.menu_main_translate_page);
        idle(100);
        assertEquals("https://z5h64q92x9.net/tr-start?ui=en&url=" + encoded + "&lang=en-ru",
                LBBrowser.getInstance().getUrlOfActiveTab());
    }
}
