/*
 * Reads the audio switch from the enable key, defaulting to false, and inherits index from
 * BaseConfig. fromMap turns a null map into null.
 */
package pag.config.item;

import java.util.Map;

public class AudioConfig extends BaseConfig {
    public final boolean enabled; //是否启用声音

    public AudioConfig(Map<String, Object> m) {
        super(m);
        enabled = getValue(m, "enable", false);
    }

    public static AudioConfig fromMap(Map<String, Object> m) {
        if (m == null) {
            return null;
        }
        return new AudioConfig(m);
    }
}
