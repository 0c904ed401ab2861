/*
 * Builds requests for this network layer on top of DefaultURLBuilder. The constructor sets request
 * type 0 and takes the atom parameter map from the AtomService found through ServiceRegistry. Each
 * header map gets the app key added, parameter entities are turned into a map by reflection, and
 * every URL is passed through ServiceInfoService for rewriting.
 */
package com.obronix.common.network.api;

import com.quavatro.cyvozo.network.builder.DefaultURLBuilder;
import com.quavatro.cyvozo.network.http.param.IParamEntity;
import com.obronix.common.atom.api.AtomService;
import com.obronix.common.serviceinfo.api.ServiceInfoService;

import app.sdk.lifecycle.registry.ServiceRegistry;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

public class NvwaURLBuilder extends DefaultURLBuilder{

    /**
     * AtomService must already be registered when this runs; its parameter map is fetched once
     * here, not per request.
     */
    public NvwaURLBuilder(){
        setRequestType((byte) 0);
        AtomService atomProvider = ServiceRegistry.getInstance().getService(AtomService.class);
        setAtomParamsMap(atomProvider.getAtomParamsAsMap());
    }

    @Override
    public LinkedHashMap<String, String> getHeaderMap() {
        LinkedHashMap<String, String> headerMap =  super.getHeaderMap();
        // Put on top of the parent's headers on each call, overriding any parent entry with the
        // same key.
        headerMap.put("uberctx-_namespace_appkey_", NetworkCommonStorage.getAppKey());
        return headerMap;
    }

    @Override
    public void parseParams(Map<String, Field> fieldMap, IParamEntity entity, Map<String, Object> params) {
        if(fieldMap != null){
            try {
                Object fieldValue = null;
                for(Map.Entry<String, Field> entry : fieldMap.entrySet()){
                    fieldValue = entry.getValue().get(entity);
                    if(fieldValue != null){
                        params.put(entry.getKey(), fieldValue);
                        String s=  "parse: entityMap.put"+ entry.getKey() +"/value:"+fieldValue;
                    }
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            String s=  "parse: paramsMap.toString"+params.toString();
        }

    }

    @Override
    public String parseUrlInterceptor(String url) {
        ServiceInfoService serviceInfoService = ServiceRegistry.getInstance().getService(ServiceInfoService.class);
        return serviceInfoService.getUrl(url);
    }
}
