package buttons;

import app.editor.StyleType;

/**
 * Posted to a toolbar button when the editor page reports the value of a style at the caret; the
 * button shows it if the report is for its own style.
 */
public class ActionValueRunnable implements Runnable {

    public final EditorActionButton button;
    public final StyleType type;
    public final String value;

    public ActionValueRunnable(EditorActionButton button, StyleType type, String value) {
        this.button = button;
        this.type = type;
        this.value = value;
    }

    @Override
    public void run() {
        if (button.action == type) {
            button.setActionValue(value);
        }
    }
}
