/*
 * Holds a CallbackHost, fixed at construction, in a final field.
 */
package app.chat;

public class ClickTargetHolder implements u3.b_2.b_3 {
    public final CallbackHost target;

    public ClickTargetHolder(CallbackHost target) {
        this.target = target;
    }
}
