/*
 * Keeps one process-wide, ordered list of backend servers. load fills it from the Cupboard cache
 * in SQLite, or from two built-in defaults when the cache is empty, and sorts it so servers
 * matching the system locale come first. It then starts an RxJava job on the io scheduler that
 * asks each server in turn for a fresh server list. The first usable answer is written back to the
 * cache only, not into the in-memory list, so it takes effect on a later loadFromCache. free
 * cancels that job and drops the singleton.
 */
package org.obvolix.browser.srvs;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import nl.qbusict.cupboard.CupboardFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.obvolix.browser.db.LBDBManager;
import org.obvolix.browser.settings.LBConst;
import org.obvolix.browser.settings.LBSettings;
import org.obvolix.browser.utils.LBAPIUtil;
import org.obvolix.browser.utils.WebUtils;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class LBServers {
    /**
     * Lower values sort first: 0 for a server whose locale matches the system locale, 50 for
     * locale "other", 100 for anything else.
     */
    private static int SRV_PRIORITY_HIGH = 0;
    private static int SRV_PRIORITY_MIDDLE = 50;
    private static int SRV_PRIORITY_LOW = 100;

    private static LBServers _instance;

    private LBServers() {
    }

    private ArrayList<LBServer> mServers = new ArrayList<LBServer>();
    private Subscription mLoadBackendSubscription;

    /**
     * Creates the instance on first call; after free() the next call starts again with an empty
     * list.
     */
    public static LBServers getInstance() {
        if (_instance == null) {
            _instance = new LBServers();
        }
        return _instance;
    }

    public void free() {
        if (mLoadBackendSubscription != null && !mLoadBackendSubscription.isUnsubscribed()) {
            mLoadBackendSubscription.unsubscribe();
            mLoadBackendSubscription = null;
        }
        _instance = null;
    }

    public int count() {
        return mServers.size();
    }

    public void add(LBServer newServer) {
        mServers.add(newServer);
    }

    /**
     * Returns null for an index past the end, but a negative index still throws from ArrayList.
     */
    public LBServer get(int index) {
        return (index >= mServers.size() ? null : mServers.get(index));
    }

    /**
     * Returns the live list, so changes made by the caller change the registry itself.
     */
    public ArrayList<LBServer> getServers() {
        return mServers;
    }

    /**
     * Re-ranks and sorts the new list, deletes every cached LBServer row (null selection), then
     * inserts the new ones, so the cache holds exactly the latest list.
     */
    private void saveToCache(ArrayList<LBServer> newServers) {
        sortServersByPriority(newServers);
        SQLiteDatabase db = LBDBManager.getInstance(null).getDB();
        CupboardFactory.cupboard().withDatabase(db).delete(LBServer.class, null);
        CupboardFactory.cupboard().withDatabase(db).put(newServers);
    }

    public boolean isLoaded() {
        return (mServers != null && mServers.size() > 0);
    }

    public void load(final Context context) {
        // Runs only while the list has 0 or 1 entries, so a list that is already filled is not
        // reloaded. A single server added beforehand is replaced whenever the cache query returns
        // a list, even an empty one.
        if (mServers.size() <= 1) {
            // из кэша грузим (если сервер, который используется в качестве стартового вдруг не в курсе про самый актуальный)
            loadFromCache();
            if (mServers.size() == 0) {
                mServers.addAll(makeDefaultServers()); // в кэше все же ничего небыло
            }
            // Sorting before the fetch makes the background job try the locale-matching server
            // first.
            sortServersByPriority(mServers);
            loadFromBackendToCacheAsync(context);
        }
    }

    private void loadFromCache() {
        SQLiteDatabase db = LBDBManager.getInstance(null).getDB();
        // With no database the list is left as it was. A non-null result replaces the whole list,
        // even when it is empty; load then adds the defaults.
        if (db != null) {
            List<LBServer> results = CupboardFactory.cupboard().withDatabase(db).query(LBServer.class).list();
            if (results != null) {
                mServers.clear();
                mServers.addAll(results);
                results.clear();
            }
        }
    }

    private void loadFromBackendToCacheAsync(final Context context) {
        // Cancels a fetch still in flight so only one job walks the server list at a time.
        if (mLoadBackendSubscription != null && !mLoadBackendSubscription.isUnsubscribed()) {
            mLoadBackendSubscription.unsubscribe();
        }
        mLoadBackendSubscription = Observable.create(new Observable.OnSubscribe<ArrayList<LBServer>>() {
            @Override
            public void call(Subscriber<? super ArrayList<LBServer>> subscriber) {
                ArrayList<LBServer> newServers;
                // круг сервисы по очереди
                for (int i = 0; i < mServers.size(); i++) {
                    newServers = loadFromBackendSync(context, mServers.get(i));
                    subscriber.onNext(newServers);
                    if (null != newServers) {
                        break;
                    }
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Action1<ArrayList<LBServer>>() {
                    @Override
                    public void call(ArrayList<LBServer> newServers) {
                        if (newServers != null) {
                            saveToCache(newServers);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable _throwable) {
                    }
                });
    }

    private ArrayList<LBServer> loadFromBackendSync(final Context context, LBServer fromServer) {
        ArrayList<LBServer> loadedServers = null;
        // POSTs a GET_SERVERS request as JSON to the given server. A null or empty body yields
        // null, which makes the caller try the next server.
        String strResult = WebUtils.sendHttpRequestSync(LBAPIUtil.makeUrlForMethod(LBAPIUtil.APIMethod.GET_SERVERS, fromServer), WebUtils.HttpMethod.POST,
                LBAPIUtil.makeHeadersForMethod(LBAPIUtil.APIMethod.GET_SERVERS, context),
                LBAPIUtil.makeParamsForMethod(LBAPIUtil.APIMethod.GET_SERVERS, context, null),
                LBConst.HTTP.MEDIA_TYPE_JSON);
        if (strResult != null && !strResult.isEmpty()) {
            loadedServers = parseJSON(strResult);
        }
        return loadedServers;
    }

    private ArrayList<LBServer> parseJSON(String strJSON) {
        ArrayList<LBServer> servers = null;
        try {
            // Expects a JSON array of objects, each with string fields addr, port and locale. Any
            // missing key or non-object element throws, and that discards the whole list. An empty
            // array also returns null rather than an empty list.
            JSONArray srvArray = new JSONArray(strJSON);
            JSONObject curSrv;
            String addr, port, locale;
            for (int i = 0; i < srvArray.length(); i++) {
                curSrv = srvArray.getJSONObject(i);
                addr = curSrv.getString("addr");
                port = curSrv.getString("port");
                locale = curSrv.getString("locale");
                if (addr != null && port != null && locale != null) {
                    if (servers == null) {
                        servers = new ArrayList<LBServer>();
                    }
                    // Priority 0 is a placeholder; saveToCache ranks the list again before storing
                    // it.
                    servers.add(new LBServer(addr, port, locale, 0));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            servers = null;
        }
        return servers;
    }

    private ArrayList<LBServer> makeDefaultServers() {
        ArrayList<LBServer> defServers = new ArrayList<LBServer>();
        LBSettings settings = LBSettings.getInstance();
        // Both defaults use the system locale, so after sorting both rank 0 and keep this order.
        defServers.add(new LBServer("https://backend-a.example", LBConst.API.DEFAULT_PORT, settings.getSysLocaleCode(), SRV_PRIORITY_MIDDLE));
        defServers.add(new LBServer("https://backend-b.example", LBConst.API.DEFAULT_PORT, settings.getSysLocaleCode(), SRV_PRIORITY_MIDDLE));
        return defServers;
    }

    /**
     * Requires each server's locale code to be non-null. For example, with system locale "ru" and
     * servers en, other, ru, the priorities become 100, 50, 0 and the order becomes ru, other, en.
     * Collections.sort is stable, so servers with the same priority keep their relative order.
     */
    private void sortServersByPriority(ArrayList<LBServer> servers) {
        LBSettings settings = LBSettings.getInstance();
        String sysLocaleCode = settings.getSysLocaleCode();
        for (LBServer server : servers) {
            String srvLocaleCode = server.getLocaleCode();
            if (srvLocaleCode.equalsIgnoreCase(sysLocaleCode)) {
                server.setPriority(SRV_PRIORITY_HIGH);
            } else if (srvLocaleCode.equalsIgnoreCase("other")) {
                server.setPriority(SRV_PRIORITY_MIDDLE);
            } else {
                server.setPriority(SRV_PRIORITY_LOW);
            }
        }
        Collections.sort(servers, new ServersPriorityComparator());
    }

    private class ServersPriorityComparator implements Comparator<LBServer> {
        @Override
        public int compare(LBServer server1, LBServer server2) {
            // Subtraction cannot overflow because priorities are only 0, 50 or 100; for example, 0
            // - 100 gives -100, so the first server goes ahead.
            return server1.getPriority() - server2.getPriority();
        }
    }
}
