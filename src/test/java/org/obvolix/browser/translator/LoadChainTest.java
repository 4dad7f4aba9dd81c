package org.obvolix.browser.translator;

import backend.BackendServer;

import nl.qbusict.cupboard.CupboardFactory;

import org.junit.Test;
import org.obvolix.browser.BrowserTestBase;
import org.obvolix.browser.LBBrowser;
import org.obvolix.browser.db.LBDBManager;
import org.obvolix.browser.listeners.LBEListener;
import org.obvolix.browser.listeners.LBEvent;
import org.obvolix.browser.notifications.LBNotification;
import org.obvolix.browser.srvs.LBServer;
import org.obvolix.browser.srvs.LBServers;
import org.obvolix.browser.translator.lang.LBLang;
import org.obvolix.browser.translator.lang.LBLangs;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The load chain from MainActivity to the translator core, and its failure and retry. */
public class LoadChainTest extends BrowserTestBase {

    @Test
    public void chainEndsInReadyTranslatorWithLanguagesInDatabase() throws Exception {
        startLoadedBrowser();
        assertTrue(LBBrowser.getInstance().translatorIsLoaded());
        idle(2500);
        assertEquals("The translator is ready", snackbarText());
        assertEquals(5, storedRows(LBLang.class).size());
        assertEquals(14, storedRows(LBLangs.LangPairData.class).size());
    }

    @Test
    public void stoppedBackendEndsInErrorAndLoadCanBeRetried() throws Exception {
        int port = backend.getPort();
        backend.stop();
        startBrowser();
        idle(5000);
        assertFalse(LBBrowser.getInstance().isLoaded());
        assertEquals("The translator is not ready", snackbarText());

        backend = new BackendServer(port);
        backend.start();
        final AtomicReference<LBNotification> result = new AtomicReference<>();
        LBBrowser.getInstance().loadAsync(new LBEListener(true, new LBEvent() {
            @Override
            public void onResult(LBNotification notification) {
                result.set(notification);
            }
        }));
        for (int i = 0; i < 50 && result.get() == null; i++) {
            idle(100);
        }
        assertTrue(result.get().isSuccess());
        assertTrue(LBBrowser.getInstance().isLoaded());
    }

    @Test
    public void withNoCachedServerTheBuiltInOnesAreReachedOverHttps() throws Exception {
        startLoadedBrowser();
        CupboardFactory.cupboard().withDatabase(LBDBManager.getInstance(null).getDB()).delete(LBServer.class, null);
        LBServers.getInstance().free();
        LBServers.getInstance().load(activity);
        assertEquals(2, LBServers.getInstance().count());
        for (LBServer server : LBServers.getInstance().getServers()) {
            assertTrue(server.getFullAddress(), server.getFullAddress().startsWith("https://"));
        }
    }
}
