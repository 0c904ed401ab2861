/*
 * Holds the outcome of one HTTP call: error code and message, response headers, the request's
 * parameter entity, a cache flag and a success flag. BaseInkeResponser.parser calls parseHeader
 * first, so that the subclass isSuccess(JSONObject) can set the success flag and error fields from
 * the top-level JSON. It then calls parserBody to read the payload. Instances are Cloneable
 * through a shallow Object.clone.
 */
package com.quavatro.cyvozo.network.http.responser;

import android.text.TextUtils;

import com.quavatro.cyvozo.network.http.param.IParamEntity;

import okhttp3.Headers;

import org.json.JSONObject;

public abstract class AbstractResponser implements Cloneable {
    public static final String TAG = AbstractResponser.class.getSimpleName();

    /**
     * Stays -1 until a parse sets it: BaseInkeResponser.isSuccess writes the server code into it,
     * and a failed parse in parseHeader writes 0.
     */
    public int errorCode = -1;
    public String errorMessage;
    public Headers headers;
    public IParamEntity paramEntity;
    public boolean isCache = false;

    public boolean isSuccess = false;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public Headers getHeaders() {
        return headers;
    }

    /**
     * The return type is Object, so RspUpLoad can narrow it to ReqUploadParam in its override.
     */
    public Object getParamEntity() {
        return paramEntity;
    }

    public boolean isCache() {
        return isCache;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public abstract boolean isSuccess(JSONObject jsonObject);

    public abstract boolean parserBody(String result, JSONObject jsonObject);

    /**
     * Parses the raw text into a JSONObject and lets the subclass decide success from it. Null or
     * empty input skips parsing and leaves isSuccess unchanged. If parsing or the subclass check
     * throws, errorCode becomes 0 and isSuccess becomes true. The result is never null: when
     * nothing was parsed, an empty JSONObject is returned.
     */
    public JSONObject parseHeader(String str) {
        JSONObject jsonObject = null;
        if (!TextUtils.isEmpty(str)) {
            try {
                jsonObject = new JSONObject(str);
                isSuccess = isSuccess(jsonObject);
            } catch (Exception e) {
                errorCode = 0;
                isSuccess = true;
                e.printStackTrace();
            }
        }
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        return jsonObject;
    }
    public abstract void parser(String str);

    public void setCache(boolean isCache) {
        this.isCache = isCache;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }


    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setHeaders(Headers headers) {
        this.headers = headers;
    }

    public void setParamEntity(IParamEntity paramEntity) {
        this.paramEntity = paramEntity;
    }

    public void setSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }


    @Override
    public AbstractResponser clone() throws CloneNotSupportedException {
        return (AbstractResponser) super.clone();
    }
}
