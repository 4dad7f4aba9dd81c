/*
 * A single dictionary service. It tracks whether a dictionary header is stored, loads the bundled
 * dictionary file into the database in the background, and translates single words by looking them
 * up there. getInstance creates the instance and reads the header row. loadDictionary runs load on
 * an io-scheduler thread and completes the listener with a success or error notification.
 * getTranslatedWordWithDict queries the word rows and retries with common English endings
 * stripped. The header lives in a static field, so free resets it together with the instance, and
 * the next getInstance reads the database again.
 */
package org.obvolix.browser.translator.core.dict;

import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Pattern;

import nl.qbusict.cupboard.CupboardFactory;

import org.obvolix.browser.LBBrowser;
import org.obvolix.browser.R;
import org.obvolix.browser.db.CupboardHelper;
import org.obvolix.browser.db.LBDBManager;
import org.obvolix.browser.listeners.LBEListener;
import org.obvolix.browser.listeners.LBEListeners;
import org.obvolix.browser.notifications.OperStatus;
import org.obvolix.browser.view.MainActivity;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class LBDictManager implements IDictionary {
    private static LBDictManager mInstance;
    /**
     * Non-null means a dictionary is stored; the loaded check and every lookup depend on it.
     */
    private static LBDictInfo mDictInfo;
    /**
     * The current background load, kept so that a new load or free can cancel it.
     */
    private Subscription mLoadingSubscription;

    //======================================================================================================
    private LBDictManager() {
    }

    //======================================================================================================
    public static LBDictManager getInstance(MainActivity activity) {
        // The header is read from the database only when the instance is created: on first use, or
        // again after free.
        if (mInstance == null) {
            mInstance = new LBDictManager();
            loadFromDB();
        }
        return mInstance;
    }
    //======================================================================================================
    private static void loadFromDB() {
        SQLiteDatabase db = LBDBManager.getInstance(null).getDB();
        // Reads the header stored with id 1. If no such row exists the field stays null, and the
        // dictionary counts as not loaded.
        mDictInfo = CupboardFactory.cupboard().withDatabase(db).get(LBDictInfo.class, 1L);
    }
    //======================================================================================================
    public void free()
    {
        if (mLoadingSubscription != null && !mLoadingSubscription.isUnsubscribed()) {
            mLoadingSubscription.unsubscribe();
            mLoadingSubscription = null;
        }
        // Clearing both statics makes the next getInstance build a fresh instance and read the
        // header again.
        mDictInfo = null;
        mInstance = null;
    }
    //======================================================================================================
    @Override
    public boolean dictionaryIsLoaded() {
        return mDictInfo != null;
    }
    //======================================================================================================
    @Override
    public void loadDictionary(final MainActivity activity, final LBEListener listener)
    {
        // The dialog starts before any work, so the activity already shows it when JsonDictHelper
        // posts progress.
        activity.startDialogLoadingDictionary();

        // A load that is still running is cancelled, so only one load completes the listener.
        if (mLoadingSubscription != null && !mLoadingSubscription.isUnsubscribed()) {
            mLoadingSubscription.unsubscribe();
        }
        // Both subscribe and observe use Schedulers.io, so the listener is completed on a
        // background thread, not on the UI thread.
        mLoadingSubscription = Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber)
            {
                load(activity);
                // The emitted flag is the loaded state after load returns, so an already loaded
                // dictionary reports success at once.
                subscriber.onNext(dictionaryIsLoaded());
                subscriber.onCompleted();

            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(Schedulers.io())
        .subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean loaded)
            {
                if (loaded == Boolean.FALSE) {
                    LBEListeners.completeListener(listener, LBBrowser.createNotifForError(OperStatus.Operation.LOAD_TRANSLATOR), null);
                } else {
                    LBEListeners.completeListener(listener, LBBrowser.createNotifForSuccess(OperStatus.Operation.LOAD_TRANSLATOR, "", null), null);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable)
            {
                // An error thrown inside load also completes the listener, with the same error
                // notification as a failed load.
                LBEListeners.completeListener(listener, LBBrowser.createNotifForError(OperStatus.Operation.LOAD_TRANSLATOR), null);
            }
        });
    }
    //======================================================================================================
    private void load(final MainActivity activity)
    {
        // Skips parsing when a header is already stored.
        if (dictionaryIsLoaded()) {
            return;
        }
        InputStream dict = activity.getResources().openRawResource(R.raw.en_ru);
        if (dict != null) {
            JsonDictHelper jreader = new JsonDictHelper(activity);
            try {
                LBDBManager dbManager = LBDBManager.getInstance(null);
                SQLiteDatabase db = dbManager.getDB();
                CupboardHelper sqlOpenHelper = dbManager.getSQLHelper();
                // JsonDictHelper returns null on failure, which leaves the dictionary marked as
                // not loaded.
                mDictInfo = jreader.loadDictionary(dict, db, sqlOpenHelper);
            } catch (IOException e) {
                mDictInfo = null;
            }
        } else {
            mDictInfo = null;
        }
        try {
            dict.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    //======================================================================================================
    public String getTranslatedWordWithDict(String word) {
        String result = null;

        // Requires a non-null word. It is lowercased and trimmed, and a blank word or an unloaded
        // dictionary gives null.
        String lowerTrimWord = word.toLowerCase().trim();
        if (lowerTrimWord != null && !lowerTrimWord.equalsIgnoreCase("") && dictionaryIsLoaded()) {
            LBDBManager dbManager = LBDBManager.getInstance(null);
            SQLiteDatabase db = dbManager.getDB();

            // First tries an exact match on the indexed _word column.
            LBDictWord dbWord = CupboardFactory.cupboard().withDatabase(db)
                    .query(LBDictWord.class).
                            withSelection("_word = ?", lowerTrimWord.trim()).get();

            //if word is not found, change ending of word and search again
            if (dbWord == null) {

                // Endings are tried in this order, and the first one that both matches and leads
                // to a stored word wins. Longer forms come before their tails, so "iest" is tried
                // before "est", and "ies" before "es" and "s". For example, "walked" misses the
                // exact lookup, matches "ed" and looks up "walk"; "runs" reaches "s" and looks up
                // "run".
                final String[] endings = {
                        "iest", "est", "ies", "ed", "ing", "y",
                        "er", "es", "s"
                };

                for (String ending : endings) {
                    // The pattern matches exactly when the word ends with the ending.
                    final Pattern p = Pattern.compile(".*" + ending + "$", Pattern.CASE_INSENSITIVE);
                    if (p.matcher(lowerTrimWord).matches()) {

                        final String subStr = lowerTrimWord.substring(0, lowerTrimWord.length() - ending.length());

                        dbWord = CupboardFactory.cupboard().withDatabase(db)
                                .query(LBDictWord.class).
                                        withSelection("_word = ?", subStr).get();

                        if (dbWord != null) break;
                    }
                }
            }

            // Returns the stored translation, or null when no lookup found a row.
            result = dbWord == null ? null : dbWord.get_tran();
        }
        return result;
    }
    //======================================================================================================
}
