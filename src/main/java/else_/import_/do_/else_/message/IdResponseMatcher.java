/*
 * Pairs replies with requests by id: before sending it writes the request's msgId as "id" into the
 * body's nested "b" object, and a reply matches when its own "b" object holds the same "id".
 * INSTANCE is shared and holds no state.
 */
package else_.import_.do_.else_.message;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link ResponseMatcher} 实现, 通过`id`做判断<br>
 */
public class IdResponseMatcher implements ResponseMatcher {

    public static final IdResponseMatcher INSTANCE = new IdResponseMatcher();

    @Override
    public boolean matches(Request request, JSONObject response) {
        // TextUtils.equals also counts two nulls as equal.
        return TextUtils.equals(request.msgId, getId(response));
    }

    public final String getId(JSONObject response) {
        JSONObject body = response.optJSONObject("b");

        // With org.json, this is null when "b" is absent and an empty string when "b" exists but
        // has no "id".
        return body != null ? body.optString("id") : null;
    }

    @Override
    public void setId(Request request, String id) {
        putId(id, request.body);
    }

    public final void putId(String msgId, JSONObject body) {
        JSONObject b = body.optJSONObject("b");
        // If the body has no "b" object, no "b" is created and no id is written.
        if(b != null) {
            try {
                b.put("id", msgId);
            } catch (JSONException e) {
                throw new RuntimeException("impossible", e);
            }
        }
    }
}
