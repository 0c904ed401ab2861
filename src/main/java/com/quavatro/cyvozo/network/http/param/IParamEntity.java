package com.quavatro.cyvozo.network.http.param;

import com.quavatro.cyvozo.network.builder.URLBuilder;

/**
 * The parameters of one request. Its class names the request with {@link URLBuilder.Path}; its
 * fields are the parameters.
 */
public interface IParamEntity {

    /**
     * Attaches the builder that turns this entity into a request, in place of a new instance of
     * the {@link URLBuilder.Path#builder()} class.
     */
    void builder(URLBuilder builder);

    URLBuilder getBuilder();

    /**
     * A full URL that takes the place of the path's url and urlKey; empty when the path decides.
     */
    String getRequestUrl();
}
