/*
 * Converts a service-info list between its JSON text and ServiceInfoModel with one shared Gson
 * instance; parse turns empty or malformed input into null instead of throwing, so callers must
 * check for null.
 */
package com.obronix.common.serviceinfo;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.obronix.common.serviceinfo.model.ServiceInfoModel;

/**
 * The service-info list in its JSON form.
 */
public class Parser {
    public static final Gson GSON = new Gson();

    /**
     * null for empty or malformed text.
     */
    public static ServiceInfoModel parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GSON.fromJson(json, ServiceInfoModel.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static String toJson(ServiceInfoModel model) {
        return GSON.toJson(model);
    }
}
