package app.camera.settings;

/**
 * Support constants for the different modes for the grid layout
 */
public enum GridMode implements SettingValue {
    /**
     * Codes start at 0 for OFF and are fixed per constant, independent of declaration order.
     */
    OFF(0),
    DRAW_3X3(1),
    DRAW_4X4(2),
    DRAW_PHI(3);

    public int value;

    GridMode(int value) {
        this.value = value;
    }

}
