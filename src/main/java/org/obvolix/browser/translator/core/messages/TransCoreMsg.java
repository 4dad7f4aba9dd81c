/*
 * Wraps a translation payload together with an optional callback listener so both travel as one
 * message. The JSON and database conversions forward to the payload, so they need a non-null data
 * field, while getElapsedTime tolerates null. The message's age is measured from the payload's ID,
 * which TransData stamps with the creation time.
 */
package org.obvolix.browser.translator.core.messages;

import android.support.annotation.Nullable;

import org.json.JSONObject;
import org.obvolix.browser.listeners.LBEListener;
import org.obvolix.browser.translator.TransItemDBData;
import org.obvolix.browser.utils.TimeUtil;

//-----------------------------------------------------------------------------------------------
//                                             TransCoreMsg
//-----------------------------------------------------------------------------------------------
public class TransCoreMsg {

   /**
    * Stored only; nothing in this class invokes it.
    */
   public LBEListener listener; //for callback (optional)
   public TransData data;

//-----------------------------------------------------------------------------------------------
//                                             TransCoreMsg
//-----------------------------------------------------------------------------------------------
   public TransCoreMsg(TransData msgData, LBEListener messageListener){
      this.listener = messageListener;
      this.data = msgData;
   }

//-----------------------------------------------------------------------------------------------
//                                         getElapsedTime
//-----------------------------------------------------------------------------------------------
   public long getElapsedTime(){
      // With no payload the age is reported as Long.MAX_VALUE, so any comparison against an age
      // limit treats the message as already expired.
      if (data != null) {
         long now = TimeUtil.getCurrentTime();
         // Meaningful only while the ID still holds a timestamp; for example, ID 1000 read at time
         // 1500 gives 500, but a value set through setID changes the result.
         return now - data.getID();
      } else {
         return Long.MAX_VALUE;
      }
   }

//-----------------------------------------------------------------------------------------------
//                                             toJSON
//-----------------------------------------------------------------------------------------------
   public String toJSON(){
      return data.toJSON();
   }

    public void fromJSON(JSONObject jObject) {
        data.fromJSON(jObject);
    }

//-----------------------------------------------------------------------------------------------
//                                        toTransDBItem
//-----------------------------------------------------------------------------------------------
   @Nullable
   public TransItemDBData toTransDBItem(){
      // The payload types defined alongside this class (TransData and TransPageData) both return
      // null here, so callers must handle a missing database item.
      return data.toTransDBItem();
   }
}
