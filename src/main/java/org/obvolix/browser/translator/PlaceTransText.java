package org.obvolix.browser.translator;

/**
 * Говорит о том, где будет отображен результат запроса перевода.
 */
public class PlaceTransText
{
    /**
     * Values start at 1, so 0 never means a valid place.
     */
    public static final int DIALOG        = 1;
    public static final int QTRANS_PANEL = 2;
}
