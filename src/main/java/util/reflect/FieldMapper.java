/*
 * Flattens an object's instance fields into an ordered map keyed by dotted field paths. toMap
 * starts a recursive walk over the non-static, non-synthetic fields declared on the runtime class.
 * Simple values are stored as leaves, and any other value is walked with the field's key as the
 * next prefix. An identity set of the objects on the current path stops cycles.
 */
package util.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class FieldMapper {

    /**
     * 常见简单类型
     */
    public static final Set<Class<?>> SIMPLE_TYPES =
            Collections.unmodifiableSet(
                    new HashSet<Class<?>>(Arrays.asList(
                            Object.class,
                            String.class,
                            Boolean.class,
                            Character.class,
                            Byte.class,
                            Short.class,
                            Integer.class,
                            Long.class,
                            Float.class,
                            Double.class
                    ))
            );

    /**
     * 将对象字段解析为 Map
     */
    public static Map<String, Object> toMap(Object obj) {
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        try {
            // A null obj yields an empty map, and access failures surface as
            // IllegalArgumentException.
            collectFields(obj, result, null);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        }
        return result;
    }

    /**
     * 递归收集字段
     */
    public static void collectFields(Object obj,
                                     Map<String, Object> result,
                                     String prefix) throws IllegalAccessException {
        collectFields(obj, result, prefix,
                Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>()));
    }

    private static void collectFields(Object obj,
                                      Map<String, Object> result,
                                      String prefix,
                                      Set<Object> path) throws IllegalAccessException {

        if (obj == null) return;
        // An object already being expanded higher up is not expanded again.
        if (!path.add(obj)) return;

        Class<?> clazz = obj.getClass();

        // Inherited fields are not read; an array value has no declared fields, so it adds no
        // keys.
        Field[] fields = clazz.getDeclaredFields();

        for (Field field : fields) {

            // 跳过 synthetic 字段
            if (field.isSynthetic()) continue;

            // 跳过 static
            if (Modifier.isStatic(field.getModifiers())) continue;

            field.setAccessible(true);

            Object value = field.get(obj);

            // A field address holding an object with a field city gives the nested key
            // address.city.
            String key = (prefix == null)
                    ? field.getName()
                    : prefix + "." + field.getName();

            if (isSimpleType(value)) {
                result.put(key, value);
            } else {
                // 递归解析复杂对象
                collectFields(value, result, key, path);
            }
        }
        // The same object reached through two sibling fields is expanded under both keys. Only a
        // reference back to an ancestor is skipped, and it leaves no key.
        path.remove(obj);
    }

    /**
     * 判断是否为简单类型
     */
    public static boolean isSimpleType(Object value) {
        // A null field counts as simple, so it is stored under its key rather than dropped.
        if (value == null) return true;
        if (value instanceof Enum) return true;

        Class<?> clazz = value.getClass();

        return SIMPLE_TYPES.contains(clazz);
    }
}
