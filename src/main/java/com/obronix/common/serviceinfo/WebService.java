/*
 * Builds the HTTP GET requests that fetch the service-info model and returns them as Rx
 * observables. One request goes to the endpoint registered under the SERVICE_INFO_V2 key, the
 * other to a host the caller supplies. Both share InnerResultParser, which turns the response text
 * into a ServiceInfoModel through Parser.
 */
package com.obronix.common.serviceinfo;

import com.quavatro.cyvozo.network.builder.URLBuilder;
import com.quavatro.cyvozo.network.http.responser.RspInkeDefault;
import com.obronix.common.network.api.HttpWorkerWrapper;
import com.obronix.common.network.api.NvwaParamEntity;
import com.obronix.common.network.api.NvwaURLBuilder;
import com.obronix.common.serviceinfo.model.ServiceInfoModel;

import org.json.JSONObject;

import rx.Observable;

public class WebService {

    @URLBuilder.Path(builder = NvwaURLBuilder.class, urlKey = "SERVICE_INFO_V2")
    public static class ReqServiceInfoParam extends NvwaParamEntity {
        /**
         * Both fields are sent with the request. reqServiceInfo overwrites both of them, and
         * use_type becomes "1" only when useNewType is true.
         */
        public String md5 = "";
        public String use_type = "0";

        private ReqServiceInfoParam() {}
    }

    @URLBuilder.Path(builder = NvwaURLBuilder.class)
    public static class ReqServiceInfoFromBkParam extends NvwaParamEntity {
        public String md5 = "";

        private ReqServiceInfoFromBkParam() {}
    }

    public static Observable<RspInkeDefault<ServiceInfoModel>> reqServiceInfo(boolean useNewType, String md5) {
        ReqServiceInfoParam reqParam;
        reqParam = new ReqServiceInfoParam();
        reqParam.md5 = md5;
        if (useNewType) {
            reqParam.use_type = "1";
        } else {
            reqParam.use_type = "0";
        }
        return HttpWorkerWrapper.get(reqParam, new InnerResultParser(), null, (byte) 0);
    }

    public static Observable<RspInkeDefault<ServiceInfoModel>> reqServiceInfoFromBackupHost(String host) {
        ReqServiceInfoFromBkParam reqParam;
        reqParam = new ReqServiceInfoFromBkParam();
        reqParam.md5 = "";
        // This parameter class declares no urlKey, so the given host becomes the request URL
        // directly, and md5 stays empty.
        reqParam.requestUrl = host;
        return HttpWorkerWrapper.get(reqParam, new InnerResultParser(), null, (byte) 0);
    }

    public static class InnerResultParser extends RspInkeDefault<ServiceInfoModel> {

        public InnerResultParser() {
            super(ServiceInfoModel.class);
        }

        @Override
        public boolean parserBody(String data, JSONObject body) {
            // Parses the whole response text rather than the supplied JSON body, and reports
            // failure when parsing yields null.
            resultEntity = Parser.parse(data);
            return resultEntity != null;
        }
    }
}
