package com.wellara.core.network.http;

import com.wellara.core.network.model.BaseRequest;

/**
 * A file sent with PUT: the file at filePath is the body, with contentType as its media type.
 * The url and headers come from BaseRequest.
 */
public class UploadRequest extends BaseRequest {
    public String filePath;
    public String contentType;
}
