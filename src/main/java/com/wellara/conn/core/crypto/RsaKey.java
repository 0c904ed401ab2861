package com.wellara.conn.core.crypto;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's RSA public key: its id and the key text in the stored (rotated) form.
 */
public class RsaKey {

    public final int publicId;
    public final String publicKey;

    public RsaKey(int publicId, String publicKey) {
        this.publicId = publicId;
        this.publicKey = publicKey;
    }

    /**
     * Reads the key the server sends when it rotates its key: {"publicId":2,"publicKey":"..."}.
     */
    public static RsaKey fromJson(String json) {
        try {
            JSONObject object = new JSONObject(json);
            return new RsaKey(object.getInt("publicId"), object.getString("publicKey"));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
