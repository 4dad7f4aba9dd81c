/*
 * Contract for a translator: a one-time load that reports completion through a listener, an on/off
 * switch, text and page translation, source and target language lookup, and reading results back
 * out of translation notifications.
 */
package org.obvolix.browser.translator;

import java.util.ArrayList;

import org.obvolix.browser.listeners.LBEListener;
import org.obvolix.browser.notifications.LBNotification;
import org.obvolix.browser.translator.lang.LBLang;
import org.obvolix.browser.view.MainActivity;

/**
 * Основной интерфейс для переводчика.
 */
public interface ITranslator
{
    /**
     * Начальная загрузка.
     */
    void load(MainActivity act, LBEListener whatWeDoWhenLoadFinish);


    boolean isLoaded();

    void free();


    /**
     * Both state queries are declared, so callers may test whichever reads better; the two setters
     * below change the state.
     */
    boolean translatorIsOFF();
    boolean translatorIsON();
    void setTranslatorON();
    void setTranslatorOFF();


    //----------------------------------------------------------------------------------------------
    boolean canTranslateText(String text);
    /**
     * Page checks take a URL, while text checks take the text itself.
     */
    boolean canTranslatePage(String url);


    /**
     * Declared void, so the translation reaches the caller only through the listener.
     */
    void translateText(String fromText, LBEListener doWhatWeDoWhenTranslateFinish);

    void translatePage(String url);


    /**
     * Даем сигнал переводчику, что может запустить процесс перевода страницы
     */
    void onStartTransProgress();

    //----------------------------------------------------------------------------------------------
    ArrayList<LBLang> getFromLangs();
    LBLang getLangByCode(String langCode);
    /**
     * Targets depend on the chosen source, so pass an entry from getFromLangs or getLangByCode.
     */
    ArrayList<LBLang>  getToLangs(LBLang fromLang);

    //----------------------------------------------------------------------------------------------
    /**
     * Возвращает переведенный текст из уведомления о переводе
     */
    String[] getTranslatedTextFromNotification(LBNotification notification);

    /**
     * Counterpart of getTranslatedTextFromNotification: the source comes back as one string,
     * translations as an array.
     */
    String getSrcTransTextFromNotification(LBNotification notification);
}
