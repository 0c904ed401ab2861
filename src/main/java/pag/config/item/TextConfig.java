/*
 * Describes one text replacement by index and new text. fromMapList keeps the input order and
 * returns null for a null list.
 */
package pag.config.item;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TextConfig extends BaseConfig {
    public final String text; //文本内容

    public TextConfig(Map<String, Object> m) {
        super(m);
        text = getValue(m, "text", null);
    }

    public static List<TextConfig> fromMapList(List<Map<String, Object>> mapList) {
        if (mapList == null) {
            return null;
        }
        List<TextConfig> list = new ArrayList<>();
        for (Map<String, Object> map : mapList) {
            TextConfig obj = new TextConfig(map);
            list.add(obj);
        }
        return list;
    }
}
