package org.obvolix.browser.translator;

import android.text.Spanned;
import android.text.SpannedString;

import org.obvolix.browser.utils.WebUtils;

public class TransUtil
{

    /**
     * Подготанавливает распарсенный текст(из json) для отображения
     *
     * @param text распарсенный текст
     * @return отформатированный перевод
     */
    public static Spanned[] prepareTranslatedText(String[] text)
    {

        // Output keeps the input's order and length; a null element throws.
        Spanned[] result = new Spanned[text.length];
        /*в цикле перебирается весь текст для перевода*/
        for (int i = 0; i < text.length; i++)
        {
            /*Здесь оперделяется есть ли html теги в тексте*/
            boolean htmlTagExists = (text[i].indexOf("<") >= 0 && text[i].indexOf(">") >= 0 && text[i].indexOf("/") >= 0);

            /*Устанавливаем результат, если html теги есть, он их обрабатывает, если нет просто копируем текст*/
            result[i] = new SpannedString(htmlTagExists ? WebUtils.fromHtml(text[i]) : text[i]);

        }

        return result;

    }

}
