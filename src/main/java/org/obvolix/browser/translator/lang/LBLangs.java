/*
 * Keeps the translator's languages and the allowed from-to language pairs in memory, backed by a
 * local database cache that the cupboard library reads and writes. load fills memory from the
 * cache first. If the cache is empty, it fetches from the servers synchronously and reads the
 * cache again. Otherwise it starts a background fetch that only rewrites the cache. Server data
 * goes through getDataFromServer and parseJSON, then saveToCache. In memory, each pair holds
 * references to the same LBLang objects stored in mLangs, which getPairsForLang relies on.
 */
package org.obvolix.browser.translator.lang;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.util.Pair;

import java.util.ArrayList;
import java.util.List;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.obvolix.browser.LBBrowser;
import org.obvolix.browser.db.LBDBManager;
import org.obvolix.browser.settings.LBConst;
import org.obvolix.browser.srvs.LBServer;
import org.obvolix.browser.srvs.LBServers;
import org.obvolix.browser.utils.LBAPIUtil;
import org.obvolix.browser.utils.WebUtils;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class LBLangs {
    /**
     * Source of the language objects that every in-memory LangPair points to; getArrayOfLangs
     * hands out this same list, not a copy.
     */
    private ArrayList<LBLang> mLangs = new ArrayList<>();

    private ArrayList<LangPair> mLangPairs = new ArrayList<>();

    /**
     * Set only after memory actually holds languages and pairs, so a load that found nothing can
     * be retried.
     */
    private boolean mIsLoaded;
    /**
     * Background cache refresh started by loadFromBackendToCacheAsync; kept so a new refresh or
     * free can cancel the pending one.
     */
    private Subscription mLoadBackendSubscription;

    public LBLangs() {
    }

    /**
     * Cancels a running background refresh before clearing, so that refresh's callback does not
     * write the cache after this instance is released.
     */
    public void free(){
        if(mLoadBackendSubscription != null && !mLoadBackendSubscription.isUnsubscribed())
            mLoadBackendSubscription.unsubscribe();

        mLangs.clear();
        mLangPairs.clear();
    }

    public int count() {
        return mLangs.size();
    }

    /**
     * Only the upper bound is checked: an index at or past count gives null, while a negative
     * index goes straight to ArrayList.get.
     */
    public LBLang get(int index) {
        return index < mLangs.size() ? mLangs.get(index) : null;
    }

    /**
     * Case-insensitive match on the code, first match wins, null when no language matches; for
     * example "EN" finds a language stored with code "en".
     */
    public LBLang getByCode(String code) {
        LBLang result = null;

        for (LBLang lang : mLangs) {
            if (lang.getCode().equalsIgnoreCase(code)) {
                result = lang;
                break;
            }
        }

        return result;
    }

    /**
     * Same lookup as the public overload but over a given list, so parseJSON can resolve codes
     * against freshly parsed languages before they are in mLangs.
     */
    private LBLang getByCode(ArrayList<LBLang> arrayLangs, String code) {
        LBLang result = null;

        for (LBLang lang : arrayLangs) {
            if (lang.getCode().equalsIgnoreCase(code)) {
                result = lang;
                break;
            }
        }

        return result;
    }

    /**
     * Resolves the stored codes against mLangs, so it must run after mLangs is filled; an unknown
     * code yields a null end in the pair.
     */
    private LangPair convertLangPairDataToLangPair(LangPairData pairData) {
        return new LangPair(getByCode(pairData._from), getByCode(pairData._to));
    }

    public ArrayList<LBLang> getArrayOfLangs() {
        return mLangs;
    }

    /**
     * Compares with == rather than equals, so fromLang must be an object taken from this instance
     * (get, getByCode or getArrayOfLangs). A pair with a null end is still compared, so a null
     * fromLang matches pairs whose from-language is null.
     */
    public ArrayList<LBLang> getPairsForLang(LBLang fromLang) {
        ArrayList<LBLang> result = new ArrayList<>();

        for (LangPair pair : mLangPairs) {
            try {
                if (pair.getFromLang() == fromLang)
                    result.add(pair.getToLang());
            } catch (Exception _e) {
            }
        }

        return result;
    }

    public boolean isLoaded() {
        return mIsLoaded;
    }

    /**
     * True when either list is empty; languages without any pair count as no data.
     */
    private boolean isEmpty() {
        return mLangs == null || mLangPairs == null ||
                mLangs.size() == 0 || mLangPairs.size() == 0;
    }

    /**
     * Does nothing once loaded. The empty-cache branch blocks the calling thread on network
     * requests. The cached branch returns at once and refreshes in the background.
     */
    public void load(final Context context) {
        if(!mIsLoaded) {
            loadFromCache();

            if(isEmpty()) {
                // Writes the server data into the database only; the second loadFromCache is what
                // brings it into memory.
                loadFromBackendToCacheSync(context);
                loadFromCache();

                if(!isEmpty())
                    mIsLoaded = true;
            }else{
                mIsLoaded = true;

                // The refreshed data lands only in the database; the lists already in memory stay
                // as read from the cache.
                loadFromBackendToCacheAsync(context);
            }
        }
    }

    /**
     * Appends to the current lists rather than replacing them. The database comes from the manager
     * obtained through LBBrowser.getActivity().
     */
    public void loadFromCache() {
        SQLiteDatabase db = LBDBManager.getInstance(LBBrowser.getActivity()).getDB();
        if (db != null) {
            List<LBLang> cachedLangs = cupboard().withDatabase(db).query(LBLang.class).list();

            List<LangPairData> cachedPairsData = cupboard().withDatabase(db).query(LangPairData.class).list();

            // Accepts the cache only when both tables have rows, so a half-written cache leaves
            // memory unchanged.
            if (cachedLangs != null && cachedPairsData != null &&
                    cachedLangs.size() != 0 && cachedPairsData.size() != 0) {
                // Languages go in first because each pair conversion below looks its codes up in
                // mLangs.
                mLangs.addAll(cachedLangs);
                for (LangPairData pairData : cachedPairsData) {
                    mLangPairs.add(convertLangPairDataToLangPair(pairData));
                }
            }
        }
    }

    /**
     * Tries servers in index order and stops at the first that returns parsed data; if all fail,
     * the cache is left untouched.
     */
    private void loadFromBackendToCacheSync(Context context) {
        Pair<ArrayList<LBLang>, ArrayList<LangPair>> loadedData = null;

        LBServers servers = LBServers.getInstance();
        for (int i = 0; i < servers.count(); i++) {
            loadedData = getDataFromServer(context, servers.get(i));

            if (loadedData != null)
                break;
        }

        if (loadedData != null) {
            saveToCache(loadedData.first, loadedData.second);
        }
    }

    private void loadFromBackendToCacheAsync(final Context context) {
        if(mLoadBackendSubscription != null && !mLoadBackendSubscription.isUnsubscribed())
            mLoadBackendSubscription.unsubscribe();
        // Same server loop as the synchronous version, but run on an io scheduler thread, with
        // each attempt emitted to the subscriber below.
        mLoadBackendSubscription = Observable.create(new Observable.OnSubscribe<Pair<ArrayList<LBLang>, ArrayList<LangPair>>>() {
            @Override
            public void call(Subscriber<? super Pair<ArrayList<LBLang>, ArrayList<LangPair>>> subscriber) {
                LBServers servers = LBServers.getInstance();
                for (int i = 0; i < servers.count(); i++) {
                    Pair<ArrayList<LBLang>, ArrayList<LangPair>> loadedData = getDataFromServer(context, servers.get(i));
                    // A failed server emits null too; the subscriber skips nulls, so only the
                    // first successful result is saved.
                    subscriber.onNext(loadedData);

                    if (loadedData != null)
                        break;
                }

                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Action1<Pair<ArrayList<LBLang>, ArrayList<LangPair>>>() {
                    @Override
                    public void call(Pair<ArrayList<LBLang>, ArrayList<LangPair>> data) {
                        if (data != null) {
                            saveToCache(data.first, data.second);
                        }
                    }
                }, new Action1<Throwable>() {
                    // Errors from the request or the save are dropped; the existing cache then
                    // stays in use.
                    @Override
                    public void call(Throwable _throwable) {
                    }
                });
    }

    /**
     * Deletes every row of both tables before inserting, so the cache holds exactly the last
     * server result. Pairs are stored as code pairs through LangPairData.
     */
    private void saveToCache(ArrayList<LBLang> langs, ArrayList<LangPair> langPairs) {
        SQLiteDatabase db = LBDBManager.getInstance(null).getDB();
        cupboard().withDatabase(db).delete(LBLang.class, null, new String[]{});
        cupboard().withDatabase(db).delete(LangPairData.class, null, new String[]{});
        cupboard().withDatabase(db).put(langs);
        ArrayList<LangPairData> langPairsData = new ArrayList<LangPairData>();
        for (int i = 0; i < langPairs.size(); i++)
            langPairsData.add(langPairs.get(i).toLangPairData());
        cupboard().withDatabase(db).put(langPairsData);
    }

    /**
     * Posts a GET_LANGS request to one server; a null or empty response, or one that parseJSON
     * rejects, gives null.
     */
    private Pair<ArrayList<LBLang>, ArrayList<LangPair>> getDataFromServer(Context context, LBServer fromServer) {
        Pair<ArrayList<LBLang>, ArrayList<LangPair>> data = null;

        String strResult = WebUtils.sendHttpRequestSync(
                LBAPIUtil.makeUrlForMethod(LBAPIUtil.APIMethod.GET_LANGS, fromServer),
                WebUtils.HttpMethod.POST,
                LBAPIUtil.makeHeadersForMethod(LBAPIUtil.APIMethod.GET_LANGS, context),
                LBAPIUtil.makeParamsForMethod(LBAPIUtil.APIMethod.GET_LANGS, context, null),
                LBConst.HTTP.MEDIA_TYPE_JSON);

        if (strResult != null && !strResult.isEmpty()) {
            data = parseJSON(strResult);
        }

        return data;
    }

    /**
     * Example: {"langs":[{"code":"en",...},{"code":"de",...}],"pairs":[{"from":"en","to":["de"]}]}
     * gives two languages and one pair en-to-de. Each "to" code becomes its own pair.
     */
    private Pair<ArrayList<LBLang>, ArrayList<LangPair>> parseJSON(String strJSON) {
        ArrayList<LBLang> loadedLangs = new ArrayList<LBLang>();
        ArrayList<LangPair> loadedLangPairs = new ArrayList<LangPair>();
        Pair<ArrayList<LBLang>, ArrayList<LangPair>> data = Pair.create(loadedLangs, loadedLangPairs);
        try {
            JSONObject root = new JSONObject(strJSON);

            JSONArray jsonLangs = root.getJSONArray("langs");
            for (int i = 0; i < jsonLangs.length(); i++) {
                JSONObject jsonLang = jsonLangs.getJSONObject(i);

                    String code = jsonLang.getString("code");
                    String name = jsonLang.getString("name");
                    String enName = jsonLang.getString("enName");

                    if (code == null || name == null || enName == null)
                        throw new JSONException("Not valid JSON (lang params is not valid)");

                    loadedLangs.add(new LBLang(i, code, name, enName));
            }
            // A response without languages is rejected as a whole, so saveToCache is never called
            // with an empty language list.
            if (loadedLangs.size() == 0) {
                throw new JSONException("Not valid JSON (not loaded langs)");
            }

            JSONArray jsonPairs = root.getJSONArray("pairs");
            for (int i = 0; i < jsonPairs.length(); i++) {
                JSONObject jsonPair = jsonPairs.getJSONObject(i);

                String strCodeFrom = jsonPair.getString("from");
                if (strCodeFrom == null || strCodeFrom.isEmpty())
                    throw new JSONException("Not valid JSON (invalid from-lang-code)");

                // Resolves against the just-parsed list, because mLangs may still be empty or hold
                // older data.
                LBLang fromLang = getByCode(loadedLangs, strCodeFrom);
                if (fromLang == null)
                    throw new JSONException("Not valid JSON (invalid from-lang-object)");

                JSONArray jsonToLangs = jsonPair.getJSONArray("to");
                for (int k = 0; k < jsonToLangs.length(); k++) {
                    String strCodeToLang = jsonToLangs.getString(k);
                    if (strCodeToLang == null || strCodeToLang.isEmpty())
                        throw new JSONException("Not valid JSON (invalid to-lang-code)");

                    LBLang toLang = getByCode(loadedLangs, strCodeToLang);
                    if (toLang == null)
                        throw new JSONException("Not valid JSON (invalid to-lang-object)");
                    loadedLangPairs.add(new LangPair(fromLang, toLang));
                }
            }
        } catch (JSONException _e) {
            _e.printStackTrace();
            data = null;
        }

        return data;
    }

    /**
     * Database row form of a pair. It holds the two language codes, with _id as the cupboard key,
     * and is turned back into object references by convertLangPairDataToLangPair.
     */
    public static class LangPairData {
        public Long _id;
        public String _from;
        public String _to;

        public LangPairData() {
        }

        public LangPairData(String from, String to) {
            _from = from;
            _to = to;
        }
    }

    /**
     * In-memory pair holding direct references to LBLang objects, so pair lookups can compare by
     * identity.
     */
    private static class LangPair {
        public LBLang mFrom;
        public LBLang mTo;

        public LangPair() {
        }

        public LangPair(LBLang fromLang, LBLang toLang) {
            this.mFrom = fromLang;
            this.mTo = toLang;
        }

        public void setFromLang(LBLang fromLang) {
            this.mFrom = fromLang;
        }

        public LBLang getFromLang() {
            return this.mFrom;
        }

        public void setToLang(LBLang toLang) {
            this.mTo = toLang;
        }

        public LBLang getToLang() {
            return this.mTo;
        }

        /**
         * Reads getCode on both ends, so both ends must be non-null.
         */
        public LangPairData toLangPairData() {
            return new LangPairData(mFrom.getCode(), mTo.getCode());
        }
    }
}
