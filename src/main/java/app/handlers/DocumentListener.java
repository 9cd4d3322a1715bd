package app.handlers;

/** The screen that hosts a DocumentAdapter list: the chat fragment, which the adapter casts it to. */
public interface DocumentListener {
}
