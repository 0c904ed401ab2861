/*
 * Send-code response entity; Gson's SerializedName maps the JSON field request_id to requestId.
 */
package com.wellara.ikrisk.whitewash.ext.iksms.network.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.wellara.core.network.model.BaseModel;

/**
 * 发送短信接口Rsp
 */
@Keep
public class RspPhoneCodeEntity extends BaseModel {

    @SerializedName("request_id")
    public String requestId;
}
