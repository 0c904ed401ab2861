package com.quavatro.cyvozo.network.builder;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.network.collection.Tuple3;
import com.quavatro.cyvozo.network.http.param.IParamEntity;
import com.quavatro.cyvozo.network.http.param.ParamEntityInternal;
import com.quavatro.cyvozo.network.http.priority.Priority;
import com.quavatro.cyvozo.network.http.retry.RetryStrategy;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Turns a parameter entity into a request. The URL is the entity's request URL when it has one,
 * else the {@link URLBuilder.Path#url()} of its class, else the path's urlKey passed through
 * {@link #parseUrlInterceptor(String)}. The parameters are the entity's fields (static and
 * transient fields left out), named by their {@link SerializedName} where they carry one, or the
 * map of a {@link ParamEntityInternal}. The atom parameters, when set, go into every query.
 */
public class DefaultURLBuilder implements URLBuilder {

    /**
     * A cached response counts as fresh for 5 minutes.
     */
    public static final long DEFAULT_CACHE_TIMEOUT = 5 * 60 * 1000;

    public String url;
    public byte reqType = 0;
    public Map<String, String> commonParams = new HashMap<>();
    public final Map<String, Object> params = new LinkedHashMap<>();
    public final LinkedHashMap<String, String> headerMap = new LinkedHashMap<>();
    public Priority priority = Priority.NORMAL;
    public boolean parseSuccess = false;

    public DefaultURLBuilder() {
    }

    public void setRequestType(byte reqType) {
        this.reqType = reqType;
    }

    public void setAtomParamsMap(Map<String, String> atomParams) {
        this.commonParams = atomParams == null ? new HashMap<>() : atomParams;
    }

    /**
     * Reads the entity into this builder; {@link #isParseSuccess()} tells whether a URL was found.
     */
    public void parse(IParamEntity entity) {
        if (entity instanceof ParamEntityInternal) {
            ParamEntityInternal internal = (ParamEntityInternal) entity;
            if (internal.paramsMap != null) {
                params.putAll(internal.paramsMap);
            }
            if (internal.path != null && internal.path.priority != null) {
                priority = internal.path.priority;
            }
        } else {
            parseParams(collectFields(entity.getClass()), entity, params);
        }
        URLBuilder.Path path = entity.getClass().getAnnotation(URLBuilder.Path.class);
        if (!TextUtils.isEmpty(entity.getRequestUrl())) {
            url = entity.getRequestUrl();
        } else if (path != null && !TextUtils.isEmpty(path.url())) {
            url = path.url();
        } else if (path != null && !TextUtils.isEmpty(path.urlKey())) {
            url = parseUrlInterceptor(path.urlKey());
        }
        parseSuccess = !TextUtils.isEmpty(url);
    }

    private static Map<String, Field> collectFields(Class<?> cls) {
        Map<String, Field> fieldMap = new LinkedHashMap<>();
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
                    continue;
                }
                SerializedName name = field.getAnnotation(SerializedName.class);
                String key = name != null ? name.value() : field.getName();
                if (!fieldMap.containsKey(key)) {
                    field.setAccessible(true);
                    fieldMap.put(key, field);
                }
            }
        }
        return fieldMap;
    }

    /**
     * Copies the non-null field values of the entity into params.
     */
    public void parseParams(Map<String, Field> fieldMap, IParamEntity entity, Map<String, Object> params) {
        try {
            for (Map.Entry<String, Field> entry : fieldMap.entrySet()) {
                Object value = entry.getValue().get(entity);
                if (value != null) {
                    params.put(entry.getKey(), value);
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the path's urlKey to the URL requested; this builder takes the key as the URL.
     */
    public String parseUrlInterceptor(String url) {
        return url;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public Map<String, String> getCommonParams() {
        return commonParams;
    }

    @Override
    public Map<String, Object> getParams() {
        return params;
    }

    @Override
    public LinkedHashMap<String, String> getHeaderMap() {
        return headerMap;
    }

    /**
     * The URL with the request's own parameters; the common parameters change between runs and
     * are left out.
     */
    @Override
    public String getCacheKey() {
        return url + params;
    }

    @Override
    public long getCacheTimeout() {
        return DEFAULT_CACHE_TIMEOUT;
    }

    @Override
    public boolean isReTry() {
        return false;
    }

    @Override
    public RetryStrategy getRetryStrategy() {
        return null;
    }

    @Override
    public Priority getPriority() {
        return priority;
    }

    @Override
    public byte getReqType() {
        return reqType;
    }

    @Override
    public String urlEncryption(String url) {
        return url;
    }

    @Override
    public boolean isParseSuccess() {
        return parseSuccess;
    }

    @Override
    public Tuple3<String, String, String> getSecretInfo() {
        return null;
    }

    @Override
    public String getRSAPublicKey() {
        return null;
    }
}
