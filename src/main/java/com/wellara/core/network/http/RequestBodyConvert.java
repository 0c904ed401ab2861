/*
 * Turns request data into OkHttp bodies under three media types. mapForBody and convertForJSON
 * serialize a map with Jsons, or send an empty string when there is nothing to serialize.
 * convertForForm makes form fields from the serialized BaseRequest and then from its reqBody.
 * convertForByte sends one raw byte array.
 */
package com.wellara.core.network.http;

import com.wellara.core.network.model.BaseRequest;
import com.wellara.core.network.utils.NetworkLogger;
import com.quavatro.cyvozo.json.Jsons;

import java.util.Iterator;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description body 体的 转换
 */
public final class RequestBodyConvert {
    public final static MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    public final static MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");
    public final static MediaType TEXT_ONLY = MediaType.parse("text/plain");


    public static RequestBody mapForBody(Map<String, Object> reqBody) {
        String data = "";
        if (!reqBody.isEmpty()) {
            data = Jsons.toJson(reqBody);
        }
        // An empty map yields a zero-length text/plain body rather than "{}".
        return RequestBody.create(TEXT, data);
    }


    public static RequestBody convertForJSON(BaseRequest baseRequest) {
        String data = "";
        // A null or empty reqBody gives a JSON-typed body with empty content.
        if (baseRequest.reqBody != null && baseRequest.reqBody.size() > 0) {
            data = Jsons.toJson(baseRequest.reqBody);
        }
        return RequestBody.create(JSON, data);
    }


    public static RequestBody convertForForm(BaseRequest baseRequest) {
        FormBody.Builder builder = new FormBody.Builder();
        // The whole request object is serialized, and each top-level JSON key becomes one form
        // field.
        String data =
                Jsons.toJson(baseRequest);
        NetworkLogger.d(data);

        try {
            JSONObject jsonObject = new JSONObject(data);
            Iterator<String> iterator = jsonObject.keys();
            String key;
            String value = null;
            while (iterator.hasNext()) {
                key = iterator.next();
                value = jsonObject.getString(key);

                builder.add(key, value);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // reqBody entries are appended after the serialized fields, each value through toString.
        // FormBody keeps both entries when a name repeats.
        if (baseRequest.reqBody != null) {
            for (String key : baseRequest.reqBody.keySet()) {
                builder.add(key, baseRequest.reqBody.get(key).toString());
            }
        }


        return builder.build();
    }


    public static RequestBody convertForByte(Map<String, Object> byteParam) {
        Iterator<String> iterator = byteParam.keySet().iterator();
        // 只允许存在一个 byte[] 参数
        byte[] bytes = new byte[0];
        // More than one entry is rejected. An empty map sends a zero-byte body, and a single value
        // must be a byte[] or the cast fails.
        if (byteParam.size() > 1) {
            throw new IllegalArgumentException("byteParam只能存在唯一一个byte[]参数");
        }
        while (iterator.hasNext()) {
            bytes = (byte[]) byteParam.get(iterator.next());
        }
        return RequestBody.create(TEXT, bytes);
    }

}
