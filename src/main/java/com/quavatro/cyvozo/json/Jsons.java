/*
 * Wraps one shared Gson instance, built once in the static initializer, to turn JSON strings into
 * objects, lists or any given type, and objects back into JSON. Each parse method returns null for
 * a null or empty string, a null gson, or a parse failure, so callers must check for null instead
 * of catching exceptions.
 */
package com.quavatro.cyvozo.json;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Jsons {

	public static Gson gson = null;
	
	static {
		// Runs once at class load so gson is ready before any static method uses it.
		initGson();
	}
	
	/**
	 * The same adapter instance serves both Boolean and boolean, and MapDeserializer serves both
	 * HashMap and Map, so fields declared with either type go through the custom code. HTML
	 * escaping is off, so characters like < and = appear literally in output.
	 */
	public static void initGson() {
		BooleanDeserializer booleanAsIntAdapter = new BooleanDeserializer();
		MapDeserializer mapDeserializer = new MapDeserializer();
		gson = new GsonBuilder()
                .registerTypeAdapter(Boolean.class, booleanAsIntAdapter)
                .registerTypeAdapter(boolean.class, booleanAsIntAdapter)
                .registerTypeAdapter(HashMap.class, mapDeserializer)
                .registerTypeAdapter(Map.class, mapDeserializer) 
                .disableHtmlEscaping()
                .create();
    }

	public static <E> E parseJson(String jsonString, Class<E> classOfT) {
		if(TextUtils.isEmpty(jsonString) || gson == null) {
			return null;
		}
		
		try {
			return gson.fromJson(jsonString, classOfT);
		} catch (Exception e) {
			String errMsg = "解析json过程中发生异常: json: + " + jsonString
					+ " class: " + classOfT.getName();
			Log.e("Jsons", errMsg, e);
		}
		return null;
    }
	
	/**
	 * Unlike parseJson, a failure here is not logged. For classOfT = Foo.class, the type handed to
	 * Gson reads as ArrayList<Foo>, so elements are built as Foo rather than as generic maps.
	 */
	public static <E> List<E> parseJson2List(String jsonString, Class<E> classOfT) {
		if(TextUtils.isEmpty(jsonString) || gson == null) {
			return null;
		}
		
		try {
			Type resultType = new ListParameterizedType(classOfT);
			return gson.fromJson(jsonString, resultType);
		} catch (Exception e) {

			return null;
		}
	}

	public static <E> E fromJson(String jsonString, Type type) {
		if(TextUtils.isEmpty(jsonString) || gson == null) {
			return null;
		}
		
		try {
			return gson.fromJson(jsonString, type);
		} catch (Exception e) {
			String errMsg = "解析json过程中发生异常: json: + " + jsonString
					+ " class: " + type.toString();
			Log.e("Jsons", errMsg, e);
		}
		return null;
    }

    /**
     * Converts given object to json.
     *
     * @param object object to be converted
     * @return converted json
     */
    public static String toJson(Object object) {
        if (gson == null) {
            return null;
        }
        return gson.toJson(object);
    }

    /**
     * Needed because a Class object cannot express List<E>. The owner type is null because
     * ArrayList is a top-level class.
     */
    public static final class ListParameterizedType implements ParameterizedType {
        public final Type type;

        private ListParameterizedType(Type type) {
            this.type = type;
        }

        @Override
        public Type[] getActualTypeArguments() {
            return new Type[] { type };
        }

        @Override
        public Type getOwnerType() {
            return null;
        }

        @Override
        public Type getRawType() {
            return ArrayList.class;
        }
    }
}
