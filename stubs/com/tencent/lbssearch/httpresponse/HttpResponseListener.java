// Stands in for Tencent lbssearch's HttpResponseListener (vendor SDK, not served on Maven Central).
package com.tencent.lbssearch.httpresponse;

public interface HttpResponseListener<T> {
    void onSuccess(int statusCode, T object);

    void onFailure(int statusCode, String responseString, Throwable throwable);
}
