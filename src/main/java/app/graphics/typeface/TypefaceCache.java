/*
 * Caches up to 32 typefaces, loaded by system family name and style or from a file. cache maps
 * each key to its typeface while cacheKeys holds the same keys, most recently used first. Both
 * loaders lock on the class, but the public fields can be changed without that lock.
 */
package app.graphics.typeface;

import android.graphics.Typeface;

import java.io.File;
import java.util.Hashtable;
import java.util.LinkedList;

public class TypefaceCache {
    public static Hashtable<String, Typeface> cache = new Hashtable<>();
    public static LinkedList<String> cacheKeys = new LinkedList<>();

    public static synchronized Typeface loadSystemTypeface(String familyName, int style) {
        // The SYSTEM_ and FILE_ prefixes keep the two loaders' keys apart.
        String key = "SYSTEM_" + familyName + "_" + style;
        Typeface typeface = cache.get(key);
        if (typeface == null) {
            try {
                typeface = Typeface.create(familyName, style);
            } catch (Exception e) {
                // Failures are not cached, so the next call with the same key tries again.
                return null;
            }
            // At 32 keys the least recently used one, at the list's tail, is evicted before the
            // new entry goes in, so the count stays at 32.
            if (cacheKeys.size() >= 32) {
                String oldestKey = cacheKeys.removeLast();
                cache.remove(oldestKey);
                System.gc();
            }
            cache.put(key, typeface);
            cacheKeys.addFirst(key);
        } else {
            // A hit moves its key to the front, marking it most recent.
            cacheKeys.remove(key);
            cacheKeys.addFirst(key);
        }
        return typeface;
    }

    public static synchronized Typeface loadFileTypeface(String directory, String fileName) {
        String key = "FILE_" + directory + "_" + fileName;
        Typeface typeface = cache.get(key);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromFile(new File(directory, fileName));
            } catch (Exception e) {
                return null;
            }
            if (cacheKeys.size() >= 32) {
                String oldestKey = cacheKeys.removeLast();
                cache.remove(oldestKey);
                System.gc();
            }
            cache.put(key, typeface);
            cacheKeys.addFirst(key);
        } else {
            cacheKeys.remove(key);
            cacheKeys.addFirst(key);
        }
        return typeface;
    }
}
