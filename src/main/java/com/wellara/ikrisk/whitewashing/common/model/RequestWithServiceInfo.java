/*
 * A request whose URL is resolved from a service-info key at construction. ServiceInfoManager
 * supplies the base URL, and the current AtomManager model is appended as query parameters. An
 * empty key throws IllegalArgumentException. A key with no registered URL is logged and leaves
 * reqUrl null.
 */
package com.wellara.ikrisk.whitewashing.common.model;

import android.text.TextUtils;

import com.wellara.core.network.model.BaseRequest;
import com.quavatro.cyvozo.atom.AtomManager;
import com.quavatro.cyvozo.logger.IKLog;
import com.obronix.common.serviceinfo.ServiceInfoManager;

import risk.whitewash.ui.UrlQueryBuilder;

/**
 * 携带 urlKey 的请求
 */
public class RequestWithServiceInfo extends BaseRequest{

    public RequestWithServiceInfo(String serviceInfoKey) {
        if(TextUtils.isEmpty(serviceInfoKey)) throw new IllegalArgumentException("参数 serviceInfoKey 不能为空");
        reqUrl = getFullUrl(serviceInfoKey);
    }

    private String getFullUrl(String serviceInfoKey) {
        String urlPrefix = ServiceInfoManager.getInstance().getUrl(serviceInfoKey);
        if(TextUtils.isEmpty(urlPrefix)) {
            IKLog.e(String.format("Can't get url whose service info key = %s", serviceInfoKey));
            return null;
        }
        // The query parameters are taken from the model at construction time, so later changes to
        // it do not reach this request.
        return UrlQueryBuilder.appendQuery(urlPrefix, AtomManager.getInstance().getAtomModel().toNewMap());
    }
}
