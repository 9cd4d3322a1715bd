/*
 * Holds one shared integer constant, ZERO, equal to 0.
 */
package app.ui;

public class Defaults {

    public static final int ZERO = 0;
}
