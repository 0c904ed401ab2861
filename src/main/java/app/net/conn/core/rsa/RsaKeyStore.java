/*
 * Keeps an RSA public key and its id in the app's private "RSA-PREF" preferences and encrypts data
 * with that key. getKey falls back to built-in key text and id 1 when nothing has been saved, and
 * setKey overwrites both values. encrypt turns the stored text back into key text, parses it as a
 * public key and encrypts the given bytes with it.
 */
package app.net.conn.core.rsa;

import android.content.Context;
import android.content.SharedPreferences;

import app.msg.crypto.KeyCipher;

import com.wellara.conn.core.crypto.RsaKey;

import java.security.PublicKey;

public class RsaKeyStore implements KeyCipher {

    public Context context;

    public RsaKeyStore(Context context) {
        this.context = context;
    }

    @Override
    public RsaKey getKey() {
        // Preferences are read on every call, so a key saved by setKey is used by the next
        // encrypt.
        SharedPreferences preferences = getPreferences();
        String publicKey = preferences.getString("PUBLIC_KEY", "WSQpWK0QMCaQCSl3NAOLKAEKK4QXKNMLsAULqANsEWnOg/kwLblL+ffcQlj4jQ6MCtbxP8QwU1DiXlxt7ZR7qMbzTwBGe0l/YtYMD6BmAo4ffD56iugaKaV+RRNSoRjookhIRTMpSZzLWHgZqTE49jyPQYzQCzdcSiqXbSEpQ1Ie2T/1FBXsDoPYvzFo8eaXiY51KFQBCgGPD+xbzgSNKAKL");
        int publicId = preferences.getInt("PUBLIC_ID", 1);
        return new RsaKey(publicId, publicKey);
    }

    @Override
    public void setKey(RsaKey key) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following getKey already sees the new key.
        getPreferences().edit()
                .putInt("PUBLIC_ID", key.publicId)
                .putString("PUBLIC_KEY", key.publicKey)
                .apply();
    }

    public final SharedPreferences getPreferences() {
        return context.getSharedPreferences("RSA-PREF", Context.MODE_PRIVATE);
    }

    @Override
    public byte[] encrypt(byte[] data) {
        RsaKey rsaKey = getKey();
        String keyStr = RsaUtil.decodeText(rsaKey.publicKey, data);
        try {
            PublicKey publicKey = RsaUtil.parsePublicKey(keyStr);
            return RsaUtil.encryptWithPublicKey(data, publicKey);
        } catch (Exception e) {
            // Key parsing errors are rethrown unchecked, while a null result from
            // encryptWithPublicKey is returned as is.
            throw new RuntimeException("RSA 问题", e);
        }
    }
}
