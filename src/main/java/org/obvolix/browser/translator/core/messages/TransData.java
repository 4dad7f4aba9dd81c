/*
 * Abstract base for translation payloads that holds an ID and a translation direction. The ID
 * starts as the creation time from TimeUtil, so it doubles as a timestamp for message age. toJSON
 * and toTransDBItem return empty values here and TransPageData overrides both. fromJSON fills only
 * fields that are still unset, so values given at construction win over the JSON.
 */
package org.obvolix.browser.translator.core.messages;

import org.json.JSONException;
import org.json.JSONObject;
import org.obvolix.browser.translator.TransItemDBData;
import org.obvolix.browser.translator.core.LBTransDir;
import org.obvolix.browser.utils.TimeUtil;

//---------------------------------------------------------------------------
//                              TransData
//Base class for other classes with some data for translation
//---------------------------------------------------------------------------
public abstract class TransData {

   //identifier (id), initialized with the creation time
   private long mID;
   /**
    * Can be null when the object is built without a direction; fromJSON then creates it from
    * "from" and "to".
    */
   private LBTransDir mTransDir;   //translation direction

//-----------------------------------------------------------------------------------------------
//                                        TransData
//-----------------------------------------------------------------------------------------------
   public TransData (LBTransDir transDir){
      this.mTransDir = transDir;
      mID = TimeUtil.getCurrentTime();
   }

   public long getID(){ return mID; }

   public void setID(long newID){
      mID = newID;
   }

//-----------------------------------------------------------------------------------------------
//                                        setTransDir
//Set translation direction
//-----------------------------------------------------------------------------------------------
   public void setTransDir(LBTransDir transDir){
      this.mTransDir = transDir;
   }

//-----------------------------------------------------------------------------------------------
//                                         toJSON
//-----------------------------------------------------------------------------------------------
   public String toJSON(){
      // The base form is an empty string; TransPageData builds the real payload.
      return "";
   }

//-----------------------------------------------------------------------------------------------
//                                         fromJSON
//-----------------------------------------------------------------------------------------------
    public void fromJSON(JSONObject jObject){
        try {
            // Zero counts as unset, and because the constructor always stamps the current time,
            // the JSON "id" is read only after the ID was reset to zero.
            if (mID == 0) {
                mID = jObject.getLong("id");
            }
            // A direction passed to the constructor is kept, and the JSON's languages are ignored.
            if (mTransDir == null) {
                String from = jObject.getString("from");
                String to = jObject.getString("to");
                mTransDir = new LBTransDir(from, to);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

//-----------------------------------------------------------------------------------------------
//                                        toTransDBItem
//-----------------------------------------------------------------------------------------------
   public TransItemDBData toTransDBItem(){
      // The base returns null, so there is no database item unless a subclass builds one.
      return null;
   }

//-----------------------------------------------------------------------------------------------
//                                         getTransDir
//-----------------------------------------------------------------------------------------------
   public LBTransDir getTransDir(){
      return mTransDir;
   }
}
