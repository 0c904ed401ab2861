/*
 * POST request with a JSON body that carries phone, area_code and region, registered under the
 * PHONE_SEND_CODE service key.
 */
package com.wellara.ikrisk.whitewash.ext.iksms.network;

import com.wellara.core.network.IKNetworkManager;
import com.wellara.ikrisk.whitewashing.common.model.RequestWithServiceInfo;

import java.util.HashMap;

public class NetworkManager$PhoneVerifyCodeRequest extends RequestWithServiceInfo {

    public static final String SERVICE_INFO_KEY = "PHONE_SEND_CODE";

    public NetworkManager$PhoneVerifyCodeRequest(String phone, String area_code, String region) {
        super(SERVICE_INFO_KEY);
        this.reqType = IKNetworkManager.REQ_TYPE.POST;
        this.buildType = IKNetworkManager.BUILD_TYPE.JSON;
        // A fresh map replaces any earlier reqBody, so these three fields are its only entries.
        this.reqBody = new HashMap<>();
        this.reqBody.put("phone", phone);
        this.reqBody.put("area_code", area_code);
        this.reqBody.put("region", region);
    }
}
