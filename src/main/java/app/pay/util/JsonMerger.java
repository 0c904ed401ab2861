/*
 * Merges two JSON objects into a new one by copying all keys of the first and then all keys of the
 * second. When both hold a key, the second's value wins, and a null input is skipped.
 */
package app.pay.util;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonMerger {
   public static JSONObject mergeJson(JSONObject first, JSONObject second) {
      JSONObject merged = new JSONObject();

      // If a JSONException occurs, the loop stops and only the keys copied so far are returned.
      try {
         JSONObject[] sources = new JSONObject[]{first, second};
         int count = sources.length;

         for(int i = 0; i < count; ++i) {
            JSONObject source = sources[i];
            if(source != null) {
               Iterator<String> keys = source.keys();

               while(keys.hasNext()) {
                  String key = keys.next();
                  merged.put(key, source.get(key));
               }
            }
         }
      } catch (JSONException e) {
         SdkLogger.logThrowable(e);
      }

      return merged;
   }
}
