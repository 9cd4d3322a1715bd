package app.cardstack;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The way a card leaves (or comes back to) the stack.
 */
public enum SwipeDirection {
    Left,
    Right,
    Top,
    Bottom;

    public static final List<SwipeDirection> HORIZONTAL = Collections.unmodifiableList(Arrays.asList(Left, Right));
    public static final List<SwipeDirection> VERTICAL = Collections.unmodifiableList(Arrays.asList(Top, Bottom));
    public static final List<SwipeDirection> FREEDOM = Collections.unmodifiableList(Arrays.asList(values()));
}
