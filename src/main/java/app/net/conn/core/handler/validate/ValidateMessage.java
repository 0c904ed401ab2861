/*
 * A server challenge built from JSON; fromJson uses opt getters, so missing fields become empty
 * strings or 0 instead of errors.
 */
package app.net.conn.core.handler.validate;

import org.json.JSONObject;

public class ValidateMessage {

    public ValidateMessage(String key, String runcode, long time) {

    }

    public static ValidateMessage fromJson(JSONObject jsonObject) {
        String key = jsonObject.optString("key");
        String runcode = jsonObject.optString("runcode");
        long time = jsonObject.optLong("time");
        return new ValidateMessage(key, runcode, time);
    }
}
