/*
 * Turns a JSON object into nested HashMap and ArrayList values holding plain Java values. Objects
 * become HashMaps, arrays become ArrayLists, numbers become Long or Double depending on their
 * text, and booleans become Boolean. Other primitives become String, and JSON null becomes null.
 * deserialize is the entry point and rejects roots that are not objects, and the private helpers
 * recurse into each other for nesting.
 */
package com.quavatro.cyvozo.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MapDeserializer implements JsonDeserializer<HashMap<String, Object>> {

    /**
     * Element order is kept, and JSON nulls become null list entries through
     * deserializeJsonElement.
     */
    private ArrayList<Object> deserializeJsonArray(JsonArray jsonArray) {
        final ArrayList<Object> list = new ArrayList<>();
        for(int i = 0; i < jsonArray.size(); i++) {
            list.add(deserializeJsonElement(jsonArray.get(i)));
        }
        return list;
    }

    /**
     * JsonNull matches none of the branches and falls through to null.
     */
    private Object deserializeJsonElement(JsonElement jsonElement) {
        if(jsonElement.isJsonPrimitive()) {
            return deserializeJsonPrimitive(jsonElement.getAsJsonPrimitive());
        } else if(jsonElement.isJsonObject()) {
            return deserializeJsonObj(jsonElement.getAsJsonObject());
        } else if(jsonElement.isJsonArray()) {
            return deserializeJsonArray(jsonElement.getAsJsonArray());
        }
        return null;
    }

    /**
     * A HashMap does not keep the key order of the JSON. The explicit null branch still stores the
     * key, so containsKey is true for "k": null.
     */
    private HashMap<String, Object> deserializeJsonObj(JsonObject jsonObject) {
        HashMap<String, Object> map = new HashMap<>();
        for(Map.Entry<String, JsonElement> entry: jsonObject.entrySet()) {
            JsonElement jsonElement = entry.getValue();
            if(jsonElement.isJsonPrimitive()) {
                map.put(entry.getKey(), deserializeJsonPrimitive(jsonElement.getAsJsonPrimitive()));
            } else if (jsonElement instanceof JsonObject) {
                map.put(entry.getKey(), deserializeJsonObj(jsonElement.getAsJsonObject()));
            } else if (jsonElement.isJsonArray()) {
                map.put(entry.getKey(), deserializeJsonArray(jsonElement.getAsJsonArray()));
            } else if (jsonElement.isJsonNull()) {
                map.put(entry.getKey(), null);
            }
        }
        return map;
    }

    /**
     * Traces: "3" gives Long 3, "3.5" gives Double 3.5 and "2.0" gives Double 2.0 because of its
     * dot. "1e3" is integral, so it gives Long 1000, while "1.5e0" gives Double 1.5. A quoted "12"
     * stays a String.
     */
    private Object deserializeJsonPrimitive(JsonPrimitive primitive) {
        if(primitive.isNumber()) {
            String s = primitive.getAsString();
            if (s.contains("e") ||s.contains("E")) {
                if (isInteger(primitive.getAsDouble()))
                    return primitive.getAsLong();
                else
                    return primitive.getAsDouble();
            }
            if (s.contains(".")) {
                return primitive.getAsDouble();
            }
            return primitive.getAsLong();
        } else if (primitive.isBoolean()){
            return primitive.getAsBoolean();
        }
        return primitive.getAsString();
    }

    @Override
    public HashMap<String, Object> deserialize(JsonElement json, Type typeOfT,
            JsonDeserializationContext context) throws JsonParseException {
        if(!json.isJsonObject()) {
            // Roots that are arrays or primitives cannot become a map, so they fail here instead
            // of returning an empty map.
            throw new JsonParseException(json + "is not instance of JsonObject, cannot be parsed to Map");
        }
        return deserializeJsonObj(json.getAsJsonObject());
    }

    /**
     * This is true when the value has no fractional part and fits in a long. For example, 1000.0
     * gives true and 1.5 gives false, and 1e30 gives false because the cast saturates at
     * Long.MAX_VALUE.
     */
    private boolean isInteger(double d) {
        return (long) d == d;
    }
}
