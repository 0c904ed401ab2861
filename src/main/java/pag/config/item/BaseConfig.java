/*
 * Base class for replacement entries. It reads the element index, defaulting to -1, and provides
 * the same key-or-default lookup as PagConfig.
 */
package pag.config.item;

import java.util.Map;

public class BaseConfig {
    public final int index; //替换的元素索引

    public BaseConfig(Map<String, Object> m) {
        index = getValue(m, "index", -1);
    }

    public <T> T getValue(Map<String, Object> map, String key, T defaultValue) {
        if (!map.containsKey(key)) {
            return defaultValue;
        }
        return (T) map.get(key);
    }
}
