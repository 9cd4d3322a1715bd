// Stands in for Lottie's internal JSON token reader as the app's copy of its gradient parser
// (app/media/GradientShader) reads it: peek() answers 1 at the start of an array.
package app.json;

public interface JsonTokenReader {
    int peek() throws JsonReadException;

    void beginArray() throws JsonReadException;

    void endArray() throws JsonReadException;

    boolean hasNext() throws JsonReadException;

    double nextDouble() throws JsonReadException;
}
