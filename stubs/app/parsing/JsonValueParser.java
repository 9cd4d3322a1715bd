// Stands in for Lottie's internal ValueParser: turns the values a reader yields into one object.
package app.parsing;

import app.json.JsonReadException;
import app.json.JsonTokenReader;

public interface JsonValueParser {
    Object parseValue(JsonTokenReader reader, float scale) throws JsonReadException;
}
