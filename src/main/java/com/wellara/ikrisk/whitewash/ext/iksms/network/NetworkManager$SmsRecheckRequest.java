/*
 * POST request with a JSON body, under its service key, that submits an SMS recheck for a risk uid
 * and event type.
 */
package com.wellara.ikrisk.whitewash.ext.iksms.network;

import com.wellara.core.network.IKNetworkManager;
import com.wellara.ikrisk.whitewash.ext.iksms.network.model.PhoneCheckParams;
import com.wellara.ikrisk.whitewashing.common.model.RequestWithServiceInfo;

import java.util.HashMap;

public class NetworkManager$SmsRecheckRequest extends RequestWithServiceInfo {

    public static final String SERVICE_INFO_KEY = "USER_CERT_API_WASH_WHITE";

    public NetworkManager$SmsRecheckRequest(long riskUid, int eventType, PhoneCheckParams checkInfo) {
        super(SERVICE_INFO_KEY);
        this.reqType = IKNetworkManager.REQ_TYPE.POST;
        this.buildType = IKNetworkManager.BUILD_TYPE.JSON;
        this.reqBody = new HashMap<>();
        this.reqBody.put("risk_uid", riskUid);
        // The action is fixed to "sms".
        this.reqBody.put("action", "sms");
        this.reqBody.put("event_type", eventType);
        // The nested object carries the phone, the SMS request id and the entered code.
        this.reqBody.put("sms_check_info", checkInfo);
    }
}
