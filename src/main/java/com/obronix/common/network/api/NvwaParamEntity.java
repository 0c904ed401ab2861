package com.obronix.common.network.api;

import com.quavatro.cyvozo.network.builder.URLBuilder;
import com.quavatro.cyvozo.network.http.param.IParamEntity;

/**
 * Base of the nvwa request entities. The public fields of a subclass are the request's
 * parameters; the transient ones here are not.
 */
public class NvwaParamEntity implements IParamEntity {

    /**
     * A full URL that takes the place of the class's URLBuilder.Path.
     */
    public transient String requestUrl;

    public transient URLBuilder mBuilder;

    @Override
    public void builder(URLBuilder builder) {
        mBuilder = builder;
    }

    @Override
    public URLBuilder getBuilder() {
        return mBuilder;
    }

    @Override
    public String getRequestUrl() {
        return requestUrl;
    }
}
