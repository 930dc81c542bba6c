/*
 * Converts between JSON text and Java objects through two Gson instances. The shared `gson` does
 * class- and type-based parsing and serialization, and `configure` can replace it. `mapGson`
 * exists only for `parseMap` and turns a top-level JSON object into a HashMap. Every parsing
 * helper catches exceptions, prints the stack trace and returns null. Callers therefore get the
 * same null for absent input and for malformed JSON.
 */
package app.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import androidx.arch.core.util.Function;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class JsonUtils {

    @SuppressWarnings("Guava")
    private static Gson gson = new Gson();
    /**
     * The registered deserializer copies only the top level and leaves each value as a
     * JsonElement. For example, {"a":1,"b":{"c":2}} gives "a" mapped to a JsonPrimitive and "b"
     * mapped to a JsonObject. `getAsJsonObject` throws when the root is not an object, such as an
     * array, and `parseMap` catches that.
     */
    private static Gson mapGson =
            new GsonBuilder().registerTypeAdapter(new TypeToken<HashMap<String, Object>>() {
            }.getType(), new JsonDeserializer<HashMap<String, Object>>() {

                @Override
                public HashMap<String, Object> deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
                    JsonObject jsonObject = json.getAsJsonObject();
                    Set<Map.Entry<String, JsonElement>> entries = jsonObject
                            .entrySet();
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    for (Map.Entry<String, JsonElement> entry : entries) {
                        map.put(entry.getKey(), entry.getValue());
                    }
                    return map;
                }
            }).create();

    public static Map parseMap(String jsonText) {
        if (StringUtil.isEmpty(jsonText)) {
            return null;
        }
        Map map = null;
        try {
            // This TypeToken must name exactly the type registered on `mapGson`, or the custom
            // deserializer is not chosen.
            map = mapGson.fromJson(jsonText, new TypeToken<HashMap<String, Object>>() {

            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return map;
    }

    public static Gson getGson() {
        return gson;
    }

    public static <T> T fromJson(String json, Class<T> classOfT) {
        if (json != null) {
            try {
                return gson.fromJson(json, classOfT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Use this overload for generic targets such as a TypeToken's List type, which a Class cannot
     * express.
     */
    public static <T> T fromJson(String json, Type type) {
        if (json != null) {
            try {
                return gson.fromJson(json, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * The bytes are decoded as UTF-8. A null array makes the String constructor throw, which is
     * caught here, so the result is null.
     */
    public static <T> T fromJsonBytes(byte[] byteData, Class<T> classOfT) {
        try {
            return fromJson(new String(byteData, "utf-8"), classOfT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The builder starts from the current `gson`, so earlier settings are kept. The visitor's
     * return value is ignored. Later calls see the new instance, but `mapGson` and any Gson
     * already taken from `getGson` keep their old settings.
     */
    public static void configure(Function<GsonBuilder, Void> visitor) {
        GsonBuilder builder = gson.newBuilder();
        visitor.apply(builder);
        gson = builder.create();
    }

    /**
     * Unlike the parsing helpers, this lets Gson exceptions reach the caller.
     */
    public static String toJson(Object obj) {
        return gson.toJson(obj);
    }

}
