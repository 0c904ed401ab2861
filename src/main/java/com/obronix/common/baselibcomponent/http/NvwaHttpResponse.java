package com.obronix.common.baselibcomponent.http;

import com.obronix.common.network.api.RspNvwaDefault;

/**
 * The outcome of an nvwa request: whether it succeeded and the parsed entity.
 */
public class NvwaHttpResponse<T> {
    public final RspNvwaDefault<T> response;

    public NvwaHttpResponse(RspNvwaDefault<T> response) {
        this.response = response;
    }

    public boolean isSuccess() {
        return response != null && response.isSuccess();
    }

    public T getResultEntity() {
        return response == null ? null : response.getResultEntity();
    }
}
