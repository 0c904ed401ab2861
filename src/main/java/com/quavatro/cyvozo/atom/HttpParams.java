package com.quavatro.cyvozo.atom;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求公共参数 (name to value)
 */
public class HttpParams extends HashMap<String, String> {

    /**
     * @return the parameters as a JSON object; an entry with a null value is left out
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, String> entry : entrySet()) {
            if (entry.getKey() == null) {
                continue;
            }
            try {
                json.put(entry.getKey(), entry.getValue());
            } catch (JSONException ignore) {
            }
        }
        return json;
    }
}
