package org.obvolix.browser;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;
import host.BrowserHost;

import nl.qbusict.cupboard.CupboardFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.obvolix.browser.db.LBDBManager;
import org.obvolix.browser.tabs.LBWebView;
import org.obvolix.browser.translator.core.LBCoreManager;
import org.obvolix.browser.view.MainActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the browser the way the host does: the backend replacement on a free port, one LBServer
 * row pointing at it, then MainActivity; page loads are reported by the host's WebView shadow.
 * Also what the tests of several areas share: no outside network, the snackbar and dialogs on screen,
 * clicks, the stored settings and rows, the active page and the translator core's last request.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BrowserHost.PageLoadingWebView.class)
public abstract class BrowserTestBase {

    protected BackendServer backend;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    private ProxySelector defaultProxySelector;

    @Before
    public void startBackend() throws Exception {
        backend = BrowserHost.startBackend();
        // Runs before any test calls startBrowser, so the app finds the backend row on its first
        // start.
        BrowserHost.pointAppAt(backend.getPort());
        // A direction chosen in an earlier run: else the first-run direction dialog opens whenever the
        // languages arrive, over the dialog a test looks at (TransDirTest clears it).
        storeTransDir("en", "ru");
    }

    /** The app may call suggest services, which are not here: every outside address goes to a closed local port. */
    @Before
    public void blockOutsideNetwork() throws IOException {
        // Binding port 0 picks a free port. Closing the socket at once leaves it unbound, so
        // proxied connections there are refused rather than sent out.
        final int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Kept for stopAll. Otherwise later tests in the same JVM keep the blocking selector.
        defaultProxySelector = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                boolean local = "127.0.0.1".equals(uri.getHost()) || "localhost".equals(uri.getHost());
                return Collections.singletonList(local ? Proxy.NO_PROXY
                        : new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", closedPort)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException exception) {
            }
        });
    }

    @After
    public void stopAll() {
        // Null when the test never started the browser, or destroyed the activity itself and
        // cleared the field. Either way it is not destroyed twice.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        backend.stop();
        ProxySelector.setDefault(defaultProxySelector);
    }

    protected MainActivity startBrowser() {
        return startBrowser(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    protected MainActivity startBrowser(Intent intent) {
        controller = BrowserHost.startMain(intent);
        activity = controller.get();
        return activity;
    }

    /** Starts the browser and lets the load chain run until the translator is ready. */
    protected MainActivity startLoadedBrowser() throws InterruptedException {
        startBrowser();
        // At most 100 rounds of 100 ms, about ten seconds. It returns without failing even if
        // loading never finishes.
        for (int i = 0; i < 100 && !LBBrowser.getInstance().isLoaded(); i++) {
            idle(100);
        }
        return activity;
    }

    protected static void idle(long millis) throws InterruptedException {
        BrowserHost.idle(millis);
    }

    protected String backendPageUrl() {
        return "http://127.0.0.1:" + backend.getPort() + "/page.html";
    }

    /** Opens the backend's page in the active tab and lets it load; returns the tab's web view. */
    protected LBWebView openBackendPage() throws InterruptedException {
        activity.openUrl(backendPageUrl(), false);
        idle(200);
        return page();
    }

    /** The active tab's web view. */
    protected static LBWebView page() {
        return LBBrowser.getInstance().getTabsManager().getActiveTab().getWebView();
    }

    protected static void click(View view) throws InterruptedException {
        view.performClick();
        idle(200);
    }

    protected void clickMenuItem(int id) throws InterruptedException {
        shadowOf(activity).clickMenuItem(id);
        idle(200);
    }

    /** Clicks a row of the popup menu on screen. */
    protected static void clickPopupMenuItem(int position) throws InterruptedException {
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.performItemClick(menu.getChildAt(position), position, 0);
        idle(200);
    }

    /** The first view under root that shows the text, or null. */
    protected static View viewWithText(View root, String text) {
        // Only an exact match of the whole text counts. The search is depth first, with children
        // in order.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        // A root that is not a ViewGroup stops the loop at once.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = viewWithText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    protected static List<String> texts(View view) {
        return BrowserHost.texts(view);
    }

    protected static List<String> texts(Dialog dialog) {
        return texts(dialog.getWindow().getDecorView());
    }

    protected String snackbarText() {
        return BrowserHost.snackbarText(activity);
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The latest dialog while it is on screen, else null. */
    protected static Dialog shownDialog() {
        Dialog dialog = latestDialog();
        // The latest dialog is still reported after it is dismissed, so a dismissed one counts as
        // none.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    protected static List<String> dialogTexts() {
        return texts(latestDialog());
    }

    /** The app's stored settings (the "lbsettings" preferences). */
    protected static SharedPreferences storedPrefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("lbsettings", Context.MODE_PRIVATE);
    }

    /** Stores a translation direction before the browser starts, as a finished earlier run would. */
    protected static void storeTransDir(String from, String to) {
        // commit writes synchronously, so the values are stored before the activity reads them.
        storedPrefs().edit().putString("fromlang", from).putString("tolang", to).commit();
    }

    protected static <T> List<T> storedRows(Class<T> entity) {
        return CupboardFactory.cupboard().withDatabase(LBDBManager.getInstance(null).getDB()).query(entity).list();
    }

    /**
     * The last url loaded in a web view, with the \\uXXXX escapes of its string arguments undone and
     * backslashes dropped, so the core's nested JSON reads as plain JSON.
     */
    private static String lastLoadedScript(WebView webView) {
        String url = shadowOf(webView).getLastLoadedUrl();
        Matcher m = Pattern.compile("\\\\u([0-9a-f]{4})").matcher(url == null ? "" : url);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            // quoteReplacement makes a decoded "$" or "\" literal for appendReplacement.
            m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1), 16))));
        }
        m.appendTail(sb);
        // Every backslash left after decoding is dropped, including those escaping quotes, so
        // \"a\" reads as "a".
        return sb.toString().replace("\\", "");
    }

    /** The listener id the page's last script hands to the named lbcl callback (see res/raw/*.js). */
    protected static int listenerIdOfLastScript(WebView page, String callback) {
        String script = lastLoadedScript(page);
        // callback is used as regex text. For example, lbcl.cb(x, 42) gives 42, with exactly one
        // space after the comma.
        Matcher m = Pattern.compile("lbcl\\." + callback + "\\(\\w+, (\\d+)\\)").matcher(script);
        // The script is the failure message, so a mismatch shows what was loaded.
        assertTrue(script, m.find());
        return Integer.parseInt(m.group(1));
    }

    /** The translator core's web view (LBCoreManager has no getter for it). */
    protected static WebView coreWebView() throws Exception {
        // The field is static, hence get(null). Renaming it breaks these tests only at run time.
        Field field = LBCoreManager.class.getDeclaredField("mWebViewCore");
        field.setAccessible(true);
        return (WebView) field.get(null);
    }

    /** The last script the translator core's web view ran. */
    protected static String lastCoreScript() throws Exception {
        return lastLoadedScript(coreWebView());
    }

    /** The message of the core's last `lbtr(...)` call. */
    protected static JSONObject lastCoreRequest() throws Exception {
        // The lazy match stops at the first }" after lbtr(". This relies on the backslashes
        // already being dropped so the quotes are plain.
        Matcher m = Pattern.compile("lbtr\\(\"(\\{.*?\\})\"").matcher(lastCoreScript());
        assertTrue(m.find());
        return new JSONObject(m.group(1));
    }

    /** Plays the core script's answer to its last lbtr call: the message with the servers' results added. */
    protected static void answerLastCoreRequest(String promt, String google) throws Exception {
        // put replaces any earlier "promt" or "google" value.
        JSONObject message = lastCoreRequest().put("promt", promt).put("google", google);
        // Called directly, as the core's script would call back into the app.
        LBCoreManager.getInterfaceCoreJS().onSuccessFromTransRequest(message.toString());
        idle(200);
    }
}
