/*
 * Map key wrapping a request uri: equality compares the uri text, and the hash is computed once at
 * construction.
 */
package app.push.core;

import android.text.TextUtils;

import java.util.Arrays;

/**
 * Unique key for processing requests
 */
public class RequestKey {
    public final String key;
    public final int hash;

    public static int computeHash(Object... objArr) {
        return Arrays.hashCode(objArr);
    }

    public static RequestKey of(String uri) {
        return new RequestKey(uri);
    }

    public RequestKey(String key) {
        this.key = key;
        // Arrays.hashCode over one element gives 31 + key.hashCode(), or 31 for a null key, so
        // equal keys always hash alike.
        this.hash = computeHash(key);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The getClass comparison means a subclass instance never equals a RequestKey.
        if (obj == null || RequestKey.class != obj.getClass()) {
            return false;
        }
        RequestKey that = (RequestKey) obj;
        // TextUtils.equals treats two null keys as equal, which matches their shared hash of 31.
        return TextUtils.equals(this.key, that.key);
    }

    @Override
    public final int hashCode() {
        return this.hash;
    }

}
