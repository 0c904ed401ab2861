/*
 * Gson deserializer that reads a JSON boolean, number or string as a Boolean, and returns false
 * for anything else.
 */
package com.obronix.common.network.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;

public class BooleanDeserializer implements JsonDeserializer<Boolean> {
    @Override
    public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json.isJsonPrimitive()) {
            JsonPrimitive jsonPrimitive = json.getAsJsonPrimitive();
            if (jsonPrimitive.isBoolean())
                return jsonPrimitive.getAsBoolean();
            if (jsonPrimitive.isNumber())
                return jsonPrimitive.getAsInt() > 0;
            if (jsonPrimitive.isString())
                return "true".equalsIgnoreCase(jsonPrimitive.getAsString());
        }
        // JSON null, objects, arrays and numbers or strings that fail the tests above all end here
        // as false.
        return Boolean.FALSE;
    }
}
