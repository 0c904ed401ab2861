/*
 * Reads responses whose top-level JSON carries a numeric dm_error code and an error_msg text, and
 * treats code 0 as success. parser stores the raw text and runs parseHeader. It calls the subclass
 * parserBody only when that step marked success and the text is not empty.
 */
package com.quavatro.cyvozo.network.http.responser;

import android.text.TextUtils;

import com.quavatro.cyvozo.network.builder.URLBuilder;

import org.json.JSONObject;

public abstract class BaseInkeResponser extends AbstractResponser {

    /**
     * Volatile so that the last body stored by parser is visible to other threads reading
     * getRawResult.
     */
    public volatile String rawResult;

    public static final String TAG = "BaseInkeResponser";
    public final String REQ_CODE = "dm_error";
    public final String REQ_MSG = "error_msg";
    public final String REQ_EXPIRE_TIME = "expire_time";
    public final int SUCCESS_CODE = 0;
    public final String DEFAULT_ERROR_MESSAGE = "网络不稳定，请重试";

    public String getRawResult() {
        return rawResult;
    }

    @Override
    public boolean isSuccess(JSONObject imsg) {
        if (imsg != null) {
            // A missing dm_error counts as 0, so a JSON object without the key is a success. For
            // example, {"dm_error":5} gives errorCode 5 and returns false.
            errorCode = imsg.optInt(REQ_CODE, 0);
            errorMessage = imsg.optString(REQ_MSG, DEFAULT_ERROR_MESSAGE);
            return errorCode == SUCCESS_CODE;
        }
        return false;
    }

    @Override
    public void parser(String resultStr) {
        rawResult = resultStr;
        try {
            JSONObject jsonObject = parseHeader(resultStr);
            boolean isSuccess = isSuccess();
            // By short-circuit, parserBody is skipped when the header step failed or the text is
            // empty. A false result from parserBody also enters this branch, which reads the Path
            // annotation of the parameter entity's class and prefers url over urlKey.
            if (!(isSuccess && !TextUtils.isEmpty(resultStr) && parserBody(resultStr, jsonObject))) {
                URLBuilder.Path path = paramEntity.getClass().getAnnotation(URLBuilder.Path.class);
                String urlKey = path.url();
                if (urlKey.isEmpty()) {
                    urlKey = path.urlKey();
                }
                String logInfo = "Gson parse error";
                logInfo += " url or urlKey:";
                logInfo += urlKey;
                logInfo += "-- is request success?";
                logInfo += isSuccess();
            }
        } catch (Exception e) {
            String logInfo = "parser:";
            logInfo += "error: ";
            logInfo += e.getMessage();
        }

    }

    @Override
    public abstract boolean parserBody(String result, JSONObject jsonObject);

}
