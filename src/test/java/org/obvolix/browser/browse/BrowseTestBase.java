package org.obvolix.browser.browse;

import android.app.Dialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import host.BrowserHost;

import org.junit.After;
import org.junit.Before;
import org.obvolix.browser.BrowserTestBase;
import org.obvolix.browser.LBBrowser;
import org.obvolix.browser.R;
import org.obvolix.browser.tabs.LBWebView;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** What the browse tests share: typing in the URL bar, the active tab's page, menu clicks. */
abstract class BrowseTestBase extends BrowserTestBase {

    private ProxySelector mProxySelector;

    /** The suggest services are not here: every outside address goes to a closed local port. */
    @Before
    public void noOutsideServers() throws IOException {
        final int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        mProxySelector = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                boolean local = "127.0.0.1".equals(uri.getHost()) || "localhost".equals(uri.getHost());
                return Collections.singletonList(local ? Proxy.NO_PROXY
                        : new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", closed)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
    }

    @After
    public void restoreProxy() {
        ProxySelector.setDefault(mProxySelector);
    }

    /**
     * Types the text into the URL bar and sends the IME "go" action; returns the address the
     * active tab's web view was told to load, then lets the page load (and its scripts run).
     */
    protected String type(String text) throws InterruptedException {
        TextView bar = (TextView) activity.findViewById(R.id.urlEditText);
        bar.setText(text);
        bar.onEditorAction(EditorInfo.IME_ACTION_GO);
        String loaded = shadowPage().getLastLoadedUrl();
        // The device lays the page out in its container; Robolectric's WebView keeps a zero frame.
        page().setRight(activity.getWebViewContainer().getWidth());
        page().setBottom(activity.getWebViewContainer().getHeight());
        idle(200);
        return loaded;
    }

    protected LBWebView page() {
        return LBBrowser.getInstance().getTabsManager().getActiveTab().getWebView();
    }

    protected ShadowWebView shadowPage() {
        return shadowOf(page());
    }

    protected String urlBar() {
        return ((TextView) activity.findViewById(R.id.urlEditText)).getText().toString();
    }

    protected void menu(int id) throws InterruptedException {
        shadowOf(activity).clickMenuItem(id);
        idle(200);
    }

    protected static List<String> texts(Dialog dialog) {
        return texts(dialog.getWindow().getDecorView());
    }

    protected static List<String> texts(View view) {
        return BrowserHost.texts(view);
    }

    protected static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    protected static View click(View view) throws InterruptedException {
        view.performClick();
        idle(200);
        return view;
    }
}
