package org.obvolix.browser.translator;

import android.widget.EditText;
import android.widget.TextView;

import org.obvolix.browser.BrowserTestBase;
import org.obvolix.browser.R;

/** What only the translator tests share: the quick-translate panel and a stored setting. */
public abstract class TranslatorTestBase extends BrowserTestBase {

    protected void typeInPanelAndTranslate(String text) throws InterruptedException {
        ((EditText) activity.getQuickTransView().findViewById(R.id.editTextAnyTrans)).setText(text);
        click(activity.getQuickTransView().findViewById(R.id.transBtn));
    }

    protected String panelResult() {
        return ((TextView) activity.getQuickTransView().findViewById(R.id.trans_result)).getText().toString();
    }

    protected static String storedPref(String key) {
        return storedPrefs().getAll().get(key).toString();
    }
}
