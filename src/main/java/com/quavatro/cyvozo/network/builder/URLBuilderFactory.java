package com.quavatro.cyvozo.network.builder;

import com.quavatro.cyvozo.network.http.param.IParamEntity;
import com.quavatro.cyvozo.network.http.param.ParamEntityInternal;
import com.quavatro.cyvozo.network.http.priority.Priority;

/**
 * Finds the builder of a parameter entity and reads the entity into it.
 */
public class URLBuilderFactory {

    /**
     * The builder attached to the entity, else a new instance of the class its
     * {@link URLBuilder.Path} names, else a {@link DefaultURLBuilder}.
     */
    public static URLBuilder build(IParamEntity entity) {
        URLBuilder builder = entity.getBuilder();
        if (builder == null) {
            URLBuilder.Path path = entity.getClass().getAnnotation(URLBuilder.Path.class);
            Class<? extends URLBuilder> cls = path != null ? path.builder() : DefaultURLBuilder.class;
            try {
                builder = cls.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("cannot create " + cls.getName(), e);
            }
        }
        if (builder instanceof DefaultURLBuilder) {
            ((DefaultURLBuilder) builder).parse(entity);
        }
        return builder;
    }

    /**
     * The path of a request made from a URL rather than an entity class.
     */
    public static ParamEntityInternal.Path buildParamEntityPath(String url, Priority priority, URLBuilder builder) {
        return new ParamEntityInternal.Path(url, priority, builder);
    }
}
