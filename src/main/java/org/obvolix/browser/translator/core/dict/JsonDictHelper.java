/*
 * Streams a JSON dictionary into the SQLite database and reports the outcome to the activity.
 * loadDictionary wraps the stream in a UTF-8 JsonReader, and readAndSaveDictionary walks the
 * top-level object. readDictInfo builds the header, which is kept in mDictInfo, and
 * readArrayOfWords turns each entry into a word row through readDictWord, writing the rows in
 * batches of 50. The header must come before the words, because the word reader needs its word
 * count and unique name. Progress, success and failure reach the activity through runOnUiThread,
 * so the parsing itself can run off the main thread.
 */
package org.obvolix.browser.translator.core.dict;

import android.database.sqlite.SQLiteDatabase;
import android.util.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import nl.qbusict.cupboard.CupboardFactory;

import org.obvolix.browser.db.CupboardHelper;
import org.obvolix.browser.view.MainActivity;

public class JsonDictHelper
{
    private SQLiteDatabase mDB;
    private CupboardHelper mSqlOpenHelper;
    /**
     * Header of the dictionary being read. readAndSaveDictionary sets it, the word methods read
     * it, and it is null after a failed load.
     */
    private LBDictInfo mDictInfo;
    private MainActivity mActivity;

    //======================================================================================================
    public JsonDictHelper(MainActivity activity)
    {
       mActivity = activity;
    }
    //======================================================================================================
    public LBDictInfo loadDictionary(InputStream dictionary, SQLiteDatabase db, CupboardHelper sqlOpenHelper) throws IOException
    {
        mDB = db;
        mSqlOpenHelper = sqlOpenHelper;
        boolean success = false;
        JsonReader jsonReader = null;
        final String ENCODING = "UTF-8";
        jsonReader = new JsonReader(new InputStreamReader(dictionary, ENCODING));
        try {
            // Any exception during parsing or saving counts as failure, including a number format
            // error in the header. The reader is closed in either case.
            success = readAndSaveDictionary(jsonReader);
        } catch (Exception e) {
            success = false;
        } finally {
            jsonReader.close();
        }

        // On failure the result is forced to null, so the caller never receives a header from a
        // partly read file.
        if (!success) {
            mDictInfo = null;
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    mActivity.onFailLoadingDictionary();
                }
            });
        } else {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    mActivity.onSuccessLoadingDictionary();
                }
            });
        }

        // Returns the parsed header on success, or null on failure.
        return mDictInfo;
    }
    //======================================================================================================
    private boolean readAndSaveDictionary(JsonReader reader) throws IOException
    {
        // Reset first so that a header from an earlier call cannot carry over into this one.
        mDictInfo = null;
        boolean success = false;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // Keys are matched by exact name, and unknown keys are skipped, so extra top-level
            // fields are ignored.
            if (name.equals("info")) {
                mDictInfo = readDictInfo(reader);
                // A header missing any required field stops parsing at once and reports failure.
                if (mDictInfo == null) {
                    reader.close();
                    success = false;
                    return success;
                }
            } else if (name.equals("words")) {
                // success becomes true only here, so a file without a words array fails. The
                // header row is written only after all words have been stored.
                success = readArrayOfWords(reader);
                if (success) {
                    CupboardFactory.cupboard().withDatabase(mDB).put(mDictInfo);
                }
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();

        return success;
    }
    //======================================================================================================
    private boolean readArrayOfWords(JsonReader reader) throws IOException
    {
        long countOfWords = 0;
        // Progress is reported in hundredths of the declared word count. With wordsCount 25000,
        // loadingPart is 250, so a notification goes out after words 250, 500 and so on, numbered
        // 1, 2 and onward. With fewer than 100 words loadingPart is 0 and no progress is sent.
        int loadingPart = mDictInfo.get_wordCount() / 100;
        int loadingCountPart = 1;
        ArrayList<LBDictWord> wordsForWrite = new ArrayList<>();
        reader.beginArray();
        while (reader.hasNext()) {
            // Word ids follow array order starting at 0, because the counter is post-incremented.
            LBDictWord word = readDictWord(countOfWords++, reader);
            if (word == null) {
                return false;
            } else {
                wordsForWrite.add(word);
                if (loadingPart > 0 && countOfWords % loadingPart == 0) {
                    notifyActivityProgress(loadingCountPart++);
                }
                // Checked after the add, so the list size reaches 50 exactly when a batch is full.
                // Each write stores 50 rows and the list then starts over.
                if (wordsForWrite.size() % 50 == 0) {
                    CupboardFactory.cupboard().withDatabase(mDB).put(wordsForWrite);
                    wordsForWrite.clear();
                }
            }
        }
        reader.endArray();
        //Write the rest of words that did not fill a whole batch
        if (!wordsForWrite.isEmpty()) {
            CupboardFactory.cupboard().withDatabase(mDB).put(wordsForWrite);
            wordsForWrite.clear();
        }
        return true;
    }
    //======================================================================================================
    private LBDictInfo readDictInfo(JsonReader reader) throws IOException
    {
        long id = 0;
        String from = null;
        String to = null;
        String name = null;
        String subName = null;
        String sin = null;
        String subsin = null;
        String ver = null;
        int wordsCount = 0;

        reader.beginObject();
        while (reader.hasNext()) {
            final String objName = reader.nextName();
            if (objName.equals("from")) {
                from = reader.nextString();
            } else if (objName.equals("to")) {
                to = reader.nextString();
            } else if (objName.equals("id")) {
                id = reader.nextLong();
            } else if (objName.equals("name")) {
                name = reader.nextString();
            } else if (objName.equals("subname")) {
                subName = reader.nextString();
            } else if (objName.equals("sin")) {
                sin = reader.nextString();
            } else if (objName.equals("subsin")) {
                subsin = reader.nextString();
            } else if (objName.equals("ver")) {
                ver = reader.nextString();
            } else if(objName.equals("wordsCount")) {
                // The count is read as text and parsed, so a non-numeric value throws
                // NumberFormatException, which loadDictionary treats as failure.
                String countStr = reader.nextString();
                wordsCount = Integer.parseInt(countStr);
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();

        LBDictInfo dict = null;

        // Every string field is required and wordsCount must be non-zero. id may be absent, in
        // which case it stays 0.
        if (from != null && to != null &&
            name != null && subName != null &&
            sin != null && subsin != null &&
            ver != null && wordsCount != 0) {
            dict = new LBDictInfo(id, from, to, name, subName, sin, subsin, ver, wordsCount);
        }

        return dict;
    }
    //======================================================================================================
    private LBDictWord readDictWord(long id, JsonReader reader) throws IOException
    {
        String word = null;
        String tran = null;

        reader.beginObject();
        while (reader.hasNext()) {
            final String name = reader.nextName();
            if (name.equals("word")) {
                word = reader.nextString();
            } else if (name.equals("tran")) {
                tran = reader.nextString();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();

        LBDictWord dword = null;
        // An entry lacking word or tran yields null, which makes readArrayOfWords stop and report
        // failure.
        if (word != null && tran != null) {
            // Each row is tagged with the header's unique name, so mDictInfo must already be set
            // at this point.
            dword = new LBDictWord(id, mDictInfo.get_uniqueName(), word, tran);
        }
        return dword;
    }
    //======================================================================================================
    private void notifyActivityProgress(final int progress)
    {
        // Posted to the UI thread because the parsing runs off it.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                mActivity.onProgressLoadingDictionary(progress);
            }
        });
    }
    //======================================================================================================
}
