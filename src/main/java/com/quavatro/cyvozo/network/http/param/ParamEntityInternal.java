package com.quavatro.cyvozo.network.http.param;

import com.quavatro.cyvozo.network.builder.URLBuilder;
import com.quavatro.cyvozo.network.http.priority.Priority;

import java.util.Map;

/**
 * The entity of a request made from a URL and a parameter map rather than an entity class.
 */
public class ParamEntityInternal implements IParamEntity {
    public Map<String, String> paramsMap;
    public Path path;

    /**
     * The URL, priority and builder of the request.
     */
    public static class Path {
        public final String url;
        public final Priority priority;
        public URLBuilder builder;

        public Path(String url, Priority priority, URLBuilder builder) {
            this.url = url;
            this.priority = priority;
            this.builder = builder;
        }
    }

    @Override
    public void builder(URLBuilder builder) {
        if (path == null) {
            path = new Path(null, Priority.NORMAL, builder);
        } else {
            path.builder = builder;
        }
    }

    @Override
    public URLBuilder getBuilder() {
        return path == null ? null : path.builder;
    }

    @Override
    public String getRequestUrl() {
        return path == null ? null : path.url;
    }
}
