package com.wellara.core.network.model;

import com.wellara.core.network.IKNetworkManager;

import java.util.Map;

/**
 * A request for IKNetworkManager. The fields are transient so that a subclass serialized as a
 * form (RequestBodyConvert.convertForForm) sends only its own fields.
 */
public class BaseRequest {
    public transient String reqUrl;
    public transient IKNetworkManager.REQ_TYPE reqType;
    public transient IKNetworkManager.BUILD_TYPE buildType;
    /** Body parameters for JSON, TEXT and FORM_DATA. */
    public transient Map<String, Object> reqBody;
    /** The single byte[] body for BUILD_TYPE.BYTE. */
    public transient Map<String, Object> extInfo;
    public transient Map<String, String> headers;
    /** true: the body is parsed into the result type; false: the body is handed over as a String. */
    public transient boolean needParse = true;
}
