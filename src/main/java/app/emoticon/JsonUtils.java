package app.emoticon;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

/** JSON of the push payloads and messages the app sends and receives, through Gson. */
public final class JsonUtils {
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private JsonUtils() {
    }

    public static String toJson(Map<String, ?> map) {
        return GSON.toJson(map);
    }

    /** The object of a JSON text, or null when the text is not a JSON object. */
    public static Map<String, Object> toMap(String json) {
        if (json == null) {
            return null;
        }
        try {
            JsonElement element = JsonParser.parseString(json);
            if (!element.isJsonObject()) {
                return null;
            }
            return GSON.fromJson(element, new TypeToken<HashMap<String, Object>>() { }.getType());
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * The object of a JSON text with each value as text (a number or true/false as written, an
     * object or array as its JSON), or null when the text is not a JSON object.
     */
    public static Map<String, String> parseMap(String json) {
        if (json == null) {
            return null;
        }
        try {
            JsonElement element = JsonParser.parseString(json);
            if (!element.isJsonObject()) {
                return null;
            }
            Map<String, String> map = new HashMap<>();
            for (Map.Entry<String, JsonElement> entry : ((JsonObject) element).entrySet()) {
                JsonElement value = entry.getValue();
                map.put(entry.getKey(), value.isJsonNull() ? null
                        : value.isJsonPrimitive() ? value.getAsString() : value.toString());
            }
            return map;
        } catch (JsonParseException e) {
            return null;
        }
    }
}
