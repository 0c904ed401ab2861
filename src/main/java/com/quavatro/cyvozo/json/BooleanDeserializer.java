/*
 * Reads booleans leniently for Gson. JSON true and false map directly, numbers are true when above
 * zero, and strings are true only for "true" in any letter case. Everything else, including JSON
 * null, objects and arrays, yields false.
 */
package com.quavatro.cyvozo.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;

public class BooleanDeserializer implements JsonDeserializer<Boolean> {

    @Override
    public Boolean deserialize(JsonElement json, Type typeOfT,
            JsonDeserializationContext context) throws JsonParseException {
		JsonPrimitive jp = null;
		if (json.isJsonPrimitive()) {
			jp = json.getAsJsonPrimitive();
			if (jp.isBoolean()) {
				return jp.getAsBoolean();
			} else if(jp.isNumber()) {
				// getAsInt truncates, so 0.5 reads as 0 and gives false, 2 gives true and -1 gives
				// false.
				return jp.getAsInt() > 0;
			} else if(jp.isString()) {
				return "true".equalsIgnoreCase(jp.getAsString());
			}

		}
		return false;
	}

}
