/*
 * White balance presets, numbered 0 to 4 in declaration order as setting values.
 */
package app.camera.settings;

public enum WhiteBalance implements SettingValue {
    AUTO(0),
    INCANDESCENT(1),
    FLUORESCENT(2),
    DAYLIGHT(3),
    CLOUDY(4);

    public int value;

    WhiteBalance(int value) {
        this.value = value;
    }
}
