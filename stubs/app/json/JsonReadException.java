// Stands in for Lottie's internal JSON read error, thrown by a JsonTokenReader.
package app.json;

public class JsonReadException extends Exception {
    public JsonReadException(String message) {
        super(message);
    }
}
