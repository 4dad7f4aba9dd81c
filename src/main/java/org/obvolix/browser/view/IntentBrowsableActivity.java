/*
 * Receives view intents whose scheme contains "http" and forwards the data URI as the "url" extra
 * to MainActivity, showing no screen of its own. Intents that do not match are dropped without
 * starting anything, and the activity finishes in every case.
 */
package org.obvolix.browser.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class IntentBrowsableActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            Intent intent = getIntent();
            if (intent != null) {

                String action = intent.getAction();
                if (action != null && (action.compareTo(Intent.ACTION_VIEW) == 0 ||
                        action.compareTo(Intent.ACTION_VIEW) == 0)) {

                    String intentScheme = intent.getScheme();
                    // A substring test, so both "http" and "https" schemes pass.
                    if (intentScheme != null && intentScheme.contains("http")) {

                        Uri intentUri = intent.getData();
                        if (intentUri != null) {
                            String url = intentUri.toString();
                            startMainActivityWithUrl(url);
                        }
                    }
                }
            }
        }
        catch (Exception e) {}

        // Reached on every path, including ignored intents and caught exceptions, so this activity
        // never stays open.
        finish();
    }

    private void startMainActivityWithUrl(String url) {
        Intent intent = new Intent(getBaseContext(), MainActivity.class);
        intent.putExtra("url", url);
        // With these flags an existing MainActivity at the top of the task gets the intent instead
        // of a new instance, and activities above it are cleared.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }
}
