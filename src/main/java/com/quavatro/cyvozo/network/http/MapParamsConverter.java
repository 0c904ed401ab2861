/*
 * Turns a String-keyed parameter map into an OkHttp RequestBody in one of several shapes. It can
 * serialize the whole map or a single value through Jsons.toJson as text or JSON, send a single
 * raw byte array or string as plain text, build a multipart form, or send a bare file. The byte,
 * string and JSON-array shapes check the map's size first and throw when it holds too many
 * entries. Media types come from OkHttpWorker's TEXT and JSON constants.
 */
package com.quavatro.cyvozo.network.http;

import com.quavatro.cyvozo.json.Jsons;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Map 构造成RequestBody
 * <p>
 * 转化借用 Jsons.toJson(obj)
 */
public class MapParamsConverter {

    public static final String TAG = "MapParamsConverter";

    /**
     * An empty map keeps the zero-length array, giving an empty text/plain body. With one entry
     * the value must be a byte[], or the cast throws ClassCastException. A null map throws
     * NullPointerException.
     */
    public static RequestBody byte2ForBody(Map<String, Object> params) {
        byte[] content = new byte[0];
        Iterator i = params.keySet().iterator();
        if (params.size() > 1)
            throw new IllegalArgumentException("byteParam\u53ea\u80fd\u5b58\u5728\u552f\u4e00\u4e00\u4e2abyte[]\u53c2\u6570");
        while (i.hasNext()) {
            String key = (String) i.next();
            content = (byte[]) params.get(key);
        }
        return RequestBody.create(OkHttpWorker.TEXT, content);
    }

    /**
     * An empty map sends an empty string rather than a serialized empty map; otherwise the whole
     * map is serialized and labelled text/plain.
     */
    public static RequestBody map2ForBody(Map<String, Object> params) {
        String content = "";
        if (params.size() > 0)
            content = Jsons.toJson(params);
        return RequestBody.create(OkHttpWorker.TEXT, content);
    }

    /**
     * Same as map2ForBody but labelled application/json.
     */
    public static RequestBody map2ForJSON(Map<String, Object> params) {
        String content = "";
        if (params.size() > 0)
            content = Jsons.toJson(params);
        return RequestBody.create(OkHttpWorker.JSON, content);
    }

    /**
     * Exactly one entry is required, and only its value is serialized, so the key never appears in
     * the body.
     */
    public static RequestBody map2ForJSONArray(Map<String, Object> params) {
        String content = "";
        if (params.size() != 1)
            throw new IllegalStateException("JsonArrayRequest \u53ea\u80fd\u6709\u4e14\u5fc5\u987b\u6709\u4e00\u4e2a\u53c2\u6570");
        for (Object obj : params.values()) {
            content = Jsons.toJson(obj);
        }
        return RequestBody.create(OkHttpWorker.JSON, content);
    }

    /**
     * A File value becomes a file part named by the map key, with the file's name as filename and
     * no media type. Every other value is sent as its toString(), so a null value throws
     * NullPointerException.
     */
    public static RequestBody map2FormData(Map<String, Object> params) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        // A null or empty map skips the loop and builds with no parts added.
        if (params == null || params.size() == 0) {
            return builder.build();
        }
        Set<Map.Entry<String, Object>> set = params.entrySet();
        Iterator<Map.Entry<String, Object>> iterator = set.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Object> entry = iterator.next();
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value instanceof File) {
                File file = (File) value;
                builder.addFormDataPart(key, file.getName(), RequestBody.create(null, file));
            } else {
                builder.addFormDataPart(entry.getKey(), value.toString());
            }
        }

        return builder.build();
    }

    /**
     * Sends the first File value in the map's iteration order as a body with no media type and
     * ignores all other entries. Throws IllegalArgumentException when the map is null or holds no
     * File.
     */
    public static RequestBody map2Stream(Map<String, Object> params) {
        if (params != null) {
            Set<Map.Entry<String, Object>> set = params.entrySet();
            Iterator<Map.Entry<String, Object>> iterator = set.iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Object> entry = iterator.next();
                Object value = entry.getValue();
                if (value instanceof File) {
                    File file = (File) value;
                    return RequestBody.create(null, file);
                }
            }
        }
        throw new IllegalArgumentException("\u5fc5\u987b\u6709File\u53c2\u6570");
    }

    /**
     * String counterpart of byte2ForBody: an empty map gives an empty body, one entry must hold a
     * String, and more than one entry throws.
     */
    public static RequestBody stringForBody(Map<String, Object> params) {
        String content = "";
        Iterator i = params.keySet().iterator();
        if (params.size() > 1)
            throw new IllegalArgumentException("byteParam\u53ea\u80fd\u5b58\u5728\u552f\u4e00\u4e00\u4e2aString\u53c2\u6570");
        while (i.hasNext()) {
            String key = (String) i.next();
            content = (String) params.get(key);
        }
        return RequestBody.create(OkHttpWorker.TEXT, content);
    }
}
