/*
 * Decorates a JsonCallback so that a reply carrying a nonzero error code is delivered as a failure
 * rather than a success. Transport failures pass through unchanged, and nothing happens when the
 * wrapped callback is null.
 */
package com.obronix.common.core.third;

import else_.import_.do_.else_.message.JsonCallback;

import org.json.JSONObject;

/**
 * 包裹一个 {@link JsonCallback}，增加一些错误码检测的功能
 */
class SuccessCheckCallback implements JsonCallback {

    private final ConnectionInterface connectionInterface;
    private final JsonCallback callback;

    public SuccessCheckCallback(ConnectionInterface connectionInterface, JsonCallback callback) {
        this.connectionInterface = connectionInterface;
        this.callback = callback;
    }

    @Override
    public void onFail(int code, Throwable e) {
        if ( callback != null ) {
            callback.onFail(code, e);
        }
    }

    @Override
    public void onSuccess(JSONObject obj) {
        if ( callback != null ) {

            boolean success = true;
            if ( obj != null ) {
                // optInt gives 0 when err is missing, so a reply with no b object or no err counts
                // as success. For example, {"b":{"err":3,"c":"busy"}} reaches onFail with code 3
                // and message busy.
                JSONObject b = obj.optJSONObject("b");
                if ( b != null ) {
                    int err = b.optInt("err");
                    String errMsg = b.optString("c");
                    if ( err != 0 ) {
                        success = false;
                        if ( errMsg == null ) {
                            errMsg = "";
                        }
                        onFail(err, new Throwable(errMsg));
                    }
                }
            }

            if ( success ) {
                callback.onSuccess(obj);
            }
        }
    }

}
