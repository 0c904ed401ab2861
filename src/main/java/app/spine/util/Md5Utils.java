/*
 * Produces MD5 strings through AtomMd5Utils. md5 encodes the string with the platform default
 * charset and returns "" for empty or null input. md5Bytes returns null if encoding throws.
 */
package app.spine.util;

import com.quavatro.cyvozo.atom.utils.AtomMd5Utils;
import com.quavatro.cyvozo.base.utils.text.StringUtils;

public class Md5Utils {
    public static String md5(String content) {
        if (StringUtils.isEmpty(content)) {
            return "";
        }
        return md5Bytes(content.getBytes());
    }

    public static String md5Bytes(byte[] data) {
        try {
            return AtomMd5Utils.encode(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
