/*
 * A Gson adapter for String values that never yields null in either direction. Reading keeps only
 * primitive values and turns anything else, or any read error, into an empty string. Writing turns
 * a null string into an empty JSON string.
 */
package com.sina.sinablog.models.jsondata;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class JsonStringConverter implements JsonSerializer<String>, JsonDeserializer<String> {
    @Override
    public String deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // This default is returned when json is an object or an array, so reading {"a":1} into a
        // String field gives "".
        String ret = "";
        try {
            if (json.isJsonPrimitive()) {
                JsonPrimitive jsonPrimitive = json.getAsJsonPrimitive();
                // getAsString also converts number and boolean primitives, so 12 reads as "12" and
                // true as "true".
                ret = jsonPrimitive.getAsString();
            }
        } catch (Exception e) {
            // any unreadable value falls back to an empty string
        }
        return ret;
    }


    @Override
    public JsonElement serialize(String src, Type typeOfSrc, JsonSerializationContext context) {
        // A null src is written as "" rather than as JSON null, so reading the value back gives an
        // empty string.
        if (src == null) {
            return new JsonPrimitive("");
        } else {
            return new JsonPrimitive(src.toString());
        }
    }

}
