package org.obvolix.browser;

import android.content.Intent;

import backend.BackendServer;
import host.BrowserHost;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.obvolix.browser.view.MainActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Starts the browser the way the host does: the backend replacement on a free port, one LBServer
 * row pointing at it, then MainActivity; page loads are reported by the host's WebView shadow.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BrowserHost.PageLoadingWebView.class)
public abstract class BrowserTestBase {

    protected BackendServer backend;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startBackend() throws Exception {
        backend = BrowserHost.startBackend();
        BrowserHost.pointAppAt(backend.getPort());
    }

    @After
    public void stopAll() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        backend.stop();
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
        for (int i = 0; i < 100 && !LBBrowser.getInstance().isLoaded(); i++) {
            idle(100);
        }
        return activity;
    }

    protected static void idle(long millis) throws InterruptedException {
        BrowserHost.idle(millis);
    }
}
