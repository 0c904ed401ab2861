/*
 * Builds an immutable playback description from a map with string keys. Nested lists and maps
 * become TextConfig, ImageConfig and AudioConfig objects, and a missing key falls back to a
 * default.
 */
package pag.config;

import pag.config.item.AudioConfig;
import pag.config.item.ImageConfig;
import pag.config.item.TextConfig;

import java.util.List;
import java.util.Map;

public class PagConfig {
    public final String path; //动画路径
    public final int repeatCount; //重复次数
    public final List<TextConfig> textConfigs; //文本替换列表
    public final List<ImageConfig> imageConfigs; //图片替换列表
    public final AudioConfig audioConfig; //声音配置

    public PagConfig(Map<String, Object> m) {
        path = getValue(m, "path", null);
        // Becomes -1 when repeat_count is absent.
        repeatCount = getValue(m, "repeat_count", -1);
        textConfigs = TextConfig.fromMapList(getValue(m, "text_config", null));
        imageConfigs = ImageConfig.fromMapList(getValue(m, "img_config", null));
        audioConfig = AudioConfig.fromMap(getValue(m, "audio_config", null));
    }

    /**
     * Returns the default only when the key is missing. A key that is present with a null value
     * yields null. Because the cast is unchecked, a value of the wrong type fails with
     * ClassCastException only where it is used.
     */
    public final <T> T getValue(Map<String, Object> map, String key, T defaultValue) {
        if (!map.containsKey(key)) {
            return defaultValue;
        }
        return (T) map.get(key);
    }
}
