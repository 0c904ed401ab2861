/*
 * Parses the decrypted handshake reply JSON and keeps its "key" string, which Handshaker turns
 * into the RC4 session cipher.
 */
package app.conn.handshake;

import org.json.JSONException;
import org.json.JSONObject;

public class HandshakeResponse {
    public final String key;

    public HandshakeResponse(String key) {
        this.key = key;
    }

    public static HandshakeResponse fromJson(String s) {
        try {
            JSONObject jsonObject = new JSONObject(s);
            return new HandshakeResponse(jsonObject.getString("key"));
        } catch (JSONException e) {
            // Malformed JSON or a missing "key" field becomes an unchecked exception, so callers
            // handle no checked error.
            throw new RuntimeException("impossible", e);
        }
    }


    @Override
    public String toString() {
        return "Response{" +
                "key='" + key + '\'' +
                '}';
    }
}
