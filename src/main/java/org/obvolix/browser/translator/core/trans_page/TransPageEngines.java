/*
 * Ordered list of page-translation engines, persisted two ways. One is a string where engines are
 * joined by ";" and each engine is in its "name,url,flag" form; the other is JSON holding a
 * default engine name and an array of engines. Engines are rebuilt by name: "Yandex" in any case
 * gives a YandexTransPageEngine, and any other name gives a GoogleTransPageEngine. Lookups fall
 * back to the first engine, or to null when the list is empty.
 */
package org.obvolix.browser.translator.core.trans_page;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransPageEngines {

    private List<TransPageEngine> mEngines;

    public TransPageEngines(){
        mEngines = new ArrayList<TransPageEngine>();
    }

    public String toString(){
        String result = "";
        for (int i = 0; i < mEngines.size(); i++){
            // The separator goes only between entries, so two engines give "A,u1,true;B,u2,false"
            // with no trailing ";".
            result += mEngines.get(i).toString() + (i < mEngines.size()-1 ? ";" : "");
        }

        return result;
    }

    public static TransPageEngines createFromString(String str) throws InstantiationException {
        TransPageEngines transPageEngines = new TransPageEngines();
        try {
            String[] strArr = str.split(";");
            // split never yields null, and "" splits into one empty entry that the loop skips,
            // giving an empty list; only inputs such as ";" split into zero parts and throw.
            if ((strArr == null) || (strArr.length == 0)){
                throw new InstantiationException("Can't instantiatу object from string");
            }
            for (String s : strArr){
                String[] settings = s.split(",");
                // Malformed entries are dropped silently rather than failing the whole load.
                if ((settings != null) && settings.length == 3){
                    TransPageEngine trEngine = createTransEngine(settings);
                    transPageEngines.add(trEngine);
                }
            }
        } catch (Exception e){
            throw new InstantiationException("Can't instantiatу object from string");
        }
        return transPageEngines;
    }

    public static TransPageEngines createByDefault() {
        TransPageEngines trPageEngines = new TransPageEngines();
        trPageEngines.add(GoogleTransPageEngine.createByDefault());
        trPageEngines.add(YandexTransPageEngine.createByDefault());

        return trPageEngines;
    }

    public void add(TransPageEngine trPageEngine){
        mEngines.add(trPageEngine);
    }

    public TransPageEngine getEngine(int index){
        return mEngines.get(index);
    }

    /**
     * If several engines are flagged the first flagged one wins; if none is flagged the first
     * engine is used.
     */
    public TransPageEngine getDefaultEngine(){
        for (TransPageEngine engine : mEngines){
            if (engine.isDefault()){
                return engine;
            }
        }
        return mEngines.size() > 0 ? mEngines.get(0) : null;
    }

    public void setDefaultEngine(TransPageEngine defEngine){
        for (TransPageEngine engine : mEngines){
            // Engines are compared by reference, so passing an equal but separate object leaves
            // every engine unflagged.
            engine.markAsDefault(engine == defEngine);
        }
    }

    public void loadFromJSON(String sJSON, boolean dontReplaceDefaultEngine) {
        try {
            JSONObject obj = new JSONObject(sJSON);
            // Both keys are required; if either is missing the exception is caught before the list
            // is cleared, so the current engines stay.
            String sDefTransEngine = obj.getString("def_tr_page_engine");

            JSONArray ja = obj.getJSONArray("tr_page_engines");

            TransPageEngine defEngine = null;
            // Only the name of the current default is used later, because the clear below discards
            // the old engine objects.
            if (dontReplaceDefaultEngine){
                defEngine = getDefaultEngine();
            }

            // After this point, a bad entry stops the loop and leaves only the engines read before
            // it.
            mEngines.clear();
            for (int i=0; i < ja.length(); i++) {
                JSONObject je = ja.getJSONObject(i);
                String sEngine = je.getString("name");

                boolean isDefault;
                // With no engine before loading there is no default to keep, so the JSON's
                // default is taken.
                if (dontReplaceDefaultEngine && defEngine != null){
                    // Example: the current default is "Google" and the JSON default is "Yandex";
                    // with the flag set, Google stays default. If no entry is named Google,
                    // nothing is flagged and getDefaultEngine falls back to the first engine.
                    isDefault = sEngine.equalsIgnoreCase(defEngine.getName());
                } else {
                    isDefault = sEngine.equalsIgnoreCase(sDefTransEngine);
                }

                TransPageEngine trEngine = createTransEngine(sEngine, je.getString("url"), isDefault);
                mEngines.add(trEngine);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static TransPageEngine createTransEngine(String name, String url, boolean isDefault){
        TransPageEngine trEngine;
        // The match ignores case, and any other name, even an unknown one, becomes the other
        // engine type.
        if (name.equalsIgnoreCase("Yandex")){
            trEngine = new YandexTransPageEngine(name, url, isDefault);
        } else {
            trEngine = new GoogleTransPageEngine(name, url, isDefault);
        }
        return trEngine;
    }

    private static TransPageEngine createTransEngine(@NonNull String[] settings){
        return createTransEngine(settings[0], settings[1], Boolean.parseBoolean(settings[2]));
    }

    public TransPageEngine findByName(String sName) {
        for (TransPageEngine engine : mEngines){
            if (engine.getName().equalsIgnoreCase(sName)){
                return engine;
            }
        }

        // An unmatched name returns the first engine rather than null, so callers can't tell a
        // miss from a hit.
        return mEngines.size() > 0 ? mEngines.get(0) : null;
    }
}
