/*
 * Stands in for the generic JSON value reader the first commit names app.json.JsonValueReader (a
 * renamed library JSON layer): read(parser) reads the value at the parser's current or next token
 * into plain Java values: Map for an object, List for an array, String, Long, Double, Boolean or
 * null.
 */
package app.json;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class JsonValueReader<T> {
    private final JsonConfig config;

    public JsonValueReader(JsonConfig config) {
        this.config = config;
    }

    @SuppressWarnings("unchecked")
    public T read(JsonParser parser) {
        try {
            JsonToken token = parser.currentToken() != null ? parser.currentToken() : parser.nextToken();
            return (T) readValue(parser, token);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private Object readValue(JsonParser parser, JsonToken token) throws IOException {
        if (token == null) return null;
        switch (token) {
            case START_OBJECT: {
                Map<String, Object> map = new LinkedHashMap<>();
                while (parser.nextToken() == JsonToken.FIELD_NAME) {
                    String name = parser.getCurrentName();
                    map.put(name, readValue(parser, parser.nextToken()));
                }
                return map;
            }
            case START_ARRAY: {
                List<Object> list = new ArrayList<>();
                for (JsonToken t = parser.nextToken(); t != JsonToken.END_ARRAY && t != null; t = parser.nextToken()) {
                    list.add(readValue(parser, t));
                }
                return list;
            }
            case VALUE_STRING: return parser.getText();
            case VALUE_NUMBER_INT: return parser.getLongValue();
            case VALUE_NUMBER_FLOAT: return parser.getDoubleValue();
            case VALUE_TRUE: return Boolean.TRUE;
            case VALUE_FALSE: return Boolean.FALSE;
            default: return null;
        }
    }
}
