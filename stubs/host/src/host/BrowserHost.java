/*
 * The host: runs the browser's MainActivity inside Robolectric, the stand-in for an Android device,
 * against the backend replacement (stubs/backend). It is not part of the app. The README's start command
 * runs it as `mvn test -Dtest=BrowserHost`; the tests use its helpers to start the app the same way.
 */
package host;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import backend.BackendServer;

import nl.qbusict.cupboard.CupboardBuilder;
import nl.qbusict.cupboard.CupboardFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.obvolix.browser.LBBrowser;
import org.obvolix.browser.R;
import org.obvolix.browser.db.CupboardHelper;
import org.obvolix.browser.srvs.LBServer;
import org.obvolix.browser.view.MainActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = BrowserHost.PageLoadingWebView.class)
public class BrowserHost {

    /** Starts the backend replacement on a free port of this machine. */
    public static BackendServer startBackend() throws Exception {
        BackendServer server = new BackendServer(0);
        server.start();
        return server;
    }

    /** The setting that points the app at a backend: one row in its server cache (the LBServer table). */
    public static void pointAppAt(int port) {
        CupboardFactory.setCupboard(new CupboardBuilder().useAnnotations().build());
        CupboardHelper helper = new CupboardHelper(RuntimeEnvironment.getApplication());
        CupboardFactory.cupboard().withDatabase(helper.getWritableDatabase())
                .put(new LBServer(BackendServer.ADDR, Integer.toString(port), "other", 0));
        helper.close();
    }

    public static ActivityController<MainActivity> startMain(Intent intent) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent);
        controller.setup();
        return controller;
    }

    /**
     * The host's part of a page load: Robolectric's WebView reports a load to its clients only when
     * told to, so every WebView of a run under this shadow is told so before it loads a page. A
     * `javascript:` url runs a script in the page, which loads no page on a device either. The title
     * is the page's address, as a device shows a page that has no title.
     */
    @Implements(WebView.class)
    public static class PageLoadingWebView extends ShadowWebView {
        private String pageUrl;

        @Implementation
        @Override
        protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
            if (url.startsWith("javascript:")) {
                performNoPageLoadClientCallbacks();
            } else {
                pageUrl = url;
                performSuccessfulPageLoadClientCallbacks();
            }
            super.loadUrl(url, additionalHttpHeaders);
        }

        @Implementation
        @Override
        protected String getTitle() {
            return pageUrl;
        }

        /**
         * Unlike a device WebView, this shadow keeps pageUrl unchanged on loadData, so getTitle
         * still gives the address of the page loaded before, not a title for the new data.
         */
        @Implementation
        @Override
        protected void loadData(String data, String mimeType, String encoding) {
            performSuccessfulPageLoadClientCallbacks();
            super.loadData(data, mimeType, encoding);
        }

        @Implementation
        @Override
        protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
            pageUrl = baseUrl;
            performSuccessfulPageLoadClientCallbacks();
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        }
    }

    /**
     * Lets the given time pass: real time for the app's background threads, and the same time on the
     * main looper's clock, so that delayed UI work runs.
     */
    public static void idle(long millis) throws InterruptedException {
        for (long passed = 0; passed < millis; passed += 50) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    /** The texts the screen shows: every visible TextView under the view, in order. */
    public static List<String> texts(View view) {
        List<String> result = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return result;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            result.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                result.addAll(texts(group.getChildAt(i)));
            }
        }
        return result;
    }

    /** The text of the snackbar on screen, or null. */
    public static String snackbarText(Activity activity) {
        TextView text = (TextView) activity.findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    public static void writePng(Activity activity, String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void run() throws Exception {
        if (Boolean.getBoolean("log")) {
            ShadowLog.stream = System.out;
        }
        BackendServer backend = startBackend();
        try {
            pointAppAt(backend.getPort());
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
            String url = System.getProperty("url");
            if (url != null && !url.isEmpty()) {
                intent.putExtra("url", url);
            }
            ActivityController<MainActivity> controller = startMain(intent);
            MainActivity activity = controller.get();
            String shown = null;
            for (long passed = 0; passed < Long.getLong("idle", 6000); passed += 100) {
                idle(100);
                String text = snackbarText(activity);
                if (text != null && !text.equals(shown)) {
                    System.out.println("Snackbar: " + text);
                }
                shown = text;
            }
            System.out.println("URL bar: " + ((TextView) activity.findViewById(R.id.urlEditText)).getText()
                    + ", tabs: " + LBBrowser.getInstance().getCountOfTabs());
            System.out.println("Main screen shows: " + texts(activity.getWindow().getDecorView()));
            if (ShadowToast.getTextOfLatestToast() != null) {
                System.out.println("Latest toast: " + ShadowToast.getTextOfLatestToast());
            }
            if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
                System.out.println("Dialog on screen: " + texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
            }
            String png = System.getProperty("png", "browser.png");
            writePng(activity, png);
            System.out.println("Screen written to " + png);
        } finally {
            backend.stop();
        }
    }
}
