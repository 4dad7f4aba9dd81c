package org.obvolix.browser.translator;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import host.BrowserHost;

import org.obvolix.browser.BrowserTestBase;
import org.obvolix.browser.translator.core.LBCoreManager;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/** Helpers the translator tests share: the stored direction, the core's last call, what is shown. */
public abstract class TranslatorTestBase extends BrowserTestBase {

    /** Stores a translation direction before the browser starts, as a finished earlier run would. */
    protected static void storeTransDir(String from, String to) {
        RuntimeEnvironment.getApplication().getSharedPreferences("lbsettings", Context.MODE_PRIVATE).edit()
                .putString("fromlang", from).putString("tolang", to).commit();
    }

    protected static String storedPref(String key) {
        return RuntimeEnvironment.getApplication().getSharedPreferences("lbsettings", Context.MODE_PRIVATE)
                .getAll().get(key).toString();
    }

    /** The translator core's web view (LBCoreManager has no getter for it). */
    protected static WebView coreWebView() throws Exception {
        Field field = LBCoreManager.class.getDeclaredField("mWebViewCore");
        field.setAccessible(true);
        return (WebView) field.get(null);
    }

    /**
     * The last url loaded in a web view, with the \\uXXXX escapes of its string arguments undone and
     * backslashes dropped, so the core's nested JSON reads as plain JSON.
     */
    protected static String lastJs(WebView webView) {
        String url = shadowOf(webView).getLastLoadedUrl();
        Matcher m = Pattern.compile("\\\\u([0-9a-f]{4})").matcher(url == null ? "" : url);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1), 16))));
        }
        m.appendTail(sb);
        return sb.toString().replace("\\", "");
    }

    /** The id of the message in the core's last `lbtr(...)` call. */
    protected static long lastCoreMessageId() throws Exception {
        Matcher m = Pattern.compile("\"id\":(\\d+)").matcher(lastJs(coreWebView()));
        return m.find() ? Long.parseLong(m.group(1)) : -1;
    }

    protected String snackbar() {
        TextView text = activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The first view under root that shows the text, or null. */
    protected static View viewWithText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = viewWithText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    protected static List<String> dialogTexts() {
        return BrowserHost.texts(latestDialog().getWindow().getDecorView());
    }
}
