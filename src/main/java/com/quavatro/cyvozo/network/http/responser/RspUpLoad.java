/*
 * Response holder for upload requests; it carries a ReqUploadParam in place of the generic
 * parameter entity.
 */
package com.quavatro.cyvozo.network.http.responser;

import com.quavatro.cyvozo.network.upload.param.ReqUploadParam;

import org.json.JSONObject;

public class RspUpLoad extends BaseInkeResponser {
    public ReqUploadParam reqUploadParam;

    public ReqUploadParam getReqUploadParam() {
        return reqUploadParam;
    }

    @Override
    public boolean parserBody(String result, JSONObject jsonObject) {

        boolean parser_result = false;
        String parse = "result: " + result + " jsonObject: " + jsonObject;
        // Any non-null body counts as parsed; no entity is read from it.
        parser_result = result != null;
        return parser_result;
    }

    public void setReqUploadParam(ReqUploadParam reqUploadParam) {
        this.reqUploadParam = reqUploadParam;
    }

    @Override
    public boolean isSuccess(JSONObject imsg) {
        return false;
    }

    @Override
    public ReqUploadParam getParamEntity() {
        return reqUploadParam;
    }
}
