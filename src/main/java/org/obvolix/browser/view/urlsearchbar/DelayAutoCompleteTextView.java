/*
 * Routes each filtering request through a main-looper handler: performFiltering only queues a
 * message carrying the text and key code, and the handler later hands them to the inherited
 * filtering. Detaching from the window drops a request that is still waiting.
 */
package org.obvolix.browser.view.urlsearchbar;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.util.AttributeSet;

/**
 * Auto-complete field that filters only after typing pauses: each key restarts the delay, so the
 * suggestion requests run once per pause and not once per character.
 */
public class DelayAutoCompleteTextView extends AppCompatAutoCompleteTextView {
    /**
     * Tag of the pending filter request, so removeMessages can cancel the one still waiting.
     */
    private static final int MESSAGE_TEXT_CHANGED = 100;
    private static final int DEFAULT_AUTOCOMPLETE_DELAY = 300; // ms

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Calls super, not this: the override would only queue the request again, and
            // filtering would never start.
            DelayAutoCompleteTextView.super.performFiltering((CharSequence) msg.obj, msg.arg1);
        }
    };

    public DelayAutoCompleteTextView(Context context) {
        super(context);
    }

    public DelayAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DelayAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        // Dropping the earlier request first leaves at most one queued. For example, keys at 0,
        // 100 and 200 ms filter once, at 500 ms, with the last text.
        mHandler.removeMessages(MESSAGE_TEXT_CHANGED);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_TEXT_CHANGED, keyCode, 0, text),
                DEFAULT_AUTOCOMPLETE_DELAY);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Without this, a request queued just before detaching would still filter after the view
        // has left its window.
        mHandler.removeMessages(MESSAGE_TEXT_CHANGED);
        super.onDetachedFromWindow();
    }
}
