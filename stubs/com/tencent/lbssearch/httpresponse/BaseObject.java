// Stands in for Tencent lbssearch's BaseObject (vendor SDK, not served on Maven Central).
package com.tencent.lbssearch.httpresponse;

/** A search service's reply: status 0 is success. */
public class BaseObject {
    public int status;
    public String message;
}
