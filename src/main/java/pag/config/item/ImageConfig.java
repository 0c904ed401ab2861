/*
 * Describes one image replacement: the target index, a type and a path, each defaulting when its
 * key is missing.
 */
package pag.config.item;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ImageConfig extends BaseConfig {
    public final int type; //图片资源类型
    public final String path; //图片支供地址

    public ImageConfig(Map<String, Object> m) {
        super(m);
        type = getValue(m, "type", -1);
        path = getValue(m, "path", null);
    }

    /**
     * A null list yields null and an empty list yields an empty list. PagPlayer skips both.
     * Otherwise the maps are converted one for one, in order.
     */
    public static List<ImageConfig> fromMapList(List<Map<String, Object>> mapList) {
        if (mapList == null) {
            return null;
        }
        List<ImageConfig> list = new ArrayList<>();
        for (Map<String, Object> map : mapList) {
            ImageConfig obj = new ImageConfig(map);
            list.add(obj);
        }
        return list;
    }
}
